package com.allarel.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The full-screen window of the edge panels. A touch outside dismisses it (back is handled by
 * LauncherActivity.onKeyDown, as the window takes no focus), and the listener hears of every
 * dismissal.
 */
public class EdgePopupWindow extends PopupWindow {

    public interface PopupListener {
        void onPopupDismiss();
    }

    private PopupListener listener;

    public EdgePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // Outside touches reach the window only with a background set.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onPopupDismiss();
                }
            }
        });
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
