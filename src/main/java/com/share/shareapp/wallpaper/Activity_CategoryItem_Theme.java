/*
 * Shows the detail screen for the theme named by the static ThemeSelection.currentTheme, which is
 * split on '#' to get a display name (third field), a file stem (fourth field) and a paid flag
 * (fifth field). onCreate sets up the window and measures the screen, fills a grid with three
 * preview image URLs and an "advert" entry, and wires the preview button. A click checks unlock
 * state, resets the live-wallpaper preferences and starts the .skin download through SkinManager.
 * Once that succeeds, ThemeLoadListener rewrites the icon, theme and wallpaper preferences on a
 * new thread and reloads app data. Meanwhile, messageHandler shows the toast that the click
 * queued.
 */
package com.share.shareapp.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allarel.model.AppDataManager;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.ViewEffectAnimator;
import com.share.activity.HelpForYourActivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.feedback.FeedActivity;
import com.share.shareapp.log.EventReporter;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;

public class Activity_CategoryItem_Theme extends AppCompatActivity {

	private ToastHelper toastHelper;
	private ViewEffectAnimator viewEffectAnimator;
	private FullScreenAdvert fullScreenAdvert;
	GridView gridView;
	List<String> categoryUrls;
	String selectedTheme = "";
	WallpaperNativeAdapter gridAdapter;
	NetworkHelper screenHelper;
	/**
	 * Set in setupGrid before loadGridAdapter passes it to the adapter and resizeGrid multiplies
	 * it.
	 */
	private int columnWidth;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	SettingsManager settingsManager;
	Button previewButton;
	/**
	 * Written by the click handler and consumed, then reset to "", by messageHandler.
	 */
	private String pendingMessage = "";
	ProgressDialog progressDialog;
	TextView nameView;
	/**
	 * Stays "" unless currentTheme starts with "newTheme"; then it holds the same stem used in the
	 * image URLs.
	 */
	private String themeId = "";

