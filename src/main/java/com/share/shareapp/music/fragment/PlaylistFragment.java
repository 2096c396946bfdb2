/*
 * Shows the list of online charts: chart JSON is read from SharedPreferences, or from
 * JniUtils.getMusicLocal() when nothing is stored, then decrypted and turned into SongListInfo
 * rows behind a fixed first row of type '#'. Reading the cache may start a download that only
 * rewrites the stored JSON and its timestamp, so new data shows on a later init. Unless the
 * purchase flag is set or the ad switch is off, a native ad is requested, and AdLoadCallback adds
 * it as a list header, which onItemClick subtracts before mapping a row to its chart. Tapping a
 * row opens ListMusicActivity with that row and its chart.
 */
package com.share.shareapp.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myfacebook.beans.AdLoader2;
import com.myfacebook.beans.BezierSegment;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.activity.ListMusicActivity;
import com.share.shareapp.music.adapter.SongListAdapter;
import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.model.OnlineMusic;
import com.share.shareapp.music.model.OnlineMusicList;
import com.share.shareapp.music.model.SongListInfo;
import com.share.shareapp.music.utils.annotation.ViewBind;
import com.share.shareapp.wallpaper.NetworkHelper;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;
import com.video.api.ApiClient;
import com.video.api.ResultCallback;
import com.video.utils.AesEncodeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Both come from the application object in onCreateView, so they are null before it runs.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    FrameLayout adContainer;

    public NativeAd nativeAd;
    public NativeAd bannerAd;
    @ViewBind(value = R.id.lv_song_list)
    private ListView songListView;
    private List<SongListInfo> songListInfos;
    private List<OnlineMusicList> onlineMusicLists;
    public BezierSegment adConfig;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        preferences = MyApplication.getInstance().preferences;
        preferencesEditor = MyApplication.getInstance().editor;
        return inflater.inflate(R.layout.fragment_playlist, container, false);
    }

    /**
     * Without stored data it returns the built-in value and downloads when online; with stored
     * data it downloads again only when online and the last save is more than a day old. Saved 25
     * hours ago gives dis = 90,000,000 ms, above the 86,400,000 ms day, so a download starts; a
     * missing MusicTime defaults to now, giving a gap near 0 and no download. Any exception
     * returns an empty string.
     */
    public String getCachedMusicData() {
        try {
            String musicPreference = preferences.getString("MusicPreferences", "");
            if (TextUtils.isEmpty(musicPreference)) {
                musicPreference = JniUtils.getMusicLocal();
                if (NetworkHelper.isNetworkConnected(MyApplication.getInstance())) {
                    fetchOnlineMusic();
                }
            } else {
                long netWorkTime = MyApplication.getInstance().preferences.getLong("MusicTime", System
                        .currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(MyApplication.getInstance())) {
                    long dis = System.currentTimeMillis() - netWorkTime;
                    long day = 24 * 60 * 60 * 1000;
                    if (dis > day) {
                        fetchOnlineMusic();
                    }
                }
            }
            return musicPreference;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return "";
        }
    }

    /**
     * The reply is cast to a list and stored; null is ignored. Nothing here refreshes
     * songListInfos or the adapter, so the new JSON is only read by the next getCachedMusicData
     * call.
     */
    public void fetchOnlineMusic() {
        ApiClient.loadOnlineMusic(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                saveMusicList((List) response);
            }

            public void saveMusicList(List<OnlineMusicList> musicList) {
                if (musicList == null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Saving is skipped while the editor is unset; the list is committed before
                    // its timestamp.
                    if (preferencesEditor != null) {
                        preferencesEditor.putString("MusicPreferences", gson.toJson(musicList));
                        preferencesEditor.commit();
                        preferencesEditor.putLong("MusicTime", System.currentTimeMillis());
                        preferencesEditor.commit();
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }


            @Override
            public void onFail(Exception e) {
                EventReporter.reportError(e);
            }
        });
    }


    @Override
    protected void init() {
        String json = getCachedMusicData();
        List<OnlineMusicList> musicList = (List<OnlineMusicList>) JsonUtil.fromJsonList(json,
                new TypeToken<List<OnlineMusicList>>() {
                }.getType());
        // getCachedMusicData gives "" when it has nothing (no cache and no built-in list), which
        // parses to null: no charts then.
        onlineMusicLists = musicList != null ? musicList : new ArrayList<OnlineMusicList>();

        // Titles, and corrected titles when present, are decrypted in place, so both the rows and
        // the list sent to ListMusicActivity carry the decrypted text.
        for (OnlineMusicList musicList1 : onlineMusicLists) {
            for (OnlineMusic music : musicList1.getSong_list()) {
                music.title = AesEncodeUtil.testDecrypt(music.title);
                if (music.correctTitle != null) {
                    music.correctTitle = AesEncodeUtil.testDecrypt(music.correctTitle);
                }
            }

        }

        // The list is shared through PlayServiceHolder, so it is cleared and refilled rather than
        // replaced; row 0 is the fixed '#' entry and row i + 1 is chart i, with type
        // String.valueOf(i).
        songListInfos = PlayServiceHolder.getSongListInfos();
        songListInfos.clear();
        SongListInfo item = new SongListInfo();
        item.setTitle(getString(R.string.menu_launch_milk));
        item.setType("#");
        songListInfos.add(item);
        for (int i = 0; i < onlineMusicLists.size(); i++) {
            SongListInfo tmp = new SongListInfo();
            tmp.setTitle(onlineMusicLists.get(i).getBillboard().getName());
            tmp.setType("" + i);
            tmp.setCoverUrl(onlineMusicLists.get(i).getBillboard().getPic_s210());
            // Each chart needs at least three songs, since the first three titles are read by
            // index for the row preview.
            tmp.setMusic1(onlineMusicLists.get(i).getSong_list().get(0).getTitle());
            tmp.setMusic2(onlineMusicLists.get(i).getSong_list().get(1).getTitle());
            tmp.setMusic3(onlineMusicLists.get(i).getSong_list().get(2).getTitle());

            songListInfos.add(tmp);

            AppConfig.showMusicListAdvertNative = MyApplication.getInstance().preferences.getBoolean(
                    "show_music_list_advert_native", AppConfig.showMusicListAdvertNative);
            boolean isPurchased = AppConfig.hasBought;
        }
        SongListAdapter songListAdapter = new SongListAdapter(getActivity(), songListInfos);
        songListView.setAdapter(songListAdapter);

        // The stored switch overrides the AppConfig default; the ad loads only when nothing is
        // bought and the switch is on.
        AppConfig.showMusicAdvert = MyApplication.getInstance().preferences.getBoolean(
                "show_music_advert", AppConfig.showMusicAdvert);
        boolean isPurchased = AppConfig.hasBought;

        if (!isPurchased && AppConfig.showMusicAdvert) {
            loadNativeAd();
        }


        // Inflated without a parent; addAdHeader fills it and adds it to the list once an ad
        // arrives.
        adContainer = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                .adview_rl_music_parent, null, false);

    }

    /**
     * Run from AdLoadCallback; the added header shifts every list row down by one, which
     * onItemClick undoes.
     */
    public void addAdHeader() {
        try {
            bindAdData(adContainer, getContext(), adConfig);
            songListView.addHeaderView(adContainer);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * 加载原生广告
     */
    private void loadNativeAd() {
        try {
            bannerAd = new NativeAd(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()));
            // The loaded ad comes back through AdLoadCallback, which holds this fragment only
            // weakly.
            AdLoader2.load(getContext().getApplicationContext(), AppConfig.getFacebookAdText(getContext()),
                    new AdLoadCallback(PlaylistFragment.this));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


    /**
     * Needs nativeAd set. Unregisters the ad from any earlier view, inflates the ad layout into
     * the container, fills its text fields and registers the media, icon and text views as click
     * targets.
     */
    public void bindAdData(FrameLayout container, Context context, BezierSegment config) {
        Log.i("cj0730", "bindAdDataToContainer");
        try {
            container.setVisibility(View.VISIBLE);
            nativeAd.unregisterView();

            LinearLayout adView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(com.myfacebook.advertlib.R
                    .layout.fb_test_native_layout_font_white_weather_99version, container, false);
            container.addView(adView);
            // Add the AdChoicesView
            LinearLayout adChoicesContainer = adView.findViewById(com.myfacebook.advertlib.R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);

            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_call_to_action);
            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE hides the call-to-action button but keeps its space when the ad has none.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);

            nativeAd.registerViewForInteraction(adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void setListener() {
        songListView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            if (nativeAd != null) {
                nativeAd.unregisterView();
                nativeAd.destroy();
                nativeAd = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Header rows are subtracted so position indexes songListInfos; a tap on the ad header
            // gives a negative value and is ignored.
            position -= songListView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            SongListInfo item = songListInfos.get(position);
            Intent intent = new Intent(getContext(), ListMusicActivity.class);
            intent.putExtra("music_list_type", item);
            // Rows 0 ('#') and 1 both send chart 0; row n for n of 2 or more sends chart n - 1,
            // the same index as the row's type.
            intent.putExtra("music_list", onlineMusicLists.get(position - 1 <= 0 ? 0 : position - 1));
            // The extra holds the row index after the header shift, not the raw list position.
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


    /**
     * 广告加载回调
     */
    public static class AdLoadCallback implements AdLoader2.AdLoadListener {
        /**
         * Weak so a pending ad load does not keep a destroyed fragment alive.
         */
        private WeakReference<PlaylistFragment> fragment;

        public AdLoadCallback(PlaylistFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            try {
                // The ad is dropped when the fragment is gone or no ad came back; otherwise it is
                // stored on the fragment before addAdHeader binds it.
                if (fragment == null) {
                    return;
                }
                PlaylistFragment fm = fragment.get();
                if (fm == null) {
                    return;
                }
                if (nativeAd == null) {
                    return;
                }
                fm.nativeAd = nativeAd;
                fm.addAdHeader();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAdError(String errorMsg) {

        }
    }
}
