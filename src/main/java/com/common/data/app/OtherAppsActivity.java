/*
 * Shows a list of apps taken from the application object's maps and lets the user pick one app for
 * the slot given by the "EditPosition" extra. onCreate makes sure the maps are loaded, copies
 * their values into three lists and binds the adapter, which shows top apps first and then bottom
 * apps. Tapping a row writes the slot index and the current group onto the app, saves it through
 * AppSaver, flags the controller for refresh and returns the slot as RESULT_OK. A broadcast on the
 * refresh action refills the lists in place from the maps and redraws the list.
 */
package com.common.data.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.common.AppConfig;
import com.common.tool.ads.AdManager;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * 其他应用列表界面
 */
public class OtherAppsActivity extends Activity implements View.OnClickListener {

	private Button backButton;
	
	
	/**
	 * Made visible on API 19 and above so the layout keeps space under the see-through status bar
	 * that onCreate sets up.
	 */
	private View statusBar;//修改系统api >= 19，>=23状态栏不占位置
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;


	// 广告
	AdManager channelHelper;

	/**
	 * Value copies of the application's maps, filled in onCreate; refreshReceiver clears and
	 * refills these same list objects rather than replacing them.
	 */
	List<AppInfo> allApps;
	List<AppInfo> topApps;
	List<AppInfo> bottomApps;

