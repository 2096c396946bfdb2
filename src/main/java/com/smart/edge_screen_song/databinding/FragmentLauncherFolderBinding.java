/*
 * Abstract binding for the folder screen: it holds the four views found by id as final fields and
 * the three bindable variables, and leaves setFolderInfo to the generated subclass, which also
 * rebinds the name field.
 */
package com.smart.edge_screen_song.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.model.bean.AppInfo;
import com.allarel.ui.manager.LauncherFolderFragment;
import com.allarel.ui.manager.LauncherFolderFragmentViewModel;

/**
 * Views of fragment_launcher_folder: the folder's name, its app grid and the background.
 */
public abstract class FragmentLauncherFolderBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView backImageView;

  @NonNull
  public final EditText folderNameEdit;

  @NonNull
  public final RecyclerView folderRecyclerView;

  /**
   * Held for access only; the subclass reads neither this nor callback in executeBindings.
   */
  @Bindable
  protected LauncherFolderFragmentViewModel viewModel;

  /**
   * Receives the back and edit clicks; read when a click happens, so a null value makes clicks do
   * nothing.
   */
  @Bindable
  protected LauncherFolderFragment callback;

  /**
   * The folder item whose name the edit field shows and renames.
   */
  @Bindable
  protected AppInfo folderInfo;

  /**
   * _localFieldCount is the number of observed fields; the subclass passes 0.
   */
  protected FragmentLauncherFolderBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout rootLayout, ImageView backImageView,
      EditText folderNameEdit, RecyclerView folderRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.backImageView = backImageView;
    this.folderNameEdit = folderNameEdit;
    this.folderRecyclerView = folderRecyclerView;
  }

  public abstract void setFolderInfo(@Nullable AppInfo folderInfo);

  /**
   * Returns the object last passed to setFolderInfo, or null.
   */
  @Nullable
  public AppInfo getFolderInfo() {
    return folderInfo;
  }
}
