/*
 * A RecyclerView that, on every scroll, asks each attached child whose holder is a
 * ParallaxViewHolder to update its parallax. Each constructor installs a private listener through
 * the superclass setter. The overridden setter sends any other listener into a single forwarding
 * slot, so callers still get scroll callbacks after the parallax pass.
 */
package com.share.shareapp.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParallaxRecyclerView extends RecyclerView {
    /**
     * Only one listener is kept: setting another replaces it, and setting null stops forwarding.
     */
    private OnScrollListener externalScrollListener;

    private OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only children currently attached to the list are visited.
            for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                final View child = recyclerView.getChildAt(i);
                final ViewHolder viewHolder = recyclerView.getChildViewHolder(child);

                if (viewHolder instanceof ParallaxViewHolder) {
                    ((ParallaxViewHolder) viewHolder).updateParallax();
                }
            }

            if (externalScrollListener != null) {
                externalScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    public ParallaxRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private void initScrollListener() {
        // Field initializers have already run here, so internalScrollListener is non-null. Calling
        // super skips the override below.
        super.setOnScrollListener(internalScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (l != internalScrollListener) { // other listeners are called from the internal one
            externalScrollListener = l;
        } else {
            super.setOnScrollListener(l);
        }
    }
}
