/*
 * Binds the folder screen: it locates the views through mapBindings, wires the back and edit
 * clicks to the callback and keeps the name field and folderInfo's name in step both ways.
 * setFolderInfo sets a dirty bit and requests a rebind; executeBindings then snapshots and clears
 * the bits and copies the name into the field only when it differs, while the TextWatcher copies
 * typed text back. Dirty bits: 0x4 for folderInfo, 0x8 for a full invalidation.
 */
package com.smart.edge_screen_song.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.model.bean.AppInfo;
import com.allarel.ui.manager.LauncherFolderFragment;
import com.allarel.ui.manager.LauncherFolderFragmentViewModel;
import com.smart.edge_screen_song.R;
import com.solderia.lib_base.BindingVariables;

public class FragmentLauncherFolderBindingImpl extends FragmentLauncherFolderBinding {

  /**
   * No included layouts, so mapBindings looks up only the ids below.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots in the bindings array; slot 0 is the root.
    sViewsWithIds.put(R.id.back_image_view, 1);
    sViewsWithIds.put(R.id.folder_name_edit, 2);
    sViewsWithIds.put(R.id.folder_recycler_view, 3);
    sViewsWithIds.put(R.id.folder_back, 4);
    sViewsWithIds.put(R.id.folder_edit, 5);
  }

  /** Back arrow: callback.popBackStack(). */
  @NonNull
  private final View mboundView4;
  /** Edit button: callback.toggleEditMode(). */
  @NonNull
  private final View mboundView5;

  private long mDirtyFlags = -1L;

  public FragmentLauncherFolderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 slots: the root plus the five ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentLauncherFolderBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (RelativeLayout) bindings[0]
      , (ImageView) bindings[1]
      , (EditText) bindings[2]
      , (RecyclerView) bindings[3]
      );
    this.mboundView4 = (View) bindings[4];
    this.mboundView5 = (View) bindings[5];
    // Clears the root's layout tag once mapBindings has used it; setRootTag then stores this
    // binding on the root.
    this.rootLayout.setTag(null);
    // Two-way binding of the name: what the user types is written back into the folder item.
    this.folderNameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // folderInfo is read when the text changes, so the watcher follows later setFolderInfo
        // calls; with no folder set, typing changes nothing.
        AppInfo info = folderInfo;
        if (info != null) {
          info.setAppName(s.toString());
        }
      }
    });
    this.mboundView4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LauncherFolderFragment host = callback;
        if (host != null) {
          host.popBackStack();
        }
      }
    });
    this.mboundView5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LauncherFolderFragment host = callback;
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
      mDirtyFlags = 0x8L;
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
    if (BindingVariables.callbackId == variableId) {
      setCallback((LauncherFolderFragment) variable);
    }
    else if (BindingVariables.viewModelId == variableId) {
      setViewModel((LauncherFolderFragmentViewModel) variable);
    }
    else if (BindingVariables.folderInfoId == variableId) {
      setFolderInfo((AppInfo) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Sets no dirty bit: the click listeners read the field at click time, so no rebind is needed.
   */
  public void setCallback(@Nullable LauncherFolderFragment callback) {
    this.callback = callback;
  }

  public void setViewModel(@Nullable LauncherFolderFragmentViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public void setFolderInfo(@Nullable AppInfo folderInfo) {
    this.folderInfo = folderInfo;
    synchronized(this) {
      // OR keeps any bit already pending from an earlier call.
      mDirtyFlags |= 0x4L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Snapshot and clear under the lock; a change made during binding sets fresh bits for the
      // next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AppInfo info = folderInfo;
    // 0xc covers both 0x4 and 0x8, so either a new folderInfo or invalidateAll rewrites the field.
    if ((dirtyFlags & 0xcL) != 0) {
      String name = info != null ? info.getAppName() : null;
      CharSequence shown = folderNameEdit.getText();
      // Writes only on a real difference, since setText would fire the TextWatcher and write the
      // name back, and would reset the cursor. Example: name "Games" with field "Games" is left
      // alone; a null name clears a non-empty field.
      if (name == null ? shown.length() != 0 : !name.contentEquals(shown)) {
        folderNameEdit.setText(name);
      }
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so there is nothing to react to.
    return false;
  }

}
