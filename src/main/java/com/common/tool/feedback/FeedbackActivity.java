/*
 * Lets the user write feedback and send it through an email app. onCreate shows the form in an
 * untitled window, binds the fields and buttons, and logs the screen. The submit button checks the
 * trimmed content and builds the mail body from the content and the optional contact. The right
 * button opens FeedbackRecordActivity. Transition animations are turned off on both pause and
 * resume.
 */
package com.common.tool.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.tool.stats.ActionLogger;
import com.common.ui.MyEditText;
import com.smart.edge_screen_song.R;

public class FeedbackActivity extends Activity {
    private MyEditText contactEdit = null;
    private MyEditText contentEdit = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;
    private Button submitButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);
        bindViews();

        // Toggle the soft keyboard
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        try {
            // Logging failures are caught so they cannot stop the screen from opening.
            ActionLogger.logAction("" + getLocalClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            // Passing 0 for both animations turns off the exit transition; onResume does the same
            // for the entry transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        contactEdit = findViewById(R.id.feedback_contact_edit);
        contentEdit = findViewById(R.id.feedback_content_edit);
        leftButton = findViewById(R.id.left_btn);
        rightButton = findViewById(R.id.right_btn);

        // Focus goes to the content field, the only one that submit requires.
        contentEdit.requestFocus();
        leftButton.setVisibility(android.view.View.GONE);

        rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                Intent intent = new Intent();
                // CLEAR_TOP reuses an existing FeedbackRecordActivity in the task and closes the
                // screens above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(FeedbackActivity.this, FeedbackRecordActivity.class);
                FeedbackActivity.this.startActivity(intent);
            }
        });

        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                String content = contentEdit.getText().toString().trim();
                String contact = contactEdit.getText().toString().trim();

                // Input made only of spaces counts as empty after trimming. A contact, if given,
                // follows the content after a blank line: content "App crashes" and contact "me"
                // give "App crashes\n\nme".
                if (content.equals("")) {
                    Toast.makeText(FeedbackActivity.this, R.string.request_content, Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedbackEmail("feedback@mail.example", contact.equals("") ? content : content + "\n\n" + contact);
                }
            }
        });
    }

    /**
     * Returns without doing anything when the address is null or empty.
     */
    public void sendFeedbackEmail(String emailAddress, String body) {
        if (emailAddress == null || emailAddress.isEmpty()) {
            return;
        }
        try {
            Intent emailIntent = new Intent();
            // SENDTO with a mailto: URI lets only email apps respond. With none installed,
            // startActivity throws and the catch shows the user a short message.
            emailIntent.setAction(Intent.ACTION_SENDTO);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setData(Uri.parse("mailto:" + emailAddress));
            // The chosen email app receives the subject and body as extras, and the user finishes
            // and sends the mail from there.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(emailIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }
}
