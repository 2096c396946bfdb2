/*
 * Receives the list position of the row whose "more" button was tapped.
 */
package com.share.shareapp.music.adapter;

public interface OnMoreClickListener {
    void showSongMenu(int position);
}
