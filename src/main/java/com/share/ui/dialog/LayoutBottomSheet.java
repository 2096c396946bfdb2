/*
 * Inflates a layout and shows it in a PopupDialog that slides up from the bottom. Each show
 * creates a new PopupDialog, and its animation comes from animationRes. dismiss closes that dialog
 * and drops it. Builder carries an optional animation through to the sheet.
 */
package com.share.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.solderia.lib_base.R;
import com.share.ui.PopupDialog;

import java.util.ArrayList;
import java.util.List;

public class LayoutBottomSheet {
    public Context context;

    private PopupDialog dialog;
    private int         layoutRes;
    /**
     * The value -1 means no animation was chosen, and show then falls back to the library's
     * bottom-to-top style.
     */
    private int         animationRes = -1;
    private View        view;

    public LayoutBottomSheet(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        inflateView();
    }

    public void setAnimationRes(int animationRes) {
        this.animationRes = animationRes;
    }

    public void inflateView() {
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        // Drops any dialog from an earlier call, so the next show builds one around the new view.
        dismiss();
    }

    /**
     * Each call builds a new PopupDialog, and dismiss reaches only the one from the latest call.
     */
    public void show() {
        dialog = new PopupDialog(context, R.style.BottomViewTheme_Defalut_transparent, view);
        // For example, -1 gives BottomToTopAnim, while any other value is passed through
        // unchanged.
        dialog.setAnimStyle(animationRes == -1 ? R.style.BottomToTopAnim : animationRes);
        dialog.show(true);
        if (dialog.dialog != null) {
            if (dismissListener != null) {
                dialog.dialog.setOnDismissListener(dismissListener);
            }
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static class Builder {
        public int      layoutRes;
        public int      animationRes = -1;
        public List<String> titles       = new ArrayList<>();
        public List<Object> items        = new ArrayList<>();
        public Context  context;


        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setAnimationRes(int animationRes) {
            this.animationRes = animationRes;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public LayoutBottomSheet build() {
            LayoutBottomSheet bottomSheet = new LayoutBottomSheet(context, layoutRes);
            // Only a value other than -1 is forwarded. Otherwise the sheet keeps its own -1, and
            // the fallback in show applies.
            if (animationRes != -1) {
                bottomSheet.setAnimationRes(animationRes);
            }
            return bottomSheet;
        }

    }
}
