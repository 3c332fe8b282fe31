/*
 * Tests the mine tab of MainActivity using the helpers from MainJobsTest. start records the
 * profile-fetch baseline, builds the main screen and keeps Mine2Fragment's view in m. It then
 * pauses and resumes so the refresh on resume runs while that view exists. waitForAccount waits
 * for the server's name and for both fetches. The tests check rights gating by action_list and
 * id_auth, unread counts and the dot, and logout. Each test logs in itself, because setUp only
 * resets Backend and sets the from-start flag.
 */
package com.sj33333.partybuild;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.fragment.Mine2Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.sj33333.partybuild.Backend.HOST;
import static com.sj33333.partybuild.MainJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * The base of the web-page urls the tab opens.
     */
    private static final String V2 = HOST + "/app/partybuild/Public/V2/";
    private MainActivity a;
    private View m;
    /**
     * The number of successful profile fetches logged before start(), used by waitForAccount.
     */
    private long calls;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Every test here runs with from-start true, unlike MainJobsTest.
        Session.setFromStart(true);
    }

    /** Resumed once more once the tab exists: counts that come before its view are dropped. */
    private ActivityController<MainActivity> start() throws Exception {
        calls = MainJobsTest.tokenCalls();
        ActivityController<MainActivity> c = main();
        a = c.get();
        m = tab(a, Mine2Fragment.class).getView();
        // Returns the controller so a test can run more pause and resume cycles.
        return c.pause().resume();
    }

    private String text(int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return m.findViewById(id).getVisibility();
    }

    /** The view shows the server's user, not the stale one Session held. */
    private void waitForAccount(String name) throws Exception {
        // Uses >= because more fetches may be logged. The sleep and the extra idle let a late
        // reply land on the main looper before the caller asserts.
        Backend.waitFor(() -> name.equals(text(R.id.text_fragment_mine2_account)));
        Backend.waitFor(() -> MainJobsTest.tokenCalls() >= calls + 2); // both resumes' fetches
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void denied(int id) {
        // Clearing the toasts first means a leftover toast cannot satisfy the check. No activity
        // may start.
        ShadowToast.reset();
        click(m, id);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void mineTab() throws Exception {
        login("seed-token-1", USER1);
        start();
        waitForAccount("张建国");
        assertEquals("张建国", Session.getCurrentUser().getName());
        assertTrue(SJExApi.accord(a, "userInfoJson").contains("张建国"));
        assertEquals("已认证", text(R.id.text_fragment_mine2_certification_status));
        assertEquals(View.GONE, shown(R.id.text_fragment_mine2_get_certification));
        assertEquals("资料完整度：100%", text(R.id.text_fragment_mine2_rate));
        // The unread counts come from the server after the refresh.
        Backend.waitFor(() -> "3".equals(text(R.id.tv_noti_not_read)) && "2".equals(text(R.id.tv_opin_not_read)));

        click(m, R.id.btn_important_notification);
        assertEquals(V2 + "mypart/importantNotice", nextWebUrl(a));
        click(m, R.id.btn_my_history);
        assertEquals(V2 + "mypart/myRecords", nextWebUrl(a));
        click(m, R.id.imageView_fragment_mine2_head);
        assertEquals(V2 + "mypart/myProfile", nextWebUrl(a));
        click(m, R.id.btn_phone_binding);
        assertEquals("PhoneBindingActivity", next(a));
        click(m, R.id.btn_contact_book);
        // The book and list buttons differ only in the "book" extra. Each default is the opposite
        // of the expected value, so a missing extra fails.
        Intent book = shadowOf(a).getNextStartedActivity();
        assertTrue(book.getBooleanExtra("book", false));
        click(m, R.id.btn_contact_list);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals("com.sj33333.partybuild.activity.ContactsActivity", list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra("book", true));

        // Waits for the update dialog first so the logout confirmation is the latest dialog when
        // its button is pressed.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null); // the update offer comes first
        click(m, R.id.btn_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login2Activity", next(a));
        // Logout clears the Session user, sets the prefs token to "", opens Login2Activity and
        // finishes the screen.
        assertNull(Session.getCurrentUser());
        assertEquals("", SJExApi.accord(a, "curToken"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void gatesFollowRightsAndCertificationState() throws Exception {
        // The stale JSON grants usercenter_contact, yet the contact buttons are refused after the
        // refresh, so the rights checked are those of the server's user.
        login("seed-token-2", "{\"name\":\"旧名\",\"id_auth\":\"1\",\"action_list\":[\"usercenter_contact\"]}");
        start();
        waitForAccount("李秀英");
        assertEquals("已登记", text(R.id.text_fragment_mine2_certification_status));
        click(m, R.id.btn_voice);
        assertEquals("VoiceActivity", next(a));
        click(m, R.id.btn_opinion_collection);
        assertEquals(V2 + "mypart/opinionCollect", nextWebUrl(a));
        denied(R.id.btn_contact_book);
        denied(R.id.btn_contact_list);

        // An uncertified user without a token: nothing to refresh, the phone stands for the name.
        login("", "{\"mobile\":\"13800000004\",\"id_auth\":\"0\",\"action_list\":[]}");
        start();
        assertEquals("13800000004", text(R.id.text_fragment_mine2_account));
        assertEquals("未认证", text(R.id.text_fragment_mine2_certification_status));
        denied(R.id.btn_voice);
        denied(R.id.btn_opinion_collection);
        denied(R.id.text_fragment_mine2_account);
        // Tapping the certification label opens BindActivity, and the label stays visible.
        click(m, R.id.text_fragment_mine2_get_certification);
        assertEquals(View.VISIBLE, shown(R.id.text_fragment_mine2_get_certification));
        assertEquals("BindActivity", next(a));
    }

    @Test
    public void unreadCountsAndDot() throws Exception {
        login("seed-token-1", USER1);
        ActivityController<MainActivity> c = start();
        View dot = a.findViewById(R.id.img_main_point);
        Backend.waitFor(() -> "3".equals(text(R.id.tv_noti_not_read)) && dot.getVisibility() == View.VISIBLE);

        // Marks the notices read on the server, then resumes so the tab refetches. The notice
        // badge hides, while the opinion badge and the dot stay.
        read("mypart/importantNotice");
        c.pause().resume();
        Backend.waitFor(() -> shown(R.id.tv_noti_not_read) == View.INVISIBLE);
        assertEquals(View.VISIBLE, shown(R.id.tv_opin_not_read));
        assertEquals(View.VISIBLE, dot.getVisibility());

        read("mypart/opinionCollect");
        c.pause().resume();
        // The dot hides only once both counts are cleared.
        Backend.waitFor(() -> shown(R.id.tv_opin_not_read) == View.INVISIBLE && dot.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, shown(R.id.tv_noti_not_read));
    }

    /** The page opened with the user's token marks its items read on the server. */
    private static void read(String page) throws Exception {
        // A direct GET with the token header, the same way the page would be opened. Anything
        // other than a 200 fails the test.
        HttpURLConnection h = (HttpURLConnection) new URL(V2 + page).openConnection();
        h.setRequestProperty("token", "seed-token-1");
        assertEquals(200, h.getResponseCode());
    }
}
