/*
 * Shows an appearance-settings screen with three rows, and each row opens
 * SettingActivityForCubeEffects with the clicked row's view id as the "which" extra. onCreate sets
 * up the system bars according to the API level, inflates the layout, and then calls initViews.
 * initViews finds the views, attaches this activity as their click listener, and writes the screen
 * size into the shared static fields of AppConfig. The back button and the back key both drop the
 * view references through clearViews and finish the activity. Each step catches its own exceptions
 * and passes them to EventReporter.reportError instead of letting them crash the screen.
 */
package com.allarel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.share.AppConfig;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class SettingActivityForEffect extends Activity implements View.OnClickListener {
	private View statusBarView = null;
	private Button backButton = null;
	private RelativeLayout mainAppearanceLayout = null;
	private RelativeLayout folderAppearanceLayout = null;
	private RelativeLayout appsAppearanceLayout = null;
	/**
	 * Set in onCreate only when AppConfig.hasBought is false; otherwise it stays null.
	 */
	SettingsManager shareHelper;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, because every findViewById here reads the inflated layout.
	 * Any exception stops the remaining bindings and is reported.
	 */
	private void initViews() {
	    try{
			statusBarView = findViewById(R.id.status_bar);
			// The window is set to draw under the status bar from KitKat on, so the placeholder
			// view is shown to keep content below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				statusBarView.setVisibility(View.VISIBLE);
			}
			// refine screen size info
			AppConfig.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
			AppConfig.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
			AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(this);

			// When the display metrics report less height than the real screen, the difference is
			// taken to be a navigation bar, and the full height replaces screenHeight. This also
			// updates AppConfig for other screens.
			if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
				AppConfig.screenHeight = AppConfig.realScreenHeight;
				AppConfig.hasNavigationBar = true;
			}
			View view = findViewById(R.id.root);
			if (AppConfig.hasNavigationBar) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
				// The current display metrics are read again here because screenHeight may already
				// have been overwritten. For example, a real height of 2340 and a metrics height
				// of 2220 give a bottom margin of 120, which keeps the root clear of the bar.
				lp.bottomMargin = AppConfig.realScreenHeight - this.getResources().getDisplayMetrics().heightPixels;
				view.setLayoutParams(lp);

			}
			backButton = findViewById(R.id.back);
			backButton.setOnClickListener(this);
			
			mainAppearanceLayout = findViewById(R.id.rl_main_appearance);
			mainAppearanceLayout.setOnClickListener(this);

			folderAppearanceLayout = findViewById(R.id.rl_folder_appearance);
			folderAppearanceLayout.setOnClickListener(this);
			
			appsAppearanceLayout = findViewById(R.id.rl_apps_appearance);
			appsAppearanceLayout.setOnClickListener(this);
		}catch (Exception e){
			EventReporter.reportError(e);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.back: {
				//返回直接回到桌面
				try{
					clearViews();
					finish();
				}catch (Exception e){
					EventReporter.reportError(e);
				}
				break;
			}
		// All three rows open the same activity. The clicked row's resource id goes under the
		// "which" key, which tells the two launches apart.
		case R.id.rl_main_appearance:
			try{
				startActivity(new Intent(SettingActivityForEffect.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_main_appearance));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_folder_appearance:
			try{
				startActivity(new Intent(SettingActivityForEffect.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_folder_appearance));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
			case R.id.rl_apps_appearance:
				try{
					startActivity(new Intent(SettingActivityForEffect.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_apps_appearance));
				}catch (Exception e){
					EventReporter.reportError(e);
				}
				break;
		default:
			break;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because the framework rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Nothing changes below KitKat. KitKat up to M only asks for translucent bars. From M on,
		// translucency is cleared and the bars are drawn by the window with transparent colours,
		// while the layout flags let content extend beneath them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Status bar and Navigation bar color
				Window w = getWindow();
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.setStatusBarColor(Color.TRANSPARENT);
				w.setNavigationBarColor(Color.TRANSPARENT);

			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
		setContentView(R.layout.activity_setting_launcher_effect);
		// Called only after the layout is set, since initViews looks up views from it.
		initViews();
		try {
			if (!AppConfig.hasBought) {
				shareHelper = SettingsManager.getInstance(getApplicationContext());
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key, the view references are cleared, the activity finishes and a collection
		// is requested. The event is still passed to super, and super's result is returned. Any
		// other key goes straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try{
				clearViews();
				finish();
				System.gc();
			}catch (Exception e){
				EventReporter.reportError(e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Only drops this activity's references to the bound views and changes nothing on screen.
	 */
	public void clearViews() {
        try{
			statusBarView = null;
			backButton = null;
			mainAppearanceLayout = null;
			folderAppearanceLayout = null;
			appsAppearanceLayout = null;
		}catch (Exception e){
			EventReporter.reportError(e);
		}
	}
}
