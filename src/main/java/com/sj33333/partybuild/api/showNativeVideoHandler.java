/*
 * Handles the page's "showNativeVideoHandler" message by creating a player view and adding it
 * directly onto the BridgeWebView. The JSON's top, left, width and height in dp give its position
 * and size. Every call adds a new player; this class never removes one.
 */
package com.sj33333.partybuild.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.bean.WebViewInfoBean;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Map;

/**
 * 用于处理h5请求本地显示视频的消息
 */

public class showNativeVideoHandler implements BridgeHandler {

    private Context context;
    private BridgeWebView mWebView;

    /**
     * 构造 H5界面请求显示视频控件方法
     * @param context 上下文
     * @param bridgeWebView WebView
     */
    public showNativeVideoHandler(Context context,BridgeWebView bridgeWebView) {
        this.context = context;
        mWebView = bridgeWebView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // The logger tag is reset on each message, before the data is checked.
        Logger.init("showNativeVideoHandler");
        if (data != null) {
            Map<String, Object> dataMap = SJExApi.getGson().fromJson(data, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (dataMap != null) {
                Object vedioUrl = dataMap.get("videoUrl");
                Object vedioTitle = dataMap.get("title");
                Object backgroundImageUrl = dataMap.get("backgroundImageUrl");
                //宽度
                Object width = dataMap.get("width");
                //高度
                Object height = dataMap.get("height");
                //顶部
                Object top = dataMap.get("top");
                //左侧
                Object left = dataMap.get("left");
                //层级
                Object index = dataMap.get("index");

                // The URL and all four layout values are required; if any is missing the page gets
                // 204 and no view is created. Title and background image are optional.
                if (vedioUrl != null && width != null && height != null && top != null && left != null) {

                    //创建视频实例
                    JCVideoPlayerStandard jcVideoPlayerStandard = new JCVideoPlayerStandard(context);
                    //设置路径和标题
                    jcVideoPlayerStandard.setUp(vedioUrl.toString(), 1, vedioTitle == null ? "" : vedioTitle.toString());
                    //设置背景
                    if (backgroundImageUrl != null)
                        Glide.with(context)
                                .load(backgroundImageUrl.toString())
                                .placeholder(R.color.blue)
                                .into(jcVideoPlayerStandard.thumbImageView);
                    // Created as match-parent by wrap-content, then overwritten below:
                    // AbsoluteLayout.LayoutParams takes its size from here and leaves x and y to
                    // be set afterwards.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // AbsoluteLayout params are used because WebView extends AbsoluteLayout, so x
                    // and y place the player at a fixed offset inside the web view.
                    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(layoutParams);
                    // Gson reads JSON numbers as doubles ("10.0"), so both numbers and number
                    // strings are read as doubles.
                    lp.y = JCUtils.dip2px(context, (int) Double.parseDouble(top.toString()));
                    // Fractions are cut off before conversion. For example, left 12.9 becomes 12
                    // and is then passed to JCUtils.dip2px.
                    lp.x = JCUtils.dip2px(context, (int) Double.parseDouble(left.toString()));
                    lp.height = JCUtils.dip2px(context, (int) Double.parseDouble(height.toString()));
                    lp.width = JCUtils.dip2px(context, (int) Double.parseDouble(width.toString()));
                    // The view is added on top of the page content. It stays in the web view after
                    // this handler returns.
                    mWebView.addView(jcVideoPlayerStandard, lp);
                    function.onCallBack(WebViewInfoBean.sStatusCode200);
                } else {
                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                }
            }
        } else {
            function.onCallBack(WebViewInfoBean.sStatusCode204);
        }
    }
}
