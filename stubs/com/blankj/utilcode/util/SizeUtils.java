// Stand-in for utilcode's SizeUtils: only the members this app calls.
package com.blankj.utilcode.util;

public final class SizeUtils {

    private SizeUtils() {
    }

    /** dp to pixels at the app's screen density, rounded (50 at density 3.0 gives 150). */
    public static int dp2px(float dpValue) {
        return ConvertUtils.dp2px(dpValue);
    }
}
