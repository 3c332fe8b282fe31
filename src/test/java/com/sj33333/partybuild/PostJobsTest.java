/*
 * Tests the posting screens using BindListPostBase's helpers to log in by seed token, start a
 * screen, type, click and wait for toasts. The results are checked in the state file Backend saves
 * or through Backend.admin. post covers the shared flow: an empty text is refused, a padded text
 * is sent, and the screen closes after a delay. The phone-rebind tests walk both steps, verifying
 * the current number and then confirming a new one, plus their refusals.
 */
package com.sj33333.partybuild;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sj33333.partybuild.activity.ExperienceActivity;
import com.sj33333.partybuild.activity.PhoneBindingActivity;
import com.sj33333.partybuild.activity.VoiceActivity;
import com.sj33333.partybuild.bean.NativeToWeb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 ExperienceActivity, J14 VoiceActivity, J15 PhoneBindingActivity. */
public class PostJobsTest extends BindListPostBase {

    /**
     * Reads the server's saved state as UTF-8 for substring and regex checks.
     */
    private static String state() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/backend-data/state.json")), StandardCharsets.UTF_8);
    }

    /** Empty text is refused; the text is posted; the screen closes 2.5 s after the 201. */
    private static void post(Activity a, int edit, int send) throws Exception {
        // The empty check is local and shows at once. The padded text must be stored trimmed, as
        // experienceForNewsItem's regex shows. The screen is still open after the success toast
        // and is finishing after 2.5 s.
        click(a, send);
        assertEquals("请填写内容", toast());
        type(a, edit, "  学习心得：不忘初心  ");
        click(a, send);
        waitToast("发送成功，请等待审核");
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(a.isFinishing());
    }

    @Test
    public void experienceForNewsItem() throws Exception {
        login("seed-token-1");
        // As WebActivity opens it for a page's "experience" message.
        NativeToWeb bean = new NativeToWeb("心得", "experience", null);
        // This id must be stored as news_id next to the trimmed content.
        bean.id = "7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class);
        intent.putExtra("native", bean);
        ExperienceActivity a = start(ExperienceActivity.class, intent);
        post(a, R.id.edit_Experience, R.id.btn_send2);
        // (?s) lets .* cross line breaks in the pretty-printed JSON.
        assertTrue(state().matches("(?s).*\"content\": \"学习心得：不忘初心\",\\s*\"news_id\": \"7\".*"));
    }

    @Test
    public void experienceSentOnceWhileItsReplyIsAwaited() throws Exception {
        login("seed-token-1");
        ExperienceActivity a = start(ExperienceActivity.class, null);
        type(a, R.id.edit_Experience, "只发一次");
        View send = a.findViewById(R.id.btn_send2);
        send.performClick();
        // A second tap before the reply: a finger's tap clicks only a clickable view.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitToast("发送成功，请等待审核");
        Thread.sleep(300);
        // With limit -1 the trailing parts are kept, so n occurrences give n + 1 parts. Two parts
        // means the text was stored exactly once.
        assertEquals(2, state().split("只发一次", -1).length);
    }

    @Test
    public void voicePost() throws Exception {
        // Token 2 may post voice, and its post is stored with kind "voice".
        login("seed-token-2");
        VoiceActivity a = start(VoiceActivity.class, null);
        post(a, R.id.edit_voice, R.id.btn_send);
        assertTrue(state().contains("\"kind\": \"voice\""));
    }

    @Test
    public void voiceWithoutRightStays() throws Exception {
        // Token 3 lacks the voice right, and the server answers 403 for it (see MiscJobsTest). The
        // screen shows the refusal and stays open past the 2.5 s close delay.
        login("seed-token-3");
        VoiceActivity a = start(VoiceActivity.class, null);
        type(a, R.id.edit_voice, "意见");
        click(a, R.id.btn_send);
        waitToast("没有权限");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(a.isFinishing());
    }

    /**
     * The type argument selects which code Backend returns: "2" for verifying the current number,
     * "3" for the new one.
     */
    private static void code(Activity a, String phone, String type) throws Exception {
        type(a, R.id.edit_phone2, phone);
        click(a, R.id.button_get_verification2);
        waitToast("验证码已发送");
        type(a, R.id.edit_verification2, Backend.smsCode(phone, type));
    }

    @Test
    public void rebindPhone() throws Exception {
        login("seed-token-1");
        PhoneBindingActivity a = start(PhoneBindingActivity.class, null);
        code(a, "13800000001", "2");
        assertEquals("60 S", text(a, R.id.button_get_verification2));
        click(a, R.id.button_next_step);
        waitToast("验证成功，请输入新的手机号码");
        // A successful first step swaps next for confirm, shows the id layout and clears the phone
        // field. It also resets the code button so the new number can request its own code.
        assertEquals(View.GONE, a.findViewById(R.id.button_next_step).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_confirm).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_id).getVisibility());
        assertEquals("440601198001010011", text(a, R.id.text_identification2));
        assertEquals("", text(a, R.id.edit_phone2));
        assertEquals("获取验证码", text(a, R.id.button_get_verification2));
        code(a, "13800000099", "3");
        click(a, R.id.button_confirm);
        waitToast("换绑成功");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(a.isFinishing());
        // The server's profile for token 1 must now hold the new phone.
        assertTrue(Backend.admin("GET", "/Api/Token?token=seed-token-1").contains("\"phone\": \"13800000099\""));
    }

    @Test
    public void rebindRefusals() throws Exception {
        login("seed-token-1");
        PhoneBindingActivity a = start(PhoneBindingActivity.class, null);
        click(a, R.id.button_get_verification2);
        assertEquals("请先输入号码", toast());
        type(a, R.id.edit_phone2, "23800000001");
        click(a, R.id.button_get_verification2);
        assertEquals("号码有误，请重新确认", toast());
        click(a, R.id.button_next_step);
        assertEquals("手机号码或验证码不能为空！", toast());
        code(a, "13800000001", "2");
        // Types a code sure to differ from the real one: 111111 if the real code is 000000, and
        // 000000 otherwise.
        type(a, R.id.edit_verification2, "000000".equals(text(a, R.id.edit_verification2)) ? "111111" : "000000");
        click(a, R.id.button_next_step);
        waitToast("验证码错误或已过期");
        // A refused code leaves the screen on the first step with next still clickable.
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_next_step).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_confirm).getVisibility());
        assertTrue(a.findViewById(R.id.button_next_step).isClickable());
    }
}
