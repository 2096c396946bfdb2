/*
 * Binds each OnlineMusic in the given list to a row, reusing recycled row views. A tap on a row's
 * "more" button passes that row's position to the listener set by setOnMoreClickListener. Every
 * row shows the same cover, the one given to setCoverUrl.
 */
package com.share.shareapp.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.share.shareapp.music.model.OnlineMusic;
import com.smart.edge_screen_song.R;

import java.util.List;

/**
 * Rows of online songs: the list's cover, title, artist and a "more" button that opens the song
 * menu of that row.
 */
public class MusicListAdapter extends BaseAdapter {
    private final List<OnlineMusic> musics;
    /**
     * One image serves all rows; it is null until setCoverUrl is called.
     */
    private String coverUrl;
    private OnMoreClickListener listener;

    public MusicListAdapter(List<OnlineMusic> musics) {
        this.musics = musics;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, so every field and the click listener below are
            // written again each time to replace the old row's values.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_music, parent, false);
        }
        OnlineMusic music = musics.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(music.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_artist)).setText(music.getArtist_name());
        ImageView cover = convertView.findViewById(R.id.iv_cover);
        // The placeholder shows while the image loads. Glide.with(cover) ties the request to the
        // row's image view, so a new load into a recycled row replaces the earlier one.
        Glide.with(cover).load(coverUrl).placeholder(R.drawable.default_cover).into(cover);
        convertView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing.
                if (listener != null) {
                    listener.showSongMenu(position);
                }
            }
        });
        return convertView;
    }
}
