/*
 * Adds one ImageView dot per page, each with the play_page_indicator drawable, and marks the
 * current page through the view's selected state. bindViewPager keeps that selection in step with
 * the pager's page changes.
 */
package com.share.shareapp.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.smart.edge_screen_song.R;

/**
 * A row of page dots; the current page's dot is selected.
 */
public class IndicatorLayout extends LinearLayout {

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPageCount(int count) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_size);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot's size on each side puts the dots one dot-width apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setImageResource(R.drawable.play_page_indicator);
            addView(dot, params);
        }
        // Rebuilding the dots selects the first one, even when a bound pager is on another page,
        // until the pager's next page change.
        setCurrent(0);
    }

    /**
     * Follows the pager: the dot of the page shown is selected.
     */
    public void bindViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrent(position);
            }
        });
    }

    public void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0 to count-1 leaves every dot unselected.
            getChildAt(i).setSelected(i == position);
        }
    }
}
