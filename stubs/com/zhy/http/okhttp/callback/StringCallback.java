// Stand-in for okhttputils' StringCallback (com.zhy:okhttputils): only the members this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** Answers the response body as a String. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
