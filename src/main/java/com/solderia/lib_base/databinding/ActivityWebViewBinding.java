/*
 * Declares the typed view references and bindable variables for the web view activity layout. The
 * generated implementation fills the views from its mapped binding array and stores the variables.
 * All four view fields are final and are set once in the constructor.
 */
package com.solderia.lib_base.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solderia.lib_base.ui.view.AppTitleView;
import com.solderia.lib_base.ui.webview.WebViewHost;
import com.solderia.lib_base.ui.webview.WebViewViewModel;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public abstract class ActivityWebViewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppTitleView titleView;

  @NonNull
  public final BridgeWebView webView;

  /**
   * Protected so that the implementation's setters can assign it. setVariable routes viewModelId
   * and callbackId to these two fields.
   */
  @Bindable
  protected WebViewViewModel viewModel;

  @Bindable
  protected WebViewHost callback;

  protected ActivityWebViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, LinearLayout rootLayout, ProgressBar progressBar,
      AppTitleView titleView, BridgeWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.titleView = titleView;
    this.webView = webView;
  }
}
