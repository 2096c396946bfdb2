/*
 * Outcome sink for ApiClient loaders: onSuccess or onFail, followed by onFinish, which does
 * nothing by default.
 */
package com.video.api;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFail(Exception e);

    public void onFinish() {

    }
}
