/*
 * A TextView subclass with no behavior of its own; its three constructors pass the context, XML
 * attributes and default style attribute straight to TextView.
 */
package com.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The settings screens' title and row label text view.
 */
public class FontableTextView extends TextView {

    public FontableTextView(Context context) {
        super(context);
    }

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
