package com.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input field of the feedback, contact-detail and city screens.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
