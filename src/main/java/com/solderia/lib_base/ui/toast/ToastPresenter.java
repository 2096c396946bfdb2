/*
 * Builder-style front for CustomToast. Setters store a type, message and click listener and return
 * this for chaining. display picks the matching CustomToast factory and shows the toast at once.
 */
package com.solderia.lib_base.ui.toast;

import android.content.Context;
import android.view.View;

public class ToastPresenter extends CustomToast {
    private Context context;
    private int type = 0;
    private View.OnClickListener clickListener;
    private int flags = 0;
    /**
     * Starts as an empty string, so calling display without setMessage shows the layout's default
     * text.
     */
    private String message = "";

    public ToastPresenter(Context context) {
        super(context);
        this.context = context;
    }

    public ToastPresenter setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ToastPresenter setType(int type) {
        this.type = type;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ToastPresenter setMessage(String message) {
        this.message = message;
        return this;
    }

    public void display(View anchor) {
        // Types 0 to 2 show for LENGTH_SHORT, and 3 and 4 for LENGTH_LONG. The click listener
        // reaches only types 1 and 3, since type 4 is passed null, and any other type shows as a
        // success toast.
        switch (type) {
            case 0:
                makeSucceedToast(context, getMessage(), LENGTH_SHORT).show();
                break;
            case 1:
                makeGeneralToast(context, getMessage(), LENGTH_SHORT, clickListener).show();
                break;
            case 2:
                makeUrgentToast(context, getMessage(), LENGTH_SHORT).show();
                break;
            case 3:
                makeNewMessageToast(context, getMessage(), LENGTH_LONG, clickListener).show();
                break;
            case 4:
                makeIntroduceToast(context, getMessage(), LENGTH_LONG, null).show();
                break;
            default:
                makeSucceedToast(context, getMessage(), LENGTH_SHORT).show();
        }
    }
}
