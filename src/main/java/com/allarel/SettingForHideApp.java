/*
 * Lists each activity that answers the MAIN/LAUNCHER intent as one checkbox row, and lets the user
 * mark which of them go into the saved hide list. onCreate loads the saved "HideAppsList" JSON
 * into the shared pendingNames and fills the shared appResolveInfos if it is still null. The
 * adapter reads both lists to bind each row. Toggling a checkbox edits pendingNames, saves it back
 * to preferences and sets isAppSuccessGroup. exitWithCleanup checks that flag to run
 * AppDataManager.refreshLists on a background thread before finishing. Tapping a row opens the
 * system app-details screen for that package.
 */
package com.allarel;

import static com.allarel.shortcut.ShortCutManager.appResolveInfos;
import static com.allarel.shortcut.ShortCutManager.pendingNames;
import static com.allarel.model.AppDataManager.hotseatApps;
import static com.allarel.model.AppDataManager.mainScreenApps;
import static com.allarel.util.AppUtils.getComponentKey;
import static com.allarel.util.AppUtils.matchesAppInfo;
import static com.allarel.util.DesktopConfig.isAppSuccessGroup;
import static com.allarel.util.DesktopConfig.launcherActivity;
import static com.share.AppConfig.hasNavigationBar;
import static com.share.AppConfig.realScreenHeight;
import static com.share.AppConfig.screenHeight;
import static com.share.AppConfig.screenWidth;
import static com.share.AppConfig.hasBought;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.google.gson.reflect.TypeToken;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.settings.SettingsManager;
import com.smart.edge_screen_song.R;

import java.util.List;

@Deprecated
public class SettingForHideApp extends Activity implements View.OnClickListener {

    private View statusBarView;
    public LinearLayout settingListLayout;
    private Button backButton;
    SettingsManager helper;
    /**
     * Set true by onPause and read by onResume, so the list is rebound once after the screen comes
     * back.
     */
    public boolean isPaused = false;

