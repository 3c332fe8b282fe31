// Stand-in for utilcode's EncodeUtils: only the members this app calls.
package com.blankj.utilcode.util;

import java.net.URLDecoder;

public final class EncodeUtils {

    private EncodeUtils() {
    }

    /** URL-decodes UTF-8 text; answers the input unchanged when it is not valid URL encoding. */
    public static String urlDecode(String input) {
        if (input == null) {
            return "";
        }
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (Exception e) {
            return input;
        }
    }
}
