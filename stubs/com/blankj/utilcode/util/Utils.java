// Stand-in for utilcode's Utils: only getApp(), used by the other stand-ins here. The app never
// calls Utils.init, so the application is taken from the running ActivityThread.
package com.blankj.utilcode.util;

import android.app.Application;

final class Utils {

    private static Application app;

    private Utils() {
    }

    static Application getApp() {
        if (app == null) {
            try {
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application yet", e);
            }
            if (app == null) {
                throw new IllegalStateException("no application yet");
            }
        }
        return app;
    }
}
