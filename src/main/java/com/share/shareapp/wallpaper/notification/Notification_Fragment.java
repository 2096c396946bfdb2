/*
 * Hosts the notification screens as an eight-page ViewPager with scrollable tabs: a category list
 * first, then a latest page, a page with latest off, and one page each for the iPhone, Galaxy,
 * Pop, Classic and Rock name prefixes. The fragment owns one MusicPlayer, created in onCreate,
 * paused in onPause and released in onDestroy, and hands it to each theme page when it builds the
 * pages and again when the pager instantiates them. The pager adapter turns showAds on for the
 * primary theme page and registers that page as the activity's callback. isOnSubTab tracks whether
 * the category page is showing, so handleBackPress can return to it.
 */
package com.share.shareapp.wallpaper.notification;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music2.MusicPlayer;
import com.share.shareapp.wallpaper.CallbackRegistrar;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

public class Notification_Fragment extends Fragment {


    /**
     * Kept across onCreateView calls so that a recreated view can first be removed from its old
     * parent.
     */
    private View rootView;
    private TabLayout tabLayout;
    /**
     * Each onCreateView appends eight more titles, but the title loop reads only indexes 0 to 7,
     * which are the same on every call.
     */
    private List<String> tabTitles = new ArrayList<>();

    public ViewPager viewPager;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * True whenever a page other than the category page, index 0, is shown.
     */
    boolean isOnSubTab = false;
    private SettingsManager settings;
    /**
     * Shared by every theme page; null if construction in onCreate failed.
     */
    private MusicPlayer musicPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Built on the application context, so the player does not hold a reference to the
            // activity.
            musicPlayer = new MusicPlayer(getContext().getApplicationContext());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (musicPlayer != null) {
                musicPlayer.pause(true);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView left from an earlier call is detached from its parent before a new one is
        // inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);

            }
        }
        rootView = inflater.inflate(R.layout.layout_item_by_category2, container, false);
        viewPager = rootView.findViewById(R.id.vp_view);
        tabLayout = rootView.findViewById(R.id.tabs);
        // Titles line up with the pages added below: index 0 categories, 1 latest, 2 the page with
        // latest off, and 3 to 7 the five prefix pages.
        tabTitles.add(getString(R.string.tab_tag_categories));
        tabTitles.add(getString(R.string.user_gallery_hot));
        tabTitles.add(getString(R.string.settings_pin_to_aod_new));
        tabTitles.add("iPhone");
        tabTitles.add("Galaxy");
        tabTitles.add(getString(R.string.pop));
        tabTitles.add(getString(R.string.classic));
        tabTitles.add(getString(R.string.rock));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        List<Fragment> fragments = new ArrayList<>();
        Notification_Each_Type_Fragment latestFragment = createLatestFragment(true);
        Notification_Each_Type_Fragment allFragment = createLatestFragment(false);
        // The trailing '#' in each prefix keeps, for example, "notification#Pop#" from matching a
        // name like "notification#Popular".
        Notification_Each_Type_Fragment iphoneFragment = createCategoryFragment(0, "notification#iPhone#");
        Notification_Each_Type_Fragment galaxyFragment = createCategoryFragment(0, "notification#Galaxy#");
        Notification_Each_Type_Fragment popFragment = createCategoryFragment(0, "notification#Pop#");
        Notification_Each_Type_Fragment classicFragment = createCategoryFragment(0, "notification#Classic#");
        Notification_Each_Type_Fragment rockFragment = createCategoryFragment(0, "notification#Rock#");
        // parentFragment lets the category rows call selectTab on this fragment.
        Notification_Category category = new Notification_Category();
        category.parentFragment = this;
        // Pages restored with their views build their adapters before instantiateItem runs, so
        // they get the player here.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof Notification_Each_Type_Fragment) {
                ((Notification_Each_Type_Fragment) restored).musicPlayer = musicPlayer;
            }
        }
        fragments.add(category);
        fragments.add(latestFragment);
        fragments.add(allFragment);
        fragments.add(iphoneFragment);
        fragments.add(galaxyFragment);
        fragments.add(popFragment);
        fragments.add(classicFragment);
        fragments.add(rockFragment);
        FragmentManager manager = getChildFragmentManager();
        // FragmentPagerAdapter reuses fragments that the child manager already holds, so after a
        // recreation the new instances in this list may go unused; instantiateItem covers that
        // case.
        myFragmentPagerAdapter fragmentStatePagerAdapter = new myFragmentPagerAdapter(manager, fragments);

        viewPager.setAdapter(fragmentStatePagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping to any page but the first counts as being on a sub tab.
                isOnSubTab = i != 0;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Opens on the hot tab, not the categories tab. The page listener sets isOnSubTab for it.
        viewPager.setCurrentItem(1);

        // The tabs are filled from the adapter and then renamed from tabTitles; getTabAt relies on
        // the eight pages built above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentStatePagerAdapter);

            for (int index = 0; index < 8; ++index) {
                tabLayout.getTabAt(index).setText(tabTitles.get(index));
            }

        // The preferences and editor come from the application object, so the activity's
        // application has to be MyApplication.
        prefs = ((MyApplication) getActivity().getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) getActivity().getApplicationContext()).editor;
        // The settings manager is fetched only when AppConfig.hasBought is false.
        if (!AppConfig.hasBought)
            settings = SettingsManager.getInstance(getActivity().getApplicationContext());


        return rootView;
    }
    /**
     * Builds a page without a prefix: latest true gives server order and false gives reversed
     * order. No id or message is stored, so the page reads a null prefix.
     */
    public Notification_Each_Type_Fragment createLatestFragment(boolean latest){
        Notification_Each_Type_Fragment fragment = new Notification_Each_Type_Fragment();
        // musicPlayer is created in onCreate, which runs before onCreateView builds the tabs. It
        // is null only if that construction failed.
        fragment.musicPlayer = musicPlayer;
        Bundle args = new Bundle();
        args.putBoolean("isLatest", latest);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds a page filtered by the message prefix; isLatest is not stored, so the page reads it
     * as false.
     */
    public Notification_Each_Type_Fragment createCategoryFragment(int id, String message){
        Notification_Each_Type_Fragment fragment = new Notification_Each_Type_Fragment();
        fragment.musicPlayer = musicPlayer;
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Pager adapter over the fixed page list. It re-links the shared player and parent each time a
     * page is attached, and moves the showAds flag and the activity callback to the primary page.
     */
    public class myFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;
        Fragment currentFragment;

        public myFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.fragments = fragments;
        }

        /**
         * Called only for positions the child manager has no fragment for yet, and returns the
         * instance built in onCreateView.
         */
        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Runs for new and restored pages alike, so the player and the parent link also reach
         * fragments that getItem never built.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof Notification_Each_Type_Fragment) {
                ((Notification_Each_Type_Fragment) item).musicPlayer = musicPlayer;
            } else if (item instanceof Notification_Category) {
                ((Notification_Category) item).parentFragment = Notification_Fragment.this;
            }
            return item;
        }

        /**
         * ViewPager may call this repeatedly with the same page. The previous page is switched off
         * and the callback cleared before the new page is switched on, so at most one theme page
         * has showAds set and holds the callback. The category page leaves the callback null, and
         * the activity must implement CallbackRegistrar.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentFragment != null) {
                if (currentFragment instanceof Notification_Each_Type_Fragment) {
                    ((Notification_Each_Type_Fragment) currentFragment).disableSelectMode();
                }
                ((CallbackRegistrar) Notification_Fragment.this.getActivity()).
                        registerCallback(null);
            }
            this.currentFragment = (Fragment) object;

            if (currentFragment instanceof Notification_Each_Type_Fragment) {
                ((Notification_Each_Type_Fragment) currentFragment).enableSelectMode();
                ((CallbackRegistrar) Notification_Fragment.this.getActivity()).
                        registerCallback((Notification_Each_Type_Fragment) currentFragment);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Returns true after jumping to the category page, and false when that page is already
     * showing, leaving the press to the caller.
     */
    public boolean handleBackPress() {
        if (isOnSubTab) {
            selectTab(0);
            return true;
        } else {
            return false;
        }
    }
    /**
     * isOnSubTab is set here and by the page listener above, so swiping between tabs also updates
     * it.
     */
    public void selectTab(int tabIndex) {
        try {
            if (tabIndex == 0) {
                isOnSubTab = false;
            } else {
                isOnSubTab = true;
            }
            if (viewPager != null) {
                // Jumps without animation; before the view exists, only the flag changes.
                viewPager.setCurrentItem(tabIndex, false);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
