/*
 * A TextView subclass whose three constructors each run the same init hook after the superclass
 * constructor.
 */
package com.solderia.lib_base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MTextView extends TextView {
    public MTextView(Context context) {
        super(context);
        init();
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Empty, so the view behaves like a plain TextView.
     */
    private void init() {
    }


}
