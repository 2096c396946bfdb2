// Replacement for okhttputils (com.zhy.http.okhttp), not served by Maven Central; written from its
// callers: GET requests on one shared OkHttp 3 client, results handed to a Callback on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
