// Replacement for xUtils 2 (com.lidroid.xutils), not served by Maven Central; written from its
// callers: one running request; cancel() drops its outcome and stops the transfer.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpHandler<T> implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String charset;
    private volatile boolean cancelled;

    public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callBack, String charset) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.charset = charset;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (params != null) {
                for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            final int code = conn.getResponseCode();
            if (code >= 300) {
                final String message = conn.getResponseMessage();
                post(new Runnable() {
                    public void run() {
                        callBack.onFailure(new HttpException(code, message), message);
                    }
                });
                return;
            }
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
                final long current = body.size();
                // Progress is posted after every chunk read, where xUtils limits onLoading to its
                // callback's rate, by default once a second.
                post(new Runnable() {
                    public void run() {
                        callBack.onLoading(total, current, false);
                    }
                });
            }
            in.close();
            final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString(charset), code);
            post(new Runnable() {
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (final IOException e) {
            // An I/O failure is reported at once, where xUtils first retries the request through
            // its retry handler.
            post(new Runnable() {
                public void run() {
                    callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            public void run() {
                // After cancel() no further callback runs at all, where xUtils reports a cancelled
                // request through the callback's onCancelled.
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
