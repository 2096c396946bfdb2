/*
 * Registers itself as its own scroll listener and calls loadMusicList each time scrolling comes to
 * rest with the last item visible. Every such stop calls it again.
 */
package com.share.shareapp.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more items when it comes to rest with its last row in view.
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadListener listener;

    public interface OnLoadListener {
        void loadMusicList();
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ListView's getCount includes header and footer views, so a visible footer counts as the
        // last row.
        if (scrollState == SCROLL_STATE_IDLE && listener != null && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            listener.loadMusicList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
