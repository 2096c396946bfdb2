/*
 * Parses a response body into a generic list with Gson, using the Type that getType returns, since
 * a raw Class cannot carry element types. parseNetworkResponse only delegates to parseResponse,
 * and any read or parse exception is reported and yields null. getType is package-private, so only
 * subclasses in this package can implement it.
 */
package com.video.api;

import okhttp3.Response;

import com.zhy.http.okhttp.callback.Callback;
import com.google.gson.Gson;
import com.share.shareapp.log.EventReporter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Subclasses supply the exact list type through getType.
 */
public abstract class ListGsonCallback<T extends List> extends Callback<T> {
    public Gson gson = new Gson();

    @Override
    public T parseNetworkResponse(Response response, int id) {
        return parseResponse(response, id);
    }

    public T parseResponse(Response response, int id) {
        try {
            String categorys = response.body().string();
            T list = gson.fromJson(categorys, getType());
            return list;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    abstract Type getType();
}