    /**
     * Each group maps one-to-one to an index of appResolveInfos. getChildrenCount is always 0, so
     * every row is a group view that never expands.
     */
    final ExpandableListAdapter groupAdapter = new BaseExpandableListAdapter() {

        private String[] labels = new String[] {};

        @Override
        public int getGroupCount() {
            // Queries the launcher activities here too if the shared list is still null, so the
            // count works even when the query in onCreate did not set it. Any exception is
            // reported and gives 0 rows.
            if (appResolveInfos == null) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                appResolveInfos = getPackageManager().queryIntentActivities(
                        mainIntent, 0);
            }
            try { return appResolveInfos.size(); } catch (Exception e){ EventReporter.reportError(e); return 0; }
        }

        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public Object getGroup(int groupPosition) {
            if (appResolveInfos == null) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                appResolveInfos = getPackageManager().queryIntentActivities(
                        mainIntent, 0);
            }
            // An out-of-range position is reported and yields null instead of throwing.
            try { return appResolveInfos.get(groupPosition); } catch (Exception e){ EventReporter.reportError(e); return null; }
        }

        public long getGroupId(int groupPosition) {
            // The id is the position, so the ids hasStableIds promises hold only while the order
            // of appResolveInfos stays the same.
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            try {
                // A fresh row is inflated on every call and convertView is never reused, so each
                // bind starts with no listeners attached.
                convertView = RelativeLayout.inflate(getBaseContext(),
                        R.layout.hide_listitem, null);

                ImageView ivHead = (ImageView) convertView
                        .findViewById(R.id.group_logo_hide);
                TextView title = (TextView) convertView
                        .findViewById(R.id.group_title_hide);

                CheckBox cb = (CheckBox) convertView
                        .findViewById(R.id.group_state_checkbox);

                RelativeLayout layout = (RelativeLayout) convertView
                        .findViewById(R.id.group_layout_1122);

                final ResolveInfo resolveInfo = appResolveInfos
                        .get(groupPosition);

                // groupIcon is an adapter field shared across calls. It is reset here so a bitmap
                // found for an earlier row never shows on this one.
                groupIcon = null;
                
                // Looks for a bitmap the launcher already holds for this activity, checking
                // hotseat entries first and then main-screen entries. Both walks assign on every
                // match, so a main-screen match overrides a hotseat match, and the last match
                // found wins.
                if(hotseatApps != null){
                	com.allarel.util.CollectionUtils.forEachApp(hotseatApps, new com.allarel.util.CollectionUtils.AppInfoEntryAction() {
						
						@Override
						public void accept(Integer screenNum, AppInfo groupInfo) {
							if(matchesAppInfo(resolveInfo, groupInfo)) {
								groupIcon = groupInfo.getIconBitmap();
							}
						}
					});
                }

                if(mainScreenApps != null){
                	com.allarel.util.CollectionUtils.forEachGroup(mainScreenApps, new com.allarel.util.CollectionUtils.AppInfoEntryAction() {
						
						@Override
						public void accept(Integer screenNum, AppInfo groupInfo) {
							if(matchesAppInfo(resolveInfo, groupInfo)) {
								groupIcon = groupInfo.getIconBitmap();
							}
						}
					});
                }
                
                if(groupIcon != null) {
                	ivHead.setImageBitmap(groupIcon);
                } else {
                	// Falls back to the package manager's activity icon when neither list holds a
                	// matching bitmap.
                	ivHead.setImageDrawable(appResolveInfos.get(groupPosition).activityInfo.loadIcon(getPackageManager()));
                }
                
                title.setText(appResolveInfos.get(groupPosition).loadLabel(getPackageManager())
                        .toString());

                // The checkbox shows whether this activity's component key is in pendingNames. It
                // is set before the listener is attached on the next lines, so binding never fires
                // onCheckedChanged.
                if (pendingNames.contains(getComponentKey(appResolveInfos.get(groupPosition)))) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                cb.setOnCheckedChangeListener(new CheckedChangeListener(
                        groupPosition));
                // Only the row layout opens app details; the checkbox handles its own taps through
                // the listener above.
                layout.setOnClickListener(new ItemClickListener(groupPosition));

            } catch (Exception e){ EventReporter.reportError(e); }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        public int getChildrenCount(int groupPosition) {
            return 0;
        }
        
        private Bitmap groupIcon;

    };

    /**
     * From API 9 up, uses ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI. Below that,
     * it targets the settings InstalledAppDetails component and passes the package name under
     * "pkg" on API 8 and under "com.android.settings.ApplicationPkgName" below API 8. A failure to
     * start is reported, not thrown.
     */
    public static void openAppDetails(final Context context,
                                      final String packageName) {
        try {
            final Intent intent = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= 9) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                final Uri uri = Uri.fromParts("package", packageName, null);
                intent.setData(uri);
            } else {
                final String appPkgName = (apiLevel == 8 ? "pkg"
                        : "com.android.settings.ApplicationPkgName");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings",
                        "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, packageName);
            }
            context.startActivity(intent);
        } catch (Exception e){ EventReporter.reportError(e); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // API 19 to 22 get translucent system bars. API 23 and up clear those flags and instead
        // lay the content out behind fully transparent bars whose backgrounds the window draws.
        // The status_bar placeholder shown further down fills the space under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0x00000000);
                window.setNavigationBarColor(0x00000000);
            } catch (Exception e){ EventReporter.reportError(e); }
        }
    	
    	try {
            // Cleared on each create, so exitWithCleanup refreshes only if a checkbox changes
            // during this visit.
            isAppSuccessGroup = false;
            isPaused = false;
            // Start from the saved hide list, as AppDataManager.rebuildAppLists reads it.
            String savedHideList = MyApplication.getInstance().preferences.getString("HideAppsList", "");
            // A missing or empty saved list leaves pendingNames as it already was.
            if (!TextUtils.isEmpty(savedHideList)) {
                pendingNames = (List<String>) JsonUtil.fromJsonList(savedHideList,
                        new TypeToken<List<String>>() {}.getType());
            }
            if (appResolveInfos == null) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                appResolveInfos = getPackageManager().queryIntentActivities(
                        mainIntent, 0);
            }
        } catch (Exception e){ EventReporter.reportError(e); }

        setContentView(R.layout.hide_folder);
        settingListLayout = findViewById(R.id.settingListHide);

        // 显示状态栏占位视图
        try {
            statusBarView = findViewById(R.id.status_bar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){ EventReporter.reportError(e); }

        // 获取屏幕尺寸
        try {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            realScreenHeight = com.share.AppConfig.getRealScreenHeight(this);
            // A display-metrics height below the real height is treated as a navigation bar. For
            // example, with a real height of 2340 and a metrics height of 2210, screenHeight
            // becomes 2340 and hasNavigationBar becomes true. These are shared static values, and
            // nothing here sets hasNavigationBar back to false.
            if (screenHeight < realScreenHeight) {
                screenHeight = realScreenHeight;
                hasNavigationBar = true;
            }
        } catch (Exception e){ EventReporter.reportError(e); }

        try {
            View rootView = findViewById(R.id.root);
            if (hasNavigationBar) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView
                        .getLayoutParams();
                // The bottom margin equals the bar height (2340 − 2210 = 130 px in the example).
                // This keeps the root above a navigation bar that the layout flags let the content
                // draw under.
                layoutParams.bottomMargin = realScreenHeight
                        - getResources().getDisplayMetrics().heightPixels;
                rootView.setLayoutParams(layoutParams);
            }
        } catch (Exception e){ EventReporter.reportError(e); }

        try {
            ExpandableListView list = findViewById(R.id.list_hide);
            // The arrow indicator is removed because groups have no children.
            list.setGroupIndicator(null);
            list.setAdapter(groupAdapter);
        } catch (Exception e){ EventReporter.reportError(e); }

        try {
            backButton = findViewById(R.id.back);
            backButton.setOnClickListener(this);
            // Once bought (hasBought), helper stays null.
            if(!hasBought) {
                helper = SettingsManager.getInstance(getApplicationContext());
            }
        } catch (Exception e){ EventReporter.reportError(e); }

        // Tapping title2 exits the same way as the back button.
        findViewById(R.id.title2).setOnClickListener(v -> {
            onTitleClick(v);
        });
    }

    private void onTitleClick(View view) {
        exitWithCleanup();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isPaused) {
                if (launcherActivity != null) {
                    try {
                        // Uses launcherActivity as the lock. When it is null the whole refresh is
                        // skipped and isPaused stays true.
                        synchronized (launcherActivity) {
                            try {
                                isPaused = false;
                                ((BaseExpandableListAdapter) groupAdapter).notifyDataSetChanged();
                            } catch (Exception e){ EventReporter.reportError(e); }
                        }
                    } catch (Exception e){ EventReporter.reportError(e); }
                }
            }
        } catch (Exception e){ EventReporter.reportError(e); }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            isPaused = true;
            System.gc();
        } catch (Exception e){ EventReporter.reportError(e); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            exitWithCleanup();
        }
    }

    /**
     * 后退清理
     */
    public void exitWithCleanup() {
        // 如果隐藏应用列表有改变，刷新
    	try {
            // refreshLists runs off the main thread, and finish is called from that thread only
            // after it returns, so the screen stays open until the refresh ends. Each back or
            // title press starts another thread.
            new Thread() {
                public void run() {
                    // Refreshes only when some checkbox changed after onCreate.
                    if (isAppSuccessGroup) {
                        AppDataManager.getInstance().refreshLists();
                    }
                    System.gc();
                    finish();
                }
            }.start();
    	} catch (Exception e){ EventReporter.reportError(e); }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so only exitWithCleanup closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithCleanup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the row position fixed at bind time, so it points at the right app only while
     * appResolveInfos keeps the same contents and order.
     */
    private class CheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener {

        private int position;

        public CheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            try {
                final int rowNo = position;
                // Set on any change event, even when pendingNames ends up unchanged.
                isAppSuccessGroup = true;
                // Adds only when the key is absent and the box is checked, and removes only when
                // the key is present and unchecked. This path therefore never puts a duplicate
                // into pendingNames.
                if ((!pendingNames.contains(getComponentKey(appResolveInfos.get(rowNo))))
                        && isChecked == true) {
                    pendingNames.add(getComponentKey(appResolveInfos.get(rowNo)));
                } else if ((pendingNames.contains(getComponentKey(appResolveInfos.get(rowNo))))
                        && isChecked == false) {
                    pendingNames.remove(getComponentKey(appResolveInfos.get(rowNo)));
                }

                // The whole list is serialized and committed synchronously on every toggle, so the
                // saved hide list always matches pendingNames after a change. The result of commit
                // is not checked.
                MyApplication.getInstance().editor.putString(
                        "HideAppsList",
                        JsonUtil.toJson2(pendingNames));

                MyApplication.getInstance().editor.commit();

                ((BaseExpandableListAdapter) groupAdapter).notifyDataSetChanged();
            } catch (Exception e){ EventReporter.reportError(e); }
        }
    }

    /**
     * Uses the position captured at bind time to pick the package whose details screen opens.
     */
    private class ItemClickListener implements android.view.View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                openAppDetails(SettingForHideApp.this,
                        appResolveInfos.get(position).activityInfo.packageName);
            } catch (Exception e){ EventReporter.reportError(e); }
        }
    }

}
