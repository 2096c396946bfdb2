package com.solderia.lib_base.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.solderia.logging.Logger;
import com.solderia.lib_base.AppConfig;
import com.solderia.lib_base.BindingVariables;
import com.solderia.lib_base.R;
import com.solderia.lib_base.databinding.ActivityWebViewBinding;
import com.solderia.lib_base.ui.BaseViewModel;
import com.solderia.lib_base.ui.activity.BaseActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewActivity extends BaseActivity implements WebViewHost {

    /**
     * Set by initWebView from the binding; null until initViews has run.
     */
    BridgeWebView webView;

    @Override
    public BaseViewModel createViewModel() {
        // Returns the activity-scoped model, so the same instance comes back after a configuration
        // change.
        return bindContentView();
    }

    @Override
    public int getViewModelVariableId() {
        return BindingVariables.viewModelId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initParams() {
        // Makes the status bar translucent, then switches it to light mode so its icons are dark
        // over a light background.
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    public WebViewViewModel bindContentView() {
        return ViewModelProviders.of(this).get(WebViewViewModel.class);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("webUrl");
        ((ActivityWebViewBinding) getBinding()).titleView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and closes the screen only when there is
                // nothing left to go back to.
                if (((ActivityWebViewBinding) getBinding()).webView.canGoBack()) {
                    ((ActivityWebViewBinding) getBinding()).webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Configures the view before the first load so the user agent, clients and handlers
        // already apply to that request.
        initWebView();
        if (!TextUtils.isEmpty(webUrl)) {
            String url = webUrl.startsWith("http") ? webUrl : "http://" + webUrl;

            Logger.info("loadUrl", "url " + url);
            ((ActivityWebViewBinding) getBinding()).webView.loadUrl(url);
        }
        ((ActivityWebViewBinding) getBinding()).executePendingBindings();
    }

    @Override
    public int getExtraVariableId() {
        return BindingVariables.callbackId;
    }

    @Override
    public Object getExtraBindingValue() {
        // The activity is bound into the layout under the callback variable id.
        return this;
    }

    @JavascriptInterface
    public void initWebView() {
        webView = ((ActivityWebViewBinding) getBinding()).webView;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A 1080 by 1920 pixel screen gives "1080X1920".
        String screen = dm.widthPixels + "X" + dm.heightPixels;

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBuiltInZoomControls(true);

        String ua = settings.getUserAgentString();
        // Appended straight onto the platform user agent, followed by the screen size, so pages
        // can read the app token and the display dimensions.
        ua += "Wavely/V1.06/10600 Screen/" + screen;
        settings.setUserAgentString(ua);

        // Fallback for bridge messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                Logger.info("shouldOverrideUrlLoading", "url1 " + url1);
                // Document links are loaded directly into this view and default handling is
                // skipped; they are not URL-decoded.
                if (url1.endsWith(".doc") || url1.endsWith(".docx") || url1.endsWith(".pdf")) {
                    view.loadUrl(url1);
                    Logger.info("shouldOverrideUrlLoading", "url2 " + url1);
                    return true;
                } else {
                    try {
                        // Percent-escapes are decoded before the scheme check, so "%3A" becomes
                        // ":". The decoded string is also what the bridge client receives, and the
                        // raw URL is kept if the charset is refused.
                        url1 = URLDecoder.decode(url1, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // App-scheme links leave the web view: they open as a view intent in a new task,
                // reusing an instance already on top, and this screen finishes.
                if (url1.startsWith(AppConfig.scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                }
                // Everything else, including bridge message URLs, goes to the bridge client in its
                // decoded form.
                return super.shouldOverrideUrlLoading(view, url1);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });

        // Pages can call "submitFromWeb"; the incoming data is ignored and a fixed reply string is
        // sent back through the callback.
        webView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }
        });
    }

    @Override
    public void obtainData() {
    }
}
