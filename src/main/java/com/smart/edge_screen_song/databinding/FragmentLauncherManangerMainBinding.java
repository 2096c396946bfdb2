/*
 * Abstract binding for the launcher manager's main screen: it holds the five views found by id as
 * final fields and two bindable variables, and leaves view lookup and click wiring to the
 * generated subclass.
 */
package com.smart.edge_screen_song.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allarel.ui.manager.LauncherManangerMainFragment;
import com.allarel.ui.manager.LauncherManangerMainFragmentViewModel;
import com.share.shareapp.music.widget.IndicatorLayout;

/**
 * Views of fragment_launcher_mananger_main: the hotseat row, the pager of home screens with its
 * page dots, and the background.
 */
public abstract class FragmentLauncherManangerMainBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView backImageView;

  @NonNull
  public final RecyclerView hotseatRecyclerView;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Page indicator placed with the pager; nothing in this binding links the two.
   */
  @NonNull
  public final IndicatorLayout viewPagerIndex;

  /**
   * Held for access; the subclass binds no view to it.
   */
  @Bindable
  protected LauncherManangerMainFragmentViewModel viewModel;

  /**
   * Target of the edit click, read only when the click happens.
   */
  @Bindable
  protected LauncherManangerMainFragment callback;

  /**
   * The subclass passes 0 for _localFieldCount, as no observable fields are watched.
   */
  protected FragmentLauncherManangerMainBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout rootLayout, ImageView backImageView,
      RecyclerView hotseatRecyclerView, ViewPager viewPager, IndicatorLayout viewPagerIndex) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.backImageView = backImageView;
    this.hotseatRecyclerView = hotseatRecyclerView;
    this.viewPager = viewPager;
    this.viewPagerIndex = viewPagerIndex;
  }
}
