package com.sj33333.partybuild.bean;

/**
 * A person to contact (ContactsActivity from /Api/Poorman). Field names are the JSON keys.
 */
public class PoorMan {

    private String id;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
