/*
 * A Glide DataFetcher that downloads a GlideUrl with OkHttp and hands Glide the response body as
 * an InputStream. loadData builds the request and stores Glide's callback. It then either enqueues
 * the call, so that OkHttp later calls onResponse or onFailure here, or runs it inline through
 * those same two methods. onResponse keeps the body and stream in fields so that cleanup can close
 * them once Glide is done. cancel reads the volatile call field, so a cancel from another thread
 * sees the call created in loadData.
 */
package com.share.shareapp.glide.support;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements Callback, DataFetcher<InputStream> {
    private final Call.Factory client;
    private final GlideUrl glideUrl;
    InputStream stream;
    ResponseBody responseBody;
    private DataFetcher.DataCallback<? super InputStream> callback;
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.glideUrl = url;
    }

    @Override
    public void loadData(Priority priority, final DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        // Every header carried by the GlideUrl is copied onto the request.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // Stored before the call starts, because onResponse and onFailure report through it.
        this.callback = callback;

        call = client.newCall(request);
        // On API 26 the call is executed synchronously to work around a framework bug.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            call.enqueue(this);
        } else {
            try {
                onResponse(call, call.execute());
            } catch (IOException e) {
                onFailure(call, e);
            } catch (ClassCastException e) {
                // A ClassCastException from the inline call is rethrown as an IOException, so
                // Glide gets a load failure instead of a crash.
                onFailure(call, new IOException("Workaround for framework bug on O", e));
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        // Network errors and cancelled calls both end up here and are reported to Glide as a
        // failed load.
        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            long contentLength = responseBody.contentLength();
            // The body stream is wrapped with the length the body declares, so the stream carries
            // the expected byte count.
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // A non-2xx reply such as 404 becomes an HttpException carrying the status message and
            // code.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                // The stream is closed before the body, and a close error on the stream does not
                // stop the body from being closed.
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        // A local copy, so the null check and cancel act on the same Call even if the field
        // changes in between.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the bytes came from the network.
        return DataSource.REMOTE;
    }
}
