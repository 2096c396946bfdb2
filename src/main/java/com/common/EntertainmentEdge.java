package com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.data.app.EasyController;
import com.common.tool.recycleview.CategoryAdapter;
import com.common.tool.recycleview.ImageCategory;
import com.common.tool.recycleview.ParallaxRecyclerView;
import com.common.tool.wallpaper.CategoryStore;
import com.common.tool.wallpaper.ScreenInfo;
import com.common.tool.wallpaper.SlideImageActivityJustForEntertainment;
import com.example.king.adlibrary.facebook.NativeAdLoader;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.n;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.smart.edge_screen_song.R;
import com.fenvilin.encrypt.jnitest.JniUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;

/**
 * Edge panel listing image categories from a local store, refreshed from a remote XML feed, with
 * an optional native ad.
 */
public class EntertainmentEdge extends RelativeLayout{

    private long lastRefreshTime = 0;
    private LinearLayoutManager layoutManager;
    private CategoryAdapter adapter;
    public CategoryStore categoryStore;
    List<ImageCategory> categories;

    public n nativeAd;
    n loadedAd;
    XmlLoadTask loadTask;
    private ParallaxRecyclerView recyclerView;
    private FrameLayout adContainer;

    public EntertainmentEdge(Context context) {
        super(context);
    }

