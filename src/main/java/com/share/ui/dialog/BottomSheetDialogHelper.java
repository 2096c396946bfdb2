/*
 * Builds and shows a Material bottom-sheet dialog around a view supplied by the caller. showDialog
 * creates a new MyBottomSheetDialog, sets the content, wires the sheet behavior through
 * configureBehavior, sizes and places the window, and then shows it. The public dialog field holds
 * the latest instance so that dismiss can close it. Dragging the sheet down to collapsed closes
 * it, because the behavior callback calls dismiss.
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

public class BottomSheetDialogHelper {
    private Context context;
    private int themeRes;
    private View   contentView;
    private int    marginStart;
    private int    marginEnd;

    private boolean centered = false;
    private int     animationRes;

    public BottomSheetDialogHelper(Context context, int themeRes, View contentView) {
        this.themeRes = themeRes;
        this.context = context;
        this.contentView = contentView;
    }

    public MyBottomSheetDialog dialog;

    /**
     * Each call replaces dialog with a new instance, so dismiss reaches only the most recent one.
     * cancelable controls both back-press cancel and outside-touch cancel. fullHeight goes to the
     * dialog, which applies it inside show.
     */
    public void showDialog(boolean cancelable, boolean fullHeight) {

        if (themeRes == 0) {
            dialog = new MyBottomSheetDialog(context);
        } else {
            dialog = new MyBottomSheetDialog(context, themeRes);
        }
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        // requestFeature has to come before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The height is read before the view is placed in the sheet. A view inflated with no
        // parent has no layout params, so its height falls back to MATCH_PARENT (-1).
        int height = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setContentView(contentView);

        // This has to run after setContentView, because configureBehavior looks up the view's
        // parent, and that parent is the sheet container only once the view has been added.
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
        // The flag has to be set before show, because MyBottomSheetDialog reads it inside show.
        dialog.setFullHeight(fullHeight);
        dialog.show();
    }
    /**
     * BottomSheetBehavior.from throws unless the view's parent carries a bottom-sheet behavior, so
     * rootView must already sit in the dialog's sheet container. fitToContents makes the expanded
     * height the content's height.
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
                    BottomSheetDialogHelper.this.dismiss();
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
     * Can be called at any time. It does nothing before showDialog or when the dialog is already
     * hidden, and it leaves the dialog field set.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
