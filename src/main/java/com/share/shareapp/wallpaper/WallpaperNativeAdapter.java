/*
 * Fills a grid of wallpaper previews in which any entry equal to "advert" becomes an ad slot. If
 * the user has not bought and adverts are enabled, the constructor starts an ad load.
 * AdLoadCallback stores the loaded ad in pendingAd and calls notifyDataSetChanged. getView then
 * runs again and renderAd draws the ad over the theme preview in that slot. destroyAd releases
 * both ad objects.
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.myfacebook.advertlib.R;
import com.myfacebook.beans.AdLoader2;
import com.share.AppConfig;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.talvator.JniUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WallpaperNativeAdapter extends ArrayAdapter<String> {

    /**
     * Created in loadAds and released in destroyAd; getView never draws it.
     */
    public NativeAd nativeAd;
    /**
     * Written by AdLoadCallback and drawn by getView in every ad slot; while it is null, ad slots
     * go to onNoAd.
     */
    NativeAd pendingAd;
    private Activity activity;
    private int itemLayoutRes;
    private List<String> items;
    private int itemSize;
    /**
     * Prefix used to build the ad slot's background preview URL.
     */
    private String themeFolder = "";

    public static class AdLoadCallback implements AdLoader2.AdLoadListener {
        /**
         * A weak reference, so an ad load still in flight does not keep the adapter, and the
         * Activity it holds, from being collected.
         */
        private WeakReference<WallpaperNativeAdapter> owner;
        public AdLoadCallback(WallpaperNativeAdapter owner) {
            this.owner = new WeakReference<>(owner);
        }
        @Override
        public void onAdLoaded(NativeAd ad) {
            try {
                if (owner == null) {
                    return;
                }
                WallpaperNativeAdapter adapter = owner.get();
                if (adapter == null) {
                    return;
                }

                // A null ad is ignored. A non-null ad replaces pendingAd, and the refresh makes
                // getView draw it into the ad slots.
                if (ad != null) {
                    adapter.pendingAd = ad;
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAdError(String adError) {

        }

    }

    public WallpaperNativeAdapter(Activity activity, int resource, List<String> items, int itemSize, String themeFolder) {
        super(activity, resource, items);
        this.activity = activity;
        this.itemLayoutRes = resource;
        this.items = items;
        this.itemSize = itemSize;
        this.themeFolder = themeFolder;
        // If either condition fails, no load starts, pendingAd stays null and ad slots show only
        // the preview.
        if (!AppConfig.hasBought && AppConfig.advertEnabled) {
            loadAds();
        }
    }

    /**
     * Any exception in building or filling the ad view hides the placeholder and is reported, so a
     * broken ad leaves no half-filled view behind.
     */
    public void renderAd(FrameLayout adplaceholder, Context context, NativeAd nativeAd){
        try {
            adplaceholder.setVisibility(View.VISIBLE);
            // Unregistering first detaches the ad from the view an earlier getView registered it
            // on, before it is registered on the new layout.
            nativeAd.unregisterView();
            LinearLayout adview = (LinearLayout) LayoutInflater.from(context).
                    inflate(R.layout.fb_test_native_layout_font_white_weather_99version, adplaceholder, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // Removing the view tagged "adview" stops repeated binds of the same slot from
            // stacking ad views on top of each other.
            View oldAd = adplaceholder.findViewWithTag("adview");
            if (oldAd != null) {
                adplaceholder.removeView(oldAd);
            }
            adview.setTag("adview");
            adplaceholder.addView(adview, params);

            LinearLayout adChoicesContainer = adview.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);

            AdIconView nativeAdIcon = adview.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adview.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adview.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adview.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adview.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adview.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adview.findViewById(R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE keeps the button's space, so the layout does not shift when there is no
            // call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);
            // Only the listed views react to clicks for the ad; the media and icon views are also
            // passed as the ad's image targets.
            nativeAd.registerViewForInteraction(adview, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            adplaceholder.setVisibility(View.GONE);
            EventReporter.reportError(e);
        }
    }

    /**
     * The body is empty, so with no ad the slot keeps only its background preview.
     */
    public void onNoAd(FrameLayout adplaceholder, Context context){
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A position is an ad slot only when its string equals "advert" exactly; null entries and
        // out-of-range positions count as ordinary items.
        boolean adPosition = items != null && position < items.size() && items.get(position) != null && items.get(position).equals("advert");
        if (convertView == null || ((ViewHolder) convertView.getTag()).isAdSlot != adPosition) {
            // isAdSlot is set only when the view is first inflated. A recycled convertView of the
            // other kind is inflated again.
            if (items != null && (position < items.size()) && items.get(position) != null && items.get(position).equals("advert")) {
                // Both kinds inflate the same wallpaper_container layout with no parent and differ
                // only in the holder's isAdSlot flag; layout params are set during binding.
                convertView = ((LayoutInflater) activity.getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(com.smart.edge_screen_song.R.layout.wallpaper_container, null);
                holder = new ViewHolder();
                holder.isAdSlot = true;
                convertView.setTag(holder);
            } else {
                convertView = ((LayoutInflater) activity.getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(com.smart.edge_screen_song.R.layout.wallpaper_container, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        if (items == null || position + 1 > items.size()) {
            return convertView;
        }

        // Cell height follows the screen's aspect ratio; for example, itemSize 300 on a 1080×1920
        // screen gives 300*1920/1080 = 533.33, cast to 533. The 1f forces float division.
        if (!holder.isAdSlot) {
            holder.item = convertView.findViewById(com.smart.edge_screen_song.R.id.item);
            holder.item.setLayoutParams(new AbsListView.LayoutParams(itemSize,
                    (int) (1f * itemSize * AppConfig.screenHeight / AppConfig.screenWidth)));

            holder.background = convertView.findViewById(com.smart.edge_screen_song.R.id.background);
            holder.background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.background.setLayoutParams(new FrameLayout.LayoutParams(itemSize,
                    (int) (1f * itemSize * AppConfig.screenHeight / AppConfig.screenWidth)));
            // For ordinary items, the list string itself is the image URL.
            ImageLoader.getInstance().load(items.get(position), holder.background);
        } else {

            holder.item = convertView.findViewById(com.smart.edge_screen_song.R.id.item);
            holder.item.setLayoutParams(new AbsListView.LayoutParams(itemSize,
                    (int) (1f * itemSize * AppConfig.screenHeight / AppConfig.screenWidth)));

            holder.background = convertView.findViewById(com.smart.edge_screen_song.R.id.background);
            holder.background.setLayoutParams(new FrameLayout.LayoutParams(itemSize,
                    (int) (1f * itemSize * AppConfig.screenHeight / AppConfig.screenWidth)));
            // An ad slot's background is the theme preview at getThemeUrl() + themeFolder +
            // "_preview.jpg", drawn beneath the ad container.
            ImageLoader.getInstance().load(JniUtils.getThemeUrl()
                    + themeFolder + "_preview.jpg", holder.background);

            FrameLayout adSlot = holder.item;
            try {
                // Every ad slot draws the same pendingAd object; renderAd's unregister and
                // re-register moves the ad to whichever slot was bound last.
                if (pendingAd != null) {
                    renderAd(adSlot, activity, pendingAd);
                } else {
                    onNoAd(adSlot, activity);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        return convertView;
    }

    /**
     * isAdSlot is fixed at inflation, and getView compares it to decide whether a recycled view
     * can be reused.
     */
    class ViewHolder {
        public ImageView background;
        public FrameLayout item;
        public boolean isAdSlot = false;
    }

    /**
     * Failures while creating or starting the load are reported and leave both ad fields null, so
     * the grid shows no ads.
     */
    private void loadAds() {
        try {
            // destroyAd releases this nativeAd and pendingAd. The ad actually shown comes from
            // AdLoader2 through pendingAd.
            nativeAd = new NativeAd(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()));
            AdLoader2.load(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()), new AdLoadCallback(this));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Both nativeAd and pendingAd are released. Because the fields are nulled, a second
     * call does nothing.
     */
    public void destroyAd() {
        // The fields are released in order: if nativeAd.destroy throws, the catch reports the
        // error and pendingAd is left untouched.
        try {
            // Release the native ad
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
