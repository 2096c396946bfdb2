/*
 * Navigation drawer fragment listing wallpaper, theme, ringtone and notification-sound entries,
 * plus a fifth entry shown only when the show_live_wallpaper preference is on. It reports each
 * chosen index to its host activity through IntCallback. onAttach takes the activity as the
 * callback, onCreate picks the first index from one-shot ThemeSelection flags or the saved state,
 * and onCreateView builds the list and selects that index, which notifies the activity at once.
 * The host then calls setUp with its DrawerLayout and toolbar; until then drawerLayout is null, so
 * selections do not close a drawer. On first use the drawer opens once, and a shared preference
 * records that it has been seen.
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements IntCallback {

    /**
     * Read from the default shared preferences; once true, the drawer is no longer opened
     * automatically.
     */
    private boolean userLearnedDrawer;
    /**
     * True only when the index came from a saved state, which also prevents the automatic opening.
     */
    private boolean fromSavedState;
    /**
     * Index into getNavigationItems; saved in onSaveInstanceState.
     */
    private int selectedPosition = 1;
    private View drawerView;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private IntCallback callbacks;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //to know whether this was called for 1st time and should whether drawer be opened.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        // A one-shot flag set elsewhere forces the initial item, with precedence wallpapers, then
        // themes, ringtones, notification sounds and videos. Indexes follow the order of
        // getNavigationItems, where index 4 exists only when the live wallpaper item is shown.
        if (ThemeSelection.openWallpapers) {
            selectedPosition = 0;
            fromSavedState = false;
        } else if (ThemeSelection.openThemes || ThemeSelection.openEdgeThemes) {
            selectedPosition = 1;
            fromSavedState = false;
        } else if (ThemeSelection.openRingtones) {
            selectedPosition = 2;
            fromSavedState = false;
        } else if (ThemeSelection.openNotificationSounds) {
            selectedPosition = 3;
            fromSavedState = false;
        } else if (ThemeSelection.openVideos) {
            selectedPosition = 4;
            fromSavedState = false;
        } else {
            // Restore the selection from the saved state, if any
            selectedPosition = 0;
            fromSavedState = false;
            if (savedInstanceState != null) {

                // getInt returns 0 if the key is missing.
                selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
                fromSavedState = true;
            }
        }

        // Reset the one-shot drawer selection switches
        ThemeSelection.openVideos = false;
        ThemeSelection.openNotificationSounds = false;
        ThemeSelection.openRingtones = false;
        ThemeSelection.openEdgeThemes = false;
        ThemeSelection.openThemes = false;
        ThemeSelection.openWallpapers = false;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer_for_edge_lighting, container, false);

        drawerList = layout.findViewById(R.id.drawerList);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(layoutManager);
        // Tells the list that its size does not depend on item content.
        drawerList.setHasFixedSize(true);

        List<NamedDrawable> navigationItems = getNavigationItems();
        NavigationDrawerAdapter drawerAdapter = new NavigationDrawerAdapter(navigationItems);
        drawerAdapter.setCallbacks(this);
        drawerList.setAdapter(drawerAdapter);

        // Applies the chosen index now, highlighting it and informing the activity.
        selectItem(selectedPosition);
        return layout;
    }


    public boolean isDrawerOpen() {

        try {
            // False before setUp or if the check throws.
            return (drawerLayout != null) && drawerLayout.isDrawerOpen(drawerView);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    @Override
    public void onResult(int value) {
        selectItem(value);
    }

    public List<NamedDrawable> getNavigationItems() {
        List<NamedDrawable> listItems = new ArrayList<NamedDrawable>();
        // The add order fixes the indexes used in onCreate: 0 wallpaper, 1 themes, 2 ringtones, 3
        // notification sounds, 4 the optional fifth entry.
        listItems.add(new NamedDrawable(getString(R.string.wallpaper), getTintedIcon(R.drawable.account_item_wallpaper)));
        listItems.add(new NamedDrawable(getString(R.string.theme_settings), getTintedIcon(R.drawable.launcher_menu_theme_wallpaper)));
        listItems.add(new NamedDrawable(getString(R.string.ringtone_title), getTintedIcon(R.drawable.ic_ringtone)));
        listItems.add(new NamedDrawable(getString(R.string.quick_settings_notifications_label), getTintedIcon(R.drawable.ic_notification_sound)));

        // The preference, defaulting to the current static value, also overwrites
        // AppConfig.showLiveWallpaper.
        AppConfig.showLiveWallpaper = MyApplication.getInstance().preferences.
                getBoolean("show_live_wallpaper", AppConfig.showLiveWallpaper);
        if (AppConfig.showLiveWallpaper) {
            listItems.add(new NamedDrawable(getString(R.string.a4f), getTintedIcon(R.drawable.video_menu)));
        }
        return listItems;
    }

    public Drawable getTintedIcon(int id) {
        Drawable icon = getResources().getDrawable(id);
        try {
            // The icon colour for this drawable id is multiplied into the drawable; on failure the
            // untinted icon is returned.
            icon.setColorFilter(AppConfig.getIconColor(id), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return icon;
    }


    /**
     * Users of this fragment must call this method to set up the navigation
     * drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's
     *                     layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The toolbar of the activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {

        try {
            // The drawer view is the parent of the view that has fragmentId in the activity.
            drawerView = (View) getActivity().findViewById(fragmentId).getParent();
            this.drawerLayout = drawerLayout;
            this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));

            drawerToggle = new ActionBarDrawerToggle(
                    getActivity(),                    /* host Activity */
                    NavigationDrawerFragment.this.drawerLayout,                    /* DrawerLayout object */
                    toolbar,
                    R.string.drawer_open,  /* "open drawer" description for accessibility */
                    R.string.drawer_close  /* "close drawer" description for accessibility */
            ) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    try {
                        super.onDrawerClosed(drawerView);
                        // The fragment may be detached by the time the drawer finishes closing.
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    if (!isAdded()) {
                        return;
                    }

                    // Opening the drawer by hand also counts as having learned it.
                    if (!userLearnedDrawer) {
                        userLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            };

            // First run without restored state: open the drawer once and record that it has been
            // shown, so later launches keep it closed.
            if (!userLearnedDrawer && !fromSavedState) {
                try {
                    this.drawerLayout.openDrawer(drawerView);
                    if (!userLearnedDrawer) {
                        userLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            // Defer code dependent on restoration of previous instance state.
            this.drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posted so the toggle icon is synced only after the drawer's state has
                        // been restored and laid out.
                        drawerToggle.syncState();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });
            // Registers the toggle so open and close events reach the overrides above.
            this.drawerLayout.setDrawerListener(drawerToggle);
        } catch (Exception e) {
            // Any failure in setUp is only reported, and the fields set so far stay set.
            EventReporter.reportError(e);
        }
    }

    private void selectItem(int position) {
        // Closes the drawer, tells the activity, then moves the highlight; drawerList must already
        // exist, so this works only after onCreateView.
        selectedPosition = position;
        try {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerView);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        if (callbacks != null) {
            callbacks.onResult(position);
        }
        NavigationDrawerAdapter drawerAdapter = (NavigationDrawerAdapter) drawerList.getAdapter();
        drawerAdapter.setSelectedPosition(position);
    }

    public void closeDrawer() {
        // Any exception, including one when setUp has not run, is reported rather than thrown.
        try {
            drawerLayout.closeDrawer(drawerView);
        } catch (Exception e1) {
            EventReporter.reportError(e1);
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IntCallback; otherwise attaching fails.
            callbacks = (IntCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selections after detaching reach no activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate when no one-shot flag is set.
        savedInstanceState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void setHeader(String title, String subtitle, Bitmap image) {
    }
}