    public EntertainmentEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntertainmentEdge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    @Override
    protected void onDetachedFromWindow() {

        // The task is cancelled only while RUNNING. A pending or finished task is left as is.
        try {
            if (loadTask != null)
                if (!loadTask.isCancelled())
                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (nativeAd != null) {
                nativeAd.j();
                // Cleared so a later detach does not call j() again.
                nativeAd = null;
            }
            if (loadedAd != null) {
                loadedAd.j();
                loadedAd = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setupViews() {
        adContainer = (FrameLayout) findViewById(R.id.fb_advert);

        // The stored preference overrides the AppConfig default and is written back into the
        // static field.
        AppConfig.showEdgeActivityAdvert = EasyController.getInstance().preferences.getBoolean("show_edge_activity_advert", AppConfig.showEdgeActivityAdvert);
        if (!AppConfig.adsDisabled && AppConfig.showEdgeActivityAdvert)
            requestAd();

        loadCategories();
    }

    /**
     * There are three paths. With an empty store and downloading allowed, it fetches. With an
     * empty store and downloading not allowed, it shows the empty list. Otherwise it shows the
     * cached list unless that list is more than four hours old (14,400,000 ms). The context must
     * be an Activity or the cast throws.
     */
    private void loadCategories() {

        recyclerView = (ParallaxRecyclerView) findViewById(R.id.rcv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        categories = new ArrayList<ImageCategory>();
        categoryStore = new CategoryStore(getContext());
        categories = categoryStore.getCategories();
        if (categories.size() == 0) {
            if (ScreenInfo.canDownload((Activity) getContext())) {
                loadTask = new XmlLoadTask(this);
                // Each load creates its own cached thread pool.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(),
                        JniUtils.getEntertainmentXML());
            } else {
                showCategories();
            }

        } else {
            // With no stored time, the default is now, so the cached list counts as fresh.
            lastRefreshTime =
                    EasyController.getInstance().preferences.getLong("refreshTimeEntertainment", System.currentTimeMillis());

            // Refresh the cached list after four hours.
            if (System.currentTimeMillis() - lastRefreshTime > (4 * 60 * 60 * 1000)) {
                categories.clear();
                loadTask = new XmlLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(),
                        JniUtils.getEntertainmentXML());
            } else
                showCategories();
        }

    }

    private void showCategories() {

        if (getContext() == null) {
            return;
        }

        // Reverses in place, so each call flips the order. For example, [A, B, C] is shown as [C,
        // B, A].
        Collections.reverse(categories);

        adapter = new CategoryAdapter(getContext(), categories, new OnClickListener() {

            public void onClick(View v) {

                try {
                    // The position comes from the view tag. A missing or non-Integer tag is caught
                    // and the click is ignored.
                    int position = (Integer) v.getTag();
                    Intent intent = new Intent(getContext(),
                            SlideImageActivityJustForEntertainment.class);
                    intent.putExtra("IMAGE_ARRAY", categories.get(position).getImageArray());
                    intent.putExtra("IMAGE_CATNAME", categories.get(position).getCategoryName());
                    if (categories != null)
                        getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the view weakly so a pending task does not keep a detached view alive.
     */
    private static class XmlLoadTask extends AsyncTask<String, Object, String> {
        private WeakReference<EntertainmentEdge> edgeRef;

        public XmlLoadTask(EntertainmentEdge edge) {
            edgeRef = new WeakReference<EntertainmentEdge>(edge);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = fetchXml(params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            applyResult(result);
        }

        /**
         * Returns null when cancelled and the empty string otherwise. Parsed categories reach the
         * view only through parseXml's side effects. Connect and read timeouts are 5 s each, and
         * non-200 responses are skipped without logging.
         */
        protected String fetchXml(String... params) {
            if (isCancelled())
                return null;
            String result = "";
            HttpURLConnection urlConnection1 = null;
            try {
                URL wallpaperUrl = new URL("https://bucket.example/feed.xml");
                urlConnection1 = (HttpURLConnection) wallpaperUrl.openConnection();
                urlConnection1.setRequestMethod("GET");
                urlConnection1.setConnectTimeout(5000);
                urlConnection1.setReadTimeout(5000);
                int responseCode = urlConnection1.getResponseCode();
                if (responseCode == 200) {
                    InputStream inputStream = urlConnection1.getInputStream();
                    try {
                        parseXml(inputStream);
                    } finally {
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (urlConnection1 != null)
                    urlConnection1.disconnect();
            }
            return result;
        }

        /**
         * When the task is not cancelled and the view is alive, the refresh time is stamped even
         * if the fetch or parse failed. The next four-hour check then counts from now.
         */
        protected void applyResult(String result) {
            super.onPostExecute(result);
            if (!isCancelled() && edgeRef != null) {
                EntertainmentEdge edge = edgeRef.get();
                if (edge != null) {
                    EasyController.getInstance().editor.putLong("refreshTimeEntertainment",
                            System.currentTimeMillis());
                    EasyController.getInstance().editor.commit();
                    try {
                        if (!isCancelled())
                            edge.showCategories();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Runs on the background thread and appends straight to the view's list and store. A
         * category is created at each entry start tag and added at its end tag. A key, main or
         * value tag before any entry throws, which ends the parse while keeping the entries added
         * so far. If the view is gone, parsing continues but nothing is kept.
         */
        public void parseXml(InputStream inputStream) {
            int eventType;
            try {

                if (isCancelled() || edgeRef == null)
                    return;

                EntertainmentEdge edge = edgeRef.get();

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, "utf-8");
                eventType = parser.getEventType();
                ImageCategory category = null;
                String key = "";
                String main = "";
                String value = "";
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                        default:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("defaultsMap".equals(parser.getName())) {
                            } else if ("entry".equals(parser.getName())) {
                                key = "";
                                main = "";
                                value = "";
                                category = new ImageCategory();
                            } else if ("key".equals(parser.getName())) {
                                // nextText leaves the parser on this element's END_TAG, which the
                                // loop's next() then steps over. The END_TAG branches below
                                // therefore never see key, main or value elements read here.
                                key = parser.nextText();
                                category.key = key;
                            } else if ("main".equals(parser.getName())) {
                                main = parser.nextText();
                                category.main = main;
                            } else if ("value".equals(parser.getName())) {
                                value = parser.nextText();
                                category.values.add(value);
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            if ("defaultsMap".equals(parser.getName())) {
                            } else if ("entry".equals(parser.getName())) {
                                if (edge != null) {
                                    edge.categories.add(category);
                                    edge.categoryStore.addCategory(category);
                                }

                            } else if ("key".equals(parser.getName())) {
                                category.key = key;
                            } else if ("main".equals(parser.getName())) {
                                category.main = main;
                            } else if ("value".equals(parser.getName())) {
                                category.values.add(value);
                            }
                            break;
                    }
                    eventType = parser.next();
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    private void requestAd() {
        try {
            // This instance is released on detach. The ad that is shown arrives separately through
            // NativeAdLoader.
            nativeAd = new n(getContext().getApplicationContext(), AppConfig.getNativeAdId(getContext()));

            // The listener holds the view weakly, so a load finishing after detach is dropped.
            NativeAdLoader.load(getContext().getApplicationContext(), AppConfig.getNativeAdId(getContext()), new AdLoadListener(this));

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void showAd() {
        try {
            if (loadedAd != null)
                bindNativeAd(adContainer, getContext(), loadedAd);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static class AdLoadListener implements NativeAdLoader.AdLoadCallback {
        private WeakReference<EntertainmentEdge> edgeRef;

        public AdLoadListener(EntertainmentEdge edge) {
            edgeRef = new WeakReference<EntertainmentEdge>(edge);
        }

        @Override
        public void onAdLoad(n nativeAd) {

            try {
                if (edgeRef != null) {
                    EntertainmentEdge edge = edgeRef.get();
                    if (edge != null && nativeAd != null) {
                        edge.loadedAd = nativeAd;
                        edge.showAd();
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        @Override
        public void onAdLoadFailed(String adtype) {
        }
    }

    /**
     * Inflates and adds a new layout on every call, so repeated calls stack layouts. Inflating
     * with the container and attachToRoot false gives the layout the container's layout params
     * before it is added. Any exception hides the container.
     */
    public void bindNativeAd(final FrameLayout openAdView, Context context, n nativeAd) {

        try {
            openAdView.setVisibility(View.VISIBLE);
            nativeAd.w();
            LinearLayout adRoot = (LinearLayout) LayoutInflater.from(getContext()).inflate(com.example.king.adlibrary.R.layout.fb_test_native_layout_font_white_weather_99version, openAdView, false);
            openAdView.addView(adRoot);
            LinearLayout adChoicesContainer = (LinearLayout) adRoot.findViewById(com.example.king.adlibrary.R.id.ad_choices_container);
            View adChoicesView = new com.facebook.ads.b_2(getContext(), nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
            AdIconView nativeAdIcon = (AdIconView) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_title);
            MediaView nativeAdMedia = (MediaView) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_social_context);
            TextView nativeAdBody = (TextView) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_body);
            TextView sponsoredLabel = (TextView) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_sponsored_label);
            final Button nativeAdCallToAction = (Button) adRoot.findViewById(com.example.king.adlibrary.R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAd.n());
            nativeAdBody.setText(nativeAd.o());
            nativeAdSocialContext.setText(nativeAd.q());
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            nativeAdCallToAction.setVisibility(nativeAd.l() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.p());
            sponsoredLabel.setText(nativeAd.r());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);

            // Register the views to listen for clicks.
            nativeAd.a(adRoot, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            openAdView.setVisibility(View.GONE);
            ThrowableExtension.printStackTrace(e);
        }
    }

}
