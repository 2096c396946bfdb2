/*
 * Shows a scrollable list of entertainment items, pictures and videos, plus an optional native ad,
 * inside a RelativeLayout inflated from XML. After inflation, onFinishInflate calls setup, which
 * starts the ad load when the purchase and preference flags allow it and then runs
 * initRecyclerView. That resolves serverUrl, fills entertainmentList from the cached JSON
 * preference or from JniUtils.getEntertainmentLocal, and builds the adapter over the reversed
 * list. The static getEntertainMentData refreshes that cache in the background but does not redraw
 * the panel. Clicks open WallpaperDetailActivity or VideoPlayActivity with URLs built from
 * serverUrl, AesEncodeUtil.testDecrypt output and JniUtils suffixes, while a loaded ad travels
 * through EdgeAdListener into pendingNativeAd, is bound by bindAdView, and is destroyed on detach.
 */
package com.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myfacebook.beans.AdLoader2;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.recycleview.MyAdapter;
import com.share.shareapp.recycleview.ParallaxRecyclerView;
import com.share.shareapp.wallpaper.NetworkHelper;
import com.share.shareapp.wallpaper.WallpaperDetailActivity;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;
import com.video.api.ApiClient;
import com.video.api.ResultCallback;
import com.video.bean.CountryServer;
import com.video.bean.CountryServers;
import com.video.bean.EntertainmentData;
import com.video.bean.VideoItemBean;
import com.video.ui.VideoPlayActivity;
import com.video.utils.AesEncodeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EntertainmentEdge extends RelativeLayout {
    private FrameLayout adContainer;
    /**
     * Slot offset for animated previews, read from the "CX_ADAPTER_YU" preference in setup;
     * getPreviewUrl serves the GIF form when position % 8 equals it.
     */
    private int adOffset = 0;
    private MyAdapter adapter;
    private long lastLoadTime = 0;
    private LinearLayoutManager layoutManager;
    public NativeAd nativeAd;
    /**
     * Set by EdgeAdListener when an ad arrives, bound into adContainer by showPendingAd, and
     * destroyed and cleared on detach.
     */
    NativeAd pendingNativeAd;
    private ParallaxRecyclerView recyclerView;

    /**
     * Items backing the adapter, in reversed parse order once createAdapter has run; the click
     * handler indexes this same list, so its order must stay in step with the adapter's.
     */
    List<EntertainmentData> entertainmentList;
    /**
     * Base prefixed to every decrypted video id when building MP4, mini-preview and GIF URLs;
     * empty until resolveServerUrl runs, which initRecyclerView does before the adapter exists.
     */
    public String serverUrl = "";

    /**
     * Fetches the entertainment list through ApiClient and, on success, stores it as JSON with a
     * refresh timestamp in the application's preferences. Being static, it touches no panel: new
     * data shows only when getDataThenShowView next reads the cache. Failures are ignored, leaving
     * the old cache and timestamp in place.
     */
    public static void getEntertainMentData() {
        ApiClient.loadEntertainment(new ResultCallback() {
            @Override
            public void onSuccess(Object list) {
                saveEntertainmentData((List) list);
            }

            @Override
            public void onFail(Exception e) {
            }

            public void saveEntertainmentData(List<EntertainmentData> list) {
                Gson gson = new Gson();
                // A null or empty result is not saved, so neither the cache nor the timestamp
                // changes and the next daily check fetches again.
                if (list != null && list.size() > 0) {
                    try {
                        if (MyApplication.getInstance().editor != null) {
                            // The data is committed before the timestamp, each commit writing
                            // synchronously; the whole save is skipped when the editor is null.
                            MyApplication.getInstance().editor.putString("EntertainmentData", gson.toJson(list));
                            MyApplication.getInstance().editor.commit();
                            MyApplication.getInstance().editor.putLong("refreshTimeEntertainment", System.currentTimeMillis());
                            MyApplication.getInstance().editor.commit();
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }
        });
    }

    /**
     * All three constructors only delegate; setup is reached only through onFinishInflate, so a
     * panel built in code without inflation keeps a null recycler view and loads no ad.
     */
    public EntertainmentEdge(Context context) {
        super(context);
    }

    public EntertainmentEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntertainmentEdge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads entertainmentList from the cache, or from the local JSON when nothing is cached, and
     * decides whether to start a background refresh. Any exception is reported rather than thrown,
     * so initRecyclerView still goes on to createAdapter.
     */
    public void getDataThenShowView() {
        try {
            String json = MyApplication.getInstance().preferences.getString("EntertainmentData", "");
            // An empty cache means no fetch has been saved yet: the local list is shown now, and a
            // fetch starts only when a network is connected; otherwise a toast tells the user.
            if (TextUtils.isEmpty(json)) {
                setData(JniUtils.getEntertainmentLocal());
                if (NetworkHelper.isNetworkConnected(getContext())) {
                    getEntertainMentData();
                } else {
                    Toast.makeText(getContext(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A missing timestamp defaults to now, so the age computes as about 0 and no
                // refresh starts; normally it exists because it is saved together with the data.
                long refreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeEntertainment", System.currentTimeMillis());
                // Refresh the cached data once a day
                if (NetworkHelper.isNetworkConnected(getContext()) && System.currentTimeMillis() - refreshTime > 86400000L) {
                    // 86400000 ms is 24 × 60 × 60 × 1000, so with a connection a cache saved 25
                    // hours ago triggers a fetch, while one saved 23 hours ago does not.
                    getEntertainMentData();
                }
                // The cached JSON is shown right away even when a refresh was just started; the
                // refresh only updates preferences for a later call.
                setData(json);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Replaces the list reference, so createAdapter must run after this to hand the adapter the
     * parsed list. No data (null parses to null) keeps the current, empty list.
     */
    public void setData(String data) {
        List<EntertainmentData> parsed = (List<EntertainmentData>) JsonUtil.fromJsonList(data, new TypeToken<List<EntertainmentData>>() {
        }.getType());
        if (parsed != null) this.entertainmentList = parsed;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only after inflation finishes, which is why setup and its
        // findViewById calls run from here.
        setup();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both ad objects are destroyed and nulled so they are released with the panel; the try
        // keeps a failure there from skipping super.onDetachedFromWindow.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (pendingNativeAd != null) {
                pendingNativeAd.destroy();
                pendingNativeAd = null;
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

    public void setup() {
        adOffset = MyApplication.getInstance().preferences.getInt("CX_ADAPTER_YU", 0);
        // adContainer is looked up before loadFacebookAd so it is in place when a loaded ad is
        // bound into it.
        adContainer = findViewById(R.id.fb_advert);

        // The stored preference overrides the static flag, with the flag's current value as the
        // default when the key is absent; the result is written back to AppConfig.
        AppConfig.showEdgeActivityAdvert = MyApplication.getInstance().preferences.getBoolean("show_edge_activity_advert",
                AppConfig.showEdgeActivityAdvert);

        // No ad is requested when AppConfig.hasBought is true or the flag is off; the list is
        // built either way.
        if (!AppConfig.hasBought && AppConfig.showEdgeActivityAdvert) {
            loadFacebookAd();
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        this.recyclerView = findViewById(R.id.rcv);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of itself.
        this.recyclerView.setHasFixedSize(true);
        // A fresh empty list means that if setData parses nothing, the adapter still receives a
        // non-null, empty list.
        this.entertainmentList = new ArrayList<>();
        // Order matters: serverUrl must be set before rows bind, because preview URLs are built
        // from it, and the data must be loaded before createAdapter hands the list over.
        resolveServerUrl();
        getDataThenShowView();
        createAdapter();
    }

    public void resolveServerUrl() {
        // With "useCdn" set, the per-country lookup is skipped entirely.
        if (MyApplication.getInstance().preferences.getBoolean("useCdn", false)) {
            this.serverUrl = JniUtils.getDefaultServerPro();
            return;
        }
        // The "SLMap" preference holds the country-to-server table as JSON; when absent, the table
        // from JniUtils.getCountryServer is parsed instead.
        CountryServers serversList = new Gson().fromJson(MyApplication.getInstance().preferences.getString("SLMap", JniUtils.getCountryServer()), CountryServers.class);
        this.serverUrl = findServerForCountry(MyApplication.getInstance().preferences.getString("COUNTRY", ""), serversList);
        // No country, no table or no matching entry all yield an empty string, which falls back to
        // JniUtils.getDefaultServer.
        if (TextUtils.isEmpty(this.serverUrl)) {
            this.serverUrl = JniUtils.getDefaultServer();
        }
    }

    /**
     * Returns the decrypted server of the first entry whose decrypted name equals country ignoring
     * case and whose server field is non-empty; entries with an empty name or server are skipped.
     * An empty country, null table, null item list or no match returns an empty string.
     */
    public String findServerForCountry(String country, CountryServers serverMap) {
        if (TextUtils.isEmpty(country) || serverMap == null) {
            return "";
        }
        List<CountryServer> items = serverMap.getItems();
        if (items != null) {
            for (CountryServer item : items) {
                if (!(TextUtils.isEmpty(item.getName()) || !AesEncodeUtil.testDecrypt(item.getName()).equalsIgnoreCase(country) || TextUtils.isEmpty(item.getServer()))) {
                    return AesEncodeUtil.testDecrypt(item.getServer());
                }
            }
        }
        return "";
    }

    private void createAdapter() {
        // Without a context no adapter is built and the recycler view keeps none.
        if (getContext() == null) {
            return;
        }
        // Reverses the shared list in place, so [A, B, C] becomes [C, B, A] and a tag of 0 later
        // resolves to C; calling this method twice would restore the original order.
        Collections.reverse(this.entertainmentList);
        this.adapter = new MyAdapter(getContext(), this.entertainmentList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The clicked view's Integer tag is the index into the same reversed list; a
                    // missing tag or bad index throws and is reported by the outer catch.
                    int index = ((Integer) view.getTag()).intValue();
                    EntertainmentData item = EntertainmentEdge.this.entertainmentList.get(index);
                    try {
                        // Logging has its own try so a reporting failure never stops the
                        // navigation below.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("key", item.getKey());
                        params.put("main", item.getMain());
                        params.put("type", item.getType());
                        EventReporter.logEventWithParams("EntertainmentClick", params);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                    // Only "picture" and "video" items open a screen; any other type only logs the
                    // click.
                    if (item.type.equals("picture")) {
                        Intent imageIntent = new Intent(EntertainmentEdge.this.getContext(), WallpaperDetailActivity.class);
                        // The picture screen is handed the item's raw string and category name
                        // unchanged.
                        imageIntent.putExtra("IMAGE_ARRAY", EntertainmentEdge.this.entertainmentList.get(index).getString());
                        imageIntent.putExtra("IMAGE_CATNAME", EntertainmentEdge.this.entertainmentList.get(index).getCatName());
                        if (EntertainmentEdge.this.entertainmentList != null) {
                            EntertainmentEdge.this.getContext().startActivity(imageIntent);
                        }
                    } else if (item.type.equals("video")) {
                        // Empty entries are dropped, so videoList indices can differ from
                        // videoStrings indices; all parallel arrays below are sized by videoList.
                        String[] videoStrings = EntertainmentEdge.this.entertainmentList.get(index).getVideoString();
                        List<String> videoList = new ArrayList<>();
                        for (String video : videoStrings) {
                            if (!TextUtils.isEmpty(video)) {
                                videoList.add(video);
                            }
                        }
                        // The main entry is the raw first element, taken before filtering, and its
                        // format picks one of three branches: an http(s) URL, a JSON object
                        // starting with "{", or anything else treated as an encrypted id.
                        String url = videoStrings[0];
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            Intent intent = new Intent(EntertainmentEdge.this.getContext(), VideoPlayActivity.class);
                            intent.putExtra("url", EntertainmentEdge.this.toVideoUrl(url));
                            intent.putExtra("isLive", false);
                            intent.putExtra("category", "Entertainment " + EntertainmentEdge.this.entertainmentList.get(index).getKey());
                            // For a URL main entry getPreviewUrl returns the URL itself, so
                            // smallUrl is that address unchanged.
                            intent.putExtra("smallUrl", EntertainmentEdge.this.getPreviewUrl(0, url));
                            intent.putExtra("POSITION_ID", 0);
                            String[] strArray = new String[videoList.size()];
                            String[] urlS = new String[videoList.size()];
                            boolean[] isLandscapeArray = new boolean[videoList.size()];
                            // Each non-empty entry yields a preview in strArray, a playable URL in
                            // urlS and a landscape flag, using the same format test as the main
                            // entry; plain URLs go through toVideoUrl and are never landscape.
                            for (int i = 0; i < videoList.size(); i++) {
                                strArray[i] = EntertainmentEdge.this.getPreviewUrl(i, videoList.get(i));
                                if (videoList.get(i).startsWith("http://") || videoList.get(i).startsWith("https://")) {
                                    urlS[i] = EntertainmentEdge.this.toVideoUrl(videoList.get(i));
                                    isLandscapeArray[i] = false;
                                } else if (videoList.get(i).startsWith("{")) {
                                    VideoItemBean bean = JsonUtil.fromJson(videoList.get(i), VideoItemBean.class);
                                    // Type 0 holds an encrypted id expanded to serverUrl + id +
                                    // MP4 suffix, type 1 derives the video from the thumbnail, and
                                    // type 2 carries a direct video URL; each copies the bean's
                                    // landscape flag.
                                    switch (bean.getType()) {
                                        case 0:
                                            String decrypted = AesEncodeUtil.testDecrypt(bean.getVideoId());
                                            urlS[i] = EntertainmentEdge.this.serverUrl + decrypted + JniUtils.getMp4UrlEnd();
                                            isLandscapeArray[i] = bean.isLandscape();
                                            break;
                                        case 1:
                                            urlS[i] = EntertainmentEdge.this.toVideoUrl(bean.getThumb());
                                            isLandscapeArray[i] = bean.isLandscape();
                                            break;
                                        case 2:
                                            urlS[i] = bean.getVideo();
                                            isLandscapeArray[i] = bean.isLandscape();
                                            break;
                                        // An unknown type leaves urlS[i] null and the flag false.
                                        default:
                                            break;
                                    }
                                } else {
                                    // Anything else is taken as an encrypted id and expanded the
                                    // same way as bean type 0.
                                    String decrypted = AesEncodeUtil.testDecrypt(videoList.get(i));
                                    urlS[i] = EntertainmentEdge.this.serverUrl + decrypted + JniUtils.getMp4UrlEnd();
                                    isLandscapeArray[i] = false;
                                }
                            }
                            intent.putExtra("LANDSCAPE_ARRAY", isLandscapeArray);
                            intent.putExtra("IMAGE_ARRAY", strArray);
                            intent.putExtra("URLS_ARRAY", urlS);
                            // A URL main entry never asks for landscape; only the JSON branch
                            // passes the bean's own flag.
                            intent.putExtra("needShowLandscape", false);
                            EntertainmentEdge.this.getContext().startActivity(intent);
                        } else if (url.startsWith("{")) {
                            // Here the main entry is a VideoItemBean JSON object, and its type
                            // chooses the main URL by the same rules as the entries.
                            VideoItemBean mainBean = JsonUtil.fromJson(url, VideoItemBean.class);
                            Intent intent = new Intent(EntertainmentEdge.this.getContext(), VideoPlayActivity.class);
                            switch (mainBean.getType()) {
                                case 0:
                                    String decryptedMain = AesEncodeUtil.testDecrypt(mainBean.getVideoId());
                                    intent.putExtra("url", EntertainmentEdge.this.serverUrl + decryptedMain + JniUtils.getMp4UrlEnd());
                                    break;
                                case 1:
                                    intent.putExtra("url", EntertainmentEdge.this.toVideoUrl(mainBean.getThumb()));
                                    break;
                                case 2:
                                    intent.putExtra("url", mainBean.getVideo());
                                    break;
                                // With an unknown type no "url" extra is added at all.
                                default:
                                    break;
                            }
                            intent.putExtra("needShowLandscape", mainBean.isLandscape());
                            intent.putExtra("isLive", false);
                            intent.putExtra("category", "Entertainment " + EntertainmentEdge.this.entertainmentList.get(index).getKey());
                            // Position 0 means a type-0 bean gets the GIF preview only when
                            // adOffset is 0; other bean types give their thumbnail.
                            intent.putExtra("smallUrl", EntertainmentEdge.this.getPreviewUrl(0, url));
                            intent.putExtra("POSITION_ID", 0);
                            String[] strArray = new String[videoList.size()];
                            String[] urlS = new String[videoList.size()];
                            boolean[] isLandscapeArray = new boolean[videoList.size()];
                            // Same per-entry rules as the first branch; the three branches differ
                            // only in how the main "url" and "needShowLandscape" extras are made.
                            for (int i = 0; i < videoList.size(); i++) {
                                strArray[i] = EntertainmentEdge.this.getPreviewUrl(i, videoList.get(i));
                                if (videoList.get(i).startsWith("http://") || videoList.get(i).startsWith("https://")) {
                                    urlS[i] = EntertainmentEdge.this.toVideoUrl(videoList.get(i));
                                    isLandscapeArray[i] = false;
                                } else if (videoList.get(i).startsWith("{")) {
                                    VideoItemBean beanInner = JsonUtil.fromJson(videoList.get(i), VideoItemBean.class);
                                    switch (beanInner.getType()) {
                                        case 0:
                                            String urlStringInner = AesEncodeUtil.testDecrypt(beanInner.getVideoId());
                                            urlS[i] = EntertainmentEdge.this.serverUrl + urlStringInner + JniUtils.getMp4UrlEnd();
                                            isLandscapeArray[i] = beanInner.isLandscape();
                                            break;
                                        case 1:
                                            urlS[i] = EntertainmentEdge.this.toVideoUrl(beanInner.getThumb());
                                            isLandscapeArray[i] = beanInner.isLandscape();
                                            break;
                                        case 2:
                                            urlS[i] = beanInner.getVideo();
                                            isLandscapeArray[i] = beanInner.isLandscape();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    String urlStringInner = AesEncodeUtil.testDecrypt(videoList.get(i));
                                    urlS[i] = EntertainmentEdge.this.serverUrl + urlStringInner + JniUtils.getMp4UrlEnd();
                                    isLandscapeArray[i] = false;
                                }
                            }
                            intent.putExtra("LANDSCAPE_ARRAY", isLandscapeArray);
                            intent.putExtra("IMAGE_ARRAY", strArray);
                            intent.putExtra("URLS_ARRAY", urlS);
                            EntertainmentEdge.this.getContext().startActivity(intent);
                        } else {
                            // A main entry that is neither a URL nor JSON is decrypted and
                            // expanded into serverUrl + id + MP4 suffix.
                            String decryptedMain = AesEncodeUtil.testDecrypt(url);
                            Intent intent = new Intent(EntertainmentEdge.this.getContext(), VideoPlayActivity.class);
                            intent.putExtra("url", EntertainmentEdge.this.serverUrl + decryptedMain + JniUtils.getMp4UrlEnd());
                            intent.putExtra("isLive", false);
                            intent.putExtra("category", "Entertainment " + EntertainmentEdge.this.entertainmentList.get(index).getKey());
                            intent.putExtra("smallUrl", EntertainmentEdge.this.getPreviewUrl(0, url));
                            intent.putExtra("POSITION_ID", 0);
                            String[] strArray = new String[videoList.size()];
                            String[] urlS = new String[videoList.size()];
                            boolean[] isLandscapeArray = new boolean[videoList.size()];
                            for (int i = 0; i < videoList.size(); i++) {
                                strArray[i] = EntertainmentEdge.this.getPreviewUrl(i, videoList.get(i));
                                if (videoList.get(i).startsWith("http://") || videoList.get(i).startsWith("https://")) {
                                    urlS[i] = EntertainmentEdge.this.toVideoUrl(videoList.get(i));
                                    isLandscapeArray[i] = false;
                                } else if (videoList.get(i).startsWith("{")) {
                                    VideoItemBean beanInner = JsonUtil.fromJson(videoList.get(i), VideoItemBean.class);
                                    switch (beanInner.getType()) {
                                        case 0:
                                            String urlStringInner = AesEncodeUtil.testDecrypt(beanInner.getVideoId());
                                            urlS[i] = EntertainmentEdge.this.serverUrl + urlStringInner + JniUtils.getMp4UrlEnd();
                                            isLandscapeArray[i] = beanInner.isLandscape();
                                            break;
                                        case 1:
                                            urlS[i] = EntertainmentEdge.this.toVideoUrl(beanInner.getThumb());
                                            isLandscapeArray[i] = beanInner.isLandscape();
                                            break;
                                        case 2:
                                            urlS[i] = beanInner.getVideo();
                                            isLandscapeArray[i] = beanInner.isLandscape();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Here the landscape flag is not assigned and keeps the
                                    // array's default of false.
                                    String urlStringInner = AesEncodeUtil.testDecrypt(videoList.get(i));
                                    urlS[i] = EntertainmentEdge.this.serverUrl + urlStringInner + JniUtils.getMp4UrlEnd();
                                }
                            }
                            intent.putExtra("LANDSCAPE_ARRAY", isLandscapeArray);
                            intent.putExtra("IMAGE_ARRAY", strArray);
                            intent.putExtra("URLS_ARRAY", urlS);
                            intent.putExtra("needShowLandscape", false);
                            EntertainmentEdge.this.getContext().startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }, new MyAdapter.UrlResolver() {
            @Override
            public String resolveUrl(String url) {
                return EntertainmentEdge.this.getPreviewUrl(0, url);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps an entry to a preview image URL: http(s) URLs come back unchanged, type-0 beans and
     * encrypted ids are expanded with serverUrl and JniUtils prefixes and suffixes, and other bean
     * types return the bean's thumbnail.
     */
    public String getPreviewUrl(int position, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("{")) {
            VideoItemBean bean = JsonUtil.fromJson(JsonUtil.toPrettyJson(url), VideoItemBean.class);
            switch (bean.getType()) {
                case 0:
                    String decrypted = AesEncodeUtil.testDecrypt(bean.getVideoId());
                    String miniUrl = serverUrl + JniUtils.getMiniUrlBegin() + decrypted + JniUtils.getMiniUrlEnd();
                    String gifUrl = serverUrl + decrypted + JniUtils.getGifUrlEnd();
                    // One slot in every 8 gets the GIF: with adOffset 3, positions 3, 11 and 19
                    // return gifUrl and the rest miniUrl. Positions here are never negative, so an
                    // offset outside 0 to 7 never matches.
                    if (position % 8 == adOffset) {
                        return gifUrl;
                    }
                    return miniUrl;
                case 1:
                    return bean.getThumb();
                case 2:
                    return bean.getThumb();
                default:
                    return bean.getThumb();
            }
        } else {
            String decrypted = AesEncodeUtil.testDecrypt(url);
            String miniUrl = serverUrl + JniUtils.getMiniUrlBegin() + decrypted + JniUtils.getMiniUrlEnd();
            String gifUrl = serverUrl + decrypted + JniUtils.getGifUrlEnd();
            if (position % 8 == adOffset) {
                return gifUrl;
            }
            return miniUrl;
        }
    }

    /**
     * Derives a video URL from a thumbnail URL; host checks run in order and the first match wins,
     * and anything unmatched has every ".jpg" replaced by ".mp4", since String.replace swaps all
     * occurrences.
     */
    public String toVideoUrl(String thumb) {
        if (thumb.contains("dwstatic.com")) {
            return dwstaticToVideoUrl(thumb);
        }
        if (thumb.contains("bizhijingling.com")) {
            return bizhijinglingToVideoUrl(thumb);
        }
        if (thumb.contains("https://i.imgur.com/")) {
            return imgurToVideoUrl(thumb);
        }
        return thumb.replace(".jpg", ".mp4");
    }

    /**
     * Three cases by prefix: URLs under the v2 prefix lose every "pic/" segment; URLs under the v1
     * prefix have "pic/" swapped for "video/" and return at once, keeping any query; all others go
     * on unchanged to the common steps below.
     */
    public String dwstaticToVideoUrl(String thumb) {
        if (thumb.startsWith("http://v2.dwstatic.com/")) {
            thumb = thumb.replace("pic/", "");
        } else if (!thumb.startsWith("http://v2.dwstatic.com/n2/")) {
            if (thumb.startsWith("http://v1.dwstatic.com/")) {
                return thumb.replace("pic/", "video/");
            }
        }
        // The query is cut before the extension swap, so a name such as "a.jpg?x=1" ends as
        // "a.mp4".
        int queryIndex = thumb.indexOf("?");
        if (queryIndex >= 0) {
            thumb = thumb.substring(0, queryIndex);
        }
        return thumb.replace(".jpg", ".mp4");
    }

    /**
     * Inserts a "vedio/" directory right after the "uploadfile/" segment, or 9 characters further
     * when "userload/" appears anywhere, after ".jpg" has become ".mp4".
     */
    public String bizhijinglingToVideoUrl(String thumb) {
        int index;
        String videoUrl = thumb.replace(".jpg", ".mp4");
        // 11 is the length of "uploadfile/" and 9 that of "userload/"; if "uploadfile/" is absent,
        // indexOf gives -1 and the insertion point becomes 10, or 19.
        int uploadEnd = videoUrl.indexOf("uploadfile/") + 11;
        if (videoUrl.contains("userload/")) {
            index = uploadEnd + 9;
        } else {
            index = uploadEnd;
        }
        // For example "/uploadfile/userload/a.jpg" becomes "/uploadfile/userload/vedio/a.mp4", and
        // "/uploadfile/b.jpg" becomes "/uploadfile/vedio/b.mp4".
        return videoUrl.substring(0, index) + "vedio/" + videoUrl.substring(index);
    }

    public String imgurToVideoUrl(String thumb) {
        // The "l.mp4" swap runs after the extension swaps, so the thumbnail's "l" size suffix is
        // dropped. For example, "abcl.jpg" becomes "abc.mp4".
        return thumb.replace(".jpg", ".mp4").replace(".png", ".mp4").replace(".jpeg", ".mp4").replace(".gif", ".mp4").replace("l.mp4", ".mp4");
    }

    /**
     * Requests a native ad with the identifier string from AppConfig.getFacebookAdText; any
     * exception is reported, and the panel then shows no ad.
     */
    private void loadFacebookAd() {
        try {
            // This object and pendingNativeAd are both released on detach. The ad actually shown
            // is a separate object delivered through EdgeAdListener.
            this.nativeAd = new NativeAd(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()));
            AdLoader2.load(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()), new EdgeAdListener(this));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Holds the panel only weakly, so a pending load does not keep a discarded panel reachable;
     * once the panel is gone, the delivered ad is ignored.
     */
    public static class EdgeAdListener implements AdLoader2.AdLoadListener {
        private WeakReference<EntertainmentEdge> edgeRef;

        public EdgeAdListener(EntertainmentEdge edge) {
            this.edgeRef = new WeakReference<>(edge);
        }

        @Override
        public void onAdLoaded(NativeAd adData) {
            try {
                if (this.edgeRef == null) {
                    return;
                }
                EntertainmentEdge edge = this.edgeRef.get();
                // A null ad is ignored; otherwise it replaces pendingNativeAd and is bound at
                // once.
                if (edge != null && adData != null) {
                    edge.pendingNativeAd = adData;
                    edge.showPendingAd();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAdError(String errorMsg) {
        }
    }

    public void showPendingAd() {
        try {
            // Nothing is bound until an ad has arrived through EdgeAdListener.
            if (this.pendingNativeAd != null) {
                bindAdView(adContainer, getContext(), pendingNativeAd);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Fills facebookAdContainer with a freshly inflated native-ad layout, copies the ad's texts
     * into it and registers the views that react to clicks. Any failure hides the container and
     * reports the error, so a failed bind does not leave the container shown.
     */
    public void bindAdView(FrameLayout facebookAdContainer, Context context, NativeAd nativeAd) {
        try {
            facebookAdContainer.setVisibility(View.VISIBLE);
            // Clears any earlier view registration for this ad before it is registered again
            // below.
            nativeAd.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly on the next line.
            LinearLayout adView = (LinearLayout) inflater.inflate(com.myfacebook.advertlib.R.layout.fb_test_native_layout_font_white_weather_99version, facebookAdContainer, false);
            facebookAdContainer.addView(adView);
            LinearLayout adChoicesContainer = adView.findViewById(com.myfacebook.advertlib.R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
            // The AdChoices view is inserted first in its container.
            adChoicesContainer.addView(adChoicesView, 0);
            AdIconView nativeAdIcon = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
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
            // Only the listed title, body, social context, button, media and icon views trigger
            // the ad's click, while adView is passed as the ad's whole view.
            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            facebookAdContainer.setVisibility(GONE);
            EventReporter.reportError(e);
        }
    }
}
