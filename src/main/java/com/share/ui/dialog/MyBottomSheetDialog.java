/*
 * A bottom-sheet dialog that, once shown, sets its sheet container's height from a flag and opens
 * fully expanded. The flag has to be set before show, which reads it.
 */
package com.share.ui.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smart.edge_screen_song.R;

public class MyBottomSheetDialog extends BottomSheetDialog {

    private boolean fullHeight;

    public MyBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public MyBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // After super.show the dialog's layout is in place, so findViewById can reach the
        // design_bottom_sheet container.
        super.show();
        // If true, the container stretches to fill the window. If false, it sizes to its content.
        // Both branches then set the sheet to expanded, so it opens at its full height rather than
        // at the peek height.
        if(fullHeight){
            FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.setLayoutParams(params);
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else{
            FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sheet.setLayoutParams(params);
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }


    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }
}
