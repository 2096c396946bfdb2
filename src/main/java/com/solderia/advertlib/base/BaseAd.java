/*
 * Common base for ad wrappers: it stores the context, resource id and listener, then asks the
 * subclass to build its ad.
 */
package com.solderia.advertlib.base;

import android.content.Context;

public abstract class BaseAd implements AdProvider {

    protected Context context;
    protected AdStateListener listener;

    protected int adType;
    protected int adUnitResId;

    public BaseAd(Context context, int adUnitResId, AdStateListener listener) {
        this.context = context;
        this.adUnitResId = adUnitResId;
        this.listener = listener;
        // createAd runs at the end, after the fields are assigned, because subclasses read
        // context, adUnitResId and listener inside it. It runs before the subclass constructor
        // body.
        this.createAd();
    }

    protected abstract void createAd();

    protected abstract void loadAd();

}
