/*
 * Layout bar whose header, footer, toggle, expanded and detail views change visibility with the
 * soft keyboard and two flags, hasContent and opener. When attached, it hides a visible footer if
 * neither flag is set, then registers a keyboard listener that holds the bar only weakly. On each
 * keyboard change the listener picks one of three layouts. Content mode shows the expanded view,
 * opener mode keeps the footer and toggle shown, and plain mode shows the footer only while the
 * keyboard is up. The view fields are public and are not assigned in this class.
 */
package com.solderia.lib_base.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderia.lib_base.ui.view.MTextView;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExpandableEditBar extends LinearLayout {

    public static char newline = '\n';
    /**
     * Checked for text in content mode, so it must be set whenever hasContent is true.
     */
    public List<EditText> editTexts;
    public static String bulletPrefix = "\u2022 ";

    /**
     * Hidden when opener mode is switched on.
     */
    public MTextView downTextView;
    public TextView headerTitle;
    public View headerView;
    public View footerView;
    public View toggleView;
    public View expandedView;
    public View detailView;

    private ToolClickListener toolClickListener;

    /**
     * Opener mode: the header is shown and the footer stays visible whatever the keyboard state.
     */
    public boolean opener;
    /**
     * Content mode takes precedence over opener in the keyboard listener.
     */
    public boolean hasContent;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs before the listener exists, so in plain mode the footer starts hidden until the
        // keyboard first appears.
        if (footerView != null && footerView.getVisibility() == VISIBLE && !hasContent && !opener) {
            footerView.setVisibility(GONE);
        }
        registerKeyboardListener();
    }

    public void registerKeyboardListener() {
        // The context must be an Activity, otherwise the cast throws. The callback keeps only a
        // weak reference so the helper does not keep the bar alive.
        QMUIKeyboardHelper.setVisibilityEventListener((Activity)getContext(), new WeakKeyboardCallback<>(this));
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public void setDownText(String text) {
        if (this.downTextView != null) {
            downTextView.setText(text);
        }
    }

    public void setIsOpener(boolean opener) {
        this.opener = opener;
        // Only switching on changes the views, and only when all three are set. Passing false
        // updates the flag but leaves visibility as it was.
        if (this.opener && headerView != null && headerTitle != null && downTextView != null) {
            headerView.setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.VISIBLE);
            downTextView.setVisibility(View.GONE);
        }
    }

    public ToolClickListener getOnToolClickListener() {
        return toolClickListener;
    }

    public void setOnToolClickListener(ToolClickListener onToolClickListener) {
        this.toolClickListener = onToolClickListener;
    }

    /**
     * Holds the bar weakly and updates its views when the keyboard is shown or hidden.
     * Returns true once the bar is gone or detached.
     */
    public static class WeakKeyboardCallback<T> implements QMUIKeyboardHelper.KeyboardVisibilityEventListener {

        /**
         * Weak, so a bar that nothing else references can be collected.
         */
        WeakReference<T> reference;

        public WeakKeyboardCallback(T t) {
            this.reference = new WeakReference<T>(t);
        }

        @Override
        public boolean onVisibilityChanged(boolean visible, int i) {
            T reference = this.reference.get();
            if (reference == null) {
                // The bar has been collected, so nothing is updated.
                return true;
            }

            // The held object must be an ExpandableEditBar; any other type throws here.
            ExpandableEditBar bar = (ExpandableEditBar) reference;
            if (bar.hasContent) {
                boolean hasText = false;
                // Stops at the first non-empty field, and an empty list leaves hasText false.
                for (EditText text : bar.editTexts) {
                    if (!TextUtils.isEmpty(text.getText().toString())) {
                        hasText = true;
                        break;
                    }
                }
                // The footer hides only when the keyboard is down and every field is empty. With
                // the keyboard down and one field filled, it stays visible.
                bar.footerView.setVisibility((!visible && !hasText) ? GONE : VISIBLE);
                bar.expandedView.setVisibility(VISIBLE);
                bar.toggleView.setVisibility(GONE);
                bar.detailView.setVisibility(GONE);
            } else if (bar.opener) {
                bar.footerView.setVisibility(VISIBLE);
                bar.expandedView.setVisibility(GONE);
                bar.toggleView.setVisibility(VISIBLE);
                bar.detailView.setVisibility(VISIBLE);
            } else {
                // Plain mode: the footer mirrors the keyboard.
                bar.footerView.setVisibility(visible ? VISIBLE : GONE);
                bar.expandedView.setVisibility(GONE);
                bar.toggleView.setVisibility(VISIBLE);
                bar.detailView.setVisibility(VISIBLE);
            }
            // Attachment is tested on the footer, not on the bar itself.
            return !bar.footerView.isAttachedToWindow();
        }
    }

    protected ExpandableEditBar() {
        super(null);
    }

    public ExpandableEditBar(Context context) {
        super(context);
    }

    public ExpandableEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ToolClickListener {
    }

}