	/**
	 * A Handler built without a Looper binds to the thread that constructs it. The message content
	 * is ignored: it only shows pendingMessage and then clears it, so a second queued message
	 * finds it empty and shows nothing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (pendingMessage != null && toastHelper != null) {
					if (!TextUtils.isEmpty(pendingMessage)) {
						toastHelper.showToast(pendingMessage);
						pendingMessage = "";
					}
				}
			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}
		}
	};


	public void showAdvert() {
		try {
			fullScreenAdvert.showWithDelay();
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// KitKat through Lollipop use translucent bars. On M and later the bars are made
		// transparent and the layout extends behind them instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
				window.setNavigationBarColor(Color.TRANSPARENT);
			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}
		}

		setContentView(R.layout.layout_item_by_category3);
		// Made visible on KitKat and later, where the window setup above lets content reach under
		// the status bar.
		View statusBar = findViewById(R.id.status_bar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBar.setVisibility(View.VISIBLE);
		}
		AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
		AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
		AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(getApplicationContext());
		// Display metrics can leave out the navigation bar, so a larger real height is taken to
		// mean one exists. For example, real 1920 against reported 1794 sets screenHeight to 1920
		// and hasNavigationBar to true. The flag is static and is not cleared here.
		if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
			AppConfig.screenHeight = AppConfig.realScreenHeight;
			AppConfig.hasNavigationBar = true;
		}

		LinearLayout rootContainer = findViewById(R.id.root);
		if (AppConfig.hasNavigationBar) {
			LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) rootContainer.getLayoutParams();
			// The margin is the height the navigation bar covers (1920 − 1794 = 126 px in that
			// example), which keeps the root above it.
			bodyParams.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
			rootContainer.setLayoutParams(bodyParams);
		}


		prefs = ((MyApplication) getApplicationContext()).preferences;
		prefsEditor = ((MyApplication) getApplicationContext()).editor;
		nameView = findViewById(R.id.name);
		// For example, "newTheme#Nature#Ocean#ocean01#true" splits into five fields and shows
		// "Ocean". With fewer than three fields the whole string is shown.
		if (ThemeSelection.currentTheme!=null&&ThemeSelection.currentTheme.startsWith("newTheme")) {
			String[] split = ThemeSelection.currentTheme.split("#");
			if (split != null && split.length >= 3) {
				if(split[2]!=null){
					nameView.setText(split[2]);
				}else {
					nameView.setText(ThemeSelection.currentTheme);
				}
			}else {
				nameView.setText(ThemeSelection.currentTheme);
			}
		} else if (ThemeSelection.currentTheme != null) {
			nameView.setText(ThemeSelection.currentTheme);
		}

		gridView = findViewById(R.id.category_grid);
		categoryUrls = new ArrayList<>();
		String uname = "";
		// With stem "ocean01", the list becomes base+"ocean011.jpg", "advert",
		// base+"ocean012.jpg", base+"ocean013.jpg". If there is no fourth field the stem is "" and
		// the URLs end in "1.jpg" and so on. Themes without the prefix leave the list empty.
		if (ThemeSelection.currentTheme!=null&&ThemeSelection.currentTheme.startsWith("newTheme")) {
			String[] split = ThemeSelection.currentTheme.split("#");
			if (split != null && split.length >= 4&&split[3]!=null) {
				uname=split[3];
			}
			String urlPre1 = JniUtils.getThemeUrl() + uname + "1.jpg";
			String urlPre2 = JniUtils.getThemeUrl() +uname  + "2.jpg";
			String urlPre3 = JniUtils.getThemeUrl() +uname  + "3.jpg";
			categoryUrls.add(urlPre1);
			categoryUrls.add("advert");
			categoryUrls.add(urlPre2);
			categoryUrls.add(urlPre3);
			themeId=uname;
			try {
				EventReporter.logEventWithValue("Theme", "detailNew", ThemeSelection.currentTheme);
			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}
		}
		// Needed before setupGrid, which reads its screen width.
		screenHelper = new NetworkHelper(getApplicationContext());
		setupGrid();
		// settingsManager stays null when hasBought is set. The click handler relies on the &&
		// short-circuit so it never touches it then.
		if (!AppConfig.hasBought) {
			settingsManager = SettingsManager.getInstance(getApplicationContext());
		}

		previewButton = findViewById(R.id.preview_button);
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(true);
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}

		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Re-parses currentTheme at click time instead of using themeId.
				String uname = "";
				if (ThemeSelection.currentTheme!=null&&ThemeSelection.currentTheme.startsWith("newTheme")) {
					String[] split = ThemeSelection.currentTheme.split("#");
					if (split != null && split.length >= 4&&split[3]!=null) {
						uname=split[3];
					}
				}
				// Without a stem there is no skin URL to build, so the click does nothing.
				if (uname.isEmpty()){
					return;
				}
				boolean isFree = true;
				if (ThemeSelection.currentTheme!=null&&ThemeSelection.currentTheme.startsWith("newTheme")) {
					String[] split = ThemeSelection.currentTheme.split("#");
					if (split != null && split.length >= 5&&split[4]!=null) {
						// Boolean.valueOf is true only for "true" (any case), so a paid flag that
						// is missing or any other text leaves the theme free.
						isFree = !Boolean.valueOf(split[4]);
					}
				}
				// A paid theme needs an unlock. Without one, no preference is changed and
				// nothing downloads.
				if (!AppConfig.hasBought&&!settingsManager.isEnabled(uname, !isFree)) {
					if (!settingsManager.isUnlocked(uname)) {
						return;
					}
				}

				// These writes are committed before the download starts. onFailed does nothing, so
				// they stay in place even if the skin never loads.
				prefsEditor.putString("LiveWallpaperUrl", "");
				prefsEditor.commit();
				prefsEditor.putBoolean("LiveWallpaperEnable", false);
				prefsEditor.commit();
				prefsEditor.putBoolean("LiveWallpaperChange", false);
				prefsEditor.commit();
				DesktopConfig.waterEnabled = true;
				prefsEditor.putBoolean("have_water", DesktopConfig.waterEnabled);
				prefsEditor.commit();
				selectedTheme = uname;
				// For example, stem "ocean01" yields base+"ocean01.skin".
				String themeURL = JniUtils.getThemeUrl() + uname + ".skin";
				SkinManager.getInstance().loadSkinFromUrl(themeURL, new ThemeLoadListener(getApplicationContext()));
				try {
					EventReporter.logEventWithValue("Theme", "downloadNew", ThemeSelection.currentTheme);
				} catch (Exception ex) {
					EventReporter.reportError(ex);
				}
				// sendMessage only queues the message, so the toast appears after onClick returns,
				// on the handler's thread.
				String message = getString(R.string.download_sticker_msg) + " ^ _ ^";
				pendingMessage = "<font color=\"#00bf12\">" + message + "</font>";
				Message msg = Message.obtain();
				messageHandler.sendMessage(msg);
				// viewEffectAnimator and toastHelper are assigned later in onCreate, but a click can only
				// arrive after onCreate returns.
				viewEffectAnimator.animatePress(view);
				showAdvert();
			}
		});

		toastHelper = new ToastHelper(this);
		viewEffectAnimator = new ViewEffectAnimator();
		try {
			EventReporter.logInfo(this.getLocalClassName() + "");
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
		fullScreenAdvert = new FullScreenAdvert(this, "Activity_CategoryItem_Theme", 0.1f);
	}

	private void setupGrid() {
		// k is the number of columns across the screen. For example, a 1080 px screen at density 3
		// gives a pad of 24 px, and (1080 − 2.5·24)/1.5 = 680 px per column. NO_STRETCH keeps that
		// exact width.
		float k = 1.5f;
		Resources r = getResources();
		float marginPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
		columnWidth = (int) ((((float) screenHelper.getScreenWidth()) - (k + 1f) * marginPadding) / k);
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) marginPadding, (int) marginPadding, (int) marginPadding, (int) marginPadding);
		gridView.setHorizontalSpacing((int) marginPadding);
		gridView.setVerticalSpacing((int) marginPadding);
		loadGridAdapter();
	}

	public void resizeGrid(GridView gridView) {
		Resources r = getResources();
		float marginPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Four columns plus six pads, for example 680·4 + 24·6 = 2864 px. This relies on
		// columnWidth already having been set by setupGrid.
		params.width = (int) (columnWidth * 4.0f + marginPadding * 6.0f);
		gridView.setLayoutParams(params);
	}

	public void loadGridAdapter() {
		// The adapter receives the same list, including the "advert" entry, together with the
		// stem.
		gridAdapter = new WallpaperNativeAdapter(this, R.layout.lsv_item_gridwallpaper, categoryUrls, columnWidth,themeId);
		gridView.setAdapter(gridAdapter);
		resizeGrid(gridView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// viewEffectAnimator is assigned in onCreate, so it is set by the time the activity
		// pauses.
		viewEffectAnimator.stopAll();
	}

	@Override
	public void onDestroy() {
		// Each teardown has its own try, so one failure does not skip the rest. Removing messages
		// drops any toast still queued.
		try {
			fullScreenAdvert.destroy();
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
		try {
			messageHandler.removeCallbacksAndMessages(null);
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
		try {
			gridAdapter.destroyAd();
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home is consumed with no action.
			case android.R.id.home:
				return true;
			case R.id.menu_rateapp:
				AppConfig.showRateDialog(this);
				return true;
			case R.id.menu_moreapp:
				try {
					// A missing handler for the URI throws, which is caught and reported.
					Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)));
					startActivity(moreIntent);
				} catch (Exception ex) {
					EventReporter.reportError(ex);
				}
				return true;
			case R.id.menu_help:
				Intent help = new Intent(this, HelpForYourActivity.class);
				startActivity(help);
				return true;
			case R.id.menu_feedback:
				Intent feedback = new Intent(this, FeedActivity.class);
				startActivity(feedback);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds contexts only weakly, so the listener kept by SkinManager during the download does not
	 * keep them alive. The click passes the application context, so both references point to it.
	 */
	public static class ThemeLoadListener implements SkinLoaderListener {
		private WeakReference<Context> appContextRef;
		private WeakReference<Context> contextRef;

