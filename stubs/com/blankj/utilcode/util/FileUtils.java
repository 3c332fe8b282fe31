// Stand-in for utilcode's FileUtils: only the members this app calls.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isFileExists(String filePath) {
        return filePath != null && filePath.trim().length() > 0 && new File(filePath).exists();
    }
}
