/*
 * Shows the main launcher settings screen, a list of rows that open other settings activities, an
 * external link or a rating dialog. onCreate sets up the system bars by API level, inflates the
 * layout, builds the launcher helper and then calls initViews. The helper must exist before
 * initViews, which asks it whether the app is the default launcher in order to pick the switch
 * drawable. A click on the switch uses the helper again. Several rows open
 * SettingActivityForCubeEffects and pass their own view id as the "which" extra. Back, whether the
 * button or the key, nulls every tracked reference through clearViews and finishes.
 */
package com.allarel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.launcher.DefaultLauncher;
import com.allarel.launcher.LauncherHelper;
import com.share.AppConfig;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.feedback.FeedActivity;
import com.share.shareapp.log.EventReporter;
import com.talvator.SettingForEdge;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;

public class SettingActivityForLauncher extends Activity implements View.OnClickListener {
	/**
	 * Typed as DefaultLauncher but built as a LauncherHelper in onCreate. It holds the activity
	 * only through a WeakReference. It stays null until onCreate and becomes null again after
	 * clearViews.
	 */
	private DefaultLauncher launcherManager = null;

	private View statusBarView = null;
	private Button backButton = null;

	private RelativeLayout defaultLauncherLayout = null;
	private Button defaultLauncherSwitch = null;

	private RelativeLayout appearanceLayout = null;
	private RelativeLayout weixiaoLayout = null;
	private RelativeLayout contactLayout = null;
	private RelativeLayout cleanLayout = null;
	private RelativeLayout lingshengLayout = null;
	private RelativeLayout shuiboLayout = null;
	private RelativeLayout hideLayout = null;

	private RelativeLayout moreLayout = null;
	private RelativeLayout rateLayout = null;
	private RelativeLayout checkUpdateLayout = null;
	private TextView currentVersionText = null;
	private View newVersionTip = null;
	private RelativeLayout resetLayout = null;

