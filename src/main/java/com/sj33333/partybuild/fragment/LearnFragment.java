/*
 * Shows the learning page in a bridge WebView inside a pull-to-refresh layout, with native buttons
 * that open the ranking and learning-history pages in WebActivity. The layout is inflated once in
 * onCreate and injected in onCreateView. onActivityCreated then wires the buttons, configures the
 * WebView and starts the first load, in that order. loadUrl shows either the spinner or the
 * no-network image, and the WebChromeClient hides the spinner at full progress. The
 * openNewWindowHandler bridge handler maps messages from the page to WebActivity.
 */
package com.sj33333.partybuild.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.blankj.utilcode.util.NetworkUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.api.SJWebHandler;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.bean.WebViewInfoBean;

public class LearnFragment extends Fragment {

    /**
     * Passed to Logger.init and to the statistics calls in onResume and onPause.
     */
    private static final String tag = "LearnFragment";

    @InjectView(R.id.btn_learn_rank)
    TextView btnRank;
    @InjectView(R.id.btn_learn_record)
    TextView btnRecord;

    @InjectView(R.id.bar_learn)
    RelativeLayout bar;

    @InjectView(R.id.webView_learn)
    BridgeWebView webView;
    @InjectView(R.id.swipe_refresh_learn)
    SwipeRefreshLayout refresh;
    @InjectView(R.id.tips_learn_no_net)
    ImageView tipsNoNet;
    @InjectView(R.id.btn_learn_what)
    ImageView btnLearnWhat;

    /**
     * Built on the first history-button click and reused afterwards, so its URL keeps the host
     * that getHostIp returned at that first click.
     */
    private NativeToWeb learnBean;
    /**
     * Inflated once with no parent and returned by every onCreateView call, so the same view tree
     * is reused if the fragment's view is recreated.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.init(tag);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_learn, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are bound here and cleared in onDestroyView, so they hold views only between
        // these two callbacks.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners and WebView setup come before loadUrl, so the views are wired and the clients
        // and handlers attached before the first page starts.
        initOtherView();
        initWebView();
        loadUrl();
    }

    private void initOtherView() {
        refresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh and a tap on the no-network image both go through loadUrl, which decides
        // between loading and showing the image.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl();
            }
        });
        tipsNoNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });
        // Each click builds a new NativeToWeb from a title and a full URL and passes it to
        // WebActivity under the key "native".
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native",
                                new NativeToWeb("排行榜", SJExApi.getHostIp(getContext()) + "/app/partybuild/Public/V2/ranklist/1"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens WebActivity with the same title and ranking URL as btnRank.
        btnLearnWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native",
                        new NativeToWeb("排行榜", SJExApi.getHostIp(getContext()) + "/app/partybuild/Public/V2/ranklist/1"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (learnBean == null) {
                    learnBean = new NativeToWeb("学习记录", SJExApi.getHostIp(getContext()) + "/app/partybuild/Public/V2/learn/history");
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native", learnBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initWebView() {
        SJExApi.setWebView(webView);
        setWebViewClient(webView);
        setWebChromeClient(webView);
        SJWebHandler.setDefaultHandler(getActivity(), webView);
        setCustomHandler(webView);
    }

    protected void setWebViewClient(BridgeWebView webView) {
        // Extending BridgeWebViewClient keeps the bridge's own message handling, which a plain
        // WebViewClient here would replace.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error is first shown as a toast with the error's text.
                SJExApi.toast(getActivity(), error.toString());
                // The non-short-circuit | evaluates all four comparisons; only these primary error
                // codes reach the certificate check.
                if (error.getPrimaryError() == SslError.SSL_DATE_INVALID
                        | error.getPrimaryError() == SslError.SSL_EXPIRED
                        | error.getPrimaryError() == SslError.SSL_INVALID
                        | error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                    // proceed is called only when chkMySSLCNCert accepts the certificate;
                    // otherwise a toast is shown instead.
                    if(SJExApi.chkMySSLCNCert(error.getCertificate())) {
                        handler.proceed();
                    } else {
                        SJExApi.toast(getActivity(), "证书指纹错误");
                    }
                }
                // The superclass handler then runs for every SSL error, including those already
                // passed to proceed above.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    private void setWebChromeClient(BridgeWebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The null check covers progress events that arrive after onDestroyView has
                // cleared refresh through ButterKnife.reset.
                if (newProgress == 100 && refresh != null && refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    public void setCustomHandler(BridgeWebView bridgeWebView) {
        // Page messages under this name carry JSON that is parsed into NativeToWeb, and its module
        // field picks the target.
        bridgeWebView.registerHandler("openNewWindowHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Null or empty data is ignored and the callback is never invoked.
                if (!TextUtils.isEmpty(data)) {
                    NativeToWeb bean = SJExApi.getGson().fromJson(data, NativeToWeb.class);
                    // webview, news and pdf each open WebActivity with the bean under "native" and
                    // answer sStatusCode200. album and video answer sStatusCode500. There is no
                    // service branch and no develop flag here, so service, experience, a null
                    // module or any other value send no callback.
                    if (bean.module != null && bean.module.equals("webview")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (bean.module != null && bean.module.equals("news")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (bean.module != null && bean.module.equals("pdf")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (bean.module != null && bean.module.equals("album")) {
                        //查看相册
                        function.onCallBack(WebViewInfoBean.sStatusCode500);
                    } else if (bean.module != null && bean.module.equals("video")) {
                        //查看视频
                        function.onCallBack(WebViewInfoBean.sStatusCode500);
                    } else if (bean.module != null && bean.module.equals("experience")) {
                        //进入党性体检
                    }

                }
            }
        });
    }

    /**
     * With a connection, hide the retry image, start the spinner and load the learning index URL;
     * without one, show the image and stop any running spinner.
     */
    private void loadUrl() {
        if (NetworkUtils.isConnected()) {
            if (tipsNoNet.getVisibility() == View.VISIBLE) {
                tipsNoNet.setVisibility(View.GONE);
            }
            refresh.setRefreshing(true);
            // The URL is the SJExApi host plus a fixed path, loaded with SJExApi's web headers;
            // onProgressChanged stops the spinner at 100.
            webView.loadUrl(SJExApi.getHostIp(getContext()) + "/app/partybuild/Public/V2/learn/index",
                    SJExApi.getHeaderMapForWeb());
        } else {
            if (tipsNoNet.getVisibility() == View.GONE) {
                tipsNoNet.setVisibility(View.VISIBLE);
            }
            if (refresh.isRefreshing()) {
                refresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected fields; the null check in onProgressChanged depends on this.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment by tag, paired with the pause call in onPause.
        SJExApi.uStatisticsOnlyFragmentResume(getActivity(), tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyFragmentPause(getActivity(), tag);
    }
}
