/*
 * Requires one no-argument method, obtainData, from implementing web hosts.
 */
package com.solderia.lib_base.ui.webview;

public interface WebViewHost {
    void obtainData();
}
