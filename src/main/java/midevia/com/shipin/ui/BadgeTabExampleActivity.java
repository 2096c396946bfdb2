/*
 * Builds a screen with one scrollable tab per video category, each backed by a VideoFragment that
 * is given the category and a server address. Categories come from a JSON cache in shared
 * preferences under "VideoCategorys". The cache is downloaded through CategoryApi when it is
 * missing or more than a day old, with the JSON bundled in JniUtils.getCategory or the old cached
 * copy as fallback. The server comes from the country list in JniUtils.getCountryServer, matched
 * against the stored "COUNTRY" preference, or else from JniUtils.getDefaultServer. Each branch
 * hands both to setupTabs, and a location refresh is posted one second after creation.
 */
package midevia.com.shipin.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.common.BaseActivity;
import com.common.data.app.EasyController;
import com.common.tool.wallpaper.ScreenInfo;
import com.google.gson.Gson;
import com.smart.edge_screen_song.R;
import com.fenvilin.encrypt.jnitest.JniUtils;

import midevia.com.shipin.api.CategoryApi;
import midevia.com.shipin.api.RequestCallback;
import midevia.com.shipin.bean.Category;
import midevia.com.shipin.bean.Categorys;
import midevia.com.shipin.bean.CountryServer;
import midevia.com.shipin.bean.CountryServers;
import midevia.com.shipin.fragment.FragmentAdapter;
import midevia.com.shipin.fragment.VideoFragment;
import midevia.com.shipin.utils.AesEncodeUtil;

import java.util.ArrayList;
import java.util.List;

