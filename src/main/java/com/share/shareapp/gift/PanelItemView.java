/*
 * Shows one prize slot whose highlight is the absence of an overlay: the overlay is visible when
 * the slot is unfocused and invisible when it is focused.
 */
package com.share.shareapp.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class PanelItemView extends FrameLayout implements FocusableItem {
    private View overlay;

    public PanelItemView(Context context) {
        this(context, null);
    }

    public PanelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            inflate(context, R.layout.view_panel_item, this);
            // Stays null if inflation fails, and setFocus then does nothing.
            overlay = findViewById(R.id.overlay);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void setFocus(boolean focused) {
        try {
            if (overlay != null) {
                // INVISIBLE keeps the overlay's space in the layout, so the slot's size does not
                // change as the focus moves.
                overlay.setVisibility(focused ? INVISIBLE : VISIBLE);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
