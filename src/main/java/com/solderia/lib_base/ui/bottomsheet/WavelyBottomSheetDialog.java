/*
 * Bottom sheet dialog that, on show, resizes the sheet container to fill its parent or to wrap its
 * content, according to matchParent, then opens it fully expanded.
 */
package com.solderia.lib_base.ui.bottomsheet;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solderia.lib_base.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class WavelyBottomSheetDialog extends BottomSheetDialog {

    /**
     * Defaults to false, so show takes the wrap-content branch unless the field is set.
     */
    private boolean matchParent;

    protected WavelyBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();

        // The resizing runs after super.show, when the dialog content, and with it the
        // design_bottom_sheet view, has been created; before that, findViewById could return null.
        if (matchParent) {
            FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(layoutParams);

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet.setLayoutParams(layoutParams);

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

}
