/*
 * Supplies a fixed list of page fragments to a ViewPager through FragmentStatePagerAdapter, and
 * titles category pages from their category name. When the fragment manager hands back a page that
 * differs from the list entry, instantiateItem replaces it. Because getItemPosition reports
 * POSITION_NONE, every page is rebuilt after notifyDataSetChanged, so clearing and refilling the
 * list takes effect.
 */
package com.video.fragment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public BaseViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> list) {
		super(fragmentManager);
		// The caller's list is kept by reference, so clearFragments also empties the list that was
		// passed in.
		fragments = list;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		return fragments == null ? 0 : fragments.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		Object page = super.instantiateItem(container, position);
		// A page restored after the activity was recreated has no category or listener: it is
		// removed and the page just built by the activity is shown in its place.
		if (page != getItem(position)) {
			destroyItem(container, position, page);
			page = super.instantiateItem(container, position);
		}
		return page;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (getItem(position) instanceof CategoryFragment) {
			// Underscores become spaces, so a category named "top_hits" is titled "top hits".
			return ((CategoryFragment) getItem(position)).category.getName().replace("_", " ");
		} else if (getItem(position) instanceof FlowCategorysFragment) {
			return ((FlowCategorysFragment) getItem(position)).category.getName().replace("_", " ");
		}
		return "";
	}

	public void clearFragments() {
		fragments.clear();
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// Every page counts as changed, so the ViewPager destroys and recreates all of them on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}
