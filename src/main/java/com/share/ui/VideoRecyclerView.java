/*
 * Shows a list of hot-video thumbnails and, on a tap, starts VideoPlayActivity with the whole
 * playlist. After inflation, loadVideoList checks a preference flag, computes the item width and
 * resolves the server host. It then turns the space-separated string from JniUtils.getHotVideo
 * into thumbnail URLs and attaches a WallpaperSuggestAdapater. Each token is an http(s) link, a
 * JSON object parsed as VideoItemBean, or an encoded id passed through AesEncodeUtil.testDecrypt
 * and joined to the host. getThumbnailUrl and openVideoPlayer both branch on these three forms and
 * both use the host that resolveServer picks.
 */
package com.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.WallpaperSuggestAdapater;
import com.talvator.JniUtils;
import com.fenvilin.tools.recyclerview.RecyclerViewUtils;
import com.universalvideoview.util.WindowUtil;
import com.video.bean.CountryServer;
import com.video.bean.CountryServers;
import com.video.bean.VideoItemBean;
import com.video.ui.VideoPlayActivity;
import com.video.utils.AesEncodeUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoRecyclerView extends RecyclerView {
    protected Activity activity;
    private int itemWidth;
    private RecyclerView listView;
    private int pageOffset = 0;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Base URL placed before decoded ids; null until resolveServer first runs.
     */
    private String serverHost;
    private WallpaperSuggestAdapater adapter;

    private SharedPreferences prefs;

    public VideoRecyclerView(@NonNull Context context) {
        super(context);
        // The context is cast to Activity and its application to MyApplication, so construction
        // throws ClassCastException unless the view lives in an Activity of that application; the
        // shared preferences and editor come from that application object.
        activity = (Activity) context;
        prefs = ((MyApplication) activity.getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) activity.getApplicationContext()).editor;
    }

    public VideoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        prefs = ((MyApplication) activity.getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) activity.getApplicationContext()).editor;

    }

    public VideoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        prefs = ((MyApplication) activity.getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) activity.getApplicationContext()).editor;

    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate is only called when the view is inflated from layout XML, so a view
        // built in code never loads its list.
        super.onFinishInflate();
        //在此初始化
        loadVideoList();

    }

    private void loadVideoList() {
        try {
            // The list is off by default; without the videoListShow flag the view is hidden and no
            // adapter is attached.
            if (!prefs.getBoolean("videoListShow", false)) {
                setVisibility(View.GONE);
                return;
            }
            this.listView = this;

            // Order matters: the width is passed to the adapter, and the server host is embedded
            // in the thumbnail URLs that setImage builds next.
            computeItemWidth();
            resolveServer();
            List<String> list = new ArrayList<>();
            setImage(list);
            RecyclerViewUtils.setLinearLayout(activity, this.listView, 0, false);
            this.listView.setNestedScrollingEnabled(false);
            adapter = new WallpaperSuggestAdapater(activity, list, itemWidth, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The server is resolved again on each tap, so preference changes since
                        // inflation are used. The view tag holds the index among the non-empty
                        // tokens of the hot-video string, the ones setImage shows.
                        resolveServer();
                        // The tag is unboxed to an int; a missing or non-Integer tag throws and is
                        // only reported by the catch below.
                        int position = (int) v.getTag();
                        List<String> bizhiid = new ArrayList<String>();
                        String[] video = JniUtils.getHotVideo().split(" ");
                        for (String item : video) {
                            if (!TextUtils.isEmpty(item))
                                bizhiid.add(item);
                        }
                        // The whole filtered list is passed along so the player gets an entry for
                        // every video, not just the tapped one.
                        openVideoPlayer(bizhiid.get(position), "MainSettingFragment", position, serverHost, bizhiid);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

            this.listView.setAdapter(adapter);
            this.listView.smoothScrollToPosition(0);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public void computeItemWidth() {
        try {
            // Five items share the screen width less 6 dp; e.g. 1080 px at density 3 gives (1080 -
            // 18) / 5 = 212.4, truncated to 212 px.
            float definePerDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            float space2 = definePerDp * 6f;
            itemWidth = (int) ((WindowUtil.getScreenWidth(activity) - space2) / 5.0f);
        } catch (Exception e) {
            // On failure itemWidth keeps its previous value, 0 on first use.
            EventReporter.reportError(e);
        }
    }

    public void resolveServer() {
        // The useCdn flag overrides any country mapping.
        if (prefs.getBoolean("useCdn", false)) {
            serverHost = JniUtils.getDefaultServerPro();
        } else {
            // The country-to-server map is JSON from the SLMap preference, or the JniUtils default
            // when that key is unset; a parse error propagates to the caller, and both shown
            // callers catch and report it.
            String json = prefs.getString("SLMap", JniUtils.getCountryServer());
            CountryServers countryServer = new Gson().fromJson(json, CountryServers.class);
            String country = prefs.getString("COUNTRY", "");
            serverHost = findServerForCountry(country, countryServer);
            // An empty country, a missing map or no matching entry all fall back to the default
            // server.
            if (TextUtils.isEmpty(serverHost)) {
                serverHost = JniUtils.getDefaultServer();
            }
        }
    }

    /**
     * Names and servers in the map are stored encoded; each non-empty name is decoded and compared
     * case-insensitively with the country, and the first match with a non-empty server wins. A
     * match whose server is empty is passed over and the search goes on. Returns an empty string
     * when the country is empty, when servers or its item list is null, or when nothing matches.
     */
    public String findServerForCountry(String country, CountryServers servers) {
        if (TextUtils.isEmpty(country) || servers == null) {
            return "";
        }
        List<CountryServer> countryServers = servers.getItems();
        if (countryServers == null) return "";
        for (CountryServer countryServer : countryServers) {
            if (!TextUtils.isEmpty(countryServer.getName())) {
                if (AesEncodeUtil.testDecrypt(countryServer.getName()).equalsIgnoreCase(country)) {
                    if (!TextUtils.isEmpty(countryServer.getServer())) {
                        return AesEncodeUtil.testDecrypt(countryServer.getServer());
                    }
                }
            }
        }

        return "";
    }

    /**
     * Sets the main url extra according to the form of the tapped id, then builds three arrays
     * parallel to bizhiids: IMAGE_ARRAY of thumbnails, URLS_ARRAY of video URLs and
     * LANDSCAPE_ARRAY of orientation flags, entry i belonging to bizhiids.get(i). Only the JSON
     * branch takes needShowLandscape from the item; the other two send false. ZTSERVER is the host
     * joined to decoded ids, while thumbnails use the serverHost field.
     */
    public void openVideoPlayer(String bizhiid, String category, int position, String ZTSERVER, List<String> bizhiids) {
        String url;
        if (bizhiid.startsWith("http://") || bizhiid.startsWith("https://")) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("showTab", true);
            url = toVideoUrl(bizhiid);
            intent.putExtra("url", url);
            intent.putExtra("isLive", false);
            intent.putExtra("category", category);
            // position picks the thumbnail variant in getThumbnailUrl, so smallUrl equals
            // IMAGE_ARRAY[position] when the tapped id sits at that index.
            intent.putExtra("smallUrl", getThumbnailUrl(position, bizhiid));
            intent.putExtra("POSITION_ID", position);
            String[] smallImageArray = new String[bizhiids.size()];
            String[] videoArray = new String[bizhiids.size()];
            boolean[] landscape = new boolean[bizhiids.size()];
            // Each entry is converted according to its own form, not the tapped one's: links
            // through toVideoUrl, JSON by type, anything else as an encoded id.
            for (int i = 0; i < bizhiids.size(); i++) {
                smallImageArray[i] = getThumbnailUrl(i, bizhiids.get(i));
                if (bizhiids.get(i).startsWith("http://") || bizhiids.get(i).startsWith("https://")) {
                    videoArray[i] = toVideoUrl(bizhiids.get(i));
                    landscape[i] = false;
                } else if (bizhiids.get(i).startsWith("{")) {
                    VideoItemBean videoItemBean = JsonUtil.fromJson(bizhiids.get(i), VideoItemBean.class);
                    // Type 0 decodes videoId onto the host, type 1 derives the video from the
                    // thumbnail URL, and type 2 uses the video field as is; any other type leaves
                    // the URL null and the flag false.
                    switch (videoItemBean.getType()) {
                        case 0:
                            videoArray[i] = ZTSERVER + AesEncodeUtil.testDecrypt(videoItemBean.getVideoId()) + JniUtils.getMp4UrlEnd();
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                        case 1:
                            videoArray[i] = toVideoUrl(videoItemBean.getThumb());
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                        case 2:
                            videoArray[i] = videoItemBean.getVideo();
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                    }
                } else {
                    videoArray[i] = ZTSERVER + AesEncodeUtil.testDecrypt(bizhiids.get(i)) + JniUtils.getMp4UrlEnd();
                    landscape[i] = false;
                }
            }
            intent.putExtra("LANDSCAPE_ARRAY", landscape);
            intent.putExtra("IMAGE_ARRAY", smallImageArray);
            intent.putExtra("URLS_ARRAY", videoArray);
            intent.putExtra("needShowLandscape", false);
            activity.startActivity(intent);
        } else if (bizhiid.startsWith("{")) {
            VideoItemBean videoItemBean = JsonUtil.fromJson(bizhiid, VideoItemBean.class);
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("showTab", true);
            switch (videoItemBean.getType()) {
                case 0:
                    url = ZTSERVER + AesEncodeUtil.testDecrypt(videoItemBean.getVideoId()) + JniUtils.getMp4UrlEnd();
                    intent.putExtra("url", url);
                    break;
                case 1:
                    url = toVideoUrl(videoItemBean.getThumb());
                    intent.putExtra("url", url);
                    break;
                case 2:
                    intent.putExtra("url", videoItemBean.getVideo());
                    break;
            }
            intent.putExtra("needShowLandscape", videoItemBean.isLandscape());
            intent.putExtra("isLive", false);
            intent.putExtra("category", category);
            intent.putExtra("smallUrl", getThumbnailUrl(position, bizhiid));
            intent.putExtra("POSITION_ID", position);

            String[] smallImageArray = new String[bizhiids.size()];
            String[] videoArray = new String[bizhiids.size()];
            boolean[] landscape = new boolean[bizhiids.size()];
            for (int i = 0; i < bizhiids.size(); i++) {
                smallImageArray[i] = getThumbnailUrl(i, bizhiids.get(i));
                if (bizhiids.get(i).startsWith("http://") || bizhiids.get(i).startsWith("https://")) {
                    videoArray[i] = toVideoUrl(bizhiids.get(i));
                    landscape[i] = false;
                } else if (bizhiids.get(i).startsWith("{")) {
                    // Reusing videoItemBean here does not change the extras, since
                    // needShowLandscape was already read from the tapped item above.
                    videoItemBean = JsonUtil.fromJson(bizhiids.get(i), VideoItemBean.class);
                    switch (videoItemBean.getType()) {
                        case 0:
                            videoArray[i] = ZTSERVER + AesEncodeUtil.testDecrypt(videoItemBean.getVideoId()) + JniUtils.getMp4UrlEnd();
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                        case 1:
                            videoArray[i] = toVideoUrl(videoItemBean.getThumb());
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                        case 2:
                            videoArray[i] = videoItemBean.getVideo();
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                    }
                } else {
                    videoArray[i] = ZTSERVER + AesEncodeUtil.testDecrypt(bizhiids.get(i)) + JniUtils.getMp4UrlEnd();
                    landscape[i] = false;
                }
            }
            intent.putExtra("LANDSCAPE_ARRAY", landscape);
            intent.putExtra("IMAGE_ARRAY", smallImageArray);
            intent.putExtra("URLS_ARRAY", videoArray);
            activity.startActivity(intent);
        } else {
            // Plain tokens are encoded ids: decoded, prefixed with ZTSERVER and given the ending
            // from JniUtils.getMp4UrlEnd.
            String videoId = AesEncodeUtil.testDecrypt(bizhiid);
            url = ZTSERVER + videoId + JniUtils.getMp4UrlEnd();

            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("showTab", true);
            intent.putExtra("url", url);
            intent.putExtra("isLive", false);
            intent.putExtra("category", category);
            intent.putExtra("smallUrl", getThumbnailUrl(position, bizhiid));

            intent.putExtra("POSITION_ID", position);
            String[] smallImageArray = new String[bizhiids.size()];
            String[] videoArray = new String[bizhiids.size()];
            boolean[] landscape = new boolean[bizhiids.size()];
            for (int i = 0; i < bizhiids.size(); i++) {
                smallImageArray[i] = getThumbnailUrl(i, bizhiids.get(i));
                if (bizhiids.get(i).startsWith("http://") || bizhiids.get(i).startsWith("https://")) {
                    videoArray[i] = toVideoUrl(bizhiids.get(i));
                    landscape[i] = false;
                } else if (bizhiids.get(i).startsWith("{")) {
                    VideoItemBean videoItemBean = JsonUtil.fromJson(bizhiids.get(i), VideoItemBean.class);
                    switch (videoItemBean.getType()) {
                        case 0:
                            videoArray[i] = ZTSERVER + AesEncodeUtil.testDecrypt(videoItemBean.getVideoId()) + JniUtils.getMp4UrlEnd();
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                        case 1:
                            videoArray[i] = toVideoUrl(videoItemBean.getThumb());
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                        case 2:
                            videoArray[i] = videoItemBean.getVideo();
                            landscape[i] = videoItemBean.isLandscape();
                            break;
                    }
                } else {
                    // This branch leaves landscape[i] at its default false.
                    videoArray[i] = ZTSERVER + AesEncodeUtil.testDecrypt(bizhiids.get(i)) + JniUtils.getMp4UrlEnd();
                }
            }
            intent.putExtra("LANDSCAPE_ARRAY", landscape);
            intent.putExtra("IMAGE_ARRAY", smallImageArray);
            intent.putExtra("URLS_ARRAY", videoArray);
            intent.putExtra("needShowLandscape", false);
            activity.startActivity(intent);
        }
    }

    /**
     * Chooses a converter by which host substring the URL contains, checked in this order; other
     * URLs just have every '.jpg' replaced by '.mp4', so 'a.jpg' becomes 'a.mp4'.
     */
    public String toVideoUrl(String url) {
        if (url.contains("dwstatic.com")) {
            url = convertDwstaticUrl(url);
        } else if (url.contains("bizhijingling.com")) {
            url = convertBizhiUrl(url);
        } else if (url.contains("https://i.imgur.com/")) {
            url = convertImgurUrl(url);
        } else {
            url = url.replace(".jpg", ".mp4");
        }
        return url;
    }

    public String convertDwstaticUrl(String url) {
        String videoUrl;

        // For the v2 host, 'pic/' is removed and the query is stripped below, so '/pic/a.jpg?w=1'
        // ends as '/a.mp4'.
        if (url.startsWith("http://v2.dwstatic.com/")) {
            videoUrl = url.replace("pic/", "");
        } else if (url.startsWith("http://v2.dwstatic.com/n2/")) {
            videoUrl = url;
        } else if (url.startsWith("http://v1.dwstatic.com/")) {
            // v1 links are converted without stripping the query
            return url.replace("pic/", "video/");
        } else {
            videoUrl = url;
        }
        int index = videoUrl.indexOf("?");

        if (index >= 0) {
            videoUrl = videoUrl.substring(0, index);
        }
        videoUrl = videoUrl.replace(".jpg", ".mp4");
        return videoUrl;
    }

    public String convertBizhiUrl(String url) {
        url = url.replace(".jpg", ".mp4");
        // The folder is inserted right after 'uploadfile/' (11 characters) and, when 'userload/'
        // is present, 9 characters further; e.g. 'uploadfile/a.jpg' becomes
        // 'uploadfile/vedio/a.mp4' and 'uploadfile/userload/a.jpg' becomes
        // 'uploadfile/userload/vedio/a.mp4'.
        int index = url.indexOf("uploadfile/") + 11;
        if (url.contains("userload/")) index += 9;
        return url.substring(0, index) + "vedio/" + url.substring(index);
    }

    public String convertImgurUrl(String url) {
        // Each listed image extension becomes '.mp4' before the size-suffix rule below.
        url = url.replace(".jpg", ".mp4");
        url = url.replace(".png", ".mp4");
        url = url.replace(".jpeg", ".mp4");
        url = url.replace(".gif", ".mp4");
        // After the extension swaps, the thumbnail's "l" size suffix is dropped, so "abcdl.jpg"
        // becomes "abcd.mp4".
        url = url.replace("l.mp4", ".mp4");
        return url;
    }

    /**
     * Empty tokens are skipped; the count still advances on them, so the thumbnail URL gets the
     * token's index in the split string.
     */
    public void setImage(List<String> items) {
        String listItem = JniUtils.getHotVideo();
        // Splitting on a single space yields an empty token for each extra space, and split drops
        // trailing ones; e.g. ' a  b' gives '', 'a', '', 'b', so a's thumbnail uses index 1 and
        // b's uses index 3.
        String[] items1 = listItem.split(" ");
        int count = 0;
        for (String item : items1) {
            if (!TextUtils.isEmpty(item)) {
                items.add(getThumbnailUrl(count, item));
            }
            count++;
        }
    }

    /**
     * Returns the URL unchanged for links. Uses the JSON thumb for types 1 and 2 and any unknown
     * type. Builds a URL from serverHost for encoded ids and type 0.
     */
    public String getThumbnailUrl(int position, String bizhiid) {
        String url = null;
        if (bizhiid.startsWith("http://") || bizhiid.startsWith("https://")) {
            url = bizhiid;
        } else if (bizhiid.startsWith("{")) {
            VideoItemBean videoItemBean = JsonUtil.fromJson(JsonUtil.toPrettyJson(bizhiid), VideoItemBean.class);
            switch (videoItemBean.getType()) {
                case 0: {
                    String videoId = AesEncodeUtil.testDecrypt(videoItemBean.getVideoId());
                    String miniUrl = serverHost + JniUtils.getMiniUrlBegin() + videoId + JniUtils.getMiniUrlEnd();
                    String thumb = serverHost + videoId + JniUtils.getGifUrlEnd();
                    // Indices 0, 8, 16 and so on get the URL ending from getGifUrlEnd, and all
                    // others get the mini URL; e.g. 8 gives thumb and 9 gives miniUrl.
                    url = position % 8 != 0 ? miniUrl : thumb;
                    break;
                }
                case 1:
                    url = videoItemBean.getThumb();
                    break;
                case 2:
                    url = videoItemBean.getThumb();
                    break;
                default:
                    url = videoItemBean.getThumb();
                    break;
            }
        } else {
            // Encoded ids follow the same every-eighth rule as JSON type 0.
            String videoId = AesEncodeUtil.testDecrypt(bizhiid);
            String miniUrl = serverHost + JniUtils.getMiniUrlBegin() + videoId + JniUtils.getMiniUrlEnd();
            String thumb = serverHost + videoId + JniUtils.getGifUrlEnd();
            url = position % 8 != 0 ? miniUrl : thumb;
        }
        return url;
    }
}
