/*
 * Drives the login screens through their views against Backend, which is reset before each test.
 * The helpers type into fields, click, and drain the main looper. They then poll Backend.waitFor
 * for anything that depends on a server reply. login requests an SMS code, waits until Backend
 * holds a six-digit code for that phone, types it and submits. assertLoggedIn checks four things:
 * the screen started next, that the login screen is finishing, and that Session and the prefs read
 * through SJExApi.accord agree on the user and token. The consult-phone tests follow the menu
 * through the permission request, the confirm dialog and the call intent.
 */
package com.sj33333.partybuild;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sj33333.partybuild.activity.AddendumActivity;
import com.sj33333.partybuild.activity.BindActivity;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.LoginActivity;
import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.api.SJExApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Used both as the permission list handed to onRequestPermissionsResult and as the permissions
     * granted to the app, so the two stay the same.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting Backend first gives each test fresh codes, tokens and log lines.
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs work posted by the click, such as validation toasts and the
     * countdown's first tick, before the caller asserts; replies from the server still need
     * Backend.waitFor.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls with peek, which leaves the intent in place, then takes it with
     * getNextStartedActivity; a later call therefore sees only intents started after this one.
     */
    static Intent next(final Activity a) throws Exception {
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The "1" is the code type given to Backend.smsCode, and the same value is used for polling
     * and for typing. The regex keeps polling until a six-digit code exists for this phone. It
     * returns before the next screen starts, so the caller waits on that.
     */
    private Activity login(Class<? extends Activity> screen, String phone) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        type(a, R.id.edit_phone, phone);
        click(a, R.id.button_get_verification);
        Backend.waitFor(() -> Backend.smsCode(phone, "1").matches("\\d{6}"));
        type(a, R.id.edit_verification, Backend.smsCode(phone, "1"));
        click(a, R.id.button_login);
        return a;
    }

    /**
     * The prefs must hold the same token as Session, and the stored user JSON must contain the
     * phone. This shows that login wrote both copies.
     */
    private void assertLoggedIn(Activity a, Class<?> screen, String phone) throws Exception {
        assertEquals(screen.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(phone, Session.getCurrentUser().getPhone());
        assertEquals(Session.getCurrentUser().getToken(), SJExApi.accord(app, "curToken"));
        assertTrue(SJExApi.accord(app, "userInfoJson").contains(phone));
    }

    /**
     * Expects the latest dialog to be the call confirmation. Its positive button, once the looper
     * is idled, must start ACTION_CALL with the number stripped of its dash.
     */
    private void dialAfterMenu(Activity a) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否拨打号码：城东区组织办 0757-22220011",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075722220011", call.getDataString());
    }

    private Activity withHelpPhone(Class<? extends Activity> screen) throws Exception {
        final Activity a = Robolectric.buildActivity(screen).setup().get();
        // Reads the private field helpPhone by reflection and waits until the screen has loaded
        // it, since the menu's dial flow needs that number.
        Backend.waitFor(() -> ReflectionHelpers.getField(a, "helpPhone") != null);
        return a;
    }

    @Test
    public void smsLoginOpensBindForIdAuthZeroElseMain() throws Exception {
        // Set to true before a login so the test can see that logging in as an id_auth "0" user
        // clears it.
        SJExApi.putSP(app, "Addendum_Veri", true);
        // This phone's user has id_auth "0", so login goes to BindActivity rather than
        // MainActivity.
        assertLoggedIn(login(Login2Activity.class, "13800000004"), BindActivity.class, "13800000004");
        assertEquals("0", Session.getCurrentUser().getId_auth());
        assertFalse(SJExApi.accord(app, "Addendum_Veri", false));
        // A second login in the same test, for a certified user, goes to MainActivity. Its token
        // differs from the seeded one, so login stores a freshly issued token.
        assertLoggedIn(login(Login2Activity.class, "13800000001"), MainActivity.class, "13800000001");
        assertNotEquals("seed-token-1", SJExApi.accord(app, "curToken"));
        assertTrue(Session.isFromStart());
    }

    @Test
    public void codeRequestAndLoginRefusals() throws Exception {
        Activity a = Robolectric.buildActivity(Login2Activity.class).setup().get();
        TextView button = a.findViewById(R.id.button_get_verification);
        click(a, R.id.button_get_verification);
        assertEquals("请先输入号码", toast());
        // A number that does not start with 1 and a ten-digit number both get the same refusal.
        String[][] bad = {{"23800000001", "号码有误，请重新确认"}, {"1380000000", "号码有误，请重新确认"}};
        for (String[] c : bad) {
            // Clearing the toasts makes each case assert its own toast rather than one left over
            // from the case before.
            ShadowToast.reset();
            type(a, R.id.edit_phone, c[0]);
            click(a, R.id.button_get_verification);
            assertEquals(c[1], toast());
        }
        // No refused request may start the countdown, so the button keeps its default label and
        // stays clickable.
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());

        // These refusals are local and appear right after the click: an empty phone, then an empty
        // code.
        click(a, R.id.button_login);
        assertEquals("手机号码有误，请重新输入", toast());
        type(a, R.id.edit_phone, "13800000001");
        click(a, R.id.button_login);
        assertEquals("验证码为空，请输入", toast());
        // A wrong code is refused by the server, so the test waits for that toast and the screen
        // stays open.
        type(a, R.id.edit_verification, "000000");
        click(a, R.id.button_login);
        Backend.waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void countdownEndsAndResets() throws Exception {
        Activity a = Robolectric.buildActivity(Login2Activity.class).setup().get();
        TextView button = a.findViewById(R.id.button_get_verification);
        type(a, R.id.edit_phone, "13800000001");
        click(a, R.id.button_get_verification);
        // The label starts at 60 and drops by one each second.
        assertEquals("60 S", button.getText().toString());
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 S", button.getText().toString());
        // After 60 seconds the label reads 0 S and the button is still locked. Only one second
        // later does it reset, so a full cycle spans 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("0 S", button.getText().toString());
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        // A second request restarts the countdown from 60.
        click(a, R.id.button_get_verification);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 S", button.getText().toString());
        // By the end, two toasts must have been shown in total across the two requests.
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void consultPhoneAsksPermissionThenConfirmsThenDials() throws Exception {
        Activity a = withHelpPhone(Login2Activity.class);
        shadowOf(a).clickMenuItem(R.id.menu_ask_call);
        // The menu asks for CALL_PHONE with request code 10086. The test answers with that same
        // code, first denied and then granted.
        assertEquals(10086, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(10086, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("该权限已被禁止，请先在系统设置中开启该权限", toast());
        // Takes any intent started so far, so the one dialAfterMenu reads comes after the grant.
        shadowOf(a).getNextStartedActivity();
        // The permission is granted before the granted result is delivered, so the dial that
        // follows is allowed.
        shadowOf(app).grantPermissions(CALL);
        a.onRequestPermissionsResult(10086, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        dialAfterMenu(a);
    }

    @Test
    public void olderLoginOpensMainAndAddendumAndConsultPhone() throws Exception {
        assertLoggedIn(login(LoginActivity.class, "13800000001"), MainActivity.class, "13800000001");
        // With CALL_PHONE already granted, the menu goes straight to the confirm dialog without a
        // permission request.
        shadowOf(app).grantPermissions(CALL);
        Activity a = withHelpPhone(LoginActivity.class);
        click(a, R.id.button_addendum);
        assertEquals(AddendumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menu_ask_call);
        dialAfterMenu(a);
        // A ten-digit phone is refused on the older screen too, with that screen's own wording.
        type(a, R.id.edit_phone, "1380000000");
        click(a, R.id.button_login);
        assertEquals("手机号码输入有误，请重新输入", toast());
    }
}
