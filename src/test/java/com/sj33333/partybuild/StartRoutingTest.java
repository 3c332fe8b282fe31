/*
 * Checks where the launch screen sends the user, based on the stored token, the registration flag,
 * the network state, the cached profile JSON and the phone-state permission. The possible outcomes
 * are the main, addendum-result, bind or login screens, or a re-login dialog. setUp clears Backend
 * and the static Session fields before each test, because StartActivity writes the user and the
 * fromStart flag there. Each test stores preferences through SJExApi.putSP, launches through
 * start(), then checks the outcome with assertNext or assertReLogin.
 */
package com.sj33333.partybuild;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.sj33333.partybuild.activity.AddendumResultActivity;
import com.sj33333.partybuild.activity.BindActivity;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.activity.StartActivity;
import com.sj33333.partybuild.api.SJExApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    /**
     * Used as the permission to grant, as the request and result arrays, and its single entry also
     * serves as a preference key for the settings-dialog flag.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        Session.setUser(null);
        Session.setFromStart(false);
    }

    private StartActivity start(boolean granted) throws Exception {
        // Granting must come before the activity is built, because an ungranted start ends in a
        // permission request with code 567 instead of routing.
        if (granted) shadowOf(app).grantPermissions(PHONE_STATE);
        final StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The condition holds once routing has ended in one of three ways: a started screen, a
        // showing alert, or a permission request. peek leaves the intent queued so assertNext can
        // still take it.
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || alert() != null
                || shadowOf(a).getLastRequestedPermission() != null);
        return a;
    }

    /**
     * Only a showing support-library AlertDialog counts, so a dismissed dialog from an earlier
     * start in the same test gives null.
     */
    private static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private void assertNext(StartActivity a, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so a second routing in the
        // same test is checked against its own intent.
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private void assertReLogin(StartActivity a, String message) {
        AlertDialog d = alert();
        assertEquals(message, ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The click handler's work is posted to the main looper, so it must be idled before the
        // login intent exists.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Login2Activity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    private void offline() {
        // A null active network is how these tests model being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void storedTokenFetchesProfileAndOpensMain() throws Exception {
        SJExApi.putSP(app, "curToken", "seed-token-1");
        StartActivity a = start(true);
        assertNext(a, MainActivity.class);
        assertEquals("13800000001", Session.getCurrentUser().getPhone());
        assertTrue(Session.isFromStart());
        // The saved profile JSON is expected to include the token it was fetched with.
        assertTrue(SJExApi.accord(app, "userInfoJson").contains("seed-token-1"));
    }

    @Test
    public void registrationFlagWinsAndNoTokenOpensLogin() throws Exception {
        SJExApi.putSP(app, "curToken", "seed-token-1");
        SJExApi.putSP(app, "Addendum_Veri", true);
        // The registration flag is set while a token is also stored, and the addendum screen still
        // wins.
        assertNext(start(true), AddendumResultActivity.class);
        SJExApi.deleteSP(app, "Addendum_Veri");
        SJExApi.deleteSP(app, "curToken");
        assertNext(start(true), Login2Activity.class);
        offline();
        SJExApi.putSP(app, "Addendum_Veri", true);
        // The flag also wins offline, which is checked only after the no-token login case.
        assertNext(start(true), AddendumResultActivity.class);
    }

    @Test
    public void offlineUsesCachedProfileOrAsksToLogInAgain() throws Exception {
        offline();
        SJExApi.putSP(app, "curToken", "seed-token-4");
        SJExApi.putSP(app, "userInfoJson", "{\"phone\":\"13800000004\",\"id_auth\":\"0\"}");
        // Offline, a cached profile with id_auth "0" routes to binding and restores the user from
        // the cache.
        assertNext(start(true), BindActivity.class);
        assertEquals("13800000004", Session.getCurrentUser().getPhone());
        // A cached profile with no id_auth cannot be routed, so the re-login dialog appears.
        SJExApi.putSP(app, "userInfoJson", "{\"phone\":\"13800000001\"}");
        assertReLogin(start(true), "为了保证您账号的有效性，请重新登录");
    }

    @Test
    public void networkFailureFallsBackToCache() throws Exception {
        // The host points at a loopback port so the profile request fails. app.onCreate() runs
        // again so the application reads the new host.
        SJExApi.putSP(app, "host_ip", "http://127.0.0.1:1");
        app.onCreate();
        SJExApi.putSP(app, "curToken", "seed-token-1");
        SJExApi.putSP(app, "userInfoJson", "{\"phone\":\"13800000001\",\"id_auth\":\"1\"}");
        assertNext(start(true), MainActivity.class);
        SJExApi.deleteSP(app, "userInfoJson");
        assertReLogin(start(true), "为了保证您账号的有效性，请重新登录");
    }

    @Test
    public void rejectedTokenShowsServerMessageThenLogin() throws Exception {
        SJExApi.putSP(app, "curToken", "stale-token");
        SJExApi.putSP(app, "userInfoJson", "{\"phone\":\"13800000001\",\"id_auth\":\"1\"}");
        // The backend rejects this token, and the dialog shows the server's message rather than
        // the offline one.
        assertReLogin(start(true), "登录已失效，请重新登录");
    }

    @Test
    public void phoneStatePermissionDeniedThenGranted() throws Exception {
        StartActivity a = start(false);
        assertEquals(567, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(PHONE_STATE[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // This drains any intent left from setup, so the later null check sees only what the
        // denial started.
        shadowOf(a).getNextStartedActivity();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(567, PHONE_STATE, denied);
        assertEquals("所需权限已被禁止，请到系统设置中为本应用开启该权限",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With a default of true, a false result shows that the denial stored false under the
        // permission name, marking the settings dialog as shown.
        assertFalse(SJExApi.accord(app, PHONE_STATE[0], true));
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        // Cancelling the settings dialog routes on; so does coming back from the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNext(a, Login2Activity.class);
        // Storing true again re-arms the dialog for the next denial.
        SJExApi.putSP(app, PHONE_STATE[0], true);
        StartActivity s = start(false);
        shadowOf(s).getNextStartedActivity();
        s.onRequestPermissionsResult(567, PHONE_STATE, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(s).getNextStartedActivity();
        // This simulates coming back from the system settings screen with no change.
        shadowOf(s).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNext(s, Login2Activity.class);
        // Once the dialog has been shown, a later denial routes on at once.
        a = start(false);
        shadowOf(a).getNextStartedActivity();
        a.onRequestPermissionsResult(567, PHONE_STATE, denied);
        assertNext(a, Login2Activity.class);

        StartActivity b = start(false);
        shadowOf(b).getNextStartedActivity();
        shadowOf(app).grantPermissions(PHONE_STATE);
        // The permission is also granted on the shadow, so any re-check by the activity agrees
        // with the result array.
        b.onRequestPermissionsResult(567, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNext(b, Login2Activity.class);
    }
}
