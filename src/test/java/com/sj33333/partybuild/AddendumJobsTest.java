/*
 * Robolectric tests that drive the addendum flow against the local server started by Backend. The
 * flow runs through phone verification in AddendumActivity, the form and state panel of
 * AddendumResultActivity, and branch choice in SwitchAreaActivity, with administrator calls
 * changing a submission's status. Steps hand state to each other through preference keys written
 * with SJExApi.putSP and read with SJExApi.accord, so tests seed or check those keys.
 * Backend.waitFor idles the main looper until network callbacks land, and setUp resets server data
 * before each test.
 */
package com.sj33333.partybuild;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj33333.partybuild.activity.AddendumActivity;
import com.sj33333.partybuild.activity.AddendumResultActivity;
import com.sj33333.partybuild.activity.LoginActivity;
import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.activity.SwitchAreaActivity;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static com.sj33333.partybuild.LoginJobsTest.click;
import static com.sj33333.partybuild.LoginJobsTest.next;
import static com.sj33333.partybuild.LoginJobsTest.toast;
import static com.sj33333.partybuild.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddendumJobsTest {

    /**
     * PHONE has 11 digits and starts with 1, which gets past the format checks that
     * refusalsOfCodeCheckAndSubmit trips with "23900000099" and the 10-digit "1390000009".
     */
    private static final String PHONE = "13900000099", ID = "440601199001010018";
    private Application app;

    /**
     * On its first call Backend.reset starts the server, waiting up to 10 s for the port; it then
     * restores the seed data. app is the context used for every preference read and write.
     */
    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Works for any TextView, EditText included; it throws ClassCastException if the id names
     * another kind of view.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks the read-only panel shown once a submission exists. All four info texts must carry
     * the given color, compared as the int resolved through ContextCompat, so pass a color
     * resource id. The button image is matched by the drawable resource id that Robolectric
     * recorded.
     */
    private void assertState(Activity a, int color, int image) {
        assertEquals(View.GONE, a.findViewById(R.id.ll_addendum_editor).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_addendum_info).getVisibility());
        for (int id : new int[]{R.id.text_addendum_phone, R.id.text_addendum_name, R.id.text_addendum_id, R.id.text_addendum_branch}) {
            assertEquals(ContextCompat.getColor(app, color), ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(PHONE, text(a, R.id.text_addendum_phone));
        assertEquals("湖光村党支部", text(a, R.id.text_addendum_branch));
        assertEquals(image, shadowOf(((ImageView) a.findViewById(R.id.button_addendum_result)).getDrawable()).getCreatedFromResId());
    }

    /**
     * The opposite state: the editable form is visible, the info panel is gone, and the button
     * shows the submit image.
     */
    private void assertEditor(Activity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_addendum_editor).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_addendum_info).getVisibility());
        assertEquals(R.drawable.img_addendum_submit, shadowOf(((ImageView) a.findViewById(R.id.button_addendum_result)).getDrawable()).getCreatedFromResId());
    }

    /**
     * setup() runs create, start and resume. The wait ends at once when Addendum_hasSubmit is
     * false, since there is nothing to fetch; otherwise it lasts until the status answer shows the
     * info panel, and it fails with AssertionError after 10 s.
     */
    private AddendumResultActivity open() throws Exception {
        final AddendumResultActivity a = Robolectric.buildActivity(AddendumResultActivity.class).setup().get();
        Backend.waitFor(() -> !SJExApi.accord(app, "Addendum_hasSubmit", false)
                || a.findViewById(R.id.ll_addendum_info).getVisibility() == View.VISIBLE);
        return a;
    }

    private void fill(AddendumResultActivity a) {
        // Delivers the branch by posting the event directly instead of opening SwitchAreaActivity;
        // logOutDialogKeepsInputAndOpensLogin shows the screen takes the branch name from it.
        EventBus.getDefault().post(new PostData().add("isChange", "yes").add("curVillageName", "湖光村党支部").add("current_id", "1121"));
        type(a, R.id.edit_addendum_name, "赵六");
        type(a, R.id.edit_addendum_id, ID);
    }

    /** A phone verified by the server, then a submitted form: the screen shows the waiting state. */
    private AddendumResultActivity submitted() throws Exception {
        // Verifies the phone on the server with direct calls: sms type "1" makes the server issue
        // a code, smsCode reads it back, and addendumCheck accepts it. The two prefs below are
        // then seeded, so the verification screen is skipped.
        Map<String, String> h = SJExApi.getHeaderMap();
        Session.sjRetrofit.sms(PHONE, "1", h).execute();
        Session.sjRetrofit.addendumCheck(PHONE, Backend.smsCode(PHONE, "1"), h).execute();
        SJExApi.putSP(app, "Addendum_Phone", PHONE);
        SJExApi.putSP(app, "Addendum_Veri", true);
        final AddendumResultActivity a = open();
        fill(a);
        click(a, R.id.button_addendum_result);
        // The submit answer arrives asynchronously, so the test waits for the panel to appear.
        Backend.waitFor(() -> a.findViewById(R.id.ll_addendum_info).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Checks the message of the latest dialog and presses its positive button, then idles the
     * looper so the click's handlers run before the next assertion.
     */
    private void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void verifyPhonePickBranchSubmitThenApprovedOpensMain() throws Exception {
        Activity v = Robolectric.buildActivity(AddendumActivity.class).setup().get();
        type(v, R.id.edit_addendum_check_phone, PHONE);
        click(v, R.id.button_addendum_get_verification);
        // The sms request is asynchronous, so the test polls for the confirmation toast before
        // reading the code.
        Backend.waitFor(() -> "验证码已发送".equals(toast()));
        type(v, R.id.edit_addendum_check_verification, Backend.smsCode(PHONE, "1"));
        click(v, R.id.button_addendum_check);
        // next(v) is the intent v started; passing the check must open the result screen and store
        // the phone and the verified flag.
        assertEquals(AddendumResultActivity.class.getName(), next(v).getComponent().getClassName());
        assertEquals(PHONE, SJExApi.accord(app, "Addendum_Phone"));
        assertTrue(SJExApi.accord(app, "Addendum_Veri", false));

        final AddendumResultActivity r = open();
        assertEditor(r);
        assertEquals(PHONE, text(r, R.id.edit_addendum_phone));
        click(r, R.id.edit_addendum_branch);
        // The click only records an intent, so the test builds the chosen activity itself.
        assertEquals(SwitchAreaActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        Activity s = Robolectric.buildActivity(SwitchAreaActivity.class).setup().get();
        // Waits until the area request has filled the static village list, read by reflection,
        // before searching.
        Backend.waitFor(() -> !((List<?>) ReflectionHelpers.getStaticField(SwitchAreaActivity.class, "listLevel5")).isEmpty());
        type(s, R.id.et_search, "湖光");
        click(s, R.id.iv_search_bg);
        click(s, R.id.btn_confirm_area);
        // The choice made in s must show up on r, the earlier activity.
        assertEquals("湖光村党支部", text(r, R.id.edit_addendum_branch));
        type(r, R.id.edit_addendum_name, "赵六");
        type(r, R.id.edit_addendum_id, ID);
        click(r, R.id.button_addendum_result);
        Backend.waitFor(() -> r.findViewById(R.id.ll_addendum_info).getVisibility() == View.VISIBLE);
        assertEquals("提交成功，请等待审核", toast());
        assertState(r, R.color.addendum_green, R.drawable.img_addendum_waiting);
        assertTrue(SJExApi.accord(app, "Addendum_hasSubmit", false));
        assertEquals("湖光村党支部", SJExApi.accord(app, "Addendum_Branch"));

        // The token is saved at submit time, before approval, so it can be compared with curToken
        // after MainActivity opens.
        String token = SJExApi.accord(app, "Addendum_submit_token");
        // status=1 marks the submission approved, and a fresh activity must query it to show the
        // blue success state.
        Backend.admin("POST", "/admin/addendum/" + SJExApi.accord(app, "Addendum_submit_id") + "?status=1");
        AddendumResultActivity done = open();
        assertState(done, R.color.addendum_blue, R.drawable.img_addendum_success);
        // Clicking in the approved state opens MainActivity and clears both verification prefs.
        click(done, R.id.button_addendum_result);
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, SJExApi.accord(app, "curToken"));
        assertFalse(SJExApi.accord(app, "Addendum_Veri", false));
        assertEquals("", SJExApi.accord(app, "Addendum_Phone"));
    }

    /**
     * In the waiting state the button asks to abandon the submission. Confirming returns to the
     * editor and clears the local keys at once, while the server's cancel toast arrives later,
     * after which the admin list is empty.
     */
    @Test
    public void waitingSubmissionCanBeCancelled() throws Exception {
        AddendumResultActivity a = submitted();
        click(a, R.id.button_addendum_result);
        confirm("是否放弃本次报备？");
        assertEditor(a);
        assertFalse(SJExApi.accord(app, "Addendum_hasSubmit", false));
        assertEquals("", SJExApi.accord(app, "Addendum_submit_id"));
        Backend.waitFor(() -> "已取消报备".equals(toast()));
        assertEquals("[]", Backend.admin("GET", "/admin/addendum"));
    }

    /**
     * status=0 with a reason gives the red failure state and a toast carrying the reason. Clicking
     * reopens the editor still filled with the rejected values, and resubmitting then receiving
     * status=4 shows the blue state with img_addendum_no.
     */
    @Test
    public void rejectionIsRedAndReopensFilledFormStatus4Continues() throws Exception {
        submitted();
        String id = SJExApi.accord(app, "Addendum_submit_id");
        Backend.admin("POST", "/admin/addendum/" + id + "?status=0&reason=incomplete");
        AddendumResultActivity a = open();
        assertState(a, R.color.addendum_red, R.drawable.img_addendum_failure);
        assertEquals("报备未通过：incomplete", toast());
        click(a, R.id.button_addendum_result);
        assertEditor(a);
        assertEquals("赵六", text(a, R.id.edit_addendum_name));
        assertEquals(ID, text(a, R.id.edit_addendum_id));
        assertEquals("湖光村党支部", text(a, R.id.edit_addendum_branch));
        assertFalse(SJExApi.accord(app, "Addendum_hasSubmit", false));

        fill(a);
        click(a, R.id.button_addendum_result);
        // After resubmitting, the wait keys on the stored flag rather than the panel.
        Backend.waitFor(() -> SJExApi.accord(app, "Addendum_hasSubmit", false));
        Backend.admin("POST", "/admin/addendum/" + SJExApi.accord(app, "Addendum_submit_id") + "?status=4");
        // Found on a later start, status 4 is the completed state, as on submit.
        a = open();
        assertState(a, R.color.addendum_blue, R.drawable.img_addendum_no);
        click(a, R.id.button_addendum_result);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The local checks run in order: no number, a number not starting with 1, a 10-digit number,
     * then an empty code. The wrong code "000000" is refused only by the server, so that toast is
     * awaited, and Addendum_Veri stays false.
     */
    @Test
    public void refusalsOfCodeCheckAndSubmit() throws Exception {
        Activity v = Robolectric.buildActivity(AddendumActivity.class).setup().get();
        click(v, R.id.button_addendum_get_verification);
        assertEquals("请先输入号码", toast());
        type(v, R.id.edit_addendum_check_phone, "23900000099");
        click(v, R.id.button_addendum_get_verification);
        assertEquals("号码有误，请重新确认", toast());
        click(v, R.id.button_addendum_check);
        type(v, R.id.edit_addendum_check_phone, "1390000009");
        click(v, R.id.button_addendum_check);
        assertEquals("手机号码输入有误，请重新输入", toast());
        type(v, R.id.edit_addendum_check_phone, PHONE);
        click(v, R.id.button_addendum_check);
        assertEquals("验证码为空，请输入", toast());
        type(v, R.id.edit_addendum_check_verification, "000000");
        click(v, R.id.button_addendum_check);
        Backend.waitFor(() -> "验证码错误，请重新输入".equals(toast()));
        assertFalse(SJExApi.accord(app, "Addendum_Veri", false));

        // Phone stored without verification: with the branch still empty the form is refused at
        // once with a toast. Once filled, it is turned back with a dialog that arrives after a
        // wait, and no submission is recorded.
        SJExApi.putSP(app, "Addendum_Phone", PHONE);
        AddendumResultActivity a = open();
        type(a, R.id.edit_addendum_name, "赵六");
        type(a, R.id.edit_addendum_id, ID);
        click(a, R.id.button_addendum_result);
        assertEquals("请填写所有信息", toast());
        fill(a);
        click(a, R.id.button_addendum_result);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm("请先验证手机号码");
        assertEditor(a);
        assertFalse(SJExApi.accord(app, "Addendum_hasSubmit", false));
    }

    /**
     * Pressing back on a filled form asks to log out. Confirming opens LoginActivity and finishes
     * the screen, and the name, id and branch stay stored under their Addendum_ keys.
     */
    @Test
    public void logOutDialogKeepsInputAndOpensLogin() throws Exception {
        SJExApi.putSP(app, "Addendum_Phone", PHONE);
        AddendumResultActivity a = open();
        fill(a);
        a.onBackPressed();
        confirm("是否退出登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("赵六", SJExApi.accord(app, "Addendum_Name"));
        assertEquals(ID, SJExApi.accord(app, "Addendum_Id"));
        assertEquals("湖光村党支部", SJExApi.accord(app, "Addendum_Branch"));
    }
}
