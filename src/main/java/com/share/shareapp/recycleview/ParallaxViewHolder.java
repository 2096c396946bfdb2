/*
 * Base holder that finds its ParallaxImageView by an id the subclass supplies, registers itself as
 * that view's listener, and reports where the row sits relative to its RecyclerView.
 */
package com.share.shareapp.recycleview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder implements ParallaxImageView.ParallaxListener {
    private ParallaxImageView parallaxImage;
    public ParallaxViewHolder(View view) {
        super(view);
        // getImageViewId runs before subclass fields are set, so it must return a constant, and
        // the view must contain that id.
        parallaxImage = view.findViewById(getImageViewId());
        parallaxImage.setListener(this);
    }

    public abstract int getImageViewId();

    @Override
    public int[] getParallaxBounds() {
        // no bounds while the item is not attached to a list
        if (itemView.getParent() == null) return null;
        int[] ownLocation = new int[2];
        itemView.getLocationOnScreen(ownLocation);

        int[] parentLocation = new int[2];
        ((RecyclerView) itemView.getParent()).getLocationOnScreen(parentLocation);

        // Example: a row top at screen y 500 in a list at y 200 with height 1000 gives {500, 1000,
        // 200}.
        return new int[]{ownLocation[1], ((RecyclerView) itemView.getParent()).getMeasuredHeight(), parentLocation[1]};
    }

    public void updateParallax() {
        getParallaxImage().translate();
    }

    public ParallaxImageView getParallaxImage() {
        return parallaxImage;
    }

}
