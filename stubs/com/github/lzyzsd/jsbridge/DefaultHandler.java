// Replacement for JsBridge (com.github.lzyzsd.jsbridge), not served by Maven Central; written from its
// callers: answers a page call no registered handler takes.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
