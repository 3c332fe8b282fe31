/*
 * Shows the volunteer activity web page in a JS-bridge WebView, with pull-to-refresh, a no-network
 * tip and three buttons that open further pages in WebActivity. The layout is inflated once in
 * onCreate and bound by Butter Knife in onCreateView. onActivityCreated then wires the listeners,
 * configures the WebView and starts the first load. loadUrl is the one way the page is loaded:
 * start-up, the refresh gesture and a tap on the no-network tip all call it, and the chrome client
 * stops the spinner it starts. Pages can ask the app to open new screens through the
 * openNewWindowHandler bridge handler.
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
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.api.SJWebHandler;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.bean.WebViewInfoBean;

public class VolunteerFragment extends Fragment {
    /**
     * Screen name passed to the statistics calls in onResume and onPause.
     */
    private static final String tag = VolunteerFragment.class.getSimpleName();

    @InjectView(R.id.btn_volunteer_rank) TextView btnRank;
    @InjectView(R.id.btn_volunteer_record) TextView btnRecord;
    @InjectView(R.id.bar_volunteer) RelativeLayout bar;
    @InjectView(R.id.webView_volunteer) BridgeWebView webView;
    @InjectView(R.id.swipe_refresh_volunteer) SwipeRefreshLayout refresh;
    @InjectView(R.id.tips_volunteer_no_net) ImageView tipsNoNet;
    @InjectView(R.id.btn_volunteer_what) ImageView btnVolunteerWhat;

    /**
     * Root layout, inflated once in onCreate with no parent. Every onCreateView returns this same
     * instance, so after a reset the fields are bound again to the same views.
     */
    private View view;
    /**
     * Created on the first tap of btnRecord and reused afterwards, so its URL keeps the host that
     * getHostIp returned at that first tap.
     */
    private NativeToWeb recordBean;

    public VolunteerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_volunteer, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding happens here rather than in onCreate so that it is repeated after onDestroyView
        // has nulled the fields.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: listeners, clients and bridge handlers have to be in place before
        // loadUrl starts the first page load, and all three steps rely on the fields bound in
        // onCreateView.
        initOtherView();
        initWebView();
        loadUrl();
    }

    private void initOtherView(){
        refresh.setColorSchemeResources(R.color.colorPrimary);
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
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages opened from this screen reach WebActivity as a serialized NativeToWeb
                // under the key "native", holding a title and a URL made from the getHostIp host
                // plus a fixed path.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native", new NativeToWeb("排行榜",
                        SJExApi.getHostIp(getContext())+"/app/partybuild/Public/V2/ranklist/2"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnVolunteerWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native", new NativeToWeb("排行榜",
                        SJExApi.getHostIp(getContext())+"/app/partybuild/Public/V2/ranklist/2"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recordBean==null){
                    recordBean = new NativeToWeb("报名记录", SJExApi.getHostIp(getContext())+"/app/partybuild/Public/V2/activity/history");
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native", recordBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initWebView(){
        // Shared WebView settings are applied first, then the two clients, then the default bridge
        // handlers, and last this fragment's own handler.
        SJExApi.setWebView(webView);
        setWebViewClient(webView);
        setWebChromeClient(webView);
        SJWebHandler.setDefaultHandler(getActivity(), webView);
        setCustomHandler(webView);
    }

    protected void setWebViewClient(BridgeWebView webView) {
        // Extending BridgeWebViewClient instead of a plain WebViewClient keeps the bridge's
        // handling of page messages, which the registered handlers depend on.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                SJExApi.toast(getActivity(), error.toString());

                if(error.getPrimaryError()==SslError.SSL_DATE_INVALID || error.getPrimaryError()==SslError.SSL_UNTRUSTED ||
                        error.getPrimaryError()==SslError.SSL_INVALID || error.getPrimaryError()==SslError.SSL_EXPIRED){
                    if(SJExApi.chkMySSLCNCert(error.getCertificate())){
                        handler.proceed();
                    } else {
                        SJExApi.toast(getActivity(), "证书指纹错误");
                    }
                }

                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    private void setWebChromeClient(BridgeWebView webView){
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a complete load stops the spinner that loadUrl turned on. The null check
                // covers progress reports that arrive after onDestroyView has reset the fields.
                if (newProgress == 100) {
                    if(refresh!=null)
                        if(refresh.isRefreshing())
                            refresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Page requests carry a JSON NativeToWeb, and the handler answers through function with a
     * status code.
     */
    public void setCustomHandler(BridgeWebView bridgeWebView) {

//----------------------解析html参数，跳转原生界面-----
        bridgeWebView.registerHandler("openNewWindowHandler", new BridgeHandler() {//打开新页面
            @Override
            public void handler(String data, CallBackFunction function) {
                // Empty data gets no callback at all, and a null module falls through every branch
                // without a reply.
                if(!TextUtils.isEmpty(data)){
                    NativeToWeb bean = SJExApi.getGson().fromJson(data, NativeToWeb.class);
                    // The webview, news and pdf modules are handled the same way: the parsed bean
                    // is forwarded to WebActivity and the page gets sStatusCode200.
                    if(bean.module!=null && bean.module.equals("webview")){
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (bean.module!=null && bean.module.equals("news")){
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (bean.module!=null && bean.module.equals("pdf")){
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (bean.module!=null && bean.module.equals("album")){
                        function.onCallBack(WebViewInfoBean.sStatusCode500);
                    } else if (bean.module!=null && bean.module.equals("video")){
                        function.onCallBack(WebViewInfoBean.sStatusCode500);
                    } else if (bean.module!=null && bean.module.equals("experience")){
                    }
                }
            }
        });
    }

    private void loadUrl(){
        // With a connection, the no-network tip is hidden and the spinner shown before loading.
        // Without one, the tip is shown and any running spinner stopped, so a tap on the tip
        // retries.
        if(NetworkUtils.isConnected()){
            if(tipsNoNet.getVisibility()==View.VISIBLE)
                tipsNoNet.setVisibility(View.GONE);
            refresh.setRefreshing(true);
            String urlStr = "/app/partybuild/Public/V2/activity/index";
            // The page URL is the getHostIp host followed by the fixed index path, and the request
            // carries the header map from getHeaderMapForWeb.
            webView.loadUrl(SJExApi.getHostIp(getContext())+urlStr, SJExApi.getHeaderMapForWeb());
        } else {
            if(tipsNoNet.getVisibility()== View.GONE)
                tipsNoNet.setVisibility(View.VISIBLE);
            if(refresh.isRefreshing())
                refresh.setRefreshing(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every injected field. The retained view is bound again by the next onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the pause call in onPause, and both are tagged with this fragment's simple
        // class name.
        SJExApi.uStatisticsOnlyFragmentResume(getActivity(), tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyFragmentPause(getActivity(), tag);
    }
}
