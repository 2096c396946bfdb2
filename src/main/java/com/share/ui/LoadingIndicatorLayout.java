/*
 * Wraps a loading spinner in a RelativeLayout. The two shorter constructors chain to the
 * three-argument one, which adds one AVLoadingIndicatorView at wrap-content size, centred in the
 * layout.
 */
package com.share.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.solderia.lib_base.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingIndicatorLayout extends RelativeLayout {

    public LoadingIndicatorLayout(Context context) {
        this(context, null);
    }

    public LoadingIndicatorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.style.AVLoadingIndicatorView_Small);
    }

    public LoadingIndicatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addIndicator(context);
    }

    private void addIndicator(Context context) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // The indicator is built with the large style and then given a fixed colour parsed from a
        // hex string, whatever XML attributes this layout was given.
        AVLoadingIndicatorView indicatorView = new AVLoadingIndicatorView(context, null, R.style.AVLoadingIndicatorView_Large);
        indicatorView.setIndicatorColor(Color.parseColor("#53CAC3"));
        addView(indicatorView, layoutParams);
    }
}
