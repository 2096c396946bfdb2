// Replacement for JsBridge (com.github.lzyzsd.jsbridge), not served by Maven Central; written from its
// callers. A WebView whose page calls Java handlers by name through
// WebViewJavascriptBridge.callHandler(name, data, callback) (or send(data, callback) for the default
// handler); each handler's reply goes back to the page's callback.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    /**
     * Page side of the bridge, kept inline here, where JsBridge loads its script from a bundled
     * asset file instead.
     */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},n=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='cb_'+(++n);if(cb)callbacks[id]=cb;"
            + "AndroidBridge.send(name||'',typeof data==='string'?data:JSON.stringify(data),id);},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The page reaches Java through this JavaScript interface, and replies go back by
        // evaluating script, where JsBridge passes its messages through special URL loads that its
        // WebViewClient intercepts.
        addJavascriptInterface(new PageSide(), "AndroidBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private final class PageSide {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        public void onCallBack(String reply) {
                            evaluateJavascript("WebViewJavascriptBridge._handleResponse("
                                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply) + ");", null);
                        }
                    });
                }
            });
        }
    }
}