	/**
	 * Rows are indexed across topApps followed by bottomApps.
	 */
	final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public Object getItem(int position) {
			return getAppItem(position);
		}
		@Override
		public int getCount() {
			// The row count comes from allApps, while rows are filled from topApps and bottomApps;
			// a row past their combined size gets a null item and getView leaves it unbound.
			return allApps.size();
		}
		// Maps a row onto the two lists laid end to end: with 3 top and 2 bottom apps, rows 0 to 2
		// give topApps[0..2], rows 3 and 4 give bottomApps[0..1], and row 5 or later gives null.
		public AppInfo getAppItem(int position) {
			int top = topApps.size();
			if (position < top){
				return topApps.get(position);
			}
			int bot = bottomApps.size();
			if (position - top < bot){
				return bottomApps.get(position - top);
			}
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			LinearLayout ll = (LinearLayout)LinearLayout.inflate(getBaseContext(), R.layout.hide_listitem2, null);
			ImageView groupLogo = (ImageView)ll.findViewById(R.id.group_logo_hide);
			TextView groupTitle = (TextView)ll.findViewById(R.id.group_title_hide);
			CheckBox groupState = (CheckBox)ll.findViewById(R.id.group_state_checkbox);
			RelativeLayout groupLayout = (RelativeLayout)ll.findViewById(R.id.group_layout_1122);
			AppInfo item = getAppItem(position);
			if(item!=null){
				//设置图标
				if(AppConfig.iconMode != 2&&item.iconRes!=-1){
					try{
						groupLogo.setImageDrawable(SkinManager.getInstance().getDrawable(item.iconRes));
					}catch(Exception ex){
						ex.printStackTrace();
						groupLogo.setImageResource(item.iconRes);
					}
				}else{
					groupLogo.setImageDrawable(item.getIcon());
				}
				groupTitle.setText(item.getTitle());
				// The checkbox in this row layout is hidden because this list is used only to pick
				// an app.
				groupState.setVisibility(View.GONE);
				// Each row gets its own listener that holds the row position it was bound with.
				groupLayout.setOnClickListener(new ItemClickListener(position));
			}
			return ll;
		}
		class ItemClickListener implements View.OnClickListener {
			private int position;
			public ItemClickListener(int position) {
				this.position=position;
			}
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// With no "EditPosition" extra the value is -1 and a tap does nothing.
				int eid = intent.getIntExtra("EditPosition", -1);
				if(eid != -1){
					AppInfo item = getAppItem(position);
					if(item!=null){
						// The app takes the edited slot's index before saving, so the saved record
						// carries that slot.
						item.setPosition(eid);
						saveApp(item);
						// 准备通知刷新控制界面
						EasyController ctrl = (EasyController)getApplication();
						// Flags the application object so the control screen knows to reload its
						// apps.
						ctrl.setNeedRefresh(true);
						Intent intent1 = new Intent();
						intent1.putExtra("EditPosition", eid);
						// The caller gets back the same slot index, so it knows which slot
						// changed.
						setResult(Activity.RESULT_OK,intent1);
						OtherAppsActivity.this.finish();
					}
				}
			}
		}
	};
	/**
	 * Registered in onCreate for EasyController.ACTION_REFRESH; the null checks only cover the
	 * case where a list was never made, and clear then addAll keeps the list objects the adapter
	 * reads.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EasyController app = (EasyController)context.getApplicationContext();
			if (adapter!=null){
				if (allApps==null){
					allApps = new ArrayList<AppInfo>(app.allAppsMap.values());
				}
				allApps.clear();
				allApps.addAll(app.allAppsMap.values());
				if (topApps==null){
					topApps = new ArrayList<AppInfo>(app.topAppsMap.values());
				}
				topApps.clear();
				topApps.addAll(app.topAppsMap.values());
				if (bottomApps==null){
					bottomApps = new ArrayList<AppInfo>(app.bottomAppsMap.values());
				}
				bottomApps.clear();
				bottomApps.addAll(app.bottomAppsMap.values());
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化app列表
		EasyController ctrl = (EasyController)getApplicationContext();
		// Loads the maps on first use so the copies below are not taken from empty maps.
		if (!ctrl.isLoaded()){
			ctrl.loadApps();
		}
		allApps = new ArrayList<AppInfo>(ctrl.allAppsMap.values());
		topApps = new ArrayList<AppInfo>(ctrl.topAppsMap.values());
		bottomApps = new ArrayList<AppInfo>(ctrl.bottomAppsMap.values());
		
		
		//修改系统api >= 19，>=23状态栏不占位置
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT&&android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M) {
			// On API 19 to 22 the status and navigation bars are made translucent so the content
			// draws behind them.
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Translucent navigation bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		//修改系统api >= 23状态栏不占位置
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
			try{
				Window window = getWindow();
				// On API 23 and above the translucent flags are replaced by full-screen layout
				// flags and fully transparent bar colours; any exception is printed and the window
				// keeps its earlier settings.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				View decorView = getWindow().getDecorView();
				int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				decorView.setSystemUiVisibility(option);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(0x00000000);
				window.setNavigationBarColor(0x00000000);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		

		setContentView(R.layout.other_app_list);

		LinearLayout settingList = (LinearLayout)findViewById(R.id.settingListHide);
		
		//修改系统api >= 19，>=23状态栏不占位置
		if(AppConfig.adjustBottomMargin)
		{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) settingList.getLayoutParams();
			// The bottom margin is the real screen height minus the display height, e.g. 2340 real
			// and 2214 usable pixels give a 126 px margin.
			int top = AppConfig.realScreenHeight - this.getResources().getDisplayMetrics().heightPixels;
			layoutParams.bottomMargin = top;
			settingList.setLayoutParams(layoutParams);
		}
		statusBar = findViewById(R.id.status_bar);
		//修改系统api >= 19，>=23状态栏不占位置
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			statusBar.setVisibility(View.VISIBLE);
		}
		ListView lv = (ListView) findViewById(R.id.list_hide);
		// 绑定设置列表Adapter
		lv.setAdapter(adapter);

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(EasyController.ACTION_REFRESH);
		// Sets up the refresh path described on refreshReceiver.
		this.registerReceiver(refreshReceiver, filter);

		
		// 获取首选项对象
		EasyController eapp = (EasyController)getApplicationContext();
		prefs = eapp.preferences;
		prefsEditor = eapp.preferencesEditor;
		
		// 初始化广告控制助手
		if(!AppConfig.noAds){
			// channelHelper stays null when ads are turned off.
			channelHelper = AdManager.getInstance(getApplicationContext());
		}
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
	}
	/**
	 * Takes the group from the static EasyController.currentGroupIndex, then writes the app
	 * through a new AppSaver and commits it.
	 */
	private void saveApp(AppInfo item){
		EasyController ctrl=EasyController.getInstance();
		AppSaver appSaver = new AppSaver(ctrl);
		int gd = EasyController.currentGroupIndex;
		item.setGroupIndex(gd);
		appSaver.put(item);
		if(appSaver!=null){
			appSaver.commit();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
