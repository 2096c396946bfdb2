// Replacement for xUtils 2 (com.lidroid.xutils), not served by Maven Central; written from its
// callers: a successful response; result holds the body text.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
