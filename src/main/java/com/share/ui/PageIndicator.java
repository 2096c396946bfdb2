/*
 * Keeps a row of marker views with at most one active, tracking the active position as markers are
 * inserted and removed. addMarker and removeMarker keep mMarkers, mAnimated and the child views in
 * the same order and shift mActiveMarkerIndex so it keeps pointing at the same marker;
 * setActiveMarker moves the previous active marker to inactive and the new one to active.
 */
package com.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.smart.edge_screen_song.R;

import java.util.ArrayList;

/**
 * A row of page markers, one per page; the active page's marker shows its active image. Each
 * marker is a PageIndicatorMarker inflated from page_indicator_marker.
 */
public class PageIndicator extends LinearLayout {
    private final ArrayList<PageIndicatorMarker> mMarkers = new ArrayList<>();
    /**
     * Each marker's allowAnimations flag, parallel to mMarkers; its inverse is what
     * animateToActive and animateToInactive receive.
     */
    private final ArrayList<Boolean> mAnimated = new ArrayList<>();
    /**
     * -1 means no marker is active.
     */
    private int mActiveMarkerIndex = -1;

    /** The marker's two images: shown while its page is active, and while it is not. */
    public static class IndicatorMarker {
        public int activeRes;
        public int inactiveRes;

        public IndicatorMarker(int activeRes, int inactiveRes) {
            this.activeRes = activeRes;
            this.inactiveRes = inactiveRes;
        }
    }

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void addMarker(int index, IndicatorMarker marker, boolean allowAnimations, boolean changeColor) {
        // Out-of-range positions are clamped, so -3 inserts first and a too-large index appends.
        index = Math.max(0, Math.min(index, mMarkers.size()));
        PageIndicatorMarker m = (PageIndicatorMarker) LayoutInflater.from(getContext())
                .inflate(R.layout.page_indicator_marker, this, false);
        m.setIconDrawables(marker.activeRes, marker.inactiveRes);
        m.setChangeColorEnable(changeColor);
        m.animateToInactive(true);
        mMarkers.add(index, m);
        mAnimated.add(index, allowAnimations);
        addView(m, index);
        // A marker inserted at or before the active one pushes it right: active 1, insert at 0,
        // active becomes 2.
        if (mActiveMarkerIndex >= index) {
            mActiveMarkerIndex++;
        }
    }

    public void removeMarker(int index, boolean allowAnimations) {
        if (index < 0 || index >= mMarkers.size()) {
            return;
        }
        removeView(mMarkers.remove(index));
        mAnimated.remove(index);
        if (mActiveMarkerIndex == index) {
            // Cleared first so setActiveMarker neither skips the call nor tries to deactivate the
            // removed marker; the marker now at that position, or the last one when the tail was
            // removed, becomes active.
            mActiveMarkerIndex = -1;
            if (!mMarkers.isEmpty()) {
                setActiveMarker(Math.min(index, mMarkers.size() - 1));
            }
        } else if (mActiveMarkerIndex > index) {
            mActiveMarkerIndex--;
        }
    }

    public void setActiveMarker(int index) {
        if (index < 0 || index >= mMarkers.size() || index == mActiveMarkerIndex) {
            return;
        }
        if (mActiveMarkerIndex >= 0 && mActiveMarkerIndex < mMarkers.size()) {
            mMarkers.get(mActiveMarkerIndex).animateToInactive(!mAnimated.get(mActiveMarkerIndex));
        }
        mMarkers.get(index).animateToActive(!mAnimated.get(index));
        mActiveMarkerIndex = index;
    }
}
