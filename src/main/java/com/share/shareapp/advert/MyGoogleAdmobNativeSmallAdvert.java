/*
 * Behaves like MyGoogleAdmobNativeAdvert but inflates my_admob_native_layout; the parent
 * constructors call the overridden layout getter, so the choice takes effect at construction.
 */
package com.share.shareapp.advert;

import android.content.Context;
import android.util.AttributeSet;

import com.smart.edge_screen_song.R;

public class MyGoogleAdmobNativeSmallAdvert extends MyGoogleAdmobNativeAdvert {
    public MyGoogleAdmobNativeSmallAdvert(Context context) {
        super(context);
    }

    public MyGoogleAdmobNativeSmallAdvert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGoogleAdmobNativeSmallAdvert(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getMediumNativeLayout() {
        return R.layout.my_admob_native_layout;
    }
}
