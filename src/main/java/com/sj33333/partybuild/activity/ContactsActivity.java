/*
 * Shows one of two paged lists in the same screen, chosen by the "book" extra: contacts (User,
 * /Api/Contact) or the poor-man list (PoorMan, /Api/Poorman). getData builds the request. Its
 * callback uses the isRefresh and isLoadMore flags, set by the BGARefreshLayout delegate
 * callbacks, to decide whether the reply replaces the list through showData or is appended to it.
 * Every response, error and parse-failure path ends whichever indicator is active and clears its
 * flag. A keyboard search sends a name query instead of page parameters.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.ContactsAdapter;
import com.sj33333.partybuild.bean.PoorMan;
import com.sj33333.partybuild.bean.User;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 通讯录
 */
public class ContactsActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private static final String tag = "ContactsActivity";

    private Context context = this;
    private Activity activity = this;
    @InjectView(R.id.toolbar_contacts)
    Toolbar toolbar;
    @InjectView(R.id.edit_search_people)
    PowerfulEditText editSearch;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.bga_refresh)
    BGARefreshLayout bgaRefresh;
    /**
     * Only one of users and poorMans is filled, depending on isBook.
     */
    private ArrayList<User> users;
    private ProgressDialog dialog;
    /**
     * isRefresh and isLoadMore are set by the delegate callbacks and cleared wherever the matching
     * indicator is ended.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    private ContactsAdapter contactsAdapter;
    /**
     * The page number is 1-based. Refresh resets it to 1, load-more increments it before the
     * request, and a failed request decrements it again.
     */
    private int pageNumber = 1;
    /**
     * The page size sent as listRows on every paged request.
     */
    private int listRows = 15;
    private boolean isBook;
    private ArrayList<PoorMan> poorMans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ButterKnife.inject(this);
        Logger.init(tag);
        // Read once; a missing extra defaults to false, which selects the poor-man list.
        isBook = getIntent().getBooleanExtra("book", false);
        toolbar.setTitle(isBook ? "通讯录" : "联系群众");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //添加下拉刷新和加载更多
        //设置下拉刷新和上拉加载更多的风格
        bgaRefresh.setDelegate(this);
        //由RecyclerView触发加载更多
        bgaRefresh.shouldHandleRecyclerViewLoadingMore(recyclerView);
        // The true argument enables the load-more footer, which the recycler view triggers as set
        // above.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        bgaRefresh.setRefreshViewHolder(refreshViewHolder);
        //初始化搜索框的方法
        initSearchAction();
        // First load: no search term, page 1 and neither flag set, so the reply replaces the list
        // through showData.
        getData(null);
        SJExApi.uPush(context);
        ((Session) getApplication()).addActivity(activity);
    }

    /**
     * 初始化搜索框的search事件（点击键盘上的search后触发）
     */
    private void initSearchAction() {
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query. Returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData(editSearch.getText().toString().trim());
                    KeyboardUtils.hideSoftInput(activity);
                }
                return false;
            }
        });
    }

    /**
     * 通讯录/联系群众/搜索
     */
    public void getData(String who) {
        GetBuilder requestBuilder = OkHttpUtils.get().headers(SJExApi.getHeaderMap()).url(SJExApi.getHostIp(context) + (isBook ? "/Api/Contact" : "/Api/Poorman"));
        // A non-empty term sends only the name, so search results are not paged. An empty term
        // falls back to paging with the current page: after two load-mores pageNumber is 3, and an
        // empty search fetches page 3 and replaces the list.
        if (!TextUtils.isEmpty(who)) {
            requestBuilder.addParams("name", who);
        } else {
            requestBuilder.addParams("p", String.valueOf(pageNumber));
            requestBuilder.addParams("listRows", String.valueOf(listRows));
        }
        requestBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "获取通讯录/联系人错误");
                // The same "no more data" toast is shown for any request error.
                SJExApi.toast(context, "没有更多数据");
                if (isLoadMore) {
                    // The page was not loaded, so the next load-more asks for it again.
                    pageNumber--;
                    bgaRefresh.endLoadingMore();
                    isLoadMore = false;
                }
                if (isRefresh) {
                    bgaRefresh.endRefreshing();
                    isRefresh = false;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    //判断加载更多还是只是下拉刷新
                    if (!isLoadMore) {
                        //如果不是加载更多
                        if (isBook)
                            users = SJExApi.getGson().fromJson(response, new TypeToken<ArrayList<User>>() {
                            }.getType());
                        else
                            poorMans = SJExApi.getGson().fromJson(response, new TypeToken<ArrayList<PoorMan>>() {
                            }.getType());
                        showData();
                    } else {
                        //如果是加载更多
                        if (isBook) {
                            ArrayList<User> moreUsers = SJExApi.getGson().fromJson(response, new TypeToken<ArrayList<User>>() {
                            }.getType());
                            // If the parse returns null, size() throws and the catch below ends
                            // the indicators.
                            if (moreUsers.size() > 0)
                                users.addAll(moreUsers);
                        } else {
                            ArrayList<PoorMan> moreMans = SJExApi.getGson().fromJson(response, new TypeToken<ArrayList<PoorMan>>() {
                            }.getType());
                            if ("1".equals("1")) {
                                Logger.i(response);
                                Logger.json(response);
                            }
                            if (moreMans.size() > 0)
                                poorMans.addAll(moreMans);
                        }
                        // Relies on showData having already set an adapter over this same list
                        // object. If none was set, getAdapter() is null, and the throw lands in
                        // the catch.
                        recyclerView.getAdapter().notifyDataSetChanged();

                        if (isLoadMore) {
                            bgaRefresh.endLoadingMore();
                            isLoadMore = false;
                        }
                        if (isRefresh) {
                            bgaRefresh.endRefreshing();
                            isRefresh = false;
                        }
                    }
                } catch (Exception e) {
                    //出错后都需要停止刷新
                    if (isLoadMore) {
                        bgaRefresh.endLoadingMore();
                        isLoadMore = false;
                    }
                    if (isRefresh) {
                        bgaRefresh.endRefreshing();
                        isRefresh = false;
                    }
                    Logger.e(e, "通讯录json转换错误");
                    if ("1".equals("1")) {
                        SJExApi.toast(context, "json转换错误，有Exception");
                    } else {
                        SJExApi.toast(context, "获取错误");
                    }
                }
            }
        });
    }

    /**
     * A non-empty list gets a new layout manager, animator and adapter each time. An empty list
     * ends the indicators and replaces any existing adapter with one over that list, and a null list
     * only ends the indicators.
     */
    private void showData() {
        // The ternaries check whichever list matches isBook, so the other list's state never
        // matters here.
        if (isBook ? users != null : poorMans != null) {
            if (isBook ? !users.isEmpty() : !poorMans.isEmpty()) {
                //如果数据不为空时显示

                if (isBook)
                    contactsAdapter = new ContactsAdapter(activity, users, false);
                else
                    contactsAdapter = new ContactsAdapter(activity, poorMans);
                // A new layout manager, animator and adapter replace the old ones, so scroll
                // position is not kept across a refresh.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(contactsAdapter);

                if (isLoadMore) {
                    bgaRefresh.endLoadingMore();
                    isLoadMore = false;
                }
                if (isRefresh) {
                    bgaRefresh.endRefreshing();
                    isRefresh = false;
                }
            } else {
                if (isLoadMore) {
                    bgaRefresh.endLoadingMore();
                    isLoadMore = false;
                }
                if (isRefresh) {
                    bgaRefresh.endRefreshing();
                    isRefresh = false;
                }
                // An empty result replaces the adapter only when one already exists. After an
                // empty first load no adapter is set, and a later load-more's notifyDataSetChanged
                // throws into the catch.
                if (contactsAdapter != null) {
                    recyclerView.setAdapter(contactsAdapter = isBook ? new ContactsAdapter(activity, users, false) : new ContactsAdapter(activity, poorMans));
                }
            }
        } else {
            if (isLoadMore) {
                bgaRefresh.endLoadingMore();
                isLoadMore = false;
            }
            if (isRefresh) {
                bgaRefresh.endRefreshing();
                isRefresh = false;
            }
        }
    }

    /**
     * The dialog is built once on the first call and shown again on later calls.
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

    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //////////////////BGARefreshLayout start///////////////
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clears the load-more flag and restarts at page 1 with no search term, so the reply
        // replaces the whole list.
        isLoadMore = false;
        isRefresh = true;
        pageNumber = 1;
        getData(null);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //加载更多前重置搜索框
        editSearch.setText(null);
        isLoadMore = true;
        isRefresh = false;
        pageNumber++;
        getData(null);
        // Returning true tells BGARefreshLayout a load is in progress, and endLoadingMore later
        // hides the footer.
        return true;
    }
    //////////////////end/////////////////

    @Override
    public void onResume() {
        super.onResume();
        // The class tag is the name reported to the statistics calls on resume and pause.
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }
}
