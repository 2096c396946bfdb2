/*
 * Shows the apps inside one launcher folder as a four-column grid, where the user can add, remove
 * and drag-reorder them and switch a delete-badge mode on and off. initView rebuilds or creates
 * the folder's state, binds it to the layout, then fills the adapter from
 * AppDataManager.folderScreenApps keyed by the folder's container id. The list may hold null
 * entries, which the code treats as empty slots. Tapping an empty slot opens the app picker, whose
 * result returns through onActivityResult into addShortCut. Delete badges go through
 * removeShortCut, drags go through moveShortCut, and leaving the screen renames the folder through
 * the view model.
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
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.model.AppDataManager;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.ui.drag.FolderItemTouchHelper;
import com.allarel.ui.drag.FolderItemTouchHelperCallback;
import com.allarel.util.AppUtils;
import com.allarel.util.CollectionUtils;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.allarel.util.IconLoader;
import com.allarel.model.bean.AppInfo;
import com.solderia.lib_base.ui.BaseViewModel;
import com.solderia.lib_base.ui.fragment.BaseFragment;
import com.solderia.lib_base.ui.qmui.QMUIFragment;
import com.share.data.app.OtherAppsActivity;
import com.share.shareapp.BitmapTinter;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.smart.edge_screen_song.databinding.FragmentLauncherFolderBinding;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;
import com.fenvilin.tools.recyclerview.BaseViewHolder;
import com.fenvilin.tools.recyclerview.RecyclerItemDelegate;
import com.fenvilin.tools.recyclerview.RecyclerViewUtils;
import com.solderia.lib_base.BindingVariables;

import java.util.Collections;
import java.util.List;

/**
 * Shows and edits the apps inside one launcher folder. Its state is set straight on the fields by
 * the factory methods and is also kept in the arguments bundle, so a recreated fragment can rebuild it.
 */
public class LauncherFolderFragment extends BaseFragment implements PageItemListener {
    /**
     * Slot of the folder itself on the home screen (screen, position) and the id of the folder's
     * container. The container is -1 for a new folder until initView assigns one.
     */
    private int screen;
    private int position;
    private int container;
    /**
     * Stays null for a new folder until initView builds it, and after recreation until
     * restoreState rebuilds it.
     */
    private AppInfo folderApp;
    private boolean isNewFolder;
    /**
     * Starts true, so delete badges and add-slot icons show as soon as the grid first binds.
     */
    private boolean editMode = true;
    /**
     * bindItem plays these on alternating rows, so both must be loaded before any item binds.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    private BaseRecyclerViewAdapter<AppInfo> adapter;
    private FolderItemTouchHelper dragHelper;

    /**
     * Hands back the same fragment-scoped instance as getViewModel, because ViewModelProviders
     * caches one view model per owner and class.
     */
    @Override
    public BaseViewModel createViewModel() {
        return getViewModel();
    }

