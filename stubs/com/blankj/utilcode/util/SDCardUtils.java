// Stand-in for utilcode's SDCardUtils: only the members this app calls.
package com.blankj.utilcode.util;

import android.os.Environment;

import java.io.File;

public final class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * Path of the external storage directory, ending with the separator: callers append a folder
     * name directly ("partyBuildPhotos").
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
