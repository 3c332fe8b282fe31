/*
 * Handles the page's "showVideoHandler" message by reading "videoUrl" and an optional "title" from
 * the JSON and starting the video player in fullscreen. It replies 200 once playback is started
 * and 204 when data or the URL is missing.
 */
package com.sj33333.partybuild.api;

import android.content.Context;
import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.reflect.TypeToken;
import com.sj33333.partybuild.bean.WebViewInfoBean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Map;

/**
 * 用于处理h5请求显示视频的消息
 */

public class ShowVideoHandler implements BridgeHandler {

    private Context context;

    public ShowVideoHandler(Context context){
        this.context = context;
    }
    @Override
    public void handler(String data, CallBackFunction function) {
        Log.i("ShowVideoHandler",String.valueOf(data));
        if(data != null){
            // The JSON is read as a generic map, so any other keys are ignored and values arrive
            // as whatever types Gson chooses.
            Map<String, Object> dataMap = SJExApi.getGson().fromJson(data, new TypeToken<Map<String, Object>>() {
            }.getType());

            if (dataMap != null) {
                Object videoUrl = dataMap.get("videoUrl");
                Object title = dataMap.get("title");
                if (videoUrl != null) {
                    // toString() turns any JSON value into a string for the player. A missing
                    // title becomes an empty string.
                    JCVideoPlayerStandard.startFullscreen(context, JCVideoPlayerStandard.class, videoUrl.toString(), title == null?"":title.toString());
                    function.onCallBack(WebViewInfoBean.sStatusCode200);
                } else {
                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                }
            }

        }else{
            function.onCallBack(WebViewInfoBean.sStatusCode204);
        }
    }
}
