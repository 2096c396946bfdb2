package com.share.shareapp.view;

import android.content.Context;

/**
 * Base of the panel controllers that build their views into a container on demand: the screen's
 * context, the application context, and whether the views are built yet.
 */
public class BaseView {
    protected Context context;
    protected Context applicationContext;
    protected boolean inflated;

    public BaseView(Context context, Context applicationContext) {
        this.context = context;
        this.applicationContext = applicationContext;
    }
}
