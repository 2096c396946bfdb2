/*
 * Hosts a Facebook native ad inside a RelativeLayout, loading and binding a fresh ad each time
 * this view itself becomes visible. Construction with an AttributeSet reads styling attributes and
 * inflates the wrapper layout that supplies the ad container. Each later VISIBLE event clears that
 * container and rereads the preference switch. When ads are allowed and the shared counter fits
 * the frequency, it starts a load. The loader reports back through a static listener holding only
 * a weak reference, which stores the delivered ad and binds it into a per-ad layout, and held ads
 * are destroyed on detach.
 */
package com.share.shareapp.facebook;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.myfacebook.advertlib.R;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyFacebookNativeAdvert extends RelativeLayout {
    private FrameLayout adContainer;
    public com.facebook.ads.NativeAd nativeAd;
    /**
     * Ads load only when showCount is a multiple of this value; the default of 1 matches every
     * count.
     */
    public int showFrequency = 1;
    /**
     * Static, so one counter is shared by every instance of this view.
     */
    public static int showCount = 1;
    /**
     * Ad delivered by the loader and currently bound; onAdLoaded replaces it and
     * onDetachedFromWindow destroys it.
     */
    private com.facebook.ads.NativeAd loadedAd;
    public int layoutResId = R.layout.fb_test_native_layout_font_white_weather_99version;
    public int textColor = Color.WHITE;
    /**
     * Pixel height forced onto the media view in bindAd; readAttributes sets it, defaulting to
     * 160dp converted to pixels.
     */
    public float mediaHeight;
    private boolean showAdvert = true;

    public MyFacebookNativeAdvert(@NonNull Context context) {
        super(context);
    }

    public MyFacebookNativeAdvert(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MyFacebookNativeAdvert(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Each styleable index is read with the field's current value as fallback, so attributes
     * absent from XML keep the defaults above. The TypedArray is recycled in finally even if a
     * read throws, and the wrapper layout is inflated only afterwards, so adContainer exists once
     * construction with attributes completes.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                com.smart.edge_screen_song.R.styleable.MyFacebookNativeAdvert);
        try {
            layoutResId = ta.getResourceId(3, layoutResId);
            textColor = ta.getColor(1, textColor);
            mediaHeight = ta.getDimension(0, AppConfig.dpToPx(context, 160f));
            showFrequency = ta.getInt(2, showFrequency);
        } finally {
            ta.recycle();
        }
        inflateLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both ads are destroyed and nulled so no ad stays bound to a view that has left the
        // window.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (loadedAd != null) {
                loadedAd.destroy();
                loadedAd = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only visibility changes reported for this view itself count; changes reported for an
        // ancestor are ignored.
        if (changedView == this && visibility == View.VISIBLE) {
            try {
                // The static flag is refreshed from preferences on each show, with its current
                // value as the fallback.
                AppConfig.showWallpaperSlideAdvert = MyApplication.getInstance().preferences.getBoolean("show_wallpaper_slide_advert", AppConfig.showWallpaperSlideAdvert);
                // Cleared before the checks, so when ads are turned off or bought the container
                // stays empty instead of still showing an older ad.
                adContainer.removeAllViews();
                if (showAdvert && !AppConfig.hasBought && AppConfig.showWallpaperSlideAdvert) {
                    // With showFrequency 3 and showCount 1, 1 % 3 is 1 and nothing loads; a
                    // frequency of 0 throws ArithmeticException, which the catch reports.
                    if (showCount % showFrequency == 0) {
                        loadAd();
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    public void inflateLayout() {

        LayoutInflater.from(getContext()).inflate(com.smart.edge_screen_song.R.layout.my_facebook_native_advert_layout, this);
        adContainer = findViewById(com.smart.edge_screen_song.R.id.fb_advert);
    }

    private void loadAd() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = new NativeAd(getContext().getApplicationContext(), AppConfig.
                    getFacebookAdText(getContext()));
            // The request goes through AdLoader2 with the same placement text; its result arrives
            // later in AdLoadListener.onAdLoaded.
            com.myfacebook.beans.AdLoader2.load(getContext().getApplicationContext(), AppConfig.
                    getFacebookAdText(getContext()), new AdLoadListener(this));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Static and holding the view weakly, so a pending load does not keep the view or its Context
     * reachable; if the view has been collected, the delivered ad is ignored.
     */
    public static class AdLoadListener implements com.myfacebook.beans.AdLoader2.AdLoadListener {
        private WeakReference<MyFacebookNativeAdvert> advertRef;

        public AdLoadListener(MyFacebookNativeAdvert advert) {
            this.advertRef = new WeakReference<>(advert);
        }

        @Override
        public void onAdLoaded(NativeAd ad) {
            try {
                if (advertRef == null) {
                    return;
                }
                MyFacebookNativeAdvert advert = advertRef.get();
                if (advert != null && ad != null) {
                    // The previously held ad is destroyed before being replaced, unless the loader
                    // delivered that same instance again.
                    if (advert.loadedAd != null && advert.loadedAd != ad) {
                        advert.loadedAd.destroy();
                    }
                    advert.loadedAd = ad;
                    advert.renderLoadedAd();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAdError(String error) {

        }
    }

    public void renderLoadedAd() {
        try {
            if (loadedAd != null) {
                bindAd(adContainer, getContext(), loadedAd);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void bindAd(FrameLayout adContainer, Context context, NativeAd ad) {
        try {
            adContainer.setVisibility(View.VISIBLE);
            // Releases any earlier registration so the ad is bound only to the views inflated
            // below.
            ad.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against the container to get its layout params, but attached by the
            // explicit addView that follows.
            LinearLayout adView = (LinearLayout) inflater.inflate(layoutResId, adContainer, false);
            adContainer.addView(adView);
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);
            // Index 0 puts the AdChoices icon first in its container.
            adChoicesContainer.addView(adChoicesView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
            ((FrameLayout.LayoutParams) nativeAdMedia.getLayoutParams()).height = (int) mediaHeight;

            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdTitle.setTextColor(textColor);
            nativeAdBody.setTextColor(textColor);
            nativeAdSocialContext.setTextColor(textColor);

            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.getAdCallToAction());

            sponsoredLabel.setText(ad.getSponsoredTranslation());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);

            // Ties impressions and clicks to adView, with the SDK rendering into the media and
            // icon views and every listed view acting as a click target.
            ad.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);
        } catch (Exception e) {
            // On any binding failure the container is hidden so a half-filled layout is not shown.
            adContainer.setVisibility(View.GONE);
            EventReporter.reportError(e);
        }

    }

    /**
     * Read only in onVisibilityChanged, so a change takes effect the next time the view becomes
     * visible.
     */
    public void setShowAdvert(boolean showAdvert) {
        this.showAdvert = showAdvert;
    }
}
