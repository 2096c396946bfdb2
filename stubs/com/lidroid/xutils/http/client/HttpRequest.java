// Replacement for xUtils 2 (com.lidroid.xutils), not served by Maven Central; written from its
// callers: the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
