/*
 * Generated binding for the web view fragment layout. The constructor maps the tagged views into a
 * four-slot array, passes them up by index, clears the root's layout tag, attaches itself to the
 * root and marks itself dirty. setVariable routes ids 1 and 2 to the view model and the fragment
 * host. executeBindings only resets the dirty flags, because nothing in the layout reads those
 * variables.
 */
package com.solderia.lib_base.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solderia.lib_base.BindingVariables;
import com.solderia.lib_base.R;
import com.solderia.lib_base.ui.view.AppTitleView;
import com.solderia.lib_base.ui.webview.WebViewFragmentHost;
import com.solderia.lib_base.ui.webview.WebViewViewModel;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class FragmentWebViewBindingImpl extends FragmentWebViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Assigns binding array slots to view ids. The RelativeLayout root takes slot 0 without an
    // entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.progress_bar, 2);
    sViewsWithIds.put(R.id.webView, 3);
  }

  /**
   * Initial -1 makes hasPendingBindings true from the moment the object exists.
   */
  private long mDirtyFlags = -1L;
  public FragmentWebViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Array size 4 covers the root and the three views listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private FragmentWebViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // No observable fields are tracked. Slot 3, the webView id, becomes the BridgeWebView field.
    super(bindingComponent, root, 0
      , (RelativeLayout) bindings[0]
      , (ProgressBar) bindings[2]
      , (AppTitleView) bindings[1]
      , (BridgeWebView) bindings[3]
      );
    // Removes the tag the mapper matched on, so it is not read again.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces any earlier flags with the one pending bit 0x4, then schedules a rebind.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Ids 2 and 1 are accepted and return true; any other id returns false. A host that is not a
    // WebViewFragmentHost fails the cast.
    if (BindingVariables.callbackId == variableId) {
      setCallback((WebViewFragmentHost) variable);
    }
    else if (BindingVariables.viewModelId == variableId) {
      setViewModel((WebViewViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Stores the value without flagging a rebind.
   */
  public void setCallback(@Nullable WebViewFragmentHost callback) {
    this.callback = callback;
  }
  public void setViewModel(@Nullable WebViewViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  protected void executeBindings() {
    // The lock pairs with invalidateAll, so that the flags are read and cleared as one step.
    synchronized(this) {
      long dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
