/*
 * Binds the manager main screen: mapBindings finds the root and five views by id, the edit
 * button's click goes to callback.toggleEditMode, and nothing else is bound. setCallback and
 * setViewModel only store their values, and the single dirty bit gives the initial invalidateAll a
 * pending pass to clear.
 */
package com.smart.edge_screen_song.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allarel.ui.manager.LauncherManangerMainFragment;
import com.allarel.ui.manager.LauncherManangerMainFragmentViewModel;
import com.share.shareapp.music.widget.IndicatorLayout;
import com.smart.edge_screen_song.R;
import com.solderia.lib_base.BindingVariables;

public class FragmentLauncherManangerMainBindingImpl extends FragmentLauncherManangerMainBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots in the bindings array; slot 0 is the root.
    sViewsWithIds.put(R.id.back_image_view, 1);
    sViewsWithIds.put(R.id.hotseat_recycler_view, 2);
    sViewsWithIds.put(R.id.view_pager, 3);
    sViewsWithIds.put(R.id.view_pager_index, 4);
    // manager_edit gets a slot but no public field; it is kept as mboundView5 for its click
    // listener.
    sViewsWithIds.put(R.id.manager_edit, 5);
  }

  /** Edit button: callback.toggleEditMode(). */
  @NonNull
  private final View mboundView5;

  /**
   * All bits set until the constructor's invalidateAll narrows it to 0x4.
   */
  private long mDirtyFlags = -1L;

  public FragmentLauncherManangerMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 slots: the root plus the five ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentLauncherManangerMainBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (RelativeLayout) bindings[0]
      , (ImageView) bindings[1]
      , (RecyclerView) bindings[2]
      , (ViewPager) bindings[3]
      , (IndicatorLayout) bindings[4]
      );
    this.mboundView5 = (View) bindings[5];
    // Clears the root's layout tag after mapBindings has matched it.
    this.rootLayout.setTag(null);
    this.mboundView5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Read at click time, so a callback set later still receives the click and a null one is
        // ignored.
        LauncherManangerMainFragment host = callback;
        if (host != null) {
          host.toggleEditMode();
        }
      }
    });
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Returns false for a variable id this layout does not declare, such as folderInfo.
    if (BindingVariables.callbackId == variableId) {
      setCallback((LauncherManangerMainFragment) variable);
    }
    else if (BindingVariables.viewModelId == variableId) {
      setViewModel((LauncherManangerMainFragmentViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * No dirty bit or rebind: no view depends on the value.
   */
  public void setCallback(@Nullable LauncherManangerMainFragment callback) {
    this.callback = callback;
  }

  public void setViewModel(@Nullable LauncherManangerMainFragmentViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No view reads a variable; this only clears the pending state.
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing observable is registered, so no change triggers a rebind.
    return false;
  }

}
