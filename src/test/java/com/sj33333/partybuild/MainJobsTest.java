/*
 * Holds the main-screen tests and also the helpers MineJobsTest imports statically. login seeds
 * the app as a finished login leaves it, with the token in prefs and the user in Session. main
 * grants storage permission, sets up MainActivity and drains the looper. tokenCalls and devices
 * read the files Backend writes: its request log and its saved state. mainScreen covers the
 * startup profile fetches, device registration, the update dialog, tab switching, double-back exit
 * and EventBus unregistration on destroy.
 */
package com.sj33333.partybuild;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.activity.PoorManActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.bean.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * A stale user whose name differs from the server's, so the profile refresh shows up in the
     * view and in Session.
     */
    static final String USER1 = "{\"name\":\"旧名\",\"id_auth\":\"1\",\"action_list\":[]}";

    /** Logged in as the app leaves it: token in prefs, user in Session. */
    static void login(String token, String json) {
        // All three copies are set, since screens may read the prefs token, the raw JSON or the
        // parsed User.
        SJExApi.putSP(RuntimeEnvironment.getApplication(), "curToken", token);
        Session.setUserJson(json);
        Session.setUser(SJExApi.getGson().fromJson(json, User.class));
    }

    static MainActivity startMain() {
        return main().get();
    }

    static ActivityController<MainActivity> main() {
        // The permission is granted before setup so the activity starts with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity a, Class<T> c) {
        // Returns the first attached fragment of the given class and fails with an AssertionError
        // if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return (T) f;
        throw new AssertionError("no " + c);
    }

    /** The url of the WebActivity the activity started next. */
    static String nextWebUrl(Activity a) {
        // Takes the next started intent, requires it to target WebActivity, and reads the url from
        // its "native" NativeToWeb extra.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.sj33333.partybuild.activity.WebActivity", i.getComponent().getClassName());
        return ((NativeToWeb) i.getSerializableExtra("native")).url;
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // For example, ".activity.BindActivity" becomes "BindActivity". It returns null when
        // nothing was started, which the denied checks rely on.
        return i == null ? null : i.getComponent().getShortClassName().replace(".activity.", "");
    }

    /**
     * Takes any root view, such as a fragment's view or the decor view, and idles the looper after
     * the click.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Clears the from-start flag that MineJobsTest sets, then logs in as the seeded token-1
        // user.
        Session.setFromStart(false);
        login("seed-token-1", USER1);
    }

    /** Profile fetches the server has answered so far (its log, one line per request). */
    static long tokenCalls() throws Exception {
        // Counts only successful profile fetches, using the prefix of each log line.
        return Files.readAllLines(Backend.LOG.toPath()).stream().filter(l -> l.startsWith("GET /Api/Token -> 200")).count();
    }

    /** The server's saved state, which holds the registered devices. */
    private static String devices() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new String(Files.readAllBytes(Paths.get("target/backend-data/state.json")), "UTF-8");
    }

    @Test
    public void mainScreen() throws Exception {
        // The baseline is taken before main() so only the fetches of this start are counted.
        long before = tokenCalls();
        ActivityController<MainActivity> c = main();
        final MainActivity a = c.get();
        // The main screen and the mine tab each fetch the profile.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && tokenCalls() == before + 2
                && "张建国".equals(Session.getCurrentUser().getName())
                && a.findViewById(R.id.img_main_point).getVisibility() == View.VISIBLE
                && devices().contains("\"devicetoken\": \"" + SJExApi.accord(a, "U_PUSH") + "\""));
        // The registered device must carry Session.uuid as its id.
        assertTrue(devices().contains("\"device_id\": \"" + Session.uuid + "\""));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(a).getNextStartedActivity();
        // Accepting the update opens the apk URL on Backend.HOST with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Backend.HOST + "/static/partybuild.apk", update.getDataString());

        ViewPager pager = (ViewPager) a.findViewById(R.id.main_content);
        // The buttons are clicked in this order, and the pager index expected is (i + 1) % 4:
        // learn 1, activity 2, mine 3, page 0.
        int[] tabs = {R.id.main_radioButton_learn, R.id.main_radioButton_activity, R.id.main_radioButton_mine,
                R.id.main_radioButton_page};
        for (int i = 0; i < tabs.length; i++) {
            click(a.getWindow().getDecorView(), tabs[i]);
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }

        // The first back press only shows a toast and does not finish.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The second back press calls System.exit. checkPermission is a no-op so other permission
        // checks pass, and checkExit throws so the test JVM survives and the status can be read
        // from the message. The manager is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
        // After destroy, the activity must no longer be subscribed on the default EventBus.
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    @Test
    public void poorManPage() {
        // Checks the WebView's last loaded url rather than the page's content.
        PoorManActivity a = Robolectric.buildActivity(PoorManActivity.class).setup().get();
        assertEquals("http://web.example/app/partybuild/Public/V2/mypart/contactprofile/11",
                shadowOf((WebView) a.findViewById(R.id.webView_poorMan)).getLastLoadedUrl());
    }
}
