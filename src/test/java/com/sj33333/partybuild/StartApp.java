/*
 * Follows the app's launch chain for at most five screens. Each screen is built with the intent
 * that started it, and the loop waits for it to start another. When Backend.waitFor gives up with
 * an AssertionError, the current screen counts as the last one. All permissions the package
 * requests are granted up front. Backend's request log is printed at the end.
 */
package com.sj33333.partybuild;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the backend stand-in comes up on loopback, then the manifest's
 * launcher activity starts as on a new device whose user allows what it asks. Prints each screen
 * the app reaches and the requests the server answered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first screen is the launcher component of the package.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The hop limit stops a chain of screens that keep starting each other.
        for (int hop = 0; hop < 5 && launch != null; hop++) {
            final Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            System.out.println("SCREEN " + activity.getClass().getName());
            // A one-element array lets the anonymous Callable hand the intent it found back to the
            // loop.
            final Intent[] next = new Intent[1];
            try {
                Backend.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        next[0] = shadowOf(activity).getNextStartedActivity();
                        return next[0] != null;
                    }
                });
            } catch (AssertionError stays) {
                // No further screen started in time, so this one is where the app stays.
                break;
            }
            launch = next[0];
            screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        }
        System.out.println("SERVER LOG");
        // Printed after the loop, so every request made during all hops appears.
        for (String line : Files.readAllLines(Backend.LOG.toPath())) System.out.println("  " + line);
    }
}
