package com.sj33333.partybuild.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Fluent String map builder. getMap returns the live map, not a copy.
 */
public class PostData {
    Map<String, String> map = new HashMap<String, String>();

    /**
     * A repeated key replaces its earlier value.
     */
    public PostData add(String key, String value) {
        map.put(key, value);
        return this;
    }

    /**
     * True for an absent key and for a key stored with a null or empty value.
     */
    public boolean isEmpty(String key) {
        return map.get(key) == null || map.get(key).isEmpty();
    }

    /**
     * True both for an absent key and for a key stored with a null value.
     */
    public boolean isNull(String key) {
        return (map.get(key) == null);
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void clear() {
        this.map.clear();
    }

}
