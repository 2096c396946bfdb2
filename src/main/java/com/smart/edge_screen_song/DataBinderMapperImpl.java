/*
 * Turns a layout resource id, or a root view's tag, into the matching binding object for this
 * module's two layouts. getDataBinder maps the resource id to a private constant, checks the
 * root's tag and builds the binding; getLayoutId goes the other way, from tag to resource id, and
 * convertBrIdToString names binding variables. Anything unmatched yields 0 or null.
 */
package com.smart.edge_screen_song;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.smart.edge_screen_song.databinding.FragmentLauncherFolderBindingImpl;
import com.smart.edge_screen_song.databinding.FragmentLauncherManangerMainBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's two binding layouts to their binding classes, by layout resource id and by
 * root-view tag; lookups it does not cover go to lib_base's mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private ids start at 1 because SparseIntArray.get returns 0 for a missing key, which the check
   * in getDataBinder treats as a layout of another module.
   */
  private static final int LAYOUT_FRAGMENTLAUNCHERFOLDER = 1;

  private static final int LAYOUT_FRAGMENTLAUNCHERMANANGERMAIN = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_launcher_folder, LAYOUT_FRAGMENTLAUNCHERFOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_launcher_mananger_main, LAYOUT_FRAGMENTLAUNCHERMANANGERMAIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // The tag confirms the view was inflated from the expected layout; a mismatch throws
        // instead of binding the wrong views.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTLAUNCHERFOLDER: {
          if ("layout/fragment_launcher_folder_0".equals(tag)) {
            return new FragmentLauncherFolderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_launcher_folder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLAUNCHERMANANGERMAIN: {
          if ("layout/fragment_launcher_mananger_main_0".equals(tag)) {
            return new FragmentLauncherManangerMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_launcher_mananger_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Neither layout has a merge root, so a view array never binds here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Unknown or null tags give 0, the same value used for unknown layouts.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for ids outside 0 to 3.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new lib_base mapper is created on each call.
    result.add(new com.solderia.lib_base.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class, so the table is built only on the first lookup that needs it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
      sKeys.put(2, "callback");
      sKeys.put(3, "folderInfo");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // Keys are the root tags checked in getDataBinder, so both places must change together.
      sKeys.put("layout/fragment_launcher_folder_0", R.layout.fragment_launcher_folder);
      sKeys.put("layout/fragment_launcher_mananger_main_0", R.layout.fragment_launcher_mananger_main);
    }
  }
}
