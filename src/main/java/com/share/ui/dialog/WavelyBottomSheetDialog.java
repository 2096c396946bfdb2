/*
 * A bottom-sheet dialog that, once shown, sets its sheet container's height from a flag. With the
 * flag set, the sheet fills the window and opens fully expanded. Otherwise it wraps its content
 * and is set to half expanded. The flag has to be set before show, which reads it.
 */
package com.share.ui.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smart.edge_screen_song.R;

public class WavelyBottomSheetDialog extends BottomSheetDialog {

    private boolean fullHeight;

    public WavelyBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public WavelyBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // After super.show the dialog's layout is in place, so findViewById can reach the
        // design_bottom_sheet container.
        super.show();
        if(fullHeight){
            FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.setLayoutParams(params);
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else {
            // This branch differs from the full-height one in two ways: the container wraps its
            // content, and the requested state is STATE_HALF_EXPANDED rather than expanded.
            FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sheet.setLayoutParams(params);
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
    }


    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }
}