	private String savedString = null;
	private RelativeLayout feedbackLayout=null;
	/**
	 * Fetched in onCreate only when AppConfig.hasBought is false; otherwise it stays null.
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
	 * Needs the layout from setContentView and a non-null launcherManager. Any exception ends the
	 * remaining bindings and is reported.
	 */
	private void initViews() {
	    try{
			statusBarView = findViewById(R.id.status_bar);
			// From KitKat on, the window draws under the status bar, so the placeholder view is
			// made visible to keep content below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				statusBarView.setVisibility(View.VISIBLE);
			}
			// refine screen size info
			AppConfig.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
			AppConfig.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
			AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(this);

			// A real height larger than the display-metrics height is treated as a navigation bar.
			// In that case screenHeight is raised to the real height in the shared AppConfig.
			if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
				AppConfig.screenHeight = AppConfig.realScreenHeight;
				AppConfig.hasNavigationBar = true;
			}
			View view = findViewById(R.id.root);
			if (AppConfig.hasNavigationBar) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
				// The metrics height is read again because screenHeight may now hold the real
				// height. A real height of 2400 and a metrics height of 2280 give a bottom margin
				// of 120.
				lp.bottomMargin = AppConfig.realScreenHeight - this.getResources().getDisplayMetrics().heightPixels;
				view.setLayoutParams(lp);

			}
			backButton = findViewById(R.id.back);
			backButton.setOnClickListener(this);

			defaultLauncherLayout = findViewById(R.id.rl_default_launcher);

			defaultLauncherSwitch = findViewById(R.id.btn_defaultlauncher_switch);
			defaultLauncherSwitch.setOnClickListener(this);

			// The switch drawable is picked only here, so it reflects the launcher state at the
			// time the screen was built.
			if (launcherManager.isDefaultLauncher()) {
				defaultLauncherSwitch.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
			} else {
				defaultLauncherSwitch.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
			}

			appearanceLayout = findViewById(R.id.rl_appearance);
			appearanceLayout.setOnClickListener(this);

			checkUpdateLayout = findViewById(R.id.rl_check_update);
			checkUpdateLayout.setOnClickListener(this);

			currentVersionText = findViewById(R.id.tv_current_verson);

			newVersionTip = findViewById(R.id.new_version_tip);

			resetLayout = findViewById(R.id.rl_reset);
			resetLayout.setOnClickListener(this);

			weixiaoLayout = findViewById(R.id.rl_3d_weixiao);
			weixiaoLayout.setOnClickListener(this);

			contactLayout = findViewById(R.id.rl_3d_contact);
			contactLayout.setOnClickListener(this);

			cleanLayout = findViewById(R.id.rl_clean);
			cleanLayout.setOnClickListener(this);

			lingshengLayout = findViewById(R.id.rl_lingsheng);
			lingshengLayout.setOnClickListener(this);

			shuiboLayout = findViewById(R.id.rl_shuibo);
			shuiboLayout.setOnClickListener(this);

			hideLayout = findViewById(R.id.rl_hide);
			hideLayout.setOnClickListener(this);

			moreLayout = findViewById(R.id.rl_more);
			moreLayout.setOnClickListener(this);

			rateLayout = findViewById(R.id.rl_rate);
			rateLayout.setOnClickListener(this);
			feedbackLayout=findViewById(R.id.rl_feedback);
			feedbackLayout.setOnClickListener(this);
		}catch (Exception e){
			EventReporter.reportError(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.btn_defaultlauncher_switch:
			try{
				// After clearViews, launcherManager is null, so this check makes a late click do
				// nothing. setAsDefaultLauncher is called only when the app is not already the
				// default.
				if(launcherManager!=null){
					if (!launcherManager.isDefaultLauncher()) {
						launcherManager.setAsDefaultLauncher();
					}
				}
				break;
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_appearance:
			try{
				// Opens SettingActivityForEffect, whose own rows then lead to
				// SettingActivityForCubeEffects.
				startActivity(new Intent(SettingActivityForLauncher.this, SettingActivityForEffect.class));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
			case R.id.rl_feedback:
				try{
					startActivity(new Intent(SettingActivityForLauncher.this, FeedActivity.class));
				}catch (Exception e){
					EventReporter.reportError(e);
				}
				break;
		case R.id.rl_3d_weixiao:
			try{
				// Each row that opens SettingActivityForCubeEffects passes its own view id under
				// "which", so that activity receives a different value for each row.
				startActivity(new Intent(SettingActivityForLauncher.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_3d_weixiao));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_3d_contact:
			try{
				startActivity(new Intent(SettingActivityForLauncher.this, SettingForEdge.class));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_clean:
			try{
				startActivity(new Intent(SettingActivityForLauncher.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_clean));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_lingsheng:
			try{
					startActivity(new Intent(SettingActivityForLauncher.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_lingsheng));

			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_shuibo:
			try{
				startActivity(new Intent(SettingActivityForLauncher.this, SettingActivityForCubeEffects.class).putExtra("which", R.id.rl_shuibo));
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_hide:
			try{
				Intent intent = new Intent();
				intent.setClass(SettingActivityForLauncher.this,SettingForHideApp.class);
				startActivity(intent);
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_more:
			try{
				Intent intentM = new Intent(Intent.ACTION_VIEW);
				// The target address is taken from a string resource and opened with ACTION_VIEW.
				// If no app can handle it, the exception is reported.
				intentM.setData(Uri.parse(getString(R.string.play_more_apps)));
				startActivity(intentM);
			}catch (Exception e){
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_rate:
			try{
				AppConfig.showRateDialog(SettingActivityForLauncher.this);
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Nothing changes below KitKat. KitKat up to M asks only for translucent bars. From M on,
		// translucency is cleared and the window draws transparent bars, with the layout flags
		// letting content extend under them.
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
		// The content view has to be set before initViews can find any view, and the title feature
		// has to be requested before this call.
		setContentView(R.layout.activity_setting_launcher);
		try{
			// This must run before initViews, which calls isDefaultLauncher on it. The
			// WeakReference keeps the helper from holding the activity strongly.
			launcherManager = new LauncherHelper(new WeakReference<>(SettingActivityForLauncher.this));
		}catch (Exception e){
			EventReporter.reportError(e);
		}
		try{
			// initViews catches its own exceptions. This outer guard only covers anything that
			// gets past it.
			initViews();
		}catch (Exception e){
			EventReporter.reportError(e);
		}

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
		// On the back key, references are cleared, the activity finishes and a collection is
		// requested. The event then still goes to super, and super's result is returned. Other
		// keys go directly to super.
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
	 * Nulls the fields listed here, including launcherManager, which is why the switch handler
	 * checks it for null. The views on screen are left as they are.
	 */
	public void clearViews() {
		cleanLayout = null;
		launcherManager = null;
		statusBarView = null;
		backButton = null;
		defaultLauncherLayout = null;
		defaultLauncherSwitch = null;
		appearanceLayout = null;
		weixiaoLayout = null;
		contactLayout = null;
		lingshengLayout = null;
		shuiboLayout = null;
		hideLayout = null;
		moreLayout = null;
		checkUpdateLayout = null;
		currentVersionText = null;
		newVersionTip = null;
		resetLayout = null;
		savedString = null;
	}
}
