/*
 * Builds and shows a WavelyBottomSheetDialog around a view supplied by the caller. showDialog
 * creates the dialog, sets the content, wires the sheet behavior, sizes and places the window,
 * then shows it. With fullHeight false, that dialog opens half expanded. dismiss closes the latest
 * dialog, and so does dragging the sheet to collapsed, through the behavior callback.
 */
package com.share.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class WavelyBottomSheetHelper {
    private Context context;
    private int themeRes;
    private View   contentView;
    private int    marginStart;
    private int    marginEnd;

    private boolean centered = false;
    private int     animationRes;

    public WavelyBottomSheetHelper(Context context, int themeRes, View contentView) {
        this.themeRes = themeRes;
        this.context = context;
        this.contentView = contentView;
    }

    public WavelyBottomSheetDialog dialog;

    /**
     * Each call builds a new dialog and stores it in dialog, replacing the reference to any
     * earlier one. cancelable controls both back-press cancel and outside-touch cancel.
     */
    public void showDialog(boolean cancelable, boolean fullHeight) {

        if (themeRes == 0) {
            dialog = new WavelyBottomSheetDialog(context);
        } else {
            dialog = new WavelyBottomSheetDialog(context, themeRes);
        }
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        // requestFeature has to come before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The height is read before the view is placed in the sheet. With no layout params, as
        // happens for views inflated with a null parent, it falls back to MATCH_PARENT (-1).
        int height = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setContentView(contentView);

        // This has to follow setContentView, because configureBehavior reads the view's parent,
        // and that parent is the sheet container only once the view has been added.
        configureBehavior(contentView);
        Window dialogWindow = dialog.getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // For example, a 1080 px wide display with margins of 16 px and 16 px gives a window width
        // of 1048 px.
        lp.width = d.getWidth() - marginStart - marginEnd;
        if (height > 0) {
            lp.height = height;
        }
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (centered) {
            lp.gravity = Gravity.CENTER_VERTICAL;
        } else {
            lp.gravity = Gravity.BOTTOM;
        }
        if (animationRes != 0) {
            dialogWindow.setWindowAnimations(animationRes);
        }

        dialogWindow.setAttributes(lp);
        // The flag has to be set before show, because WavelyBottomSheetDialog reads it inside show
        // to pick both the height and the starting state.
        dialog.setFullHeight(fullHeight);
        dialog.show();
    }

    /**
     * BottomSheetBehavior.from throws unless the parent carries a bottom-sheet behavior, so
     * rootView must already be inside the dialog. fitToContents ties the expanded height to the
     * content's height.
     */
    public void configureBehavior(View rootView) {
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) rootView.getParent());
        behavior.setPeekHeight(0);
        behavior.setFitToContents(true);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.i("BottomSheetBehavior", "onStateChanged " + newState);
                // With a peek height of 0, collapsing means the sheet is gone
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    WavelyBottomSheetHelper.this.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public void setAnimationRes(int animationRes) {
        this.animationRes = animationRes;
    }

    /**
     * Does nothing before showDialog or when the dialog is already hidden, and it leaves the
     * dialog reference in place.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
