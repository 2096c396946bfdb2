/*
 * Fragment that edits a launcher layout made of a four-cell hotseat grid and a two-page pager of
 * twenty-cell grids, letting the user add, remove and drag shortcuts and open or create folders.
 * Every grid gets its own adapter, item binder and drag helper, and each adapter is appended to
 * the shared adapters list so edit-mode toggles and screen refreshes reach all grids. Cell data is
 * read from AppDataManager through CollectionUtils, and each change goes through ShortCutManager
 * before the affected grid is reloaded. Screens are coded 0 for the hotseat and 100 or 101 for the
 * two pages. initView builds the hotseat and reads the requested screen, and onPageCreated builds
 * the pager and then posts applyPendingScreen, which opens a requested page or folder.
 */
package com.allarel.ui.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.ui.drag.FolderItemTouchHelper;
import com.allarel.ui.drag.FolderItemTouchHelperCallback;
import com.allarel.util.AppUtils;
import com.allarel.util.CollectionUtils;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.allarel.util.IconLoader;
import com.solderia.lib_base.ui.BaseViewModel;
import com.solderia.lib_base.ui.fragment.BaseFragment;
import com.solderia.lib_base.ui.viewpager.BasePageAdapter;
import com.solderia.lib_base.ui.viewpager.pager.PageProvider;
import com.share.data.app.OtherAppsActivity;
import com.share.shareapp.BitmapTinter;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.ui.Dialog2;
import com.smart.edge_screen_song.R;
import com.smart.edge_screen_song.databinding.FragmentLauncherManangerMainBinding;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;
import com.fenvilin.tools.recyclerview.BaseViewHolder;
import com.fenvilin.tools.recyclerview.RecyclerItemDelegate;
import com.fenvilin.tools.recyclerview.RecyclerViewUtils;
import com.solderia.lib_base.BindingVariables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherManangerMainFragment extends BaseFragment<FragmentLauncherManangerMainBinding, LauncherManangerMainFragmentViewModel> implements FragmentConfig {

    /**
     * Starts true, so delete buttons and add icons show on the first bind; toggleEditMode flips it
     * and rebinds every grid.
     */
    private boolean editMode = true;
    /**
     * Holds the hotseat adapter first, then one adapter for each pager page that getView inflates;
     * entries are only appended here, and toggleEditMode and refreshScreen walk the whole list.
     */
    private List<BaseRecyclerViewAdapter<AppInfo>> adapters = new ArrayList<>();
    /**
     * Played on delete buttons, alternating by cell position parity in bindItem.
     */
    private Animation cellScaleIn, cellScaleOut;
    /**
     * Pending navigation request read from the "WhichScreen" argument; 0 means none, and
     * applyPendingScreen resets it to 0 once handled.
     */
    private int screenIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_launcher_mananger_main;
    }

    @Override
    public int getViewModelVariableId() {
        return BindingVariables.viewModelId;
    }

    @Override
    public int getExtraVariableId() {
        return BindingVariables.callbackId;
    }

    @Override
    public Object getExtraVariable() {
        return this;
    }

    /**
     * Stores the requested screen code as an argument, for example 101 to open the second page or
     * a value of 1000 or more that matches a folder's container.
     */
    public static LauncherManangerMainFragment newInstance(int screenIndex) {
        Bundle arguments = new Bundle();
        arguments.putInt("WhichScreen", screenIndex);
        LauncherManangerMainFragment fragment = new LauncherManangerMainFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public LauncherManangerMainFragmentViewModel createViewModel() {
        return obtainViewModel();
    }

    /**
     * Scoped to this fragment through ViewModelProviders, so repeated calls return the same
     * instance for its lifetime.
     */
    public LauncherManangerMainFragmentViewModel obtainViewModel() {
        return ViewModelProviders.of(this).get(LauncherManangerMainFragmentViewModel.class);
    }

    @Override
    public void initView() {
        super.initView();

        ImageLoader.getInstance().load(getBinding().backImageView, R.drawable.edge_wallpaper_s8);
        cellScaleIn = AnimationUtils.loadAnimation(getHostContext(), R.anim.weather_grid_view_cell_scale);
        cellScaleOut = AnimationUtils.loadAnimation(getHostContext(), R.anim.weather_grid_view_cell_scale_inverse);

        setupMainGrid();
        // Read after the hotseat is built; a missing key yields 0, which means no pending
        // navigation.
        screenIndex = getArguments().getInt("WhichScreen", 0);

    }

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        setupPager();

        // The 800 ms delay runs applyPendingScreen after the pager has been set up and its pages
        // have had time to add their adapters, which the folder search scans.
        getBinding().getRoot().postDelayed(this::applyPendingScreen, 800);
    }

    /**
     * Decodes screenIndex by range: 0 or less does nothing; 100 to 999 selects pager item
     * screenIndex - 100, so 101 gives page 1; 1000 and above scans every adapter's items and opens
     * a folder fragment for each item whose container equals it.
     */
    private void applyPendingScreen() {
        if (screenIndex == 0) {
        } else if (screenIndex >= 100 && screenIndex < 1000) {
            getBinding().viewPager.setCurrentItem(screenIndex - 100);
        } else if (screenIndex >= 1000) {
            if (adapters != null) {
                for (BaseRecyclerViewAdapter<AppInfo> adapter : adapters) {
                    if (adapter != null) {
                        List<AppInfo> appInfos = adapter.getItems();

                        for (AppInfo appInfo : appInfos) {

                            if (appInfo != null && appInfo.getContainer() == screenIndex) {

                                Log.i("ManagerContainer", "1 " + appInfo.getContainer());
                                Log.i("ManagerContainer", "2 " + screenIndex);
                                startFragment(LauncherFolderFragment.newInstance(appInfo));
                            }
                        }
                    }
                }
            }
        }
        // Cleared so a later call does not repeat the same navigation.
        screenIndex = 0;
    }

    /**
     * Builds the hotseat grid as screen 0, with the list for four cells taken from
     * AppDataManager.hotseatApps.
     */
    private void setupMainGrid() {
        BaseRecyclerViewAdapter<AppInfo> adapter = createAdapter(getBinding().hotseatRecyclerView, 0);
        adapters.add(adapter);
        adapter.setItems(CollectionUtils.toAppList(4, AppDataManager.hotseatApps));
    }

    /**
     * Builds the two-page pager; the page provider creates each page's grid lazily when getView is
     * called.
     */
    private void setupPager() {
        // Existing child views are cleared before the new adapter is set, so pages are rebuilt
        // from scratch.
        getBinding().viewPager.removeAllViews();
        getBinding().viewPager.removeAllViewsInLayout();

        getBinding().viewPager.setAdapter(new BasePageAdapter(new PageProvider() {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public View getView(int position) {
                // Maps pager position to screen code, 0 to 100 and 1 to 101; this code is the key
                // used for getGroup, the binder's pageIndex and the ShortCutManager calls.
                int screen = position == 0 ? 100 : 101;
                View pager = View.inflate(getHostContext(),R.layout.app_manager_item_page,null);

                // The page layout's root view is itself the RecyclerView; the cast depends on
                // that.
                RecyclerView recyclerView = (RecyclerView) pager;
                BaseRecyclerViewAdapter<AppInfo> adapter = createAdapter(recyclerView, screen);
                // Fills twenty cells from the page's group of AppDataManager.mainScreenApps.
                adapter.setItems(CollectionUtils.toAppList(20, CollectionUtils.getGroup(AppDataManager.mainScreenApps, screen)));
                adapters.add(adapter);
                return pager;
            }
        }));

        // The indicator follows the pager, and its page count must match the provider's getCount
        // of 2.
        getBinding().viewPagerIndex.bindViewPager(getBinding().viewPager);
        getBinding().viewPagerIndex.setPageCount(2);
    }

    /**
     * Wires one grid: a fresh binder becomes the adapter's delegate, attachDragHelper gives it the
     * adapter and screen code, and the grid is laid out in four columns.
     */
    private BaseRecyclerViewAdapter<AppInfo> createAdapter(RecyclerView recyclerView, int screen) {
        BaseRecyclerViewAdapter<AppInfo> adapter = new BaseRecyclerViewAdapter<>();
        AppGridItemBinder binder = new AppGridItemBinder();
        adapter.setDelegate(binder);
        binder.attachDragHelper(recyclerView, adapter, screen);
        recyclerView.setAdapter(adapter);
        RecyclerViewUtils.setGridLayout(getHostContext(), recyclerView, 4, 1, false);
        return adapter;
    }

    /**
     * Flips edit mode and rebinds every grid so delete buttons and empty-slot add icons appear or
     * disappear.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        if (adapters != null) {
            for (BaseRecyclerViewAdapter<AppInfo> adapter : adapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true, consuming the back press, only when it moves the pager back from a later page
     * to the first one.
     */
    public boolean handleBackPress() {

        if (getBinding().viewPager.getCurrentItem() != 0) {
            getBinding().viewPager.setCurrentItem(0);
            return true;
        }

        return false;
    }

    // 刷新Page
    public void refreshScreen(int screen) {

        if (adapters != null) {

            for (BaseRecyclerViewAdapter<AppInfo> adapter : adapters) {
                if (((AppGridItemBinder) adapter.getDelegate()).pageIndex == screen) {
                    if (screen == 0) {
                        adapter.setItems(CollectionUtils.toAppList(4, AppDataManager.hotseatApps));
                    } else {
                        adapter.setItems(CollectionUtils.toAppList(20, CollectionUtils.getGroup(AppDataManager.mainScreenApps, screen)));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * For the hotseat (screen 0) it opens the app picker directly; for a page it offers a dialog
     * to pick an app or create an empty folder at that cell. Request code 100 and the EditScreen
     * and EditPosition extras are matched in onActivityResult.
     */
    public void showAddOptions(final int screen, final int position) {
        if (screen == 0) {
            EventReporter.logEventWithValue("LAUNCHER_MANAGER_MAIN", "selectAppCreateFolder", "select App " + screen + " " + position);
            Intent intent = new Intent();
            intent.setClass(getHostContext(), OtherAppsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("EditScreen", screen);
            intent.putExtra("EditPosition", position);
            startActivityForResult(intent, 100);
        } else {
            new Dialog2.DialogBuilder(getHostContext())
                    .setTitle(getString(R.string.settings_label))
                    .setMessage("Create Folder Or Select App")
                    .addItem(getString(R.string.quick_launch_display_mode_applications), new Dialog2.ItemClickListener() {
                        @Override
                        public void onClick(Dialog2 dialog, int which) {
                            EventReporter.logEventWithValue("LAUNCHER_MANAGER_MAIN", "selectAppCreateFolder", "select App " + screen + " " + position);
                            Intent intent = new Intent();
                            intent.setClass(getHostContext(), OtherAppsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("EditScreen", screen);
                            intent.putExtra("EditPosition", position);
                            startActivityForResult(intent, 100);
                            dialog.closeDialog();
                        }
                    }).addItem(getString(R.string.menu_item_folder), new Dialog2.ItemClickListener() {
                @Override
                public void onClick(Dialog2 dialog, int which) {

                    EventReporter.logEventWithValue("LAUNCHER_MANAGER_MAIN", "selectAppCreateFolder", "Create Folder " + screen + " " + position);

                    // Creates an empty folder fragment for this screen and cell instead of picking
                    // an app.
                    startFragment(LauncherFolderFragment.newEmptyInstance(screen, position));
                    dialog.closeDialog();
                }
            }).setOrientation(LinearLayout.VERTICAL)
                    .show();
        }
    }

    /**
     * Handles the picker result for request 100: the -1 defaults mark a missing screen or
     * position, and empty package or class names abort. Otherwise it adds the shortcut at that
     * cell and reloads that screen's grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int screen = data.getIntExtra("EditScreen", -1);
                int position = data.getIntExtra("EditPosition", -1);
                String packageName = data.getStringExtra("packageName");
                String className = data.getStringExtra("className");

                if (screen == -1 || position == -1 || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                    return;
                }

                ShortCutManager.getInstance().addShortCut(screen, position, packageName, className);
                refreshScreen(screen);
            }
        }
    }

    /**
     * Removes the shortcut through the hotseat call for screen 0 and the page call otherwise; it
     * does not reload the grid, so onDeleteClick reloads it afterwards.
     */
    public void removeShortcut(int screen, int position) {

        EventReporter.logEventWithValue("LAUNCHER_MANAGER_MAIN", "removeShortCut", screen + " " + position);
        if (screen == 0) {
            ShortCutManager.getInstance().removeHotseatShortCut(screen, position);
        } else {
            ShortCutManager.getInstance().removeShortCut(screen, position);
        }
    }

    /**
     * Per-grid item delegate that binds cells and handles click, long click, delete and drag. As
     * an inner class it reads the fragment's editMode and animations; its adapter, touchHelper and
     * pageIndex are set by attachDragHelper before the grid is bound.
     */
    private class AppGridItemBinder implements RecyclerItemDelegate<AppInfo> {

        private BaseRecyclerViewAdapter<AppInfo> adapter;
        private FolderItemTouchHelper touchHelper;
        /**
         * Screen code of the grid this binder serves (0, 100 or 101); refreshScreen matches
         * adapters by it.
         */
        private int pageIndex;

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.app_edge_setting_item;
        }

        @Override
        public int getItemViewType(int position) {

            return 0;
        }

        @Override
        public long getItemIdFor(AppInfo item, int position) {
            return 0;
        }

        /**
         * A null appInfo is an empty slot. In edit mode only filled cells show a delete button,
         * animated by position parity, for example position 3 plays cellScaleOut. A non-zero
         * container marks a folder, which gets its composite bitmap; other items and empty slots
         * go through bindSlotIcon.
         */
        public void bindItem(final BaseViewHolder holder, int position, AppInfo appInfo) {
            ImageView appIcon = holder.getView(R.id.app_icon);
            TextView appName = holder.getView(R.id.app_name);
            final Button delete = holder.getView(R.id.delete);

            if (editMode && appInfo != null) {
                delete.setVisibility(View.VISIBLE);

                if (position % 2 == 0) {
                    delete.startAnimation(cellScaleIn);
                } else {
                    delete.startAnimation(cellScaleOut);
                }
            } else {
                delete.setVisibility(View.GONE);
            }

            if (appInfo != null) {
                if (appInfo.getAppName() != null) {
                    appName.setText(appInfo.getAppName());
                }

                if (appInfo.getContainer() != 0) {
                    bindAppIcon(appIcon, appInfo);
                } else {
                    bindSlotIcon(appIcon, appInfo, pageIndex, position);
                }
            } else {
                // Clears the label left from a reused view; bindSlotIcon then shows the add icon
                // or nothing.
                appName.setText("");
                bindSlotIcon(appIcon, appInfo, pageIndex, position);
            }

            // 点击事件分发
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Reads the adapter position at event time because the bound position can be
                    // stale after drags; -1 means the holder has no current position.
                    int position = holder.getAdapterPosition();

                    if (position == -1) {
                        return false;
                    }

                    if (adapter.getItems() != null) {
                        AppInfo appInfo = adapter.getItems().get(position);
                        if (appInfo != null) {
                            // A filled cell starts a drag; an empty cell opens the add options for
                            // this grid's screen and cell.
                            touchHelper.startDrag(holder);
                        } else {
                            showAddOptions(pageIndex, position);
                        }
                        return true;
                    }
                    return false;
                }
            });

            holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
            delete.setOnClickListener(view -> onDeleteClick(holder, view));

        }

        /**
         * Folders (non-zero container) open their folder fragment; a single app toggles edit mode;
         * an empty cell shows add options in edit mode, and outside edit mode it turns edit mode
         * on.
         */
        private void onItemClick(BaseViewHolder holder, View view) {
            final int position = holder.getAdapterPosition();
            if (position == -1) {
                return;
            }

            if (adapter.getItems() != null) {
                AppInfo appInfo = adapter.getItems().get(position);
                if (appInfo != null && appInfo.getContainer() != 0) {
                    startFragment(LauncherFolderFragment.newInstance(appInfo));
                } else if (appInfo != null && appInfo.getContainer() == 0) {
                    toggleEditMode();
                } else {
                    if (editMode) {
                        showAddOptions(pageIndex, position);
                    } else {
                        toggleEditMode();
                    }
                }
            }
        }

        /**
         * Removes the shortcut using the screen and position stored on the item rather than the
         * adapter position, then reloads this grid from AppDataManager.
         */
        private void onDeleteClick(BaseViewHolder holder, View view) {
            Log.i("onBindView", "delete");
            final int position = holder.getAdapterPosition();
            if (position == -1) {
                return;
            }
            Log.i("positionWhenOnClick", "AdapterPosition " + holder.getAdapterPosition());
            Log.i("positionWhenOnClick", "LayoutPosition " + holder.getLayoutPosition());
            if (adapter.getItems() != null) {
                AppInfo appInfo = adapter.getItems().get(position);
                Log.i("positionWhenOnClick", "appInfoClick " + appInfo);
                if (appInfo != null) {
                    removeShortcut(appInfo.getScreen(), appInfo.getPosition());
                    if (appInfo.getScreen() == 0) {
                        adapter.setItems(CollectionUtils.toAppList(4, AppDataManager.hotseatApps));

                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(CollectionUtils.toAppList(20, AppDataManager.mainScreenApps.get(appInfo.getScreen())));

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void bindViewHolder(BaseViewHolder helper, int position, AppInfo item) {
            bindItem(helper, position, item);
        }

        @Override
        public boolean areItemsTheSame(AppInfo oldItem, AppInfo newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(AppInfo oldItem, AppInfo newItem) {
            return false;
        }

        /**
         * Records the move in ShortCutManager and sets the DesktopConfig flags, resetting
         * currentScreen to homeScreen and scrollOffset to 0. It is synchronized on the binder
         * instance.
         */
        public synchronized void moveShortcut(int fromScreen, int fromPosition, int toScreen, int toPosition) {
            EventReporter.logEventWithValue("LAUNCHER_MANAGER_MAIN", "appShortCutMove", fromScreen + " " + fromPosition + " to " + toScreen + " " + toPosition);
            Log.i("appShortCutMove", "fromScreen " + fromScreen + " fromPosition" + fromPosition + " toScreen " + toScreen + " toPosition " + toPosition);

            ShortCutManager.getInstance().moveShortCut(fromScreen, fromPosition, toScreen, toPosition);
            Log.i("appShortCutMove", "1 " + adapter.getItems().get(fromPosition));
            Log.i("appShortCutMove", "2 " + adapter.getItems().get(toPosition));
            DesktopConfig.needsRefresh = true;
            DesktopConfig.layoutDirty = true;
            DesktopConfig.currentScreen = DesktopConfig.homeScreen;
            DesktopConfig.scrollOffset = 0;
            DesktopConfig.reloadPending = true;
        }

        /**
         * Stores the adapter and screen code, then attaches a drag helper whose host exposes this
         * grid's adapter and items. Both ends of a move use the same pageIndex, so drags stay
         * within one grid.
         */
        public void attachDragHelper(RecyclerView recyclerView, BaseRecyclerViewAdapter<AppInfo> adapter, int pageIndex) {
            this.adapter = adapter;
            this.pageIndex = pageIndex;

            FolderItemTouchHelperCallback.FolderAdapterHost host = new FolderItemTouchHelperCallback.FolderAdapterHost() {
                @Override
                public BaseRecyclerViewAdapter getAdapter() {
                    return adapter;
                }

                @Override
                public List getItems() {
                    return adapter.getItems();
                }

                @Override
                public void moveItem(List<AppInfo> items, int from, int to) {
                    // Records the move first, then swaps the in-memory list so the grid matches;
                    // for example, dragging cell 2 to 5 on page 100 calls moveShortcut(100, 2,
                    // 100, 5).
                    moveShortcut(pageIndex, from, pageIndex, to);
                    Collections.swap(items, from, to);
                }

            };
            FolderItemTouchHelperCallback callback = new FolderItemTouchHelperCallback(host);
            touchHelper = new FolderItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Used for folder items (non-zero container); shows the composite bitmap that ShortCutManager
     * builds for the folder.
     */
    private void bindAppIcon(ImageView imageView, AppInfo appInfo) {

        imageView.setImageBitmap(ShortCutManager.getInstance().getFolderBitmap(appInfo));

    }

    /**
     * On screen 100 the first four cells show no icon whatever they hold, so position 2 is blank
     * and position 4 is drawn. An empty slot shows a white-tinted add icon in edit mode, and
     * nothing otherwise.
     */
    private void bindSlotIcon(ImageView imageView, AppInfo appInfo, int screen, int position) {
        if (screen == 100 && position < 4) {
            imageView.setImageDrawable(null);
            return;
        }

        if (appInfo == null) {
            if (editMode) {
                imageView.setImageBitmap(BitmapTinter.createTintedBitmap(getHostContext(), R.drawable.add_app, Color.WHITE));
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }

        // Any icon type other than 5 loads through IconLoader and falls back to the item's own
        // drawable when that returns null; type 5 uses the drawable directly. Exceptions are
        // reported and leave the view unchanged.
        if (AppConfig.iconType != 5) {
            try {
                Bitmap bitmap = IconLoader.loadIcon(AppConfig.iconType, AppUtils.resolveAppInfo(appInfo));
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Drawable drawable = appInfo.getAppIcon();
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        } else {
            try {
                Drawable drawable = appInfo.getAppIcon();
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        }
    }
}