		public ThemeLoadListener(Context context) {
			this.contextRef = new WeakReference<Context>(context);
			this.appContextRef = new WeakReference<Context>(context.getApplicationContext());
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess() {
			// Preference commits and reloadAll run on a new thread, not on the one that calls
			// onSuccess.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Context context = appContextRef.get();
					Context activity = contextRef.get();
					if (context != null) {
						// Set before applyThemeType, so the stored theme type becomes 0.
						AppConfig.iconType = 0;
						applyThemeType();
						((MyApplication) context.getApplicationContext()).editor.putInt("type_icon", AppConfig.iconType);
						((MyApplication) context.getApplicationContext()).editor.commit();
						// When enabled, local and web wallpaper are switched off in favour of the
						// supported wallpaper. All three flags are persisted either way.
						if (AppConfig.changeWallpaperAfterTheme) {
							AppConfig.localWallpaperEnable = false;
							AppConfig.edgeWallpaperWebEnable = false;
							AppConfig.supportWallpaper = true;
						}
						((MyApplication) context.getApplicationContext()).editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
						((MyApplication) context.getApplicationContext()).editor.commit();
						((MyApplication) context.getApplicationContext()).editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
						((MyApplication) context.getApplicationContext()).editor.commit();
						((MyApplication) context.getApplicationContext()).editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
						((MyApplication) context.getApplicationContext()).editor.commit();
						// With neither local nor web wallpaper enabled, the selected wallpaper id
						// is reset to 0.
						if (!(AppConfig.localWallpaperEnable || AppConfig.edgeWallpaperWebEnable)) {
							AppConfig.wallpaperId = 0;
							((MyApplication) context.getApplicationContext()).editor.putInt("wallpaper_id", AppConfig.wallpaperId);
							((MyApplication) context.getApplicationContext()).editor.commit();
						}
						// Runs after every commit above, so the reload sees the new values.
						AppDataManager.getInstance().reloadAll(true);
					}
				}
			};
			new Thread(r).start();
		}

