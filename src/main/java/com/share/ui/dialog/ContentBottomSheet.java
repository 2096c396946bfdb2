/*
 * Inflates a layout, hands it to a callback for setup, and shows it in a bottom sheet when asked.
 * Each show builds a new WavelyBottomSheetHelper around the same inflated view, cancelable and not
 * full height, and dismiss closes it and drops it. Builder gathers the context, layout and
 * callback and passes them to the constructor.
 */
package com.share.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.edge_screen_song.R;

public class ContentBottomSheet {
    public Context context;

    public interface ContentCallback {
        void onContentReady(ContentBottomSheet bottomSheet, View view);
    }

    private ContentCallback       callback;
    private int                   layoutRes;
    private WavelyBottomSheetHelper dialog;
    private View                  view;

    public ContentBottomSheet(Context context, int layoutRes, ContentCallback callback) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.callback = callback;
        // Inflation happens in the constructor, so the callback runs before the constructor
        // returns and before any show.
        inflateView();
    }

    public void inflateView() {
        // The view is inflated with a null parent, so its root has no layout params, and the
        // helper then treats its height as MATCH_PARENT.
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        // Closes any sheet built around an earlier view, so the next show uses the freshly
        // inflated one.
        dismiss();
        if (callback != null) {
            callback.onContentReady(this, view);
        }
    }

    public ContentBottomSheet show() {
        // After an earlier show the view still sits in the old dialog's container, and adding a
        // view that already has a parent throws. Clearing that parent frees the view for the new
        // dialog.
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent != null) {
            viewParent.removeAllViews();
        }
        dialog = new WavelyBottomSheetHelper(context, R.style.BottomViewTheme_Defalut_transparent_video, view);
        dialog.setAnimationRes(com.solderia.lib_base.R.style.BottomToTopAnim);
        dialog.showDialog(true, false);
        // The listener is attached after showDialog, so it goes onto the dialog that is already on
        // screen.
        if (dialog.dialog != null) {
            if (dismissListener != null) {
                dialog.dialog.setOnDismissListener(dismissListener);
            }
        }
        return this;
    }


    private DialogInterface.OnDismissListener dismissListener;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void close() {
        dismiss();
    }

    public static class Builder {
        public Context         context;
        public ContentCallback callback;
        public int             layoutRes;


        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setCallback(ContentCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ContentBottomSheet build() {
            return new ContentBottomSheet(context, layoutRes, callback);
        }

    }
}
