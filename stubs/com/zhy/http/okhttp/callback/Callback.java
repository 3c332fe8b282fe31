// Stand-in for okhttputils' Callback (com.zhy:okhttputils): only the members this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a request. parseNetworkResponse runs in the background on a 2xx answer; the other
 * methods run on the main thread. {@code call} is null when the request could not be built.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress, {@code progress} from 0 to 1 of {@code total} bytes (-1 if unknown). */
    public void inProgress(float progress, long total, int id) {
    }
}
