/*
 * A base OkHttp callback that uses Gson to turn a response body into a T of the Class given to the
 * constructor. ApiClient's fallbacks reuse its public gson field. Any read or parse exception is
 * reported and yields null, so subclasses' onResponse must handle a null result.
 */
package com.video.api;

import okhttp3.Response;

import com.zhy.http.okhttp.callback.Callback;
import com.google.gson.Gson;
import com.share.shareapp.log.EventReporter;

public abstract class GsonResponseCallback<T> extends Callback<T> {
    private Class<T> clazz;
    public Gson gson;

    public GsonResponseCallback(Class<T> clazz) {
        this.clazz = clazz;
        gson = new Gson();
    }

    @Override
    public T parseNetworkResponse(Response response, int id) {
        try {
            String entertainmentData = response.body().string();
            T t = gson.fromJson(entertainmentData, clazz);
            return t;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return null;
    }
}
