/*
 * Adapts an in-memory list of FeedbackRecord to list rows showing content and time. The list
 * starts empty and is exposed directly through getRecords. Row views are recycled, with a
 * ViewHolder kept in each view's tag.
 */
package com.share.shareapp.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.edge_screen_song.R;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<FeedbackRecord> records = null;// 反馈记录信息

    public RecordAdapter(Context context) {
        this.context = context;
        records = new ArrayList<FeedbackRecord>();
    }

    /**
     * Returns the adapter's own list; callers that change it must call notifyDataSetChanged for
     * the list view to update.
     */
    public ArrayList<FeedbackRecord> getRecords() {
        return records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackRecord record = (FeedbackRecord) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its text views cached in the tag only when no recycled view
        // is offered. A recycled view reuses its cached holder, so both fields are rewritten for
        // every position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.contentText = (TextView) convertView
                    .findViewById(R.id.content_text);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.time_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentText.setText(record.content);
        viewHolder.timeText.setText(record.time);
        return convertView;
    }

    /**
     * 适配器视图保存的数据
     */
    private class ViewHolder {
        TextView contentText;
        TextView timeText;
    }
}
