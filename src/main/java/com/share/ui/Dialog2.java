/*
 * Builds a plain dialog in code: a builder collects a title, a message and labelled choices, and
 * create() stacks them in a padded vertical layout with the choices as buttons in their own row or
 * column. Pressing a button calls the listener that was added with it, passing the dialog and the
 * button's index. The dialog does not close by itself, so the listener has to call closeDialog().
 */
package com.share.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and a row (or column) of choices; each choice gets the dialog
 * and its index, and closes the dialog with closeDialog() when it is done.
 */
public class Dialog2 extends Dialog {

    public interface ItemClickListener {
        void onClick(Dialog2 dialog, int which);
    }

    /**
     * Private, so dialogs are made only through DialogBuilder.
     */
    private Dialog2(Context context) {
        super(context);
    }

    public void closeDialog() {
        // Checks isShowing first, so a repeated call, or a call after the dialog has closed, does
        // nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    public static class DialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private final List<String> itemLabels = new ArrayList<>();
        private final List<ItemClickListener> itemListeners = new ArrayList<>();
        /** LinearLayout.HORIZONTAL (0) or LinearLayout.VERTICAL (1) for the choices. */
        private int orientation = LinearLayout.HORIZONTAL;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder addItem(String label, ItemClickListener listener) {
            // Labels and listeners are kept in two lists at the same index; the order of the
            // addItem calls gives both the order of the buttons and the index passed to each
            // listener.
            itemLabels.add(label);
            itemListeners.add(listener);
            return this;
        }

        public DialogBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Dialog2 create() {
            final Dialog2 dialog = new Dialog2(context);
            // Has to come before setContentView, since a window accepts feature requests only
            // before its content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp in pixels; at density 2 this is 32 px around the content and 16 px above and
            // below the message.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);
            // A null or empty title or message adds no view at all.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                content.addView(titleView);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setPadding(0, padding / 2, 0, padding / 2);
                content.addView(messageView);
            }
            LinearLayout items = new LinearLayout(context);
            items.setOrientation(orientation);
            // Gravity.END pushes a horizontal row of buttons to the end side.
            items.setGravity(Gravity.END);
            for (int i = 0; i < itemLabels.size(); i++) {
                final int which = i;
                final ItemClickListener listener = itemListeners.get(i);
                Button button = new Button(context);
                button.setText(itemLabels.get(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A choice added with a null listener shows a button that does nothing.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
                items.addView(button);
            }
            content.addView(items);
            // Each create() call builds a new dialog with new views from the builder's current
            // values.
            dialog.setContentView(content);
            return dialog;
        }

        public Dialog2 show() {
            Dialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
