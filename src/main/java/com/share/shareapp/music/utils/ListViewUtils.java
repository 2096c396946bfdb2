package com.share.shareapp.music.utils;

import android.view.View;

import com.share.shareapp.music.enums.LoadState;

public class ListViewUtils {

    /**
     * Shows the list, the loading view or the failure view, and hides the other two.
     */
    public static void setLoadState(View listView, View loadingView, View failView, LoadState state) {
        listView.setVisibility(state == LoadState.LOAD_SUCCESS ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(state == LoadState.LOADING ? View.VISIBLE : View.GONE);
        failView.setVisibility(state == LoadState.LOAD_FAIL ? View.VISIBLE : View.GONE);
    }
}
