/*
 * Hosts the ringtone section as a ViewPager of eight pages with scrollable tabs: the category
 * list, the latest and hot lists, and five name-prefix pages. It owns one MusicPlayer, created in
 * onCreate, paused in onPause and released in onDestroy. It hands that player to every
 * Ring_Each_Type_Fragment, both when it creates pages and when the pager returns existing ones.
 * The category page calls selectPage to jump to a prefix tab, and returnToFirstPage brings the
 * pager back to the category page while isSubPageShown is set. As each page becomes primary, the
 * pager adapter moves the loading flag and the activity's CallbackRegistrar registration from the
 * previous page to the new one.
 */
package com.share.shareapp.wallpaper.ring;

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

public class Ring_Fragment extends Fragment {

    public ViewPager viewPager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * A field, so every onCreateView call appends another eight titles; the title loop reads only
     * indices 0 to 7, which keep the first set.
     */
    private List<String> tabTitles = new ArrayList<>();
    private TabLayout tabLayout;
    private View rootView;
    private SettingsManager themeSettings;

    /**
     * True while a page other than 0 is shown; returnToFirstPage reads it.
     */
    boolean isSubPageShown = false;

    private MusicPlayer musicPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Uses the application context. If getContext is null this throws, the error is
            // reported and musicPlayer stays null, which the other lifecycle callbacks check.
            musicPlayer = new MusicPlayer(getContext().getApplicationContext());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only pauses here; the player is released in onDestroy, so it survives pause and
            // resume cycles.
            if (musicPlayer != null) musicPlayer.pause(true);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (musicPlayer != null) {
                // Nulled after release; pages keep the reference they were given earlier.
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Detach the previously inflated root view from its old parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        rootView = inflater.inflate(R.layout.layout_item_by_category2, container, false);
        viewPager = rootView.findViewById(R.id.vp_view);
        tabLayout = rootView.findViewById(R.id.tabs);

        // Titles are applied by position and must follow the order of fList below: 0 categories, 1
        // latest, 2 hot, then iPhone, Galaxy, Pop, Classic and Rock at 3 to 7. Ring_Category's
        // click mapping relies on that order.
        tabTitles.add(getString(R.string.tab_tag_categories));
        tabTitles.add(getString(R.string.user_gallery_hot));
        tabTitles.add(getString(R.string.settings_pin_to_aod_new));
        tabTitles.add("iPhone");
        tabTitles.add("Galaxy");
        tabTitles.add(getString(R.string.pop));
        tabTitles.add(getString(R.string.classic));
        tabTitles.add(getString(R.string.rock));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        List<Fragment> fList = new ArrayList<Fragment>();

        Ring_Category fCat = new Ring_Category();
        // The latest and hot pages differ only in isLatest; neither gets a prefix.
        Ring_Each_Type_Fragment flatest = createLatestFragment(true);
        Ring_Each_Type_Fragment fHot = createLatestFragment(false);
        // Prefixes end in "#" so they match item names, not the category entries with the bare
        // name. These arguments carry no "isLatest", so these pages read it as false.
        Ring_Each_Type_Fragment fiPhone = createCategoryFragment(0, "ring#iPhone#" );
        Ring_Each_Type_Fragment fGalaxy = createCategoryFragment(0, "ring#Galaxy#" );
        Ring_Each_Type_Fragment fPop = createCategoryFragment(0, "ring#Pop#" );
        Ring_Each_Type_Fragment fClassic = createCategoryFragment(0, "ring#Classic#" );
        Ring_Each_Type_Fragment fRock = createCategoryFragment(0, "ring#Rock#" );

        // instantiateItem sets this link again, which covers a restored category page that is not
        // this new instance.
        fCat.parentFragment = this;
        // Pages restored with their views build their adapters before instantiateItem runs, so
        // they get the player here.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof Ring_Each_Type_Fragment) {
                ((Ring_Each_Type_Fragment) restored).musicPlayer = musicPlayer;
            }
        }
        fList.add(fCat);
        fList.add(flatest);
        fList.add(fHot);
        fList.add(fiPhone);
        fList.add(fGalaxy);
        fList.add(fPop);
        fList.add(fClassic);
        fList.add(fRock);

        FragmentManager fm = getChildFragmentManager();
        // The new fragments in fList are used only when the child FragmentManager has no fragment
        // for a position; otherwise the pager returns the existing one, which is why
        // instantiateItem wires it up again.
        myFragmentPagerAdapter pagerAdapter = new myFragmentPagerAdapter(fm, fList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the flag in step with swipes, so returnToFirstPage also works after the
                // user swipes away from page 0.
                isSubPageShown = i != 0;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Opens on the latest page rather than the category page.
        viewPager.setCurrentItem(1);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // The adapter does not override getPageTitle, so tab text comes only from this loop;
        // getTabAt has a tab for each of the eight pages.
        for (int i = 0; i < 8; i++) {
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }

        // The casts require the application object to be MyApplication.
        preferences = ((MyApplication) getActivity().getApplicationContext()).preferences;
        preferencesEditor = ((MyApplication) getActivity().getApplicationContext()).editor;

        // SettingsManager is fetched only when AppConfig.hasBought is false; otherwise
        // themeSettings stays null.
        if (!AppConfig.hasBought) {
            themeSettings = SettingsManager.getInstance(getActivity().getApplicationContext());
        }
        return rootView;
    }

    public Ring_Each_Type_Fragment createLatestFragment(boolean isLatest) {
        Ring_Each_Type_Fragment temp = new Ring_Each_Type_Fragment();
        // Assigned as a field, not an argument, so it is lost when the page is recreated; the
        // restore loop and instantiateItem set it again.
        temp.musicPlayer = musicPlayer;
        Bundle b = new Bundle();
        // Only isLatest is passed; the missing "message" reads as a null prefix in
        // Ring_Each_Type_Fragment.
        b.putBoolean("isLatest", isLatest);
        temp.setArguments(b);
        return temp;
    }

    public Ring_Each_Type_Fragment createCategoryFragment(int catid, String category) {
        Ring_Each_Type_Fragment temp = new Ring_Each_Type_Fragment();
        temp.musicPlayer = musicPlayer;
        Bundle b = new Bundle();
        // catid is stored as "id"; every call above passes 0.
        b.putInt("id", catid);
        b.putString("message", category);
        temp.setArguments(b);
        return temp;
    }

    /**
     * Returns true when a non-zero page is shown. selectPage and the page listener above keep
     * isSubPageShown up to date.
     */
    public boolean returnToFirstPage() {
        if (isSubPageShown) {
            selectPage(0);
            return true;
        }
        return false;
    }

    /**
     * Sets isSubPageShown before moving, so returnToFirstPage sees the new state at once; the move
     * is immediate, without a scroll animation. Ring_Category calls it with pages 3 to 7, and
     * returnToFirstPage calls it with 0.
     */
    public void selectPage(int id) {
        try {
            if (id == 0) {
                isSubPageShown = false;
            } else {
                isSubPageShown = true;
            }
            if (viewPager != null) viewPager.setCurrentItem(id, false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public class myFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private FragmentManager fragmentManager;
        Fragment currentFragment;

        public myFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pager) {
            // Called only when the FragmentManager has no fragment for this position yet.
            return this.fragments.get(pager);
        }

        @Override
        public int getCount() {
            //You need to make sure to return the total number of fragments from that getCount() method, or it will not add more than the first one
            return this.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a new fragment from getItem or one the FragmentManager already
            // holds, as after a state restore; both kinds get the current player and parent link.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Ring_Each_Type_Fragment) {
                ((Ring_Each_Type_Fragment) item).musicPlayer = musicPlayer;
            } else if (item instanceof Ring_Category) {
                ((Ring_Category) item).parentFragment = Ring_Fragment.this;
            }
            return item;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this on each layout pass, often with the same object, so the same
            // page may be hidden and shown again. The previous page's callback is unset whatever
            // kind of page it was.
            if (currentFragment != null) {
                if (currentFragment instanceof Ring_Each_Type_Fragment) {
                    Ring_Each_Type_Fragment cfeft = ((Ring_Each_Type_Fragment) currentFragment);
                    cfeft.hideLoading();
                }
                ((CallbackRegistrar) getActivity()).registerCallback(null);
            }
            // The activity must implement CallbackRegistrar or these casts throw. Only
            // Ring_Each_Type_Fragment pages are registered, so while the category page is primary
            // the callback stays null.
            currentFragment = ((Fragment) object);
            if (currentFragment instanceof Ring_Each_Type_Fragment) {
                Ring_Each_Type_Fragment cfeft = ((Ring_Each_Type_Fragment) currentFragment);
                cfeft.showLoading();
                ((CallbackRegistrar) getActivity()).registerCallback(cfeft);
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
