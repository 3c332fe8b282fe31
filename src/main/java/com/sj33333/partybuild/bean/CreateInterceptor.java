/*
 * Passes each OkHttp request on unchanged and logs the HTTP status it gets back. When the status
 * is 401, it posts a PostData carrying token "401" on the default EventBus so subscribers can
 * react, and it still returns the response unchanged.
 */
package com.sj33333.partybuild.bean;

import android.util.Log;

import com.sj33333.partybuild.api.PostData;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CreateInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Log.i("CreateInterceptor", "状态码：" + response.code());
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EventBus.getDefault().post(new PostData().add("token", String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED)));
        }
        return response;
    }
}
