/*
 * Builds the navigation drawer's vertical list of entries, picks the entry to start on, and passes
 * each selection on to the hosting activity. onCreate chooses currentPosition from one-shot
 * WallpaperConfig flags, or from saved state when no flag is set. onCreateView builds the list and
 * selects that entry. The host calls setUp afterwards to wire in the DrawerLayout and its toggle.
 * The first time the drawer is opened is saved in default shared preferences under
 * "navigation_drawer_learned", so the drawer opens by itself only on a first launch.
 */
package com.common.tool.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.AppConfig;
import com.common.data.app.EasyController;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {
    private RecyclerView drawerList;
    /**
     * True once the drawer has been opened at least once, read from preferences in onCreate and
     * written back the first time the drawer opens.
     */
    private boolean userLearnedDrawer;
    /**
     * True only when currentPosition was restored from the saved bundle, which stops setUp from
     * opening the drawer by itself on re-creation.
     */
    private boolean fromSavedState;
    /**
     * Index into the list built by getDrawerItems; it is written to the saved bundle in
     * onSaveInstanceState.
     */
    private int currentPosition = 1;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null while the fragment
     * is detached.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerContainer;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

        // The flags are checked in this order and the first true one wins; for example,
        // openWallpaper and openRingtone both true gives position 0. The saved bundle is read only
        // when no flag is set.
        if (WallpaperConfig.openWallpaper) {
            currentPosition = 0;
            fromSavedState = false;
        } else if (WallpaperConfig.openThemes || WallpaperConfig.openThemesAlt) {
            currentPosition = 1;
            fromSavedState = false;
        } else if (WallpaperConfig.openRingtone) {
            currentPosition = 2;
            fromSavedState = false;
        } else if (WallpaperConfig.openNotifications) {
            currentPosition = 3;
            fromSavedState = false;
        } else if (WallpaperConfig.openBadgeTab) {
            // Position 4 is the fifth entry, which getDrawerItems adds only when showLiveWallpaper
            // is true.
            currentPosition = 4;
            fromSavedState = false;
        } else {
            currentPosition = 0;
            fromSavedState = false;
            if (savedInstanceState != null) {
                currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
                fromSavedState = true;
            }
        }

        // Clearing every flag after reading makes a request apply to one creation only, so a later
        // re-creation falls back to the saved position.
        WallpaperConfig.openBadgeTab = false;
        WallpaperConfig.openNotifications = false;
        WallpaperConfig.openRingtone = false;
        WallpaperConfig.openThemesAlt = false;
        WallpaperConfig.openThemes = false;
        WallpaperConfig.openWallpaper = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer_for_edge_lighting, container, false);
        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(linearLayoutManager);
        drawerList.setHasFixedSize(true);
        List<NavigationItem> items = getDrawerItems();
        NavigationAdapter adapter = new NavigationAdapter(items);
        adapter.setNavigationDrawerCallbacks(this);
        drawerList.setAdapter(adapter);
        // Selecting here tells the host about the starting entry; if setUp has not run yet,
        // drawerLayout is null and the close step is skipped.
        selectItem(currentPosition);
        return view;

    }

    /**
     * Returns false before setUp has set drawerLayout, and also when the check throws.
     */
    public boolean isDrawerOpen() {
        try {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        selectItem(position);
    }


    /**
     * The order of the entries sets the positions 0 to 4 used by onCreate and by the host's
     * selection handler. The live wallpaper preference is read again on each call and written back
     * into AppConfig.showLiveWallpaper.
     */
    public List<NavigationItem> getDrawerItems() {
        List<NavigationItem> data = new ArrayList<>();
        data.add(new NavigationItem(getString(R.string.wallpaper), getTintedIcon(R.drawable.account_item_wallpaper)));
        data.add(new NavigationItem(getString(R.string.theme_settings), getTintedIcon(R.drawable.launcher_menu_theme_wallpaper)));
        data.add(new NavigationItem(getString(R.string.ringtone_title), getTintedIcon(R.drawable.ic_ringtone)));
        data.add(new NavigationItem(getString(R.string.quick_settings_notifications_label), getTintedIcon(R.drawable.ic_notification_sound)));

        AppConfig.showLiveWallpaper = EasyController.getInstance().preferences.getBoolean("show_live_wallpaper", AppConfig.showLiveWallpaper);
        if (AppConfig.showLiveWallpaper) {
            data.add(new NavigationItem(getString(R.string.a4f), getTintedIcon(R.drawable.video_menu)));
        }

        return data;
    }

    /**
     * Applies a multiply colour filter using the colour AppConfig gives for this resource id; if
     * that throws, the drawable is returned without a tint.
     */
    public Drawable getTintedIcon(int id) {
        Drawable mDrawable = getResources().getDrawable(id);
        try {
            mDrawable.setColorFilter(AppConfig.getTintColor(id), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDrawable;
    }

    /**
     * The parent of the view found by fragmentId is the container opened and closed on the
     * DrawerLayout. Every step runs in one try block, so a failure partway leaves the later steps,
     * such as the drawer listener, undone.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {

        try {
            drawerContainer = (View) getActivity().findViewById(fragmentId).getParent();
            this.drawerLayout = drawerLayout;

            // ActionBarDrawerToggle ties together the proper interactions
            // between the sliding drawer and the action bar app icon

            this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));

            drawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */this.drawerLayout, /* DrawerLayout object */toolbar,
                    R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {
                    try {
                        super.onDrawerClosed(view);
                        // The drawer can close after the fragment is detached, when getActivity
                        // would return null.
                        if (!isAdded())
                            return;
                        getActivity().invalidateOptionsMenu(); // calls
                        // onPrepareOptionsMenu()
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (!isAdded())
                        return;
                    // The first manual opening also stores the learned flag, so later launches do
                    // not open the drawer by themselves.
                    if (!userLearnedDrawer) {
                        userLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                    getActivity().invalidateOptionsMenu(); // calls
                    // onPrepareOptionsMenu()
                }
            };

            // Opens the drawer by itself on a first launch, but not when re-created from saved
            // state. The flag is stored at once so this happens only one time.
            if (!userLearnedDrawer && !fromSavedState) {
                try {
                    this.drawerLayout.openDrawer(drawerContainer);
                    if (!userLearnedDrawer) {
                        userLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // syncState is posted so it runs after the DrawerLayout has laid out and restored its
            // open or closed state.
            this.drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        drawerToggle.syncState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sends drawer slide and open or close events to the toggle, which runs the overridden
            // onDrawerOpened and onDrawerClosed.
            this.drawerLayout.setDrawerListener(drawerToggle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the position, closes the drawer, tells the host, then highlights the row. This needs
     * drawerList, so onCreateView must have run first.
     */
    private void selectItem(int position) {
        currentPosition = position;
        try {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
        ((NavigationAdapter) drawerList.getAdapter()).selectPosition(position);
    }


    public void closeDrawer() {
        try {
            drawerLayout.closeDrawer(drawerContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads when no WallpaperConfig flag is set.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on setUp having created drawerToggle first.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void updateHeader(String title, String subTitle, Bitmap bitmap) {
    }
}
