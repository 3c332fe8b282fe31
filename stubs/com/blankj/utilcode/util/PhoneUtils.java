// Stand-in for utilcode's PhoneUtils: only the members this app calls.
package com.blankj.utilcode.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** The device's IMEI, or "" when unknown or not allowed (READ_PHONE_STATE, or a privileged app on 29+). */
    public static String getIMEI() {
        try {
            TelephonyManager tm = telephony();
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The SIM's subscriber id (IMSI), or "" when unknown or not allowed. */
    public static String getIMSI() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
