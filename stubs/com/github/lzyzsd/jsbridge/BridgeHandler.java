// Replacement for JsBridge (com.github.lzyzsd.jsbridge), not served by Maven Central; written from its
// callers: Java code the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
