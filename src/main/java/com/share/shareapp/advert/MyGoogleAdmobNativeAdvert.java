/*
 * A RelativeLayout that inflates a native-ad template and requests a new native ad each time the
 * view itself becomes visible, unless AppConfig.hasBought is set or the "show_native_admob"
 * preference turns ads off. loadAd2 builds an AdLoader whose result arrives later in
 * NativeAdLoadedListener. The listener holds the view only weakly. If the view has no window
 * token, the listener destroys the ad. Otherwise it destroys any ad already held, stores the new
 * one in nativeAd and binds it into templateView. onDetachedFromWindow destroys the held ad, and
 * subclasses choose the inflated layout by overriding getMediumNativeLayout.
 */
package com.share.shareapp.advert;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;

public class MyGoogleAdmobNativeAdvert extends RelativeLayout {
    /**
     * Defaults to black in every constructor; initAttributes may overwrite it, together with
     * minHeight and layoutType, from XML attributes.
     */
    public int backgroundColor;
    public float minHeight;

    public int layoutType;


    /**
     * The ad currently bound into templateView. This view destroys it when a newer ad replaces it
     * and when the view is detached.
     */
    public UnifiedNativeAd nativeAd;


    public TemplateView templateView;

    /**
     * This constructor skips initAttributes, so the layout is inflated here directly.
     */
    public MyGoogleAdmobNativeAdvert(Context context) {
        super(context);
        layoutType = 1;
        backgroundColor = Color.BLACK;
        inflateLayout();
    }

    /**
     * Defaults are assigned before initAttributes so that getColor and getInt fall back to them
     * when the XML omits those attributes.
     */
    public MyGoogleAdmobNativeAdvert(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutType = 1;
        backgroundColor = Color.BLACK;
        initAttributes(context, attrs);

    }

    public MyGoogleAdmobNativeAdvert(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutType = 1;
        backgroundColor = Color.BLACK;
        initAttributes(context, attrs);


    }

    /**
     * Reads the styleable by position: index 0 as a dimension with a default of 160dp converted to
     * pixels, 1 as a colour and 2 as an int. The TypedArray is recycled in finally even if a read
     * throws, and the layout is inflated only afterwards.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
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

        // Calls the overridable getMediumNativeLayout, and because this runs from the constructor,
        // a subclass override already decides the layout at construction. With root set to this,
        // the layout's views become children of this view.
        LayoutInflater.from(getContext()).inflate(getMediumNativeLayout(), this);
        templateView = findViewById(R.id.my_template);

    }


    @Override
    protected void onDetachedFromWindow() {
        if (null != nativeAd) {
            nativeAd.destroy();
        }

        super.onDetachedFromWindow();
    }


    @Override
    protected void finalize() throws Throwable {
        // Logs when the view is garbage-collected.
        Log.i("ad_debug", "MyGoogleAdmobNativeAdvert finalize");
        super.finalize();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Reacts only to this view's own visibility, not to that of its ancestors. Every change to
        // VISIBLE starts a new request.
        if (changedView == this && visibility == VISIBLE) {

            try {
                // Refreshes the shared AppConfig flag from preferences, keeping the current value
                // as the default. Any exception here is reported and no ad is requested.
                AppConfig.showNativeAdmob = MyApplication.getInstance().preferences.getBoolean("show_native_admob", AppConfig.showNativeAdmob);

                if (!AppConfig.hasBought && AppConfig.showNativeAdmob) {
                    loadAd2();
                }


            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

    }


    /**
     * Static, with a weak reference, so a pending load does not keep the view reachable.
     */
    public static class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        private WeakReference<MyGoogleAdmobNativeAdvert> advertRef;

        public NativeAdLoadedListener(MyGoogleAdmobNativeAdvert advert) {
            advertRef = new WeakReference<MyGoogleAdmobNativeAdvert>(advert);
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

            try {
                if (advertRef == null) {
                    return;
                }

                final MyGoogleAdmobNativeAdvert sdkNativeAdvert = advertRef.get();

                // A null window token means the view is not attached, so the ad is destroyed
                // instead of being shown.
                if (sdkNativeAdvert != null && sdkNativeAdvert.getWindowToken() == null) {
                    unifiedNativeAd.destroy();
                    return;
                }

                if (sdkNativeAdvert != null) {
                    // Destroys the earlier ad before replacing it, so the view holds at most one
                    // live ad.
                    if (sdkNativeAdvert.nativeAd != null) {
                        sdkNativeAdvert.nativeAd.destroy();
                    }

                    sdkNativeAdvert.nativeAd = unifiedNativeAd;
                    sdkNativeAdvert.templateView.setVisibility(VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    sdkNativeAdvert.templateView.setStyles(styles);
                    sdkNativeAdvert.templateView.setNativeAd(unifiedNativeAd);
                }


            } catch (Exception e) {
                EventReporter.reportError(e);
            }


        }


    }

    /**
     * Builds a loader for the ad unit id in the admob_native_test string resource, with video
     * starting unmuted, and loads once. The result arrives asynchronously in
     * NativeAdLoadedListener.
     */
    public void loadAd2() {


        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getContext().getString(R.string.admob_native_test));
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Picks the layout used by inflateLayout; the layout must contain a TemplateView with id
     * my_template.
     */
    public int getMediumNativeLayout() {
        return R.layout.my_admob_medium_native_layout;
    }
}
