/*
 * Receives either a loaded result or the Throwable that prevented it.
 */
package com.share.shareapp.glide.support;

public interface DataCallback<T> {

    void onDataReady(T result);

    void onLoadFailed(Throwable e);
}
