// Replacement for okhttputils (com.zhy.http.okhttp), not served by Maven Central; written from its
// callers: parses the response on the network thread, then onResponse or onError, then onAfter, on
// the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void onAfter(int id) {
    }
}
