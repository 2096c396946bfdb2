/*
 * Declares the views and bindable variables for the web view fragment layout, whose root is a
 * RelativeLayout. Its callback is typed as the fragment host, not the activity host. The generated
 * implementation supplies the four non-null views once, through the constructor.
 */
package com.solderia.lib_base.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solderia.lib_base.ui.view.AppTitleView;
import com.solderia.lib_base.ui.webview.WebViewFragmentHost;
import com.solderia.lib_base.ui.webview.WebViewViewModel;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public abstract class FragmentWebViewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppTitleView titleView;

  @NonNull
  public final BridgeWebView webView;

  /**
   * Protected storage for the bound view model and fragment host. The implementation's setters,
   * reached through setVariable, assign them.
   */
  @Bindable
  protected WebViewViewModel viewModel;

  @Bindable
  protected WebViewFragmentHost callback;

  protected FragmentWebViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout rootLayout, ProgressBar progressBar,
      AppTitleView titleView, BridgeWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.titleView = titleView;
    this.webView = webView;
  }
}
