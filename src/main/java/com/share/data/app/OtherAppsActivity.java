/*
 * Shows installed apps in a list so the user can pick one for an edge-screen slot. The list takes
 * its rows from AppDataManager's apps with and without icons, and a broadcast from
 * MyApplication.updateListAction refreshes them in place. The launching intent passes "EditScreen"
 * and "EditPosition": with no position, taps do nothing; with no screen, the chosen app is saved
 * to the database at that position; otherwise the package and class names go back to the caller.
 * Either of the last two sets RESULT_OK and closes the screen.
 */
package com.share.data.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.allarel.model.db.AppEdgeProvider;
import com.allarel.util.AppUtils;
import com.allarel.util.DesktopConfig;
import com.allarel.util.IconLoader;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.settings.SettingsManager;
import com.share.util.BitmapUtils;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

public class OtherAppsActivity extends Activity implements
        View.OnClickListener {

    /**
     * Obtained only when AppConfig.hasBought is false, so it stays null for buyers.
     */
    SettingsManager appsLoader;
    /**
     * Copies of AppDataManager's maps; only secondaryApps and tertiaryApps feed the adapter rows.
     */
    List<AppInfo> primaryApps;
    List<AppInfo> secondaryApps;
    List<AppInfo> tertiaryApps;

    private View statusBar;
    private Button backButton;

    /**
     * Refills the lists in place rather than replacing them, so the adapter, which reads these
     * same fields, sees the new data after notifyDataSetChanged.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication mApplication = (MyApplication) context.getApplicationContext();
            if(appsAdapter!=null){
                // Null guards recreate a list that is missing; the clear and addAll below then
                // reload it from the current map values.
                if (primaryApps == null) {
                    primaryApps = new ArrayList<>(AppDataManager.allApps.values());
                }
                primaryApps.clear();
                primaryApps.addAll(AppDataManager.allApps.values());
                if (secondaryApps == null) {
                    secondaryApps = new ArrayList<>(AppDataManager.appsWithIcon.values());
                }
                secondaryApps.clear();
                secondaryApps.addAll(AppDataManager.appsWithIcon.values());
                if (tertiaryApps == null) {
                    tertiaryApps = new ArrayList<>(AppDataManager.appsWithoutIcon.values());
                }
                tertiaryApps.clear();
                tertiaryApps.addAll(AppDataManager.appsWithoutIcon.values());
                appsAdapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * Taken from MyApplication's shared instances in onCreate rather than opened here.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Field initialisers run before onCreate, so appsAdapter already exists when the ListView
     * receives it below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A refresh is started only when one is not already running; the lists below copy whatever
        // the maps hold now, and later results arrive through the broadcast.
        if(!AppDataManager.getInstance().isLoading()){
            AppDataManager.getInstance().refreshApps();
        }
        primaryApps = new ArrayList<>(AppDataManager.allApps.values());
        secondaryApps = new ArrayList<>(AppDataManager.appsWithIcon.values());
        tertiaryApps = new ArrayList<>(AppDataManager.appsWithoutIcon.values());

        // API 19 to 22 use translucent bar flags; API 23 and up clear them and instead lay out
        // behind transparent system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try{
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(0);
            }catch (Exception e){
                EventReporter.reportError(e);
            }
        }
        setContentView(R.layout.other_app_list);
        LinearLayout settingListHide=findViewById(R.id.settingListHide);
        // With a navigation bar, a bottom margin equal to the real screen height minus the usable
        // height keeps the list above the bar.
        if(AppConfig.hasNavigationBar){
            LinearLayout.LayoutParams seeting = (LinearLayout.LayoutParams)settingListHide.getLayoutParams();
            // Example: with realScreenHeight 2000 and heightPixels 1900 the margin is 100 px.
            seeting.bottomMargin = AppConfig.realScreenHeight - this.getResources().getDisplayMetrics().heightPixels;
            settingListHide.setLayoutParams(seeting);
        }

        // The placeholder status bar view is shown from API 19 up, matching the translucent or
        // transparent bars set above.
        statusBar=findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }

        ((ListView) findViewById(R.id.list_hide)).setAdapter(appsAdapter);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.updateListAction);
        // Registered in onCreate and unregistered in onDestroy, so the pair must stay in these two
        // callbacks.
        this.registerReceiver(updateReceiver, filter);
        preferences = ((MyApplication) this.getApplicationContext()).preferences;
        editor = ((MyApplication) this.getApplicationContext()).editor;
        if (!AppConfig.hasBought){
            appsLoader = SettingsManager.getInstance(getApplicationContext());
        }
        // Both default to -1, which the item click listener treats as "not given".
        editScreen = getIntent().getIntExtra("EditScreen", -1);
        editPosition = getIntent().getIntExtra("EditPosition", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    /**
     * Set from the intent extras in onCreate and read by ItemClickListener to decide what a tap
     * does.
     */
    private int editScreen;
    private int editPosition;

    final BaseAdapter appsAdapter = new BaseAdapter() {

        @Override
        public Object getItem(int position) {
            return getAppInfo(position);
        }

        @Override
        public int getCount() {
            // Rows are counted and filled from secondary then tertiary. Example:
            // with 3 secondary and 2 tertiary apps, there are 5 rows and position 4 maps to
            // tertiary index 1.
            return secondaryApps.size() + tertiaryApps.size();
        }

        // Maps a row to the secondary list first, then the tertiary list; a position past both
        // returns null instead of throwing.
        public AppInfo getAppInfo(int position) {
            Object obj;

            if (position < secondaryApps.size()) {
                obj = secondaryApps.get(position);

            } else {
                int position3 = position - secondaryApps.size();
                if (position3 < tertiaryApps
                        .size()) {
                    obj = tertiaryApps
                            .get(position3);
                } else {
                    return null;
                }
            }
            return (AppInfo) obj;
        }

        // Row positions double as ids, so ids change when the lists are reloaded.
        @Override
        public long getItemId(int i) {
            return i;
        }

        // Inflates a fresh row every time; a row with no matching app is returned empty, with no
        // click listener.
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            view = android.widget.LinearLayout.inflate(getBaseContext(),
                    R.layout.hide_listitem2, null);
            ImageView logo = (ImageView) ((View) view).findViewById(R.id.group_logo_hide);
            TextView txt = (TextView) ((View) view).findViewById(R.id.group_title_hide);
            CheckBox checkbox = view.findViewById(R.id.group_state_checkbox);
            RelativeLayout infoLayout = view.findViewById(R.id.group_layout_1122);
            AppInfo appInfo = getAppInfo(i);
            if(appInfo == null){
                return view;
            }
            Bitmap bitmap = null;
            // Unless AppConfig.iconType is 5, IconLoader's icon is tried first, with the app's own
            // icon as a fallback; with 5 the app's own icon is used directly.
            if (AppConfig.iconType != 5 && appInfo != null)
                // 判断自带图标
            {
                bitmap = IconLoader.loadIcon(AppConfig.iconType, AppUtils
                        .resolveAppInfo(appInfo));
                if (bitmap == null) {
                    bitmap = BitmapUtils.drawableToBitmap(AppUtils
                            .loadIcon2(AppUtils
                                    .resolveAppInfo(appInfo)));
                }
            } else {
                bitmap = BitmapUtils.drawableToBitmap(AppUtils
                        .loadIcon2(AppUtils
                                .resolveAppInfo(appInfo)));
            }
            // If no icon can be turned into a bitmap, the market drawable is decoded as a
            // placeholder.
            logo.setImageBitmap(bitmap != null ? bitmap : AppConfig.decodeSampledBitmapFromResource(MyApplication.getInstance().getResources(), R.drawable.i_market));
            txt.setText(appInfo.getAppName());
            checkbox.setVisibility(View.GONE);
            // The click is attached to the inner layout and carries the row position, resolved to
            // an app only when tapped.
            infoLayout.setOnClickListener(new ItemClickListener(i));
            return view;
        }
        // Stores the row position and looks the app up at click time, so a list refresh between
        // binding and tap can change which app is picked.
        class ItemClickListener implements View.OnClickListener {
            private int position;

            public ItemClickListener(int position) {
                super();
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Without an "EditPosition" extra, taps are ignored and the screen stays open.
                if (editPosition == -1) {
                    return;
                }

                AppInfo appInfo = getAppInfo(position);
                if(appInfo==null){
                    return;
                }
                // No screen given: the app is written to the database with the requested position,
                // and the data is reloaded before the result is returned.
                if (editScreen == -1) {
                    appInfo.setPosition(editPosition);
                    saveAppInfo(appInfo);

                    AppDataManager.getInstance().appLoadFromDb();
                    Intent data = new Intent();
                    data.putExtra("EditScreen", editScreen);
                    data.putExtra("EditPosition", editPosition);
                    OtherAppsActivity.this.setResult(Activity.RESULT_OK, data);
                } else {

                    // A screen was given: nothing is saved here; the caller receives the package
                    // and class names to place the app itself.
                    Intent data = new Intent();
                    data.putExtra("EditScreen", editScreen);
                    data.putExtra("EditPosition", editPosition);
                    data.putExtra("packageName", appInfo.getPackageName());
                    data.putExtra("className", appInfo.getClassName());
                    OtherAppsActivity.this.setResult(Activity.RESULT_OK, data);
                }
                OtherAppsActivity.this.finish();
            }

        }
    };


    /**
     * Sets screen 2 on the app before the provider update, so the saved row carries both the new
     * position and that screen value.
     */
    private void saveAppInfo(AppInfo info) {
        AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication.getInstance());
        //update position in db
        info.setScreen(2);
        provider.updateAppInfo(info);
    }

    /**
     * Every view id falls to the default branch, so clicks on the back button registered in
     * onCreate have no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

}
