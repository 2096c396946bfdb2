/*
 * Shows a three-column grid of video thumbnails and, when ads are switched on and nothing has been
 * bought, a native ad in its own container. Inflation calls initViews, which starts the ad load
 * and then builds the grid. Grid items come from a cached or built-in category JSON. The host
 * prefix comes from either a CDN setting or a per-country server table. Tapping a cell derives a
 * video URL and opens VideoPlayActivity. The ad arrives later through AdLoadListener, which stores
 * it in loadedAd and renders it, and both ad objects are destroyed when the view is detached.
 */
package com.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.myfacebook.beans.AdLoader;
import com.share.data.app.MyApplication;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.utils.DimenUtils;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;
import com.fenvilin.tools.recyclerview.BaseViewHolder;
import com.fenvilin.tools.recyclerview.RecyclerItemDelegate;
import com.fenvilin.tools.recyclerview.RecyclerViewUtils;
import com.video.bean.Categorys;
import com.video.bean.CountryServer;
import com.video.bean.CountryServers;
import com.video.ui.VideoPlayActivity;
import com.video.utils.AesEncodeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntertainmentEdgeVideo extends RelativeLayout {

    private FrameLayout adContainer;
    /**
     * Created by loadAd only to be destroyed on detach; nothing in this class renders it.
     */
    public com.facebook.ads.NativeAd ad;
    protected RecyclerView recyclerView;
    protected BaseRecyclerViewAdapter<String> adapter;
    /**
     * Cell height in pixels, shared by every bound cell; 0 until the first bind computes it from
     * the screen width, then reused.
     */
    protected int itemHeight;
    /**
     * Either 0 or 1, read from preferences each time the view is inflated.
     */
    protected int adToggle = 0;
    /**
     * Package-private so the static AdLoadListener can assign it; the ad that inflateAdView
     * renders.
     */
    NativeAd loadedAd;

    public EntertainmentEdgeVideo(Context context) {
        super(context);
    }

    public EntertainmentEdgeVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntertainmentEdgeVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            if (ad != null) {
                ad.destroy();
                ad = null;
            }
            if (loadedAd != null) {
                loadedAd.unregisterView();
                loadedAd.destroy();
                loadedAd = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void initViews() {
        adContainer = findViewById(R.id.fb_advert);
        recyclerView = findViewById(R.id.recyclerview_hot);
        // A stored preference overrides the AppConfig default, and the static field is written
        // back so later readers see the same value.
        AppConfig.showEdgeActivityAdvert = MyApplication.getInstance().preferences.getBoolean("show_edge_activity_advert", AppConfig.showEdgeActivityAdvert);

        if(!AppConfig.hasBought&&AppConfig.showEdgeActivityAdvert) {
            loadAd();
        }
        // Reads the stored toggle and stages its flip on the shared editor (0 becomes 1, 1 becomes
        // 0), so successive inflations alternate if the editor is saved.
        adToggle = MyApplication.getInstance().preferences.getInt("CX_ADAPTER_YU", 0);
        MyApplication.getInstance().editor.putInt("CX_ADAPTER_YU", (adToggle + 1) % 2);
        loadVideoList();
    }

    /**
     * Resolves the item list and the host, then hands both to setupAdapter. Any exception (bad
     * JSON, a null field, no categories) is reported and leaves the grid without an adapter.
     */
    public void loadVideoList() {
        try {
            SharedPreferences preferences = ((MyApplication) getContext().getApplicationContext()).preferences;
            SharedPreferences.Editor editor = (((MyApplication) getContext().getApplicationContext()).editor);
            // An empty or missing cached JSON falls back to the built-in category string from
            // JniUtils.
            String categorysJson = preferences.getString("VideoCategorys", "");
            if (TextUtils.isEmpty(categorysJson)) {
                categorysJson = JniUtils.getCategory();
            }
            Gson gson = new Gson();
            Categorys categorys = gson.fromJson(categorysJson, Categorys.class);
            boolean useCdn = preferences.getBoolean("useCdn", false);
            String host = "";
            // With the CDN flag on, a single fixed host is used. Otherwise the stored "SLMap"
            // table (or its built-in default) is searched for the stored country, and the default
            // server is used when nothing matches.
            if (useCdn) {
                host = JniUtils.getDefaultServerPro();
            } else {
                CountryServers serverCountries = gson.fromJson(preferences.getString("SLMap", JniUtils.getCountryServer()), CountryServers.class);
                String country = preferences.getString("COUNTRY", "");
                host = findServerByCountry(country, serverCountries);
                if (TextUtils.isEmpty(host)) {
                    host = JniUtils.getDefaultServer();
                }
            }
            // Only the first category is used; its items field is one space-separated string. For
            // example "a b c" gives three items, while a double space would add an empty item.
            String json = categorys.getItems().get(0).getItems();
            String[] split = json.split(" ");
            List<String> items = new ArrayList<>();
            for (String str : split) {
                items.add(str);
            }
            setupAdapter(host, items);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Decrypts each entry's name and compares it to country ignoring case; the first match returns
     * its decrypted server. Returns "" when country is empty, the table or its list is null, or no
     * entry matches, and the caller then falls back to the default server.
     */
    public String findServerByCountry(String country, CountryServers countryServers) {
        if (!TextUtils.isEmpty(country) && countryServers != null) {
            List<CountryServer> list = countryServers.getItems();
            if(list!=null){
                for (CountryServer countryServer : list) {
                    if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equalsIgnoreCase(country)
                            && !TextUtils.isEmpty(countryServer.getServer())) {
                        return AesEncodeUtil.testDecrypt(countryServer.getServer());
                    }
                }
            }
        }
        return "";
    }

    /**
     * Builds a fresh adapter with one view type, attaches the grid layout and spacing, and sets it
     * on the RecyclerView. Calling it again adds another spacing decoration on top of the first.
     */
    public void setupAdapter(String host, List<String> items) {
        adapter = new BaseRecyclerViewAdapter<String>();
        adapter.setDelegate(new RecyclerItemDelegate<String>() {
            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.tab_item_1_cx;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public void bindViewHolder(BaseViewHolder holder, int position, String item) {
                CardView contentContainerView = holder.getView(R.id.content_container);
                ImageView picImageView = holder.getView(R.id.imageView2);
                TextView nameTextView = holder.getView(R.id.name);
                String pic = item;
                if (pic.startsWith("http://")) {
                    pic = pic;
                } else {
                    String url = AesEncodeUtil.testDecrypt(item);
                    pic = host + JniUtils.getMiniUrlBegin() + url + JniUtils.getMiniUrlEnd();
                    String gif = host + url + JniUtils.getGifUrlEnd();
                    int mod = position % 8;
                    int toggle = adToggle;
                }
                ImageLoader.getInstance().load(pic, picImageView);
                // Effectively final copy of the thumbnail URL so the click lambda can pass it as
                // "smallUrl".
                String finalPic = pic;
                holder.itemView.setOnClickListener(v -> {
                    // Plain URLs are turned into a video URL by host-specific rewriting. Encrypted
                    // items become host + decrypted path + the mp4 suffix from JniUtils.
                    if (item.startsWith("http://")) {
                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("url", toVideoUrl(item));
                        intent.putExtra("isLive", false);
                        intent.putExtra("category", "EdgeVideo");
                        intent.putExtra("smallUrl", finalPic);
                        getContext().startActivity(intent);
                    } else {
                        String url = AesEncodeUtil.testDecrypt(item);
                        String mp4 = host + url + JniUtils.getMp4UrlEnd();
                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("url", mp4);
                        intent.putExtra("isLive", false);
                        intent.putExtra("category", "EdgeVideo");
                        intent.putExtra("smallUrl", finalPic);
                        getContext().startActivity(intent);
                    }
                });
                ViewGroup.LayoutParams layoutParams = contentContainerView.getLayoutParams();
                // The first bind sets itemHeight to 1.8 times the computed column width (see
                // calcItemWidth: 356 px gives 640 px). Later binds reuse it and only touch the
                // layout params of recycled cells whose height differs.
                if (layoutParams.height == 0 || layoutParams.height != itemHeight) {
                    layoutParams.height = itemHeight != 0 ? itemHeight : (int) (1.8f * calcItemWidth(3));
                    itemHeight = layoutParams.height;
                    contentContainerView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public long getItemIdFor(String video, int position) {
                return position;
            }

            // Identity and content both use plain string equality, so a changed item string counts
            // as a different item.
            @Override
            public boolean areItemsTheSame(String item1, String item2) {
                return isSameString(item1, item2);
            }

            @Override
            public boolean areContentsTheSame(String s, String s1) {
                return isSameString(s, s1);
            }


        });
        adapter.setItems(items);
        // Three columns; the remaining arguments are passed through to RecyclerViewUtils as they
        // stand.
        RecyclerViewUtils.setGridLayout(getContext(), recyclerView, 3, 1, false);
        recyclerView.setNestedScrollingEnabled(false);
        // 1 dp converted to pixels, e.g. 3 px at density 3. It is used both as the spacing on each
        // side of every cell and as the RecyclerView's own padding.
        float marginPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        HashMap<String, Integer> spaces = new HashMap<String, Integer>();
        spaces.put(RecyclerViewSpacesItemDecoration.TOP_DECORATION, (int) marginPX);
        spaces.put(RecyclerViewSpacesItemDecoration.BOTTOM_DECORATION, (int) marginPX);
        spaces.put(RecyclerViewSpacesItemDecoration.LEFT_DECORATION, (int) marginPX);
        spaces.put(RecyclerViewSpacesItemDecoration.RIGHT_DECORATION, (int) marginPX);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(spaces));
        recyclerView.setPadding((int) marginPX, (int) marginPX, (int) marginPX, (int) marginPX);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null-safe equality: returns false if either argument is null, including when both are.
     */
    public boolean isSameString(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        } else if (s1.equals(s2)) {
            return true;
        }
        return false;
    }


    /**
     * Inner decoration that applies the same fixed offsets to every item, taking them from the map
     * by the four key constants; an absent key leaves that side as RecyclerView passed it in.
     */
    public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

        public static final String TOP_DECORATION = "top_decoration";
        public static final String BOTTOM_DECORATION = "bottom_decoration";
        public static final String RIGHT_DECORATION = "right_decoration";
        public static final String LEFT_DECORATION = "left_decoration";
        private HashMap<String, Integer> spacings;


        public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spacings) {
            this.spacings = spacings;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (spacings.get(TOP_DECORATION) != null) {
                outRect.top = spacings.get(TOP_DECORATION);
            }
            if (spacings.get(LEFT_DECORATION) != null) {
                outRect.left = spacings.get(LEFT_DECORATION);
            }
            if (spacings.get(RIGHT_DECORATION) != null) {
                outRect.right = spacings.get(RIGHT_DECORATION);
            }
            if (spacings.get(BOTTOM_DECORATION) != null) {
                outRect.bottom = spacings.get(BOTTOM_DECORATION);
            }
        }
    }

    /**
     * Splits the screen width into spanCount columns after subtracting spanCount + 1 gaps of 1 dp.
     * With a width of 1080 px, a gap of 3 px and 3 columns: (1080 - 12) / 3 = 356 px.
     */
    public int calcItemWidth(int spanCount) {
        float marginPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int windowWidth = DimenUtils.getScreenWidth();
        return (int) ((windowWidth - (marginPX * (spanCount + 1))) / spanCount);
    }

    /**
     * Maps a thumbnail URL to its video URL by host. The two recognised hosts get their own
     * rewrites; any other URL has every ".jpg" replaced with ".mp4".
     */
    public String toVideoUrl(String pic) {
        if (pic.contains("dwstatic.com")) {
            return toDwVideoUrl(pic);
        } else if (pic.contains("bizhijingling.com")) {
            return toUploadVideoUrl(pic);
        } else {
            return pic.replace(".jpg", ".mp4");
        }
    }

    /**
     * For the v2 host every "pic/" is removed, and the query and extension are handled below. For
     * the v1 host "pic/" becomes "video/" and the URL is returned at once, so its query and ".jpg"
     * are kept.
     */
    public String toDwVideoUrl(String pic) {
        if (pic.startsWith("http://v2.dwstatic.com/")) {
            pic = pic.replace("pic/", "");
        } else if (pic.startsWith("http://v2.dwstatic.com/n2/")) {

        } else if (pic.startsWith("http://v1.dwstatic.com/")) {
            pic = pic.replace("pic/", "video/");
            return pic;
        }
        // Drops the query part when the URL has one.
        int queryIndex = pic.indexOf("?");
        if (queryIndex >= 0) {
            pic = pic.substring(0, queryIndex);
        }
        // Example for the v2 host: the path "pic/a/b.jpg?x=1" becomes "a/b.mp4".
        return pic.replace(".jpg", ".mp4");
    }


    /**
     * After the extension swap, splits the URL just past "uploadfile/" (11 characters), or 9
     * characters further when "userload/" appears anywhere, and inserts "vedio/" there. For
     * example "…/uploadfile/userload/x.jpg" becomes "…/uploadfile/userload/vedio/x.mp4".
     */
    public String toUploadVideoUrl(String pic) {
        String mp4 = pic.replace(".jpg", ".mp4");
        int index = mp4.indexOf("uploadfile/") + 11;
        if (mp4.contains("userload/")) {
            index += 9;
        }
        String source = mp4.substring(0, index);
        mp4 = mp4.substring(index);
        return source + "vedio/" + mp4;
    }

    private void loadAd() {
        try {
            // This instance and loadedAd are both destroyed on detach. The ad that is shown arrives
            // separately through AdLoader as loadedAd.
            ad = new NativeAd(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()));
            // The listener holds this view only weakly, so a load still in flight does not keep a
            // detached view alive.
            AdLoader.load(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()), new AdLoadListener(this));

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Does nothing until AdLoadListener has set loadedAd.
     */
    public void showLoadedAd() {
        try {
            if (loadedAd != null) {
                inflateAdView(adContainer, getContext(), loadedAd);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Makes the container visible, clears any earlier registration of the ad, inflates the ad
     * layout into the container and fills it from the ad. If any step throws, the container is
     * hidden again and the error is reported.
     */
    public void inflateAdView(FrameLayout adContainer, Context context, NativeAd ad) {
        try {
            adContainer.setVisibility(VISIBLE);
            ad.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            LinearLayout adView = (LinearLayout) inflater.inflate(com.myfacebook.advertlib.R.layout.fb_test_native_layout_font_white_weather_99version, adContainer, false);
            adContainer.addView(adView);
            LinearLayout adChoicesContainer = adView.findViewById(com.myfacebook.advertlib.R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);
            // The AdChoices view goes first in its container, ahead of any children the layout
            // already holds.
            adChoicesContainer.addView(adChoicesView, 0);
            AdIconView nativeAdIcon = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_call_to_action);
            // Setting the Text
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when there is no call to action.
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
            // Registers the whole ad view, with the media and icon views as the ad's image
            // targets, and the listed views as the click areas.
            ad.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);
        } catch (Exception e) {
            adContainer.setVisibility(GONE);
            EventReporter.reportError(e);
        }
    }

    /**
     * Static so that it holds no strong reference to the layout; the WeakReference lets the view
     * be collected while a load is pending.
     */
    public static class AdLoadListener implements AdLoader.Listener {
        private WeakReference<EntertainmentEdgeVideo> videoRef;

        public AdLoadListener(EntertainmentEdgeVideo video) {
            this.videoRef = new WeakReference<>(video);
        }

        @Override
        public void onAdLoaded(NativeAd loadedAd) {
            try {
                if (videoRef == null) return;
                EntertainmentEdgeVideo videoEdge = videoRef.get();
                if (videoEdge != null && loadedAd != null) {
                    videoEdge.loadedAd = loadedAd;
                    videoEdge.showLoadedAd();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAdFailed(String errorMsg) {

        }
    }
}
