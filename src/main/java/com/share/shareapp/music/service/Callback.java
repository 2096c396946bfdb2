/*
 * Single-method hook that hands an asynchronous result to its caller.
 */
package com.share.shareapp.music.service;

public interface Callback<T> {
    /* Normal exits */
    public void onResult(T result);
}
