/*
 * Declares the app bar, collapsing top bar layout and top bar for the collapsing header layout.
 * The layout has no bindable variables, so the class holds only these three non-null view
 * references, set once by the implementation.
 */
package com.solderia.lib_base.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.qmuiteam.qmui.widget.QMUIAppBarLayout;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

public abstract class IncludeCollapsingBinding extends ViewDataBinding {
  @NonNull
  public final QMUIAppBarLayout appBarLayout;

  @NonNull
  public final QMUICollapsingTopBarLayout collapsingTopBarLayout;

  @NonNull
  public final QMUITopBar topBar;

  /**
   * Receives the views already cast by the implementation, in the order app bar, collapsing
   * layout, top bar.
   */
  protected IncludeCollapsingBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, QMUIAppBarLayout appBarLayout,
      QMUICollapsingTopBarLayout collapsingTopBarLayout, QMUITopBar topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.collapsingTopBarLayout = collapsingTopBarLayout;
    this.topBar = topBar;
  }
}
