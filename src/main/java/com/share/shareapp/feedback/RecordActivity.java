/*
 * Lists feedback records in a ListActivity with a close button in the title bar. onCreate sets up
 * the title, then creates the adapter and binds it to the list. Finally it fills the list with two
 * entries built from string resources.
 */
package com.share.shareapp.feedback;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.edge_screen_song.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordActivity extends ListActivity {
    private ListView listView = null;
    private RecordAdapter recordAdapter = null;
    private ImageView closeButton = null;
    private TextView titleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_feedback);

        // 初始化标题栏
        initTitleBar();
        // The adapter must exist before initList binds it and loadRecords fills it, so these three
        // calls must keep this order.
        initAdapter();
        initList();
        loadRecords();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        closeButton = findViewById(R.id.right_btn);
        closeButton.setImageResource(R.drawable.icon_feedback);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title_name);
        titleView.setText(R.string.feedback_record);
    }

    /**
     * 获取反馈记录
     */
    private void loadRecords() {
        FeedbackRecord record = new FeedbackRecord();
        record.content = getResources().getString(R.string.mock_record_first);
        // Minute precision in the default locale; both entries are formatted from the current
        // time, so they normally show the same minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        record.time = formatter.format(new Date());
        // Added straight to the adapter's own list, which is why notifyDataSetChanged has to
        // follow.
        recordAdapter.getRecords().add(record);

        FeedbackRecord record2 = new FeedbackRecord();
        record2.content = getResources().getString(R.string.mock_record_second);
        record2.time = formatter.format(new Date());
        recordAdapter.getRecords().add(record2);

        // 刷新UI
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化ListView
     */
    private void initList() {
        listView = getListView();
        listView.setAdapter(recordAdapter);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        recordAdapter = new RecordAdapter(this);
    }

}
