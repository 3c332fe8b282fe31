/*
 * Drives the bind screen and both area pickers end to end on Robolectric against the test Backend,
 * using the start, follow, click and wait steps of BindListPostBase. Most tests first sign in a
 * fresh user by SMS, so Session holds an id_auth of "0". They then open BindActivity, reach a
 * picker, and check what the picker leaves in stored values and in the bind form. The wheel
 * helpers read and move the three wheels of the picker screens: main_wv1, main_wv2 and main_wv3
 * hold the top, middle and bottom levels of the area tree. Two tests point host_ip at a small
 * served area list to reach empty levels and duplicate names.
 */
package com.sj33333.partybuild;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sj33333.partybuild.activity.BindActivity;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.activity.SearchVillageActivity;
import com.sj33333.partybuild.activity.SwitchArea2Activity;
import com.sj33333.partybuild.activity.SwitchAreaActivity;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 BindActivity and J6 the area pickers. */
public class BindAreaJobsTest extends BindListPostBase {

    /**
     * Application context for the stored-value reads and writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The new user 13800000004 after an SMS login (id_auth "0"), as Login2Activity leaves it. */
    private void loginNewUser() throws Exception {
        // Asks for a code and reads back the code Backend issued for this number, then exchanges
        // it for a member record. Its token goes through login, so Session and the stored token
        // match a normal start.
        Session.sjRetrofit.sms("13800000004", "1", SJExApi.getHeaderMap()).execute();
        String code = Backend.smsCode("13800000004", "1");
        String json = Session.sjRetrofit.member("13800000004", code, SJExApi.getHeaderMap()).execute().body();
        login(SJExApi.getGson().fromJson(json, com.sj33333.partybuild.bean.User.class).getToken());
        // The number has no bind record yet, so every test built on this starts unbound.
        assertEquals("0", Session.getCurrentUser().getId_auth());
    }

