/*
 * Filters a list of locations passed in through the launching intent by a keyword typed into the
 * search field, and shows the matches in a list. The editor action listener rebuilds candidateData
 * and posts a message to MyHandler, which attaches a new adapter over that list to the
 * RecyclerView and creates the layout manager on first use. A touch outside the focused text field
 * hides the soft keyboard. The back key, the cancel text and the toolbar's up button each close
 * the screen.
 */
package com.sj33333.partybuild.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chaychan.viewlib.PowerfulEditText;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.adapters.SearchVillageAdapter;
import com.sj33333.partybuild.bean.LocationBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchVillageActivity extends AppCompatActivity {

    private static final String tag = "SearchVillageActivity";

    @InjectView(R.id.toolbar_activity_search_village)
    Toolbar toolbar;
    @InjectView(R.id.edit_activity_search_village)
    PowerfulEditText edit;
    @InjectView(R.id.recyclerView_activity_search_village)
    RecyclerView recyclerView;

    private Context context = this;
    private ArrayList<LocationBean> data;
    /**
     * Holds the current matches. It is cleared at the start of every search, and the same list
     * object is handed to each new adapter.
     */
    private ArrayList<LocationBean> candidateData = new ArrayList<>();
    private boolean isFirstSelectArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_village);
        ButterKnife.inject(this);

        toolbar.setTitle("搜索区域");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Logger.init(tag);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action 0 (IME_ACTION_UNSPECIFIED, the same value as IME_NULL) is accepted as
                // well, so an Enter key that reports no specific action also starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    String word = edit.getText().toString().trim();
                    candidateData.clear();

                    // An empty or all-blank keyword leaves candidateData empty, so the list is
                    // shown empty rather than showing every location, and the event is consumed.
                    if (TextUtils.isEmpty(word)) {
                        handler.sendEmptyMessage(0);
                        return true;
                    }

                    // 按字面匹配输入的关键字
                    Pattern pattern = Pattern.compile(Pattern.quote(word));
                    // data must be non-null here; it comes from the "data" extra read at the end
                    // of onCreate. Pattern.quote makes the keyword literal, and find() matches it
                    // anywhere in area_name, so "park" matches "North Park" and "a.b" matches only
                    // the text "a.b".
                    for (LocationBean location:data) {
                        Matcher matcher = pattern.matcher(location.area_name);
                        if (matcher.find()){
                            candidateData.add(location);
                        }
                    }
                    // After a non-empty search the method returns false below, so the editor's
                    // default handling of the action still runs once the list is updated.
                    handler.sendEmptyMessage(0);
                }
                return false;
            }
        });

        data = getIntent().getParcelableArrayListExtra("data");
        isFirstSelectArea = getIntent().getBooleanExtra("isFirstSelectArea", false);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window; the strict comparisons count a touch exactly on an edge as outside.
     * Example: for a field with left 20 and width 300, x 10 or x 320 hides the keyboard, but x 100
     * does not.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the touch-down that starts a gesture is checked, and the event always goes on to
        // super, so hiding the keyboard does not swallow the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.text_activity_search_village_cancel)
    public void onViewClicked() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity alive; if the activity is gone, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SearchVillageActivity> mActivity;

        public MyHandler(SearchVillageActivity activity) {
            mActivity = new WeakReference<SearchVillageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchVillageActivity activity = mActivity.get();
            if (activity != null) {
                // The layout manager is created once and kept in the manager field; later searches
                // only replace the adapter.
                if (activity.manager == null) {
                    activity.manager = new LinearLayoutManager(activity);
                    activity.recyclerView.setLayoutManager(activity.manager);
                }
                activity.recyclerView.setAdapter(new SearchVillageAdapter(activity.context, activity.candidateData, activity.isFirstSelectArea));
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the main
     * thread and may touch the views.
     */
    private final MyHandler handler = new MyHandler(this);

    private LinearLayoutManager manager;
}
