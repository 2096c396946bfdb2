/*
 * Generated binding for the collapsing header layout. Construction maps three tagged views, clears
 * the app bar's layout tag, registers on the root and marks itself dirty. setVariable accepts any
 * id without storing anything, and executeBindings only clears the dirty flags.
 */
package com.solderia.lib_base.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solderia.lib_base.R;
import com.qmuiteam.qmui.widget.QMUIAppBarLayout;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class IncludeCollapsingBindingImpl extends IncludeCollapsingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The two inner views take slots 1 and 2. The app bar root takes slot 0 without an entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.collapsing_topbar_layout, 1);
    sViewsWithIds.put(R.id.topbar, 2);
  }

  /**
   * Starts at -1, so bindings count as pending until the first executeBindings.
   */
  private long mDirtyFlags = -1L;
  public IncludeCollapsingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots: the root plus the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private IncludeCollapsingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (QMUIAppBarLayout) bindings[0]
      , (QMUICollapsingTopBarLayout) bindings[1]
      , (QMUITopBar) bindings[2]
      );
    // The app bar is the root, so clearing its tag removes the marker the mapper checked.
    this.appBarLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This layout uses the single pending bit 0x1.
      mDirtyFlags = 0x1L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Always reports success, whatever the id or value, and stores nothing.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    // Clears the flags under the same lock that invalidateAll uses.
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
