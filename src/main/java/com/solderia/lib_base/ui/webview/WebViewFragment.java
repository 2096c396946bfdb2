/*
 * Fragment form of the web screen. It reads "image", "filePath" and "real_url" from its arguments,
 * shows the last path segment of filePath as the title, and loads the "image" value as the page
 * address. initWebView must run before that load so the settings, web view client, chrome client
 * and "submitFromWeb" bridge handler are in place. Document links stay in the view, app-scheme
 * links start a new view intent and finish, and others go to the bridge client. Its model comes
 * from the owner returned by getViewModelOwner.
 */
package com.solderia.lib_base.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProviders;

import com.solderia.logging.Logger;
import com.solderia.lib_base.AppConfig;
import com.solderia.lib_base.BindingVariables;
import com.solderia.lib_base.R;
import com.solderia.lib_base.databinding.FragmentWebViewBinding;
import com.solderia.lib_base.ui.BaseViewModel;
import com.solderia.lib_base.ui.fragment.BaseFragment;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewFragment extends BaseFragment implements WebViewFragmentHost {

    private String image;
    private String realUrl;
    private String filePath;
    private BridgeWebView webView;

    @Override
    public void initView() {
        super.initView();

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        image = getArguments().getString("image");
        filePath = getArguments().getString("filePath");
        realUrl = getArguments().getString("real_url");
        // The title is the text after the last "/": "/docs/report.pdf" gives "report.pdf", and a
        // path with no slash is used whole. A null filePath throws, is caught, and leaves the
        // title unchanged.
        try {
            ((FragmentWebViewBinding) getBinding()).titleView.setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page address is the same "image" argument that is stored in the image field.
        String webUrl = getArguments().getString("image");
        ((FragmentWebViewBinding) getBinding()).titleView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigates the page history before falling through to finish().
                if (((FragmentWebViewBinding) getBinding()).webView.canGoBack()) {
                    ((FragmentWebViewBinding) getBinding()).webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Called before loadUrl so the first request already uses the custom user agent and
        // clients.
        initWebView();
        if (!TextUtils.isEmpty(webUrl)) {
            String url = webUrl.startsWith("http") ? webUrl : "http://" + webUrl;

            Logger.info("loadUrl", "url " + url);
            ((FragmentWebViewBinding) getBinding()).webView.loadUrl(url);
        }
        ((FragmentWebViewBinding) getBinding()).executePendingBindings();
    }

    @Override
    public int getExtraVariableId() {
        return BindingVariables.callbackId;
    }

    @Override
    public Object getExtraVariable() {
        return this;
    }

    @JavascriptInterface
    public void initWebView() {
        webView = ((FragmentWebViewBinding) getBinding()).webView;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels as width "X" height, e.g. "720X1280".
        String screen = dm.widthPixels + "X" + dm.heightPixels;

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBuiltInZoomControls(true);

        String ua = settings.getUserAgentString();
        // The app token and the screen size are appended with no separator to whatever user agent
        // the platform reports.
        ua += "Wavely/V1.06/10600 Screen/" + screen;
        settings.setUserAgentString(ua);

        // Handles bridge calls whose handler name is not registered.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                Logger.info("shouldOverrideUrlLoading", "url1 " + url1);
                // Suffix check on the raw URL: a link ending in .pdf is reloaded in this view and
                // not passed on.
                if (url1.endsWith(".doc") || url1.endsWith(".docx") || url1.endsWith(".pdf")) {
                    view.loadUrl(url1);
                    Logger.info("shouldOverrideUrlLoading", "url2 " + url1);
                    return true;
                } else {
                    try {
                        // Decoding happens only on this path, so both the scheme test and the
                        // bridge client see the decoded form.
                        url1 = URLDecoder.decode(url1, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // An app-scheme link is handed to the system as ACTION_VIEW in a new task, reusing
                // an instance already on top, and finish() is called.
                if (url1.startsWith(AppConfig.scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url1);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });

        // Ignores whatever the page sends and always answers with the same fixed text.
        webView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }
        });
    }

    public WebViewFragmentViewModel obtainViewModel() {
        // The model's scope follows getViewModelOwner(), so fragments sharing that owner share one
        // instance.
        return ViewModelProviders.of(getViewModelOwner()).get(WebViewFragmentViewModel.class);
    }

    @Override
    public BaseViewModel createViewModel() {
        return obtainViewModel();
    }

    @Override
    public int getViewModelVariableId() {
        return BindingVariables.viewModelId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_view;
    }

}
