/*
 * Hosts the theme screen as a ViewPager of six pages under scrollable tabs: a theme category page,
 * an Activity_Themes_Fragment2 page, an Activity_Themes_Fragment1 page, and three
 * Activity_Themes_Fragment2 pages tagged Nature, Love and Cartoon. The category page holds a
 * back-reference to this fragment so it can switch pages through setPage. handleBackPress lets the
 * host pass the back key here first to return to page 0. When the visible page changes, the
 * adapter turns theme mode off on the old page and on for the new one, and registers the new page
 * with the host activity, which must implement CallbackRegistrar.
 */
package com.share.shareapp.wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Theme_Fragment extends Fragment {
    public ViewPager viewPager;     //定义viewPager对象
    private TabLayout tabLayout;
    private List<String> tabTitles = new ArrayList<>();
    SettingsManager themeConfig;
    private View rootView;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * True after setPage chose any page other than 0; handleBackPress reads it.
     */
    boolean isSecondPage = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        rootView = inflater.inflate(R.layout.layout_item_by_category2, container, false);
        viewPager = rootView.findViewById(R.id.vp_view);     //viewPager将内容放到tab中
        tabLayout = rootView.findViewById(R.id.tabs);

        // Titles line up with fragmentList by index: the category page, Activity_Themes_Fragment2,
        // Activity_Themes_Fragment1, then Nature, Love and Cartoon.
        tabTitles.add(getString(R.string.tab_tag_categories));
        tabTitles.add(getString(R.string.settings_pin_to_aod_new));
        tabTitles.add(getString(R.string.user_gallery_hot));
        tabTitles.add("Nature");
        tabTitles.add("Love");
        tabTitles.add("Cartoon");
        tabTitles.add(getString(R.string.settings_pin_to_aod_new));
        //设置TabLayout的模式
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);   //MODE_SCROLLABLE  可滑动  MODE_FIXED  固定
        List<Fragment> fragmentList = new ArrayList<>();

        Fragment fragment2 = new Activity_Themes_Fragment2();
        Fragment fragment_installed_theme = new Activity_Themes_Fragment1();
        Fragment fragment_category = new Activity_Category_Theme();
        // Each tagged page gets id 0 and a newTheme#<name># message. They are created in a
        // different order, but are added below as nature, love, cartoon to match the titles.
        Activity_Themes_Fragment2 fragment_nature = createThemeFragment(0, "newTheme#Nature#");
        Activity_Themes_Fragment2 fragment_cartoon = createThemeFragment(0, "newTheme#Cartoon#");
        Activity_Themes_Fragment2 fragment_love = createThemeFragment(0, "newTheme#Love#");
        ((Activity_Category_Theme) fragment_category).themeFragment = this;
        fragmentList.add(fragment_category);
        fragmentList.add(fragment2);
        fragmentList.add(fragment_installed_theme);
        fragmentList.add(fragment_nature);
        fragmentList.add(fragment_love);
        fragmentList.add(fragment_cartoon);
        FragmentManager fm = getChildFragmentManager();


        myFragmentPagerAdapter fragmentPagerAdapter = new myFragmentPagerAdapter(fm, fragmentList);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Opens on the Activity_Themes_Fragment2 page rather than on the categories.
        viewPager.setCurrentItem(1);   //设定自定义位置
        tabLayout.setupWithViewPager(viewPager); //将TabLayout和ViewPager关联
        tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter); //给Tabs设置适配器
        //设置值后才能调用一下方法
        for (int i = 0; i < 6; i++) {
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }

        // Both casts require the application object to be MyApplication.
        preferences = ((MyApplication) getActivity().getApplicationContext()).preferences;
        preferencesEditor = ((MyApplication) getActivity().getApplicationContext()).editor;
        // themeConfig is fetched only when AppConfig.hasBought is false, and stays null otherwise.
        if (!AppConfig.hasBought) {
            themeConfig = SettingsManager.getInstance(getActivity().getApplicationContext());
        }
        return rootView;
    }

    /**
     * Uses the same argument keys as the wallpaper category pages: id and message.
     */
    public Activity_Themes_Fragment2 createThemeFragment(int categoryId, String catName) {
        Activity_Themes_Fragment2 fragment = new Activity_Themes_Fragment2();
        Bundle b = new Bundle();
        b.putInt("id", categoryId);
        b.putString("message", catName);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns true when it used the back press to jump to page 0. Example: after setPage(2), on
     * page 2, the first call moves to page 0 and returns true; the next call returns false because
     * isSecondPage is now false.
     */
    public boolean handleBackPress() {
        try {
            if (isSecondPage && (viewPager == null || viewPager.getCurrentItem() != 0)) {
                setPage(0);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }
    }

    /**
     * Any position other than 0 sets the second-page state, and the switch happens at once,
     * without a smooth scroll.
     */
    public void setPage(int position) {
        try {
            if (position == 0) {
                isSecondPage = false;
            } else {
                isSecondPage = true;
            }

            if (viewPager != null)
                viewPager.setCurrentItem(position, false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public class myFragmentPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager manager;
        private List<Fragment> fragments;  //fragment的集合
        Fragment primaryFragment;

        public myFragmentPagerAdapter(FragmentManager manager, List<Fragment> fragmentList) {
            super(manager);
            this.manager = manager;
            this.fragments = fragmentList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, if any, so
            // the back-reference is refreshed on that instance too.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Activity_Category_Theme) {
                ((Activity_Category_Theme) item).themeFragment = Activity_Theme_Fragment.this;
            }
            return item;
        }


        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // ViewPager may call this again for the same page, which is then disabled and
            // re-enabled. The host's callback is cleared before the new page is set, so at most
            // one page is registered at a time.
            if (primaryFragment != null) {
                if (primaryFragment instanceof Activity_Themes_Fragment1) {
                    ((Activity_Themes_Fragment1) primaryFragment).disableThemeMode();
                } else if (primaryFragment instanceof Activity_Themes_Fragment2) {
                    ((Activity_Themes_Fragment2) primaryFragment).disableThemeMode();
                }
                ((CallbackRegistrar) getActivity()).registerCallback(null);
            }

            primaryFragment = (Fragment) object;

            // Only the two theme list types register; while the category page is shown, the host
            // callback stays null.
            if (primaryFragment instanceof Activity_Themes_Fragment1) {
                ((Activity_Themes_Fragment1) primaryFragment).enableThemeMode();
                ((CallbackRegistrar) getActivity()).registerCallback(((Activity_Themes_Fragment1) primaryFragment));
            } else if (primaryFragment instanceof Activity_Themes_Fragment2) {
                ((Activity_Themes_Fragment2) primaryFragment).enableThemeMode();
                ((CallbackRegistrar) getActivity()).registerCallback(((Activity_Themes_Fragment2) primaryFragment));
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
