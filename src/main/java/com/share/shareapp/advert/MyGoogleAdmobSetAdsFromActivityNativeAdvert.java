/*
 * A RelativeLayout that shows a native ad handed to it through showAd and never loads ads itself.
 * The attribute constructors read the same styled attributes as the loading variant and then
 * inflate my_admob_native_layout. showAd binds the ad into templateView with the default template
 * style. The lifecycle overrides only call through, so this view never destroys the ad it holds.
 */
package com.share.shareapp.advert;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class MyGoogleAdmobSetAdsFromActivityNativeAdvert extends RelativeLayout {
    public int backgroundColor;
    public float minHeight;

    public int layoutType;


    public UnifiedNativeAd nativeAd;


    public TemplateView templateView;

    /**
     * Unlike the attribute constructors, this one neither reads attributes nor inflates, so
     * templateView stays null until inflateLayout is called.
     */
    public MyGoogleAdmobSetAdsFromActivityNativeAdvert(Context context) {
        super(context);
        layoutType = 1;
        backgroundColor = Color.BLACK;
    }

    public MyGoogleAdmobSetAdsFromActivityNativeAdvert(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutType = 1;
        backgroundColor = Color.BLACK;
        initAttributes(context, attrs);

    }

    public MyGoogleAdmobSetAdsFromActivityNativeAdvert(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutType = 1;
        backgroundColor = Color.BLACK;
        initAttributes(context, attrs);


    }

    /**
     * Reads index 0 as a dimension with a default of 160dp in pixels, 1 as a colour and 2 as an
     * int, recycles the array in finally, then inflates the layout.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MyFacebookNativeAdvert);
        try {
            backgroundColor = attributes.getColor(1, backgroundColor);
            minHeight = attributes.getDimension(0
                    , AppConfig.dpToPx(context, 160.0F));
            layoutType = attributes.getInt(2, layoutType);
        } finally {
            attributes.recycle();
        }

        inflateLayout();


    }

    public void inflateLayout() {

        LayoutInflater.from(getContext()).inflate(R.layout.my_admob_native_layout
                , this);
        templateView = findViewById(R.id.my_template);

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    /**
     * Replaces nativeAd without destroying the earlier one and binds the new ad with the default
     * style. Any exception, including one from a null templateView, is reported rather than
     * thrown.
     */
    public void showAd(UnifiedNativeAd unifiedNativeAd) {

        try {
            templateView.setVisibility(VISIBLE);
            nativeAd = unifiedNativeAd;
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
            templateView.setStyles(styles);
            templateView.setNativeAd(unifiedNativeAd);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }


    }

}
