// Replacement for JsBridge (com.github.lzyzsd.jsbridge), not served by Maven Central; written from its
// callers: the reply to a call from the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