public class BadgeTabExampleActivity extends BaseActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    /**
     * Filled by setupTabs in category order, so fragment i belongs to tab i.
     */
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_tab_example_layout);
        View statusBar = findViewById(R.id.status_bar);
        // Below KitKat the status bar view keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);


        // An empty result means nothing has been cached yet, which selects the first-run branch
        // below.
        String videoCategorys = preferences.getString("VideoCategorys", "");
        final Gson gson = new Gson();
        if (TextUtils.isEmpty(videoCategorys)) {
            if (ScreenInfo.isNetworkAvailable(this)) {
                // First run with a network: download the categories, cache them and build the tabs
                // from the download, or from the bundled JSON if the request fails.
                CategoryApi.loadCategorys(new RequestCallback<Categorys>() {
                    @Override
                    public void onSuccess(Categorys o) {
                        CountryServers servers = null;
                        try {
                            // editor and preferences are inherited from BaseActivity; the
                            // timestamp written here is what the staleness check in the cached
                            // branch compares against.
                            if ((editor) != null) {
                                editor.putString("VideoCategorys", gson.toJson(o));
                                editor.commit();
                                editor.putLong("videoTime", System.currentTimeMillis());
                                editor.commit();
                            }
                            // If this parse throws, servers stays null, the loop below throws
                            // NullPointerException into the next catch, and no tabs are built.
                            servers = new Gson().fromJson(JniUtils.getCountryServer(), CountryServers.class);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            String server = "";
                            String country = preferences.getString("COUNTRY", "");
                            // The loop never breaks, so when several entries decrypt to the same
                            // country, the last one with a non-empty server wins. For example,
                            // entries decrypting to ("US", s1) then ("US", s2) leave server equal
                            // to s2.
                            for (CountryServer countryServer : servers.getItems()) {
                                if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equals(country)) {
                                    if (!TextUtils.isEmpty(countryServer.getServer())) {
                                        server = AesEncodeUtil.testDecrypt(countryServer.getServer());
                                    }
                                }
                            }
                            // No country matched, or the match had no server, so fall back to the
                            // address from the native library.
                            if (TextUtils.isEmpty(server)) {
                                server = JniUtils.getDefaultServer();
                            }
                            setupTabs(o, server);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();

                        // This parse sits outside the try below, so an exception from it is not
                        // caught in this callback.
                        final Categorys categorys = gson.fromJson(JniUtils.getCategory(), Categorys.class);
                        CountryServers servers = new Gson().fromJson(JniUtils.getCountryServer(), CountryServers.class);
                        try {
                            String server = "";
                            String country = preferences.getString("COUNTRY", "");
                            for (CountryServer countryServer : servers.getItems()) {
                                if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equals(country)) {
                                    if (!TextUtils.isEmpty(countryServer.getServer())) {
                                        server = AesEncodeUtil.testDecrypt(countryServer.getServer());
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(server)) {
                                server = JniUtils.getDefaultServer();
                            }
                            setupTabs(categorys, server);

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }
                });
            } else {
                // Offline on first run, there is nothing cached to use, so the bundled category
                // JSON is shown instead.
                Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                final Categorys categorys = gson.fromJson(JniUtils.getCategory(), Categorys.class);
                CountryServers servers = new Gson().fromJson(JniUtils.getCountryServer(), CountryServers.class);
                try {
                    String server = "";
                    String country = preferences.getString("COUNTRY", "");
                    for (CountryServer countryServer : servers.getItems()) {
                        if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equals(country)) {
                            if (!TextUtils.isEmpty(countryServer.getServer())) {
                                server = AesEncodeUtil.testDecrypt(countryServer.getServer());
                            }
                        }
                    }
                    if (TextUtils.isEmpty(server)) {
                        server = JniUtils.getDefaultServer();
                    }
                    setupTabs(categorys, server);

                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
        } else {
            // A missing timestamp defaults to now, which makes the age zero and skips the refresh.
            // For example, a stored time T checked at T + 90,000,000 ms is older than 86,400,000
            // ms and triggers a reload when online.
            long videoTime = EasyController.getInstance().sharedPreferences.getLong("videoTime", System.currentTimeMillis());

            // refresh the cached categories when they are older than one day
            if (ScreenInfo.isNetworkAvailable(this) && System.currentTimeMillis() - videoTime > 86400000L) {
                // Same download-and-cache flow as the first-run branch; only the failure fallback
                // differs.
                CategoryApi.loadCategorys(new RequestCallback<Categorys>() {
                    @Override
                    public void onSuccess(Categorys o) {
                        CountryServers servers = null;
                        try {
                            if ((editor) != null) {
                                editor.putString("VideoCategorys", gson.toJson(o));
                                editor.commit();
                                editor.putLong("videoTime", System.currentTimeMillis());
                                editor.commit();
                            }
                            servers = new Gson().fromJson(JniUtils.getCountryServer(), CountryServers.class);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            String server = "";
                            String country = preferences.getString("COUNTRY", "");
                            for (CountryServer countryServer : servers.getItems()) {
                                if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equals(country)) {
                                    if (!TextUtils.isEmpty(countryServer.getServer())) {
                                        server = AesEncodeUtil.testDecrypt(countryServer.getServer());
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(server)) {
                                server = JniUtils.getDefaultServer();
                            }
                            setupTabs(o, server);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();


                        // A failed refresh falls back to the stale cached JSON rather than the
                        // bundled copy, so the user keeps the last downloaded categories.
                        Categorys categorys = gson.fromJson(videoCategorys, Categorys.class);
                        CountryServers servers = new Gson().fromJson(JniUtils.getCountryServer(), CountryServers.class);
                        try {
                            String server = "";
                            String country = preferences.getString("COUNTRY", "");
                            for (CountryServer countryServer : servers.getItems()) {
                                if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equals(country)) {
                                    if (!TextUtils.isEmpty(countryServer.getServer())) {
                                        server = AesEncodeUtil.testDecrypt(countryServer.getServer());
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(server)) {
                                server = JniUtils.getDefaultServer();
                            }
                            setupTabs(categorys, server);

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }
                });

            } else {
                // Reached when the cache is fresh or the device is offline: the cached categories
                // are used without a request.
                final Categorys categorys = gson.fromJson(videoCategorys, Categorys.class);
                CountryServers servers = new Gson().fromJson(JniUtils.getCountryServer(), CountryServers.class);
                try {
                    String server = "";
                    String country = preferences.getString("COUNTRY", "");
                    for (CountryServer countryServer : servers.getItems()) {
                        if (!TextUtils.isEmpty(countryServer.getName()) && AesEncodeUtil.testDecrypt(countryServer.getName()).equals(country)) {
                            if (!TextUtils.isEmpty(countryServer.getServer())) {
                                server = AesEncodeUtil.testDecrypt(countryServer.getServer());
                            }
                        }
                    }
                    if (TextUtils.isEmpty(server)) {
                        server = JniUtils.getDefaultServer();
                    }
                    setupTabs(categorys, server);
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        }

        // Posted in every branch, whatever the state of the category request, and runs 1000 ms
        // after onCreate on the handler inherited from BaseActivity.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLocation(false);
            }
        }, 1000);


    }

    /**
     * Does nothing for null categories or an empty server. Otherwise it creates one fragment per
     * category, all sharing the same server. It then binds the adapter to the pager and the tab
     * strip, and finally titles each tab with its category name. A null item list throws, and each
     * caller catches that.
     */
    private void setupTabs(Categorys categorys, String server) {
        if (categorys == null || TextUtils.isEmpty(server)) {
            return;
        }
        for (Category category : categorys.getItems()) {
            fragments.add(VideoFragment.newInstance(category, server));
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        // Linking the tab layout to the pager keeps swipes and tab taps in sync.
        tabLayout.setupWithViewPager(viewPager);

        // The tabs are rebuilt from the adapter, and their text is overwritten by the loop below.
        tabLayout.setTabsFromPagerAdapter(adapter);

        int i = 0;
        // Walks getItems in the same order as the fragment loop, so tab i gets the name of the
        // category whose fragment sits at page i.
        for (Category category : categorys.getItems()) {
            // getTabAt(i) assumes the tab count equals the number of categories, which holds
            // because each category added exactly one page.
            tabLayout.getTabAt(i).setText(category.getName());
            i++;
        }


    }
}