    /**
     * Copies the folder's slot into the fields and into the arguments bundle. The name is saved as
     * well, so restoreState can rebuild a placeholder AppInfo if the fields are lost on
     * recreation.
     */
    public static LauncherFolderFragment newInstance(AppInfo folderApp) {
        Bundle bundle = new Bundle();
        LauncherFolderFragment fragment = new LauncherFolderFragment();
        fragment.folderApp = folderApp;
        fragment.screen = folderApp.getScreen();
        fragment.position = folderApp.getPosition();
        fragment.container = folderApp.getContainer();
        fragment.isNewFolder = false;
        bundle.putInt("screen", fragment.screen);
        bundle.putInt("position", fragment.position);
        bundle.putInt("container", fragment.container);
        bundle.putString("folderName", folderApp.getAppName());
        bundle.putBoolean("isNewFolder", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A new folder has no name and no container yet: the container is stored as -1 and initView
     * allocates the real id.
     */
    public static QMUIFragment newEmptyInstance(int screen, int position) {
        Bundle bundle = new Bundle();
        LauncherFolderFragment fragment = new LauncherFolderFragment();
        fragment.folderApp = null;
        fragment.screen = screen;
        fragment.position = position;
        fragment.container = -1;
        fragment.isNewFolder = true;
        bundle.putInt("screen", screen);
        bundle.putInt("position", position);
        bundle.putInt("container", -1);
        bundle.putBoolean("isNewFolder", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public LauncherFolderFragmentViewModel getViewModel() {
        return ViewModelProviders.of(this).get(LauncherFolderFragmentViewModel.class);
    }

    /**
     * Rebuilds the fields from the bundle only when they are empty, that is after the fragment was
     * recreated: folderApp is null, isNewFolder is false and the bundle holds a container. The
     * rebuilt AppInfo carries only the name, slot and container; every other field keeps its
     * default.
     */
    private void restoreState() {
        Bundle args = getArguments();
        if (folderApp != null || isNewFolder || args == null || !args.containsKey("container")) {
            return;
        }
        screen = args.getInt("screen");
        position = args.getInt("position");
        container = args.getInt("container");
        isNewFolder = args.getBoolean("isNewFolder");
        // initView rewrites the bundle of a new folder to isNewFolder=false with its allocated
        // container. A recreated new folder therefore comes back here as an existing one and does
        // not get a second container id.
        if (!isNewFolder) {
            folderApp = new AppInfo();
            folderApp.setAppName(args.getString("folderName", ""));
            folderApp.setPosition(position);
            folderApp.setScreen(screen);
            folderApp.setContainer(container);
        }
    }

    @Override
    public void popBackStack() {
        // folderApp must already be set, which initView guarantees. This also runs when
        // removeShortCut empties the folder, so the name is saved on that path too.
        getViewModel().addAppToFolder(folderApp.getAppName(), container, screen, position);
        super.popBackStack();
    }

    @Override
    public void initView() {
        super.initView();
        ImageLoader.getInstance().load(((FragmentLauncherFolderBinding) getBinding()).backImageView, R.drawable.edge_wallpaper_s8);
        showAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.weather_grid_view_cell_scale);
        hideAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.weather_grid_view_cell_scale_inverse);
        prepareViews();
        // Runs after prepareViews and before the new-folder check, so a restored folder skips the
        // allocation below.
        restoreState();
        // Only a fresh new folder reaches this branch. It takes one container id from the view
        // model and writes it back into the arguments, so a recreation reuses that id instead of
        // allocating another.
        if (isNewFolder) {
            folderApp = new AppInfo();
            folderApp.setAppName("");
            folderApp.setPosition(position);
            folderApp.setScreen(screen);
            folderApp.setContainer(getViewModel().getNewContainerId2());
            container = folderApp.getContainer();
            Bundle args = getArguments();
            if (args != null) {
                args.putInt("container", container);
                args.putString("folderName", "");
                args.putBoolean("isNewFolder", false);
            }
        }

        ((FragmentLauncherFolderBinding) getBinding()).setFolderInfo(folderApp);
        ((FragmentLauncherFolderBinding) getBinding()).executePendingBindings();

        // The delegate and the drag callback both capture this container id; the grid is filled
        // from the group stored under the same id.
        adapter = setupRecycler(((FragmentLauncherFolderBinding) getBinding()).folderRecyclerView, folderApp.getContainer());
        adapter.setItems(CollectionUtils.toAppList(20, CollectionUtils.findGroup(AppDataManager.folderScreenApps, folderApp.getContainer())));
    }

    /**
     * Builds the adapter with a single delegate bound to this folder's container and lays the grid
     * out in four columns. A drag helper's callback stores each move before swapping the rows.
     */
    private BaseRecyclerViewAdapter<AppInfo> setupRecycler(RecyclerView recyclerView, int container) {
        BaseRecyclerViewAdapter<AppInfo> adapter = new BaseRecyclerViewAdapter<>();
        FolderItemDelegate delegate = new FolderItemDelegate();
        adapter.setDelegate(delegate);
        delegate.bindAdapter(adapter, container);
        recyclerView.setAdapter(adapter);
        RecyclerViewUtils.setGridLayout(getHostActivity(), recyclerView, 4, 1, false);

        FolderItemTouchHelperCallback callback = new FolderItemTouchHelperCallback(new FolderItemTouchHelperCallback.FolderAdapterHost() {

            @Override
            public BaseRecyclerViewAdapter getAdapter() {
                return adapter;
            }

            @Override
            public List getItems() {
                return adapter.getItems();
            }

            @Override
            public void moveItem(List<AppInfo> items, int fromPosition, int toPosition) {
                // The folder's container is passed as both source and target screen, because a
                // drag never leaves the folder. The move is stored first and the list swapped
                // after, so moveShortCut's logs show the items as they were before the swap. For
                // example, dragging row 0 onto row 1 calls moveShortCut(c, 0, c, 1) and then
                // exchanges items 0 and 1.
                moveShortCut(container, fromPosition, container, toPosition);
                Collections.swap(items, fromPosition, toPosition);
            }
        });
        dragHelper = new FolderItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(recyclerView);

        return adapter;
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    /**
     * Picks the icon for one cell. In container 100 the first four positions stay blank: position
     * 2 shows nothing, while position 4 loads normally. Empty slots show a white-tinted add icon
     * only in edit mode.
     */
    private void loadAppIcon(ImageView displayView, AppInfo appInfo, int container, int position) {
        if (container == 100 && position < 4) {
            displayView.setImageDrawable(null);
        } else {
            if (appInfo == null) {
                if (editMode) {
                    displayView.setImageBitmap(BitmapTinter.createTintedBitmap(getHostActivity(), R.drawable.add_app, Color.WHITE));
                } else {
                    displayView.setImageDrawable(null);
                }
            } else {
                // Icon type 5 uses the app's own drawable. Any other type first tries IconLoader
                // with the resolved app info and falls back to the app's own drawable when that
                // returns null.
                if (AppConfig.iconType != 5) {
                    try {
                        Bitmap bitmap = IconLoader.loadIcon(AppConfig.iconType, AppUtils.resolveAppInfo(appInfo));
                        if (bitmap != null) {
                            displayView.setImageBitmap(bitmap);
                        } else {
                            Drawable drawable = appInfo.getAppIcon();
                            if (drawable != null) {
                                displayView.setImageDrawable(drawable);
                            }
                        }
                    } catch (Exception e) {
                        // Errors are reported and the view is left showing whatever it had before.
                        EventReporter.reportError(e);
                    }
                } else {
                    try {
                        Drawable drawable = appInfo.getAppIcon();
                        if (drawable != null) {
                            displayView.setImageDrawable(drawable);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }
        }
    }

    /**
     * Binds one grid cell. bindAdapter must be called before any binding, because the click
     * handlers read items from the stored adapter.
     */
    private class FolderItemDelegate implements RecyclerItemDelegate<AppInfo> {
        private BaseRecyclerViewAdapter<AppInfo> adapter;
        private int container;

        public void bindAdapter(BaseRecyclerViewAdapter<AppInfo> adapter, int container) {
            this.adapter = adapter;
            this.container = container;
        }

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.app_edge_setting_item;
        }

        /**
         * Every cell uses the same layout, so one view type is enough.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void bindViewHolder(BaseViewHolder holder, int position, AppInfo appInfo) {
            bindItem(holder, position, appInfo);
        }

        /**
         * Listeners are set again on every bind. Each one reads the current adapter position at
         * click time, so it still points at the right item after a drag has moved rows.
         */
        public void bindItem(BaseViewHolder holder, int position, AppInfo appInfo) {
            ImageView displayView = holder.getView(R.id.app_icon);
            TextView textView = holder.getView(R.id.app_name);
            Button delete = holder.getView(R.id.delete);
            if (editMode && appInfo != null) {
                delete.setVisibility(View.VISIBLE);
                // Even rows play the show animation and odd rows the hide one, so neighbours move
                // out of step. For example, row 3 plays hideAnimation.
                if (position % 2 == 0) {
                    delete.startAnimation(showAnimation);
                } else {
                    delete.startAnimation(hideAnimation);
                }
            } else {
                delete.setVisibility(View.GONE);
            }
            if (appInfo != null) {
                // A null name leaves the text as it was, which on a reused view is the previous
                // cell's label.
                if (appInfo.getAppName() != null) {
                    textView.setText(appInfo.getAppName());
                }
                loadAppIcon(displayView, appInfo, container, position);
            } else {
                textView.setText("");
                loadAppIcon(displayView, appInfo, container, position);
            }

            // On a filled slot a long press starts a drag; on an empty slot it opens the picker.
            // It returns true only when the adapter has items, and only then is the press
            // consumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    if (adapter.getItems() != null) {
                        AppInfo appInfo = adapter.getItems().get(position);
                        if (appInfo != null) {
                            dragHelper.startDrag(holder);
                        } else {
                            openAppPicker(position);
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
         * Every item reports id 0 and no two items count as the same or equal.
         */
        @Override
        public long getItemIdFor(AppInfo appInfo, int position) {
            return 0;
        }

        @Override
        public boolean areItemsTheSame(AppInfo appInfo, AppInfo p1) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(AppInfo appInfo, AppInfo p1) {
            return false;
        }

        /**
         * Tapping any filled cell switches edit mode for the whole grid; tapping an empty cell
         * opens the picker for that index.
         */
        private void onItemClick(BaseViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (adapter.getItems() != null) {
                AppInfo appInfo = adapter.getItems().get(position);
                if (appInfo != null) {
                    toggleEditMode();
                } else {
                    openAppPicker(position);
                }
            }
        }

        /**
         * The app is removed by the screen and position stored on the app itself, not by its index
         * in the adapter.
         */
        private void onDeleteClick(BaseViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Log.i("positionWhenOnClick", "AdapterPosition " + holder.getAdapterPosition());
            Log.i("positionWhenOnClick", "LayoutPosition " + holder.getLayoutPosition());
            if (adapter.getItems() != null) {
                AppInfo appInfo = adapter.getItems().get(position);
                Log.i("positionWhenOnClick", "appInfoClick " + appInfo);
                if (appInfo != null) {
                    removeShortCut(appInfo.getScreen(), appInfo.getPosition());
                }
            }
        }
    }

    /**
     * Removes the app at the given slot and passes this folder's own slot along. The grid is then
     * reloaded from the container's group, and a missing or empty group closes the screen through
     * popBackStack.
     */
    public synchronized void removeShortCut(int screen, int position) {
        Log.i("removeFolderShortCut", "screen " + screen + " position " + position);
        EventReporter.logEventWithValue("LAUNCHER_MANAGER_FOLDER", "removeFolderShortCut", screen + " " + position);
        ShortCutManager.getInstance().removeFolderShortCut(screen, position, this.screen, this.position);

        if (AppDataManager.folderScreenApps.get(container) != null && AppDataManager.folderScreenApps.get(container).size() != 0) {
            adapter.setItems(CollectionUtils.toAppList(20, AppDataManager.folderScreenApps.get(container)));
            adapter.notifyDataSetChanged();
        } else {
            popBackStack();
        }
    }

    /**
     * Adds the component only if AppDataManager does not already hold it in that folder; a
     * duplicate shows a tip with the component's label instead.
     */
    public synchronized void addShortCut(int screen, int position, String packageName, String className) {
        Log.i("appFolderAddShortCut", "screen " + screen + " position" + position + " pK " + packageName + " cl " + className);
        EventReporter.logEventWithValue("LAUNCHER_MANAGER_FOLDER", "appFolderAddShortCut", screen + " " + position + " pK " + packageName + " cl " + className);

        if (!AppDataManager.getInstance().isFolderContain(screen, packageName, className)) {
            ShortCutManager.getInstance().addFolderShortCut(folderApp, screen, position, packageName, className);
            adapter.setItems(CollectionUtils.toAppList(20, AppDataManager.folderScreenApps.get(container)));
            adapter.notifyDataSetChanged();
        } else {
            showInfoTip("Already Contains " + AppUtils.getLabelForComponent(packageName, className));
        }
    }

    /**
     * Stores the move, then sets DesktopConfig flags so the home screen rebuilds its layout and
     * returns to the home screen at offset 0. Both positions must be valid indexes in the
     * adapter's list, because they are read for logging.
     */
    public synchronized void moveShortCut(int fromScreen, int fromPosition, int toScreen, int toPosition) {
        Log.i("appFolderShortCutMove", "fromScreen " + fromScreen + " fromPosition" + fromPosition + " toScreen " + toScreen + " toPosition " + toPosition);
        EventReporter.logEventWithValue("LAUNCHER_MANAGER_FOLDER", "appFolderShortCutMove", fromScreen + " " + fromPosition + " to " + toScreen + " " + toPosition);

        ShortCutManager.getInstance().moveFolderShortCut(fromScreen, fromPosition, toScreen, toPosition);
        Log.i("appFolderShortCutMove", "1 " + adapter.getItems().get(fromPosition));
        Log.i("appFolderShortCutMove", "2 " + adapter.getItems().get(toPosition));

        DesktopConfig.needsRefresh = true;
        DesktopConfig.layoutDirty = true;
        DesktopConfig.currentScreen = DesktopConfig.homeScreen;
        DesktopConfig.scrollOffset = 0;
        DesktopConfig.reloadPending = true;
    }

    /**
     * Rebinds every cell, so delete badges and add icons appear or disappear together.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the container as "EditScreen" and the slot index as "EditPosition" with request code
     * 100, which is the code onActivityResult handles.
     */
    public void openAppPicker(int position) {
        Intent intent = new Intent();
        intent.setClass(getHostActivity(), OtherAppsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EditScreen", container);
        intent.putExtra("EditPosition", position);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A value of -1 means an extra was missing. The result is ignored unless both slot
                // extras and both component names are present.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int screen = data.getIntExtra("EditScreen", -1);
                    int position = data.getIntExtra("EditPosition", -1);
                    String packageName = data.getStringExtra("packageName");
                    String className = data.getStringExtra("className");

                    if (screen == -1 || position == -1 || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                        break;
                    }

                    addShortCut(screen, position, packageName, className);

                }
                break;
            default:
                break;
        }
    }


    @Override
    public int getViewModelVariableId() {
        return BindingVariables.viewModelId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_launcher_folder;
    }


    /**
     * Empty hook; initView calls it before restoreState.
     */
    public void prepareViews() {
    }

    @Override
    public int getExtraVariableId() {
        return BindingVariables.callbackId;
    }

    /**
     * Binds this fragment into the layout as its callback variable, so the layout can call the
     * fragment's public methods.
     */
    @Override
    public Object getExtraVariable() {
        return this;
    }
}
