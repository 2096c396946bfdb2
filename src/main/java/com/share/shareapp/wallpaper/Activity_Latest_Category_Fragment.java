/*
 * Hosts a scrollable tab strip over a ViewPager with thirteen pages: a category list, an
 * entertainment page, the Activity_Latest grid, eight per-category wallpaper pages, a
 * local-wallpaper page and a favourites page. The eight category pages are built from the paired
 * categoryNames and categoryIds arrays. Tab titles are collected in page order and applied by
 * index after the TabLayout is bound to the pager, because binding rebuilds the tabs from the
 * adapter. The pages live in the child fragment manager, so they belong to this fragment rather
 * than to the host activity.
 */
package com.share.shareapp.wallpaper;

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
import com.share.shareapp.wallpaper.localwallpaper.LocalWallpaperFragment;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Latest_Category_Fragment extends Fragment {
    private ViewPager viewPager;     //定义viewPager对象
    private TabLayout tabLayout;
    /**
     * Public and static, and paired by index with categoryIds: index i of both arrays goes to the
     * same page.
     */
    public static String[] categoryNames = {"Abstract", "Galaxy", "Sea", "Nature", "Animal", "Building", "iPhone7", "S8 S7 Edge Wallpaper"};
    /**
     * Category ids sent as the id argument, matched by index with categoryNames.
     */
    int[] categoryIds = {12, 13, 17, 4, 6, 5, 14, 47};
    /**
     * Kept when the view is rebuilt; it is detached from any old parent first and then replaced by
     * a new inflation.
     */
    private View rootView;
    /**
     * Titles in page order. Because this is a field, each onCreateView appends another set, but
     * the tab code reads only indices 0 to 12, which hold the first set.
     */
    private List<String> tabTitles = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        rootView = inflater.inflate(R.layout.layout_wallpaper_least_category, container, false);
        viewPager = rootView.findViewById(R.id.vp_view);   //viewPager将内容放到tab中
        tabLayout = rootView.findViewById(R.id.tabs);
        tabTitles.add(getString(R.string.tab_tag_categories));
        tabTitles.add(getString(R.string.cat_name_entertainment));
        tabTitles.add(getString(R.string.settings_pin_to_aod_new));
        // Only the tab title is shortened; the page itself still gets the full name through
        // categoryNames.
        for (String name : categoryNames) {
            if (name.equals("S8 S7 Edge Wallpaper"))
                name = "S8 Edge";
            tabTitles.add(name);
        }
        tabTitles.add(getString(R.string.mem_use_native_type));
        tabTitles.add(getString(R.string.favorite));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);   //MODE_SCROLLABLE  可滑动  MODE_FIXED  固定

        // Page order must match tabTitles. Index 2 is Activity_Latest under
        // settings_pin_to_aod_new, 3 to 10 are the category pages, 11 is LocalWallpaperFragment
        // under mem_use_native_type, and 12 is Activity_Favorite under favorite.
        List<Fragment> fragmentList = new ArrayList<>();
        Fragment fragment_category = new Activity_Category();
        Fragment fragment_entertainemnt = new Entertainemnt_Fragment();
        Fragment fragment_recently = new Activity_Latest();


        Activity_category_wallpaper_fragment fragment1 = createCategoryFragment(categoryIds[0], categoryNames[0]);
        Activity_category_wallpaper_fragment fragment2 = createCategoryFragment(categoryIds[1], categoryNames[1]);
        Activity_category_wallpaper_fragment fragment3 = createCategoryFragment(categoryIds[2], categoryNames[2]);
        Activity_category_wallpaper_fragment fragment4 = createCategoryFragment(categoryIds[3], categoryNames[3]);
        Activity_category_wallpaper_fragment fragment5 = createCategoryFragment(categoryIds[4], categoryNames[4]);
        Activity_category_wallpaper_fragment fragment6 = createCategoryFragment(categoryIds[5], categoryNames[5]);
        Activity_category_wallpaper_fragment fragment7 = createCategoryFragment(categoryIds[6], categoryNames[6]);
        Activity_category_wallpaper_fragment fragment8 = createCategoryFragment(categoryIds[7], categoryNames[7]);


        Fragment fragment_favorite = new LocalWallpaperFragment();
        Fragment fragment_more = new Activity_Favorite();
        fragmentList.add(fragment_category);
        fragmentList.add(fragment_entertainemnt);
        fragmentList.add(fragment_recently);
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);
        fragmentList.add(fragment5);
        fragmentList.add(fragment6);
        fragmentList.add(fragment7);
        fragmentList.add(fragment8);
        fragmentList.add(fragment_favorite);
        fragmentList.add(fragment_more);
        // The child manager saves and restores these pages along with this fragment.
        FragmentManager fm = getChildFragmentManager();
        myFragmentPagerAdapter fragmentPagerAdapter = new myFragmentPagerAdapter(fm, fragmentList);
        viewPager.setAdapter(fragmentPagerAdapter);
        // startTab must fall between 0 and 12.
        viewPager.setCurrentItem(ThemeSelection.startTab);   //设定自定义位置
        tabLayout.setupWithViewPager(viewPager); //将TabLayout和ViewPager关联
        tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter); //给Tabs设置适配器
        //设置值后才能调用一下方法
        tabLayout.getTabAt(0).setText(tabTitles.get(0));
        tabLayout.getTabAt(1).setText(tabTitles.get(1));
        for (int i = 2; i < 10; i++) {
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }
        tabLayout.getTabAt(10).setText(tabTitles.get(10));
        tabLayout.getTabAt(11).setText(tabTitles.get(11));
        tabLayout.getTabAt(12).setText(tabTitles.get(12));
        return rootView;
    }


    /**
     * Puts the category id under "id" and the name under "message", the arguments the category
     * page is given.
     */
    public Activity_category_wallpaper_fragment createCategoryFragment(int categoryId, String catName) {
        Activity_category_wallpaper_fragment fragment = new Activity_category_wallpaper_fragment();
        Bundle b = new Bundle();
        b.putInt("id", categoryId);
        b.putString("message", catName);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Serves the prebuilt list. FragmentPagerAdapter calls getItem only for a position it holds no
     * stored fragment for, so after a restore a page may be a restored instance rather than the
     * list entry.
     */
    public class myFragmentPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<Fragment> fragmentList;  //fragment的集合

        public myFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentManager = fm;
            this.fragmentList = fragmentList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {

            return fragmentList.size();
        }
    }
}