    /**
     * Collects the texts of the wheel's rows and skips empty ones, so blank filler rows do not
     * count. An empty result means the wheel has no data yet or its level is empty.
     */
    private static List<String> items(Activity a, int wheel) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(wheel)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String t = ((TextView) rows.getChildAt(i)).getText().toString();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** The finger leaves the wheel with the item in the middle row; the wheel settles. */
    private static void pick(Activity a, int wheel, int index) {
        ViewGroup wv = a.findViewById(wheel);
        // The content height divided by the item count plus four is taken as one row height, which
        // centres the chosen item. With two items in 300 px of content a row is 50 px, so index 1
        // scrolls to 50.
        wv.scrollTo(0, index * wv.getChildAt(0).getHeight() / (items(a, wheel).size() + 4));
        // Only the lift-off event is sent; the wheel settles on the centred row, and idle lets the
        // screen act on the new choice.
        wv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static void loaded(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loaded means the bottom wheel shows at least one item; the test whose bottom
                // wheel may be empty waits on the top wheel instead.
                return !items(a, R.id.main_wv3).isEmpty();
            }
        });
    }

    private String sp(String key) {
        // Value kept under key, as read through SJExApi.accord; tests compare it with what the
        // screens or putSP stored.
        return SJExApi.accord(app, key);
    }

    @Test
    public void registerWithAreaFromWheels() throws Exception {
        loginNewUser();
        BindActivity bind = start(BindActivity.class, null);
        // The get-area button opens SwitchArea2Activity, which starts with the first entry chosen
        // on each wheel.
        click(bind, R.id.button_bind_get_area);
        SwitchArea2Activity area = follow(bind, SwitchArea2Activity.class);
        loaded(area);
        assertEquals(Arrays.asList("城东区", "城西区"), items(area, R.id.main_wv1));
        assertEquals(Arrays.asList("东山街道", "东湖镇"), items(area, R.id.main_wv2));
        assertEquals("东山社区党支部", text(area, R.id.tv_location_name));
        // Choosing the second top entry reloads both lower wheels and moves the chosen village to
        // the first one under the new choice.
        pick(area, R.id.main_wv1, 1);
        assertEquals(Arrays.asList("西江街道"), items(area, R.id.main_wv2));
        assertEquals(Arrays.asList("江边社区党支部", "西岸村党支部"), items(area, R.id.main_wv3));
        assertEquals("江边社区党支部", text(area, R.id.tv_location_name));
        pick(area, R.id.main_wv3, 1);
        assertEquals("西岸村党支部", text(area, R.id.tv_location_name));
        // Confirming closes the picker, stores the village id under current_id and writes the
        // village name back into the bind form.
        click(area, R.id.btn_confirm_area);
        assertTrue(area.isFinishing());
        assertEquals("1212", sp("current_id"));
        assertEquals("西岸村党支部", text(bind, R.id.edit_bind_area));

        type(bind, R.id.edit_bind_id, "440602199909090098");
        type(bind, R.id.edit_bind_name, "赵新");
        // Registering with id number, name and area raises id_auth from "0" to "2" and opens
        // MainActivity; the stored token must still match the session.
        click(bind, R.id.button_bind_register);
        waitToast("登记成功");
        follow(bind, MainActivity.class);
        assertTrue(bind.isFinishing());
        assertEquals("2", Session.getCurrentUser().getId_auth());
        assertEquals("西岸村党支部", Session.getCurrentUser().getBranch_name());
        assertEquals(Session.getCurrentUser().getToken(), sp("curToken"));
        assertTrue(Session.isFromStart());
    }

    @Test
    public void certifyWithAreaFromSearch() throws Exception {
        loginNewUser();
        BindActivity bind = start(BindActivity.class, null);
        click(bind, R.id.button_bind_get_area);
        SwitchArea2Activity area = follow(bind, SwitchArea2Activity.class);
        loaded(area);
        // This text opens SearchVillageActivity, where each search action refilters the result
        // list.
        click(area, R.id.text_activity_switch_area);
        SearchVillageActivity search = follow(area, SearchVillageActivity.class);
        TextView edit = search.findViewById(R.id.edit_activity_search_village);
        RecyclerView list = search.findViewById(R.id.recyclerView_activity_search_village);
        edit.setText("湖");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        edit.setText("湖心");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping a result closes both the search screen and the picker and fills the bind form,
        // so no confirm click is needed.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_adapter_search_village).performClick();
        idle();
        assertTrue(search.isFinishing());
        assertTrue(area.isFinishing());
        assertEquals("1122", sp("current_id"));
        assertEquals("湖心村党支部", text(bind, R.id.edit_bind_area));

        type(bind, R.id.edit_bind_id, "440601199909090098");
        type(bind, R.id.edit_bind_name, "赵新");
        // Certification sets id_auth to "1" instead of "2".
        click(bind, R.id.button_bind_certification);
        waitToast("认证成功");
        follow(bind, MainActivity.class);
        assertEquals("1", Session.getCurrentUser().getId_auth());
        assertEquals("湖心村党支部", Session.getCurrentUser().getBranch_name());
    }

    @Test
    public void bindRefusals() throws Exception {
        loginNewUser();
        BindActivity bind = start(BindActivity.class, null);
        // The local checks run in a fixed order: id number, then name, then area. Each one stops
        // the request with its own toast.
        click(bind, R.id.button_bind_register);
        assertEquals("身份证号码不能为空", toast());
        type(bind, R.id.edit_bind_id, "440601199909090098");
        click(bind, R.id.button_bind_register);
        assertEquals("姓名不能为空", toast());
        type(bind, R.id.edit_bind_name, "赵新");
        click(bind, R.id.button_bind_register);
        assertEquals("请选择区域", toast());
        // Certification needs no area; the server refuses a bad or taken id number.
        type(bind, R.id.edit_bind_id, "12345");
        click(bind, R.id.button_bind_certification);
        waitToast("身份证号码格式错误");
        type(bind, R.id.edit_bind_id, "440601198001010011");
        click(bind, R.id.button_bind_certification);
        waitToast("该身份证号码已被绑定");
        // After the refusals nothing has been started and the account stays unbound.
        assertNull(shadowOf(bind).getNextStartedActivity());
        assertFalse(bind.isFinishing());
        assertEquals("0", Session.getCurrentUser().getId_auth());
        // Leaving asks first, then drops the login and goes back to Login2Activity.
        bind.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        follow(bind, Login2Activity.class);
        // Confirming the dialog clears both the session user and the stored token.
        assertNull(Session.getCurrentUser());
        assertEquals("", sp("curToken"));
    }

    @Test
    public void switchArea2RestoresSavedVillage() throws Exception {
        // The saved id is in place before the picker starts, so its first load selects that
        // village's top and middle entries instead of the first ones.
        SJExApi.putSP(app, "current_id", "1122");
        SwitchArea2Activity area = start(SwitchArea2Activity.class, null);
        loaded(area);
        assertEquals("湖心村党支部", text(area, R.id.tv_location_name));
        assertEquals(Arrays.asList("湖光村党支部", "湖心村党支部"), items(area, R.id.main_wv3));
        // The restore is done once: choosing another town then takes its first village.
        pick(area, R.id.main_wv2, 0);
        assertEquals("东山社区党支部", text(area, R.id.tv_location_name));
        pick(area, R.id.main_wv2, 1);
        assertEquals("湖光村党支部", text(area, R.id.tv_location_name));
        click(area, R.id.btn_confirm_area);
        // Confirm stores the newly chosen village's id and name, not the restored ones.
        assertEquals("1121", sp("current_id"));
        assertEquals("湖光村党支部", sp("curVillageName"));
    }

    /** Areas where the first town has no villages, a district has no towns and two villages share a name. */
    private static String areas() {
        // Each row is id, parent id, level and name; levels 3, 4 and 5 fill the three wheels and
        // are linked through pid. Town 211 has no villages and district 22 has no towns. Villages
        // 2121 and 2312 share a name.
        String[][] rows = {{"21", "1", "3", "甲区"}, {"22", "1", "3", "乙区"}, {"23", "1", "3", "丙区"},
                {"211", "21", "4", "空镇"}, {"212", "21", "4", "甲镇"}, {"231", "23", "4", "丙镇"},
                {"2121", "212", "5", "同名村"}, {"2311", "231", "5", "丙村"}, {"2312", "231", "5", "同名村"}};
        StringBuilder json = new StringBuilder();
        for (String[] r : rows) {
            // The first row opens the array and later rows are comma-joined. %1$s reuses the id,
            // so every area_code is "c" plus the id. The cast passes the row as the format
            // arguments.
            json.append(json.length() == 0 ? "[" : ",").append(String.format(
                    "{\"id\":\"%s\",\"pid\":\"%s\",\"level\":\"%s\",\"area_name\":\"%s\",\"area_code\":\"c%1$s\"}", (Object[]) r));
        }
        return json.append("]").toString();
    }

    @Test
    public void pickersWithEmptyLevelsAndSharedVillageNames() throws Exception {
        // Backend.serveJson gives a host whose replies carry this list; with host_ip pointing at
        // it, the application's onCreate runs again before any picker opens.
        SJExApi.putSP(app, "host_ip", Backend.serveJson(areas()));
        RuntimeEnvironment.getApplication().onCreate();
        // Both picker screens must behave alike, so each goes through the same steps with no saved
        // village.
        for (Class<? extends Activity> c : Arrays.asList(SwitchArea2Activity.class, SwitchAreaActivity.class)) {
            SJExApi.deleteSP(app, "current_id");
            final Activity area = start(c, null);
            waitFor(() -> !items(area, R.id.main_wv1).isEmpty());
            assertEquals(Arrays.asList("空镇", "甲镇"), items(area, R.id.main_wv2));
            // The first town has no villages, so nothing is chosen and the label stays empty.
            assertEquals("", text(area, R.id.tv_location_name));
            pick(area, R.id.main_wv1, 1);
            // Index 1 is the district without towns, so the middle wheel empties.
            assertTrue(items(area, R.id.main_wv2).isEmpty());
            pick(area, R.id.main_wv1, 2);
            pick(area, R.id.main_wv3, 1);
            // Village 2312 is the second row under the third district, and it shares its name with
            // 2121.
            assertEquals("同名村", text(area, R.id.tv_location_name));
            click(area, R.id.btn_confirm_area);
            // The stored id is 2312 and not 2121, so it follows the chosen row rather than the
            // name.
            assertEquals("2312", sp("current_id"));
        }
        // The stored area code is the chosen village's area_code field, "c2312" here.
        assertEquals("c2312", sp("Addendum_area_code"));
        // The saved village is restored; a town without villages then leaves none chosen.
        final Activity area = start(SwitchArea2Activity.class, null);
        waitFor(() -> "同名村".equals(text(area, R.id.tv_location_name)));
        pick(area, R.id.main_wv1, 0);
        assertEquals("", text(area, R.id.tv_location_name));
        click(area, R.id.btn_confirm_area);
        // Confirming with no village chosen stores an empty current_id.
        assertEquals("", sp("current_id"));
    }

    /**
     * Subscriber that keeps the latest PostData posted on the default EventBus, so a test can read
     * what confirm sent.
     */
    public static class Catcher {
        PostData last;

        @Subscribe
        public void on(PostData e) {
            last = e;
        }
    }

    @Test
    public void switchAreaSearchAndConfirm() throws Exception {
        SwitchAreaActivity area = start(SwitchAreaActivity.class, null);
        loaded(area);
        type(area, R.id.et_search, "镇");
        click(area, R.id.iv_search_bg);
        // The text appears in a town name but in no village name, so the search ends in the
        // no-result toast.
        assertEquals("没有搜索到相关数据", toast());
        // One character, the first of a village's name (the mended slip dropped it).
        type(area, R.id.et_search, "西");
        click(area, R.id.iv_search_bg);
        // A match moves all three wheels to that village and makes it the chosen one.
        assertEquals("西岸村党支部", text(area, R.id.tv_location_name));
        assertEquals(Arrays.asList("西江街道"), items(area, R.id.main_wv2));
        assertEquals(Arrays.asList("江边社区党支部", "西岸村党支部"), items(area, R.id.main_wv3));
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            click(area, R.id.btn_confirm_area);
        } finally {
            // Unregistering in finally keeps the catcher off the static bus even if the click
            // throws.
            EventBus.getDefault().unregister(catcher);
        }
        assertEquals("选择地区成功", toast());
        assertTrue(area.isFinishing());
        assertEquals("1212", sp("current_id"));
        assertEquals("440602001002", sp("Addendum_area_code"));
        assertEquals("西岸村党支部", sp("curVillageName"));
        // Besides the stored id, area code and name, confirm posts a PostData whose map carries
        // the new current_id and isChange "yes".
        assertEquals("1212", catcher.last.getMap().get("current_id"));
        assertEquals("yes", catcher.last.getMap().get("isChange"));
    }
}
