// Replacement for okhttputils (com.zhy.http.okhttp), not served by Maven Central; written from its
// callers: runs a built request and hands the outcome to the callback.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private final Exception error;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
        this.error = null;
    }

    /** A request that could not be built: execute reports error to the callback. */
    public RequestCall(Exception error, int id) {
        this.request = null;
        this.id = id;
        this.error = error;
    }

    /**
     * No onBefore step comes first here, unlike okhttputils, whose execute calls the callback's
     * onBefore before the request is sent. A null callback is also not replaced by a default one.
     */
    public void execute(final Callback callback) {
        if (request == null) {
            fail(callback, null, error);
            return;
        }
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(callback, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("request failed , response's code is : " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.runOnMain(new Runnable() {
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, call, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void fail(final Callback callback, final Call call, final Exception e) {
        OkHttpUtils.runOnMain(new Runnable() {
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }
}
