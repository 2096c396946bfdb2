/*
 * Adapts a PageProvider to ViewPager: the provider supplies the page count and a View per
 * position, and that View is also the key object ViewPager tracks. Pages are added to the
 * container when instantiated and removed when destroyed.
 */
package com.solderia.lib_base.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.solderia.lib_base.ui.viewpager.pager.PageProvider;

public class BasePageAdapter extends PagerAdapter{
    private PageProvider pageProvider;

    public BasePageAdapter(@NonNull PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    @Override
    public int getCount() {
        return pageProvider.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageProvider.getView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // An identity check suffices because the key is the page view itself.
        return view == o;
    }
}
