// Replacement for xUtils 2 (com.lidroid.xutils), not served by Maven Central; written from its
// callers: sends a request on a worker thread (HttpURLConnection) and reports to its callback on the
// main thread, the body decoded as text in the configured charset.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private String responseTextCharset = "UTF-8";

    public HttpUtils configResponseTextCharset(String charset) {
        this.responseTextCharset = charset;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, callBack, responseTextCharset);
        executor.execute(handler);
        return handler;
    }
}
