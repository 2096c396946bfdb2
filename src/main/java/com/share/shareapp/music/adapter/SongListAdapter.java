/*
 * Supplies list rows in two layouts chosen by each item's type: getItemViewType marks "#" items as
 * titles, and getView inflates the matching layout and fills only the fields that layout has.
 * Declaring two types makes ListView hand back recycled rows only of the same kind.
 */
package com.share.shareapp.music.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.share.shareapp.music.model.SongListInfo;
import com.smart.edge_screen_song.R;

import java.util.List;

/**
 * The music home's list: a title row for type "#", then one row per chart with its cover and
 * first three songs.
 */
public class SongListAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CHART = 1;
    private final Activity activity;
    private final List<SongListInfo> items;

    public SongListAdapter(Activity activity, List<SongListInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values that getItemViewType returns, which are 0 and
        // 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "#".equals(items.get(position).getType()) ? TYPE_TITLE : TYPE_CHART;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongListInfo item = items.get(position);
        boolean title = getItemViewType(position) == TYPE_TITLE;
        // Inflating only on null is enough, because a recycled view always has this position's
        // layout.
        if (convertView == null) {
            int layout = title ? R.layout.view_holder_song_list_title : R.layout.view_holder_song_list;
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        // Title rows stop at the title; chart rows also get three song names and a cover, with the
        // placeholder shown while the cover loads.
        if (!title) {
            ((TextView) convertView.findViewById(R.id.tv_music_1)).setText(item.getMusic1());
            ((TextView) convertView.findViewById(R.id.tv_music_2)).setText(item.getMusic2());
            ((TextView) convertView.findViewById(R.id.tv_music_3)).setText(item.getMusic3());
            ImageView cover = convertView.findViewById(R.id.iv_cover);
            // Tying Glide to the activity makes pending loads follow the activity's lifecycle.
            Glide.with(activity).load(item.getCoverUrl()).placeholder(R.drawable.default_cover).into(cover);
        }
        return convertView;
    }
}
