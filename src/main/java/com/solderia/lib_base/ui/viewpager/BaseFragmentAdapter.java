/*
 * A FragmentPagerAdapter that serves fragments from a list by position, reporting zero pages when
 * the list is null. Returning POSITION_NONE makes every notifyDataSetChanged recreate pages
 * instead of keeping existing ones.
 */
package com.solderia.lib_base.ui.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;


    @Override
    public Fragment getItem(int i) {
        // Null and empty lists yield null instead of throwing.
        if (fragments == null)
            return null;
        if (fragments.size() <= 0)
            return null;

        Fragment fragment = fragments.get(i);
        if (fragment == null)
            return null;

        return fragment;
    }

    @Override
    public int getCount() {
        if (fragments == null)
            return 0;
        return fragments.size();
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    protected BaseFragmentAdapter() {
        super(null);
    }
}
