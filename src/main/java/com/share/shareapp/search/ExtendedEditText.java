/*
 * EditText that offers the back key to its OnBackKeyListener in onKeyPreIme, before the input
 * method uses the key to close the keyboard.
 */
package com.share.shareapp.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search box that offers the back key to its listener before the IME closes; a listener that
 * returns true consumes it.
 */
public class ExtendedEditText extends AppCompatEditText {

    public interface OnBackKeyListener {
        boolean onBackKey();
    }

    private OnBackKeyListener backKeyListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release (ACTION_UP) is offered, so the press always goes to super; if the
        // listener returns false, the release reaches super too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backKeyListener != null && backKeyListener.onBackKey()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
