/*
 * A LinearLayoutManager whose smooth scroll stops with the target item centred in the list instead
 * of at an edge. smoothScrollToPosition starts a CenterSmoothScroll, which computes the remaining
 * distance from the two centres and moves at a fixed speed set from screen density.
 */
package com.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
	private class CenterSmoothScroll extends LinearSmoothScroller {

		public CenterSmoothScroll(final Context context) {
			super(context);
		}

		@Override
		public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int snapPreference) {
			// Centre of the box minus centre of the view: with box 0–1000 and view 800–1000, the
			// result is 500 − 900 = −400, so the view moves 400 px toward the start;
			// snapPreference is ignored.
			return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
		}

		@Override
		protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
			// The value is milliseconds per pixel, so scrolling one inch of screen takes about 100
			// ms on any density.
			return 100f / displayMetrics.densityDpi;
		}

	}

	/**
	 * @see LinearLayoutManager#LinearLayoutManager(Context, int, boolean)
	 */
	public CenterLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	/**
	 * @see LinearLayoutManager#LinearLayoutManager(Context, AttributeSet, int, int)
	 */
	public CenterLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
		// A fresh scroller is built for each call, and the given state is not used.
		final CenterSmoothScroll centerSmoothScroll = new CenterSmoothScroll(recyclerView.getContext());
		centerSmoothScroll.setTargetPosition(position);
		startSmoothScroll(centerSmoothScroll);
	}
}
