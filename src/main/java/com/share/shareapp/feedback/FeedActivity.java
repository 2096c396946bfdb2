/*
 * Collects user feedback text on a titleless screen and, on submit, reports it as an analytics
 * event through EventReporter and closes. The content field is required and gets focus when the
 * views are set up. The title bar's right button opens RecordActivity. Window transition
 * animations are turned off whenever the screen pauses or resumes.
 */
package com.share.shareapp.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.share.shareapp.log.EventReporter;
import com.share.ui.MyEditText;
import com.smart.edge_screen_song.R;

public class FeedActivity extends Activity {
    private MyEditText contactEdit = null;// 联系方式
    private MyEditText contentEdit = null;// 反馈内容
    private ImageView leftButton = null;
    private ImageView rightButton = null;
    private Button submitButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 加载视图
        setContentView(R.layout.main);
        // initViews must follow setContentView, because it looks up its views in that layout.
        initViews();

        // Toggles the soft keyboard; with HIDE_NOT_ALWAYS, a keyboard the user opened explicitly
        // is not hidden by this toggle.
        final InputMethodManager inputMethodManager = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        try {
            EventReporter.logInfo(getLocalClassName() + "");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Zero animations suppress the window transition when this screen is left.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The same on return, so the screen reappears without a transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        contactEdit = findViewById(R.id.feedback_contact_edit);
        contentEdit = findViewById(R.id.feedback_content_edit);
        leftButton = findViewById(R.id.left_btn);
        rightButton = findViewById(R.id.right_btn);

        // 反馈内容输入框获取焦点
        contentEdit.requestFocus();

        // 初始化标题栏
        leftButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If RecordActivity is already in the task, the activities above it are closed and
                // that instance is reused rather than a second one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(FeedActivity.this, RecordActivity.class);
                startActivity(intent);
            }
        });

        // 提交
        submitButton = findViewById(R.id.submit_button);
        // Content is trimmed before the empty check, so input of only spaces counts as empty and
        // shows the prompt, and nothing is logged in that case.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取反馈内容（必填）
                String content = contentEdit.getText().toString().trim();
                // 获取联系方式（非必填）
                contactEdit.getText().toString().trim();

                // 检查内容是否为空
                if (content.equals("")) {
                    Toast.makeText(FeedActivity.this, R.string.request_content,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 记录反馈事件
                EventReporter.logEventWithValue("Feedback", "FeedText", content);
                // The success toast and finish run only after the text has been passed to
                // EventReporter.
                Toast.makeText(FeedActivity.this, R.string.feedback_success,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
