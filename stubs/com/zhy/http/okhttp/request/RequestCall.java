// Stand-in for okhttputils' RequestCall (com.zhy:okhttputils): only the members this app calls.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built GET request. execute runs it in the background; the callback hears about it on the
 * main thread. A bad url, a failed call and a non-2xx answer all go to onError.
 */
public class RequestCall {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;

    public RequestCall(String url, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    public void execute(Callback callback) {
        // A null callback ends in a NullPointerException on the main thread here, when the
        // runnable that error posts calls onError; okhttputils instead puts in its default
        // callback that does nothing.
        run(callback);
    }

    private <T> void run(final Callback<T> callback) {
        final int id = 0;
        Request.Builder request = new Request.Builder();
        try {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                u.addQueryParameter(p.getKey(), p.getValue());
            }
            request.url(u.build());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey() != null && h.getValue() != null) {
                    request.header(h.getKey(), h.getValue());
                }
            }
        } catch (Exception e) {
            error(callback, null, e);
            return;
        }
        OkHttpUtils.getOkHttpClient().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    error(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void error(final Callback<?> callback, final Call call, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
