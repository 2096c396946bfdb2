/*
 * Shows a Facebook native ad inside a RelativeLayout when the view becomes visible. XML attributes
 * choose the ad row layout, text colour, media height and a frequency gate, and initAttributes
 * then inflates the wrapper layout that holds adContainer. When the view becomes visible it clears
 * the container and, if the switches allow, starts a load through FacebookAdLoader. AdLoadListener
 * hands the loaded ad back as pendingAd, and renderAd inflates one ad row into adContainer and
 * binds it. Detaching from the window releases both ad references.
 */
package com.common.tool.facebook;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.AppConfig;
import com.common.data.app.EasyController;
import com.example.king.adlibrary.R;
import com.example.king.adlibrary.facebook.FacebookAdLoader;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyFacebookNativeAdvert extends RelativeLayout {
    /**
     * Shared by every instance; onVisibilityChanged loads only when adInterval is a multiple of
     * showFrequency.
     */
    public static int adInterval = 1;
    /**
     * Divisor for the gate in onVisibilityChanged. With adInterval 1, the default 1 gives 1 % 1 ==
     * 0 and loads, while 2 gives 1 and skips. A value of 0 throws ArithmeticException, which that
     * method's catch absorbs.
     */
    public int showFrequency = 1;
    /**
     * Layout inflated for each ad in renderAd; its root must be a LinearLayout that holds every ad
     * view id looked up there.
     */
    public int layoutResId = R.layout.fb_test_native_layout_font_white_weather_99version;
    public int textColor = Color.WHITE;
    public NativeAd nativeAd;
    /**
     * Pixel height given to the media view; it stays zero until initAttributes sets it.
     */
    public float mediaHeight;
    /**
     * Ad delivered by AdLoadListener, and the one that renderLoadedAd draws.
     */
    private NativeAd pendingAd;
    private FrameLayout adContainer;
    private boolean showAdvert = true;

    /**
     * Unlike the other constructors, this one reads no attributes and inflates nothing, so
     * adContainer stays unset until inflateLayout is called.
     */
    public MyFacebookNativeAdvert(Context context) {
        super(context);
    }


    public MyFacebookNativeAdvert(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MyFacebookNativeAdvert(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the styleable by index: 3 is the layout, 1 the text colour, 0 the media height and 2
     * the show frequency. The media height defaults to 160dp converted by AppConfig.dpToPx. The
     * array is recycled in finally even if a read throws, and the wrapper is inflated only after
     * the fields are set.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.smart.edge_screen_song.R.styleable.MyFacebookNativeAdvert);
        try {
            layoutResId = a.getResourceId(3, layoutResId);
            textColor = a.getColor(1, textColor);
            mediaHeight = a.getDimension(0, AppConfig.dpToPx(context, 160.0F));
            showFrequency = a.getInt(2, showFrequency);
        } finally {
            a.recycle();
        }
        inflateLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // nativeAd and pendingAd are cleared before super so a detached view holds no ad.
        // Exceptions are swallowed so detach always completes.
        try {
            if (nativeAd != null) {
                nativeAd.j();
                nativeAd = null;
            }
            if (pendingAd != null) {
                pendingAd.j();
                pendingAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view turning visible counts; changes reported for ancestors are ignored. The
        // preference is read again on every show so a changed setting applies next time, and the
        // container is emptied even when no new ad is loaded.
        if (changedView == this && visibility == VISIBLE) {
            try {
                AppConfig.showWallpaperSlideAdvert = EasyController.getInstance().preferences
                        .getBoolean("show_wallpaper_slide_advert", AppConfig.showWallpaperSlideAdvert);
                adContainer.removeAllViews();
                if (showAdvert && !AppConfig.advertsDisabled && AppConfig.showWallpaperSlideAdvert) {
                    if (adInterval % showFrequency == 0) {
                        loadAd();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void inflateLayout() {
        inflate(getContext(), com.smart.edge_screen_song.R.layout.my_facebook_native_advert_layout, this);
        adContainer = findViewById(com.smart.edge_screen_song.R.id.fb_advert);
    }

    private void loadAd() {
        try {
            nativeAd = new NativeAd(getContext().getApplicationContext(), AppConfig.getFacebookNativeId(getContext()));
            // The loader delivers its result to AdLoadListener, which holds this view weakly; a
            // successful load arrives in onAdLoad.
            FacebookAdLoader.loadNativeAd(getContext().getApplicationContext(), AppConfig.getFacebookNativeId(getContext()),
                    new AdLoadListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the ad that onAdLoad stored, and does nothing while none has arrived.
     */
    public void renderLoadedAd() {
        try {
            if (pendingAd != null) {
                renderAd(adContainer, getContext(), pendingAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates layoutResId without attaching it, adds it to adContainer, fills each ad view and
     * registers the clicks. Any failure, such as a view id missing from the layout, hides the
     * whole container rather than leaving a half-built ad showing.
     */
    public void renderAd(FrameLayout adContainer, Context context, NativeAd ad) {
        try {
            adContainer.setVisibility(VISIBLE);
            ad.w();
            LinearLayout mAdView = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutResId, adContainer, false);
            adContainer.addView(mAdView);

            LinearLayout adChoicesContainer = mAdView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);
            adChoicesContainer.addView(adChoicesView, 0);

            AdIconView nativeAdIcon = mAdView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = mAdView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = mAdView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = mAdView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = mAdView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = mAdView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = mAdView.findViewById(R.id.native_ad_call_to_action);

            // The media height is truncated to an int: 160dp at density 1.5 gives 240.0F, which
            // becomes 240 pixels.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nativeAdMedia.getLayoutParams();
            layoutParams.height = (int) mediaHeight;

            nativeAdTitle.setText(ad.n());
            nativeAdBody.setText(ad.o());
            nativeAdSocialContext.setText(ad.q());

            nativeAdTitle.setTextColor(textColor);
            nativeAdBody.setTextColor(textColor);
            nativeAdSocialContext.setTextColor(textColor);

            // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when
            // there is no call to action.
            nativeAdCallToAction.setVisibility(ad.l() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.p());
            sponsoredLabel.setText(ad.r());

            // Only these six views respond to taps; the sponsored label and the AdChoices view are
            // left out.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);
            ad.registerViewForInteraction(mAdView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception er) {
            adContainer.setVisibility(GONE);
            er.printStackTrace();
        }
    }

    public void setShowAdvert(boolean showAdvert) {
        this.showAdvert = showAdvert;
    }


    public static class AdLoadListener implements FacebookAdLoader.Callback {

        /**
         * The weak reference lets a discarded view be collected while its load is pending;
         * onAdLoad then gets null and drops the ad.
         */
        private WeakReference<MyFacebookNativeAdvert> advertRef;

        public AdLoadListener(MyFacebookNativeAdvert advert) {
            advertRef = new WeakReference<>(advert);
        }

        @Override
        public void onAdLoadFailed(String errorMsg) {

        }

        @Override
        public void onAdLoad(NativeAd ad) {
            try {
                if (advertRef != null) {
                    MyFacebookNativeAdvert advert = advertRef.get();
                    if (advert != null && ad != null) {
                        advert.pendingAd = ad;
                        advert.renderLoadedAd();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
