/*
 * Hosts the four-tab main screen, where a radio group and a fragment pager are kept in step: a
 * tapped button selects its page, and a selected page checks its button. On creation it builds the
 * views, registers with EventBus and asks for storage permission. It also posts device details to
 * the server on a background thread and may load the current user from a saved token. Each resume
 * fetches the unread-notification count again, which shows or hides a red dot here and in the
 * Mine2Fragment tab. A second back press within two seconds ends the process.
 */
package com.sj33333.partybuild.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.CustomViewPager;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.MsgCount;
import com.sj33333.partybuild.bean.MyFragmentPagerAdapter;
import com.sj33333.partybuild.bean.User;
import com.sj33333.partybuild.fragment.HomePageFrag;
import com.sj33333.partybuild.fragment.LearnFragment;
import com.sj33333.partybuild.fragment.Mine2Fragment;
import com.sj33333.partybuild.fragment.VolunteerFragment;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private static final String tag = "MainActivity";

    @InjectView(R.id.main_radioButton_page)
    RadioButton radioButtonPage;
    @InjectView(R.id.main_radioButton_learn)
    RadioButton radioButtonLearn;
    @InjectView(R.id.main_radioButton_activity)
    RadioButton radioButtonActivity;
    @InjectView(R.id.main_radioButton_mine)
    RadioButton radioButtonMine;
    @InjectView(R.id.main_radioGroup_sj)
    RadioGroup radioGroup;
    @InjectView(R.id.main_content)
    CustomViewPager viewPager;

    private Fragment homePage;
    private Fragment mine;
    private Fragment volunteerAct;
    private Fragment learnMarxism;
    /**
     * context and activity both refer to this instance, so anonymous callbacks can reach it where
     * this would mean the inner object.
     */
    private Context context = this;
    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    private long mPressedTime;
    private FragmentManager fm;
    private FragmentTransaction transaction;

    public MsgCount msgCount;
    /**
     * Created lazily by onLoading and reused by later calls.
     */
    private ProgressDialog dialog;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because it sets the layout and injects the fields that every
        // later step reads.
        initView();
        initTools();
        initPer();
        SJExApi.uPush(context);
        // User info is fetched here only when Session.isFromStart() is false.
        if (!Session.isFromStart()) {
            initGetInfo();
        }
        ((Session) getApplication()).addActivity(activity);
        initPushPhone();

        SJExApi.checkUpdateCho(activity);
    }

    /**
     * Gathers device details into a PostData and posts them through pushPhone on a new thread. The
     * response is ignored and only failures are logged.
     */
    private void initPushPhone() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean hasPerm = AndPermission.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
                String androidId = DeviceUtils.getAndroidID();
                PostData data = new PostData();
                // An empty Android ID is replaced with Session.uuid before it is sent as
                // device_id.
                if (TextUtils.isEmpty(androidId)) {
                    androidId = Session.uuid;
                }
                PostData tempPost = data
                        .add("device_id", androidId)
                        .add("devicetoken", SJExApi.accord(context, "U_PUSH"))
                        .add("appkey", "YOUR_UMENG_APPKEY")
                        .add("device_name", DeviceUtils.getManufacturer())
                        .add("device_model", DeviceUtils.getModel())
                        .add("os_version", String.valueOf(DeviceUtils.getSDKVersion()))
                        .add("app_version", AppUtils.getAppVersionName(context))
                        .add("app_vercode", String.valueOf(AppUtils.getAppVersionCode(context)))
                        .add("language", Locale.getDefault().getLanguage())
                        .add("screen_width", String.valueOf(ScreenUtils.getScreenWidth()))
                        .add("screen_height", String.valueOf(ScreenUtils.getScreenHeight()));
                // Hardware and SIM identifiers are read only below Android M or when
                // READ_PHONE_STATE was granted. Each one is added only when it is non-empty and is
                // not the literal text "null", so a missing value is left out rather than sent as
                // an empty or "null" field.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPerm) {
                    String macc = DeviceUtils.getMacAddress();
                    String imeii = PhoneUtils.getIMEI();
                    String imsii = PhoneUtils.getIMSI();
                    String phonee = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
                    String simss = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimSerialNumber();
                    if (!TextUtils.isEmpty(macc) && !macc.equals("null")) {
                        tempPost.add("mac", macc);
                    }
                    if (!TextUtils.isEmpty(imeii) && !imeii.equals("null")) {
                        tempPost.add("imei", imeii);
                    }
                    if (!TextUtils.isEmpty(imsii) && !imsii.equals("null")) {
                        tempPost.add("imsi", imsii);
                    }
                    if (!TextUtils.isEmpty(phonee) && !phonee.equals("null")) {
                        tempPost.add("phone", phonee);
                    }
                    if (!TextUtils.isEmpty(simss) && !simss.equals("null")) {
                        tempPost.add("sims", simss);
                    }
                }

                Session.sjRetrofit.pushPhone(tempPost.getMap()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.e(t, "准备推送失败");
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike getInfoWithNet, this sends the saved token even when it is empty or a user is already
     * in Session. It does nothing when offline.
     */
    private void initGetInfo() {
        if (SJExApi.hasNet()) {
            String token = SJExApi.accord(context, "curToken");
            getUserInfo(token);
        }
    }

    /**
     * Fetches the user only when online, when no user is in Session and when a saved token exists,
     * so calls after a successful load make no request.
     */
    public void getInfoWithNet() {
        if (SJExApi.hasNet()) {
            if (Session.getCurrentUser() == null) {
                String token = SJExApi.accord(context, "curToken");
                if (!TextUtils.isEmpty(token)) {
                    getUserInfo(token);
                }
            }
        }
    }

    /**
     * Exchanges the token for the user profile. fromJson runs before either Session setter, so a
     * JSON error is logged and both the stored JSON and the user keep their old values.
     */
    public void getUserInfo(String token) {
        Session.sjRetrofit.token(token, SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any dialog opened by onLoading is dismissed as soon as a response arrives,
                // before parsing.
                unLoading();
                SJExApi.info(context, response);
                try {
                    // setCustomHeaderMap is called before parsing, so it runs even when parsing
                    // then fails.
                    SJExApi.setCustomHeaderMap();
                    User user = SJExApi.getGson().fromJson(response.body(), User.class);
                    Session.setUserJson(response.body());
                    Session.setUser(user);
                } catch (Exception e) {
                    Logger.e(e, "token获取用户信息，json转换obj失败");
                }
            }

            // Retrofit calls onFailure for network or conversion errors. HTTP error statuses reach
            // onResponse instead.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.e(t, "token过期，请重新登录");
            }
        });
    }

    /**
     * Request code that ties the storage request in initPer to onStorageDenied.
     */
    private static final int P_STORAGE = 5679;

    /**
     * Requests write access to external storage only on Android M and later, and only if it is not
     * already granted.
     */
    private void initPer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AndPermission.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AndPermission
                        .with(activity)
                        .requestCode(P_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .send();
            }
        }
    }

    /**
     * Runs when the storage request is refused. The settings dialog opens only if the permission
     * is marked as always denied and the stored flag for it is still true, which is its default.
     * The flag is then set to false, so the dialog appears at most once until the flag is set
     * back.
     */
    @PermissionNo(P_STORAGE)
    private void onStorageDenied(List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)
                & SJExApi.accord(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)) {
            SJExApi.putSP(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            AndPermission.defaultSettingDialog(this, P_STORAGE).show();
        }
    }

    private void initTools() {
        // Registering this activity with EventBus needs at least one @Subscribe method, which
        // onEventMainThread provides. onDestroy unregisters it.
        Logger.init(tag);
        EventBus.getDefault().register(context);
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        // Injection follows setContentView, so the views exist when they are looked up.
        ButterKnife.inject(this);
        // The order of this list fixes page indexes 0 to 3, which both listeners below map to the
        // four radio buttons.
        List<Fragment> fragments = new ArrayList<Fragment>();
        homePage = new HomePageFrag();
        learnMarxism = new LearnFragment();
        volunteerAct = new VolunteerFragment();
        mine = new Mine2Fragment();
        fragments.add(homePage);
        fragments.add(learnMarxism);
        fragments.add(volunteerAct);
        fragments.add(mine);
        // With four pages, an offscreen limit of 3 keeps every fragment alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons in step with the selected page. An index outside 0 to 3 leaves
                // them unchanged.
                switch (position) {
                    case 0:
                        checkBtnToggle(R.id.main_radioButton_page);
                        break;
                    case 1:
                        checkBtnToggle(R.id.main_radioButton_learn);
                        break;
                    case 2:
                        checkBtnToggle(R.id.main_radioButton_activity);
                        break;
                    case 3:
                        checkBtnToggle(R.id.main_radioButton_mine);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first button is checked before the listener is attached, so this initial check does
        // not call setCurrentItem.
        radioGroup.check(R.id.main_radioButton_page);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The tapped button is checked first, then the pager moves. If the page changes,
                // onPageSelected calls checkBtnToggle again with the same id, which changes
                // nothing. For example, tapping the learn button selects page 1.
                checkBtnToggle(checkedId);
                switch (checkedId) {
                    case R.id.main_radioButton_page:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.main_radioButton_learn:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.main_radioButton_activity:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.main_radioButton_mine:
                        viewPager.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    /**
     * Sets all four buttons explicitly, so only the one matching id is checked. An id that matches
     * none leaves all four unchecked.
     */
    private void checkBtnToggle(int id) {
        radioButtonPage.setChecked(id == R.id.main_radioButton_page);
        radioButtonLearn.setChecked(id == R.id.main_radioButton_learn);
        radioButtonActivity.setChecked(id == R.id.main_radioButton_activity);
        radioButtonMine.setChecked(id == R.id.main_radioButton_mine);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        event.getMap();
    }

    /**
     * Creates the spinner dialog on first use with the given activity and reuses it afterwards, so
     * later calls do not use their argument.
     */
    public void onLoading(Activity context) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

    /**
     * Does nothing if onLoading was never called.
     */
    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @InjectView(R.id.img_main_point)
    ImageView redPoint;

    /**
     * Shows the red dot when the count has a total above zero. Null, or a total of 0 or less,
     * hides it with INVISIBLE, which keeps its layout space. For example, a total of 3 shows the
     * dot and 0 hides it.
     */
    public void handleNotification(MsgCount msgCount) {
        if ((msgCount != null) && (msgCount.getTotal() > 0)) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called on every resume. It forwards the parsed count to the dot here and to the
     * Mine2Fragment tab.
     */
    private void handleNotification() {
        Session.sjRetrofit.notification(SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A body that fails to parse is logged and leaves both the dot and the tab
                // unchanged.
                try {
                    MsgCount msgCount = SJExApi.getGson().fromJson(response.body(), MsgCount.class);
                    handleNotification(msgCount);
                    if (mine != null) {
                        ((Mine2Fragment) mine).handleNotification(msgCount);
                    }
                } catch (Exception e) {
                    Logger.e(e, "转换消息数量失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.e(t, "获取通知数量失败");
                // On failure the tab is passed null, while this activity's own dot is left as it
                // was.
                if (mine != null) {
                    ((Mine2Fragment) mine).handleNotification(null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking runs only with READ_PHONE_STATE granted. onPause checks the
        // same permission, so the two calls stay paired unless the grant changes in between.
        if (AndPermission.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            MobclickAgent.onResume(this);
        }
        handleNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AndPermission.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initTools; without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(context);
    }

    @Override
    public void onBackPressed() {
        long mNowTime = System.currentTimeMillis();
        // A press more than 2000 ms after the last prompted press shows the prompt and restarts
        // the window, and a press within the window exits. For example, presses at 10000 and 11500
        // ms exit, while presses at 10000 and 13000 ms prompt twice.
        if (mNowTime - mPressedTime > 2000) {
            SJExApi.toast(context, "再按一次退出程序");
            mPressedTime = mNowTime;
        } else {
            // Analytics is told the process is ending before System.exit(0) stops the whole
            // process, not just this activity.
            MobclickAgent.onKillProcess(context);
            finish();
            System.exit(0);
        }
    }
}