		// Maps the icon type to the desktop theme type and stores it
		public void applyThemeType() {
			Context context = contextRef.get();
			if (context != null) {
				// The codes do not map one to one. Types 3 and 4 both become 2, and type 2 becomes
				// 5. An unlisted type leaves themeType unchanged, but it is still stored.
				switch (AppConfig.iconType) {
					case 0:
						DesktopConfig.themeType = 0;
						break;
					case 1:
						DesktopConfig.themeType = 1;
						break;
					case 3:
						DesktopConfig.themeType = 2;
						break;
					case 4:
						DesktopConfig.themeType = 2;
						break;
					case 5:
						DesktopConfig.themeType = 3;
						break;
					case 6:
						DesktopConfig.themeType = 4;
						break;
					case 2:
						DesktopConfig.themeType = 5;
						break;
					case 7:
						DesktopConfig.themeType = 6;
						break;
					default:
						break;
				}
				((MyApplication) context.getApplicationContext()).editor.putInt("theme", DesktopConfig.themeType);
				((MyApplication) context.getApplicationContext()).editor.commit();
			}
		}

		/**
		 * The preferences reset in the click handler are not restored on failure.
		 */
		@Override
		public void onFailed(String errMsg) {

		}

		@Override
		public void onProgress(int progress) {

		}
	}
}
