/*
 * Lets the user configure an on-screen edge handle in one of three styles (circle, straight edge,
 * or a picture picked from an icon grid), along with its side, size, transparency and color. Each
 * change is mirrored into static AppConfig fields, committed at once to the application's shared
 * SharedPreferences and, for most changes, announced by an implicit broadcast. onCreate sets up
 * the window and screen metrics, then initViews restores the stored state, wires every listener
 * and builds the icon grid last. Switching style rewrites the two style flags, re-sizes the
 * preview and re-runs setupColorPicker on both swatch rows, because the swatches, the stored color
 * index and the preview drawable all depend on the active style. The circle and edge styles and
 * every grid icon but the first are gated by SettingsManager unless AppConfig.hasBought is set.
 */
package com.share.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.BitmapTinter;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.util.List;

/**
 * The style is held in two static flags: edgeTypeIsCircle true means circle, edgeTypeIsPinkLove
 * true with the circle flag false means the grid picture, and both false means the straight edge.
 * The circle flag is tested first everywhere, so it wins if both are set. edgeIcon1 is the
 * straight-edge preview and edgeIcon2 the preview for the other two styles.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class IconSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Drawable for each grid cell, read by getView at the cell's position. The grid click handler
	 * indexes iconNames with the same position, so iconNames must have at least as many entries as
	 * this array.
	 */
	public static int[] iconResIds = {R.drawable.btn_assistivetouch_pressed};

	/**
	 * One display name per icon style; the grid shows one cell per entry of iconResIds.
	 */
	public static String[] iconNames = {"Pink Love", "Crystal", "Crystal",
			"Crystal", "Crystal", "iPhone", "Rainbow", "Hello Kitty",
			"Captain America", "Hippo", "Butterfly", "Butterfly", "Rabbit",
			"Mikey", "Doraemon", "lotus flower", "Rose", "Rose", "Rose", "Rose" };

	public static int defaultIconRes = R.drawable.float_used_flag;

	/**
	 * Swatch colors as ARGB ints, indexed by the stored color positions. Only the seven swatch
	 * views can set a position, so stored positions fall in 0..6. Index 2 is used as the preview
	 * button's text color whenever position 6 is selected. Entries serve both as view backgrounds
	 * and as MULTIPLY tints.
	 */
	private static int[] colorValues = { -955103, -1396735, -9392626,
			-16732001, -15750429, -971158, -1, -6543440, -12758069 };

	private TextView enableText = null;
	private Button enable3dButton = null;
	TextView nameText;
	ImageView edgeIcon1;
	ImageView edgeIcon2;
	TextView settingTitle;
	RadioButton circleRadio;
	RadioButton edgeRadio;
	RelativeLayout editorLayout;
	LinearLayout colorSelectLayout;
	LinearLayout colorSelectLayout2;
	ImageView colorSelectImage;
	Button previewButton;
	RelativeLayout iphoneLayout;
	RelativeLayout s7Layout;
	RelativeLayout loveLayout;
	RelativeLayout rightLayout;
	RelativeLayout leftLayout;
	Button iphoneButton;
	Button s7Button;
	Button loveButton;
	Button rightButton;
	Button leftButton;
	View edgeSettingView;

	/**
	 * Both come from the MyApplication instance, so every screen that uses it reads and writes the
	 * same store. Every handler here calls commit right after put, which writes synchronously
	 * before the handler returns.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private GridView iconGrid;
	SettingsManager iconPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// removing title widget
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// KitKat through Lollipop MR1 only get translucent bar flags. From M on, those flags are
		// cleared and the decor view is laid out full screen behind transparent status and
		// navigation bars. Any exception in that setup is reported through EventReporter rather
		// than ending onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try{
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				window.getDecorView().setSystemUiVisibility(option);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
				window.setNavigationBarColor(Color.TRANSPARENT);
			}catch (Exception e)
			{
				EventReporter.reportError(e);
			}
		}
		// Window features and flags are set before this call because requestWindowFeature has to
		// run before content is added.
		setContentView(R.layout.icon_setting_activity);
		View statusBar;
		statusBar = findViewById(R.id.status_bar);
		// The status_bar view is shown only on KitKat and later, the same versions where the
		// window is drawn under the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBar.setVisibility(View.VISIBLE);
		}
		// displayMetrics heightPixels leaves out a navigation bar while the real height includes
		// it. When the two differ, screenHeight takes the real value and hasNavigationBar is set.
		// Nothing here sets that flag back to false.
		AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
		AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
		AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(getApplicationContext());
		if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
			AppConfig.screenHeight = AppConfig.realScreenHeight;
			AppConfig.hasNavigationBar = true;
		}
		LinearLayout root = findViewById(R.id.root);
		if (AppConfig.hasNavigationBar) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
			// The margin is the height the navigation bar takes. For example, a real height of
			// 2040 px and a metrics height of 1920 px give a 120 px bottom margin, which keeps
			// root above a bar that the full-screen layout would otherwise cover.
			lp.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
			root.setLayoutParams(lp);
		}

		// The cast needs the manifest's application class to be MyApplication, otherwise it throws
		// ClassCastException. prefs must be set before initViews, because initViews and the
		// adapter constructor read it straight away.
		prefs = ((MyApplication) getApplicationContext()).preferences;
		prefsEditor = ((MyApplication) getApplicationContext()).editor;

		initViews();

		// iconPurchase is assigned only while hasBought is false, so every use of it must sit
		// behind an hasBought check. It is assigned after initViews; that is safe because only
		// click handlers read it.
		if (!AppConfig.hasBought) {
			iconPurchase = SettingsManager.getInstance(getApplicationContext());
		}
		if (!AppConfig.hasBought) {
			iconPurchase = SettingsManager.getInstance(getApplicationContext());
		}
	}

	/**
	 * Binds every view, copies stored values into AppConfig, sets checkboxes, radios, sizes and
	 * tints to match them, and attaches all listeners. Style handlers reach iconGrid through its
	 * adapter, and iconGrid is only assigned at the end of this method; that works because those
	 * handlers run on later taps.
	 */
	void initViews() {

		// An empty listener still makes the view clickable, so taps on it are consumed and do
		// nothing.
		findViewById(R.id.settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

		enableText = this.findViewById(R.id.enable_txt);
		enable3dButton = this.findViewById(R.id.btn_3d_contact_enable);
		enable3dButton.setOnClickListener(this);
		// The current static value is the fallback when the key has never been written. The text
		// and checkbox drawable below both follow the restored flag.
		AppConfig.support3dContact = prefs.getBoolean("support_3d_contact",
				AppConfig.support3dContact);
		if (AppConfig.support3dContact) {
			enableText
					.setText(R.string.settings_subappbar_switch_on);

		} else {
			enableText
					.setText(R.string.settings_subappbar_switch_off);
		}

		if (AppConfig.support3dContact) {
			enable3dButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);

		} else {
			enable3dButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		}
		enable3dButton.setOnClickListener(this);
		// Both style flags are restored here before any view state is chosen from them, and
		// setupColorPicker and the size restore below depend on them.
		AppConfig.edgeTypeIsCircle = prefs.getBoolean(
				"edge_type_is_circle", AppConfig.edgeTypeIsCircle);
		AppConfig.edgeTypeIsPinkLove = prefs.getBoolean(
				"edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
		edgeSettingView = findViewById(R.id.edge_icon_setting_ll);

		edgeSettingView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

		previewButton = (Button) edgeSettingView
				.findViewById(R.id.preview_button);
		// The preview button only closes the screen. Every setting has already been committed by
		// the time it is tapped.
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editorLayout = (RelativeLayout) edgeSettingView
				.findViewById(R.id.edge_icon_setting_relative_layout);
		colorSelectLayout = (LinearLayout) edgeSettingView
				.findViewById(R.id.color_select_images);
		colorSelectLayout2 = (LinearLayout) edgeSettingView
				.findViewById(R.id.color_select_images2);
		colorSelectImage = (ImageView) edgeSettingView
				.findViewById(R.id.color_select);
		settingTitle = (TextView) edgeSettingView
				.findViewById(R.id.edge_icon_setting_txt);
		settingTitle.setText(getResources().getString(R.string.tts_icon));
		edgeIcon1 = (ImageView) edgeSettingView
				.findViewById(R.id.edge_icon_1);
		edgeIcon2 = (ImageView) edgeSettingView
				.findViewById(R.id.edge_icon_2);
		circleRadio = (RadioButton) edgeSettingView
				.findViewById(R.id.circle_radio);
		edgeRadio = (RadioButton) edgeSettingView
				.findViewById(R.id.edge_radio);
		iphoneLayout = (RelativeLayout) edgeSettingView
				.findViewById(R.id.iphone_layout);
		s7Layout = (RelativeLayout) edgeSettingView
				.findViewById(R.id.s7_layout);
		loveLayout = (RelativeLayout) edgeSettingView
				.findViewById(R.id.love_layout);
		nameText = edgeSettingView.findViewById(R.id.love_text);
		iphoneButton = (Button) edgeSettingView
				.findViewById(R.id.iphone_button);
		s7Button = (Button) edgeSettingView
				.findViewById(R.id.s7_button);
		loveButton = (Button) edgeSettingView
				.findViewById(R.id.love_button);
		rightLayout = (RelativeLayout) edgeSettingView
				.findViewById(R.id.right_layout);
		leftLayout = (RelativeLayout) edgeSettingView
				.findViewById(R.id.left_layout);
		rightButton = (Button) edgeSettingView
				.findViewById(R.id.right_button);
		leftButton = (Button) edgeSettingView
				.findViewById(R.id.left_button);

		// edgeOnRight is used as AppConfig holds it; this method does not read the "right" key
		// back from prefs.
		if (AppConfig.edgeOnRight) {
			rightButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
			leftButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		} else {
			rightButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
			leftButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		}

		// Picking a side only flips the two checkboxes and stores the flag under "right". The
		// side-specific edge drawable is chosen in setupColorPicker, so the edge preview picks up
		// the new side the next time that method runs.
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConfig.edgeOnRight = true;
				if (AppConfig.edgeOnRight) {
					rightButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					leftButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				} else {
					rightButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					leftButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				}
				prefsEditor.putBoolean("right", AppConfig.edgeOnRight);
				prefsEditor.commit();
			}
		});
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.edgeOnRight = false;
				if (AppConfig.edgeOnRight) {
					rightButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					leftButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				} else {
					rightButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					leftButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				}
				prefsEditor.putBoolean("right", AppConfig.edgeOnRight);
				prefsEditor.commit();
			}
		});
		// Restores the three-way style choice. The grid-picture branch updates only the checkboxes
		// and leaves both previews' visibility and both radios as the layout set them. The radios
		// are set before their listener is attached further down, so no change event fires here.
		if (AppConfig.edgeTypeIsCircle) {
			edgeIcon1.setVisibility(View.GONE);
			edgeIcon2.setVisibility(View.VISIBLE);
			circleRadio.setChecked(true);
			edgeRadio.setChecked(false);
			iphoneButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
			s7Button
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
			loveButton
					.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

		} else {
			if (AppConfig.edgeTypeIsPinkLove) {
				iphoneButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				s7Button
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				loveButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
			} else {
				edgeIcon2.setVisibility(View.GONE);
				edgeIcon1.setVisibility(View.VISIBLE);
				circleRadio.setChecked(false);
				edgeRadio.setChecked(true);
				iphoneButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				s7Button
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				loveButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
			}
		}

		// Selects the circle style. A locked style outside its trial leaves every setting and view
		// unchanged.
		iphoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When everything is unlocked, iconPurchase is never assigned and stays null. The
				// hasBought test must stay first so the || short-circuits before iconPurchase is
				// dereferenced. Outside the trial period a locked type leaves every setting
				// unchanged.
				if (AppConfig.hasBought || iconPurchase.isUnlocked(SettingsManager.EdgeType.iphone7)
						|| (iconPurchase.isTrialAvailable(SettingsManager.EdgeType.iphone7))) {
					// Once allowed, the steps are: update the checkboxes, store both flags,
					// broadcast, show the matching preview, restore its size, rebuild both swatch
					// rows and refresh the grid, which hides the grid's selection mark because
					// getView shows it only in the picture style.
					iphoneButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					s7Button
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					loveButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

					AppConfig.edgeTypeIsCircle = true;
					AppConfig.edgeTypeIsPinkLove = false;

					// Each flag is committed separately, so both keys are on disk before the
					// broadcast below goes out.
					prefsEditor.putBoolean("edge_type_is_circle",
							AppConfig.edgeTypeIsCircle);
					prefsEditor.commit();
					prefsEditor.putBoolean("edge_type_is_pink_love",
							AppConfig.edgeTypeIsPinkLove);
					prefsEditor.commit();

					// An implicit broadcast with this action; any receiver registered for it is
					// told the style changed.
					Intent logoChanged = new Intent(
							"com.example.edge.icon.change");
					sendBroadcast(logoChanged);
					SeekBar verticalIcon2 = (SeekBar) edgeSettingView
							.findViewById(R.id.progressBar3);
					if (AppConfig.edgeTypeIsCircle) {
						edgeIcon1.setVisibility(View.GONE);
						edgeIcon2.setVisibility(View.VISIBLE);
					} else {
						if (AppConfig.edgeTypeIsPinkLove) {

						} else {
							edgeIcon2.setVisibility(View.GONE);
							edgeIcon1.setVisibility(View.VISIBLE);
						}
					}
					// The stored size is converted to pixels for the preview, and the slider is
					// moved through the inverse of the mapping in the size listener; for example
					// 30 dp gives (30 - 20) * 5 = 50. The size listener is already attached by
					// now, so a changed progress runs onProgressChanged, which recomputes the size
					// from the truncated int progress and commits it.
					if (AppConfig.edgeTypeIsCircle) {
						AppConfig.sizeCircle = prefs.getFloat("size_circle",
								AppConfig.sizeCircle);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
								.getLayoutParams();
						lp.width = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeCircle);
						lp.height = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeCircle);
						edgeIcon2.setLayoutParams(lp);
						verticalIcon2.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
					} else {
						if (AppConfig.edgeTypeIsPinkLove) {

						} else {
							AppConfig.sizeEdge = prefs
									.getFloat("size_edge", AppConfig.sizeEdge);
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
									.getLayoutParams();
							lp.height = AppConfig.dpToPx(
									IconSettingActivity.this, AppConfig.sizeEdge);
							edgeIcon1.setLayoutParams(lp);
							// Inverse of the edge mapping in the size listener; for example a
							// stored 60 dp gives (60 - 40) * 1.25 = 25.
							verticalIcon2.setProgress((int) ((AppConfig.sizeEdge - 40) * 1.25f));
						}
					}
					// Both swatch rows are rebuilt because setupColorPicker reads the style flags
					// to pick which stored color index, preview and click behavior the swatches
					// get. Each call re-attaches click listeners on all seven swatches of its row.
					setupColorPicker(colorSelectLayout, colorSelectImage,
							edgeIcon1, edgeIcon2);
					setupColorPicker(colorSelectLayout2, colorSelectImage,
							edgeIcon1, edgeIcon2);
					((EdgeIconAdapter) iconGrid.getAdapter())
							.notifyDataSetChanged();
				}
			}
		});

		// Selects the straight-edge style by clearing both flags. It is gated and laid out the
		// same way as the circle handler above.
		s7Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfig.hasBought || iconPurchase.isUnlocked(SettingsManager.EdgeType.s7)
						|| (iconPurchase.isTrialAvailable(SettingsManager.EdgeType.s7))) {
					iphoneButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					s7Button
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					loveButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

					AppConfig.edgeTypeIsCircle = false;
					AppConfig.edgeTypeIsPinkLove = false;

					prefsEditor.putBoolean("edge_type_is_circle",
							AppConfig.edgeTypeIsCircle);
					prefsEditor.commit();
					prefsEditor.putBoolean("edge_type_is_pink_love",
							AppConfig.edgeTypeIsPinkLove);
					prefsEditor.commit();

					Intent logoChanged = new Intent(
							"com.example.edge.icon.change");
					sendBroadcast(logoChanged);
					SeekBar verticalIcon2 = (SeekBar) edgeSettingView
							.findViewById(R.id.progressBar3);
					if (AppConfig.edgeTypeIsCircle) {
						edgeIcon1.setVisibility(View.GONE);
						edgeIcon2.setVisibility(View.VISIBLE);
					} else {
						if (AppConfig.edgeTypeIsPinkLove) {

						} else {
							edgeIcon2.setVisibility(View.GONE);
							edgeIcon1.setVisibility(View.VISIBLE);
						}
					}
					if (AppConfig.edgeTypeIsCircle) {
						AppConfig.sizeCircle = prefs.getFloat("size_circle",
								AppConfig.sizeCircle);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
								.getLayoutParams();
						lp.width = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeCircle);
						lp.height = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeCircle);
						edgeIcon2.setLayoutParams(lp);
						verticalIcon2.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
					} else {
						if (AppConfig.edgeTypeIsPinkLove) {

						} else {
							AppConfig.sizeEdge = prefs
									.getFloat("size_edge", AppConfig.sizeEdge);
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
									.getLayoutParams();
							lp.height = AppConfig.dpToPx(
									IconSettingActivity.this, AppConfig.sizeEdge);
							edgeIcon1.setLayoutParams(lp);
							verticalIcon2.setProgress((int) ((AppConfig.sizeEdge - 40) * 1.25f));
						}
					}
					setupColorPicker(colorSelectLayout, colorSelectImage,
							edgeIcon1, edgeIcon2);
					setupColorPicker(colorSelectLayout2, colorSelectImage,
							edgeIcon1, edgeIcon2);
					((EdgeIconAdapter) iconGrid.getAdapter())
							.notifyDataSetChanged();
				}
			}
		});

		// Selects the picture style without any purchase check. In this style edgeIcon2 is sized
		// from the circle size, and its visibility is left as it was.
		loveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iphoneButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				s7Button
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				loveButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);

				AppConfig.edgeTypeIsCircle = false;
				AppConfig.edgeTypeIsPinkLove = true;

				prefsEditor.putBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
				prefsEditor.commit();
				prefsEditor
						.putBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
				prefsEditor.commit();

				Intent logoChanged = new Intent("com.example.edge.icon.change");
				sendBroadcast(logoChanged);
				SeekBar verticalIcon2 = (SeekBar) edgeSettingView
						.findViewById(R.id.progressBar3);
				if (AppConfig.edgeTypeIsCircle) {
					edgeIcon1.setVisibility(View.GONE);
					edgeIcon2.setVisibility(View.VISIBLE);
				} else {
					if (AppConfig.edgeTypeIsPinkLove) {

					} else {
						edgeIcon2.setVisibility(View.GONE);
						edgeIcon1.setVisibility(View.VISIBLE);
					}
				}
				if (AppConfig.edgeTypeIsCircle) {
					AppConfig.sizeCircle = prefs.getFloat("size_circle",
							AppConfig.sizeCircle);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
							.getLayoutParams();
					lp.width = AppConfig.dpToPx(
							IconSettingActivity.this, AppConfig.sizeCircle);
					lp.height = AppConfig.dpToPx(
							IconSettingActivity.this, AppConfig.sizeCircle);
					edgeIcon2.setLayoutParams(lp);
					verticalIcon2.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
				} else {
					if (AppConfig.edgeTypeIsPinkLove) {
						AppConfig.sizeCircle = prefs.getFloat("size_circle",
								AppConfig.sizeCircle);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
								.getLayoutParams();
						lp.width = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeCircle);
						lp.height = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeCircle);
						edgeIcon2.setLayoutParams(lp);
						verticalIcon2.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
					} else {
						AppConfig.sizeEdge = prefs
								.getFloat("size_edge", AppConfig.sizeEdge);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
								.getLayoutParams();
						lp.height = AppConfig.dpToPx(
								IconSettingActivity.this, AppConfig.sizeEdge);
						edgeIcon1.setLayoutParams(lp);
						verticalIcon2.setProgress((int) ((AppConfig.sizeEdge - 40) * 1.25f));
					}
				}
				setupColorPicker(colorSelectLayout, colorSelectImage, edgeIcon1,
						edgeIcon2);
				setupColorPicker(colorSelectLayout2, colorSelectImage,
						edgeIcon1, edgeIcon2);
				((EdgeIconAdapter) iconGrid.getAdapter())
						.notifyDataSetChanged();
			}
		});

		// Only the circle flag and its key change here. The picture flag and the three checkboxes
		// are not touched, so unchecking while the picture flag is set skips the size restore. The
		// broadcast goes out after the single commit.
		circleRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							edgeIcon1.setVisibility(View.GONE);
							edgeIcon2.setVisibility(View.VISIBLE);

							AppConfig.edgeTypeIsCircle = true;

						} else {
							edgeIcon2.setVisibility(View.GONE);
							edgeIcon1.setVisibility(View.VISIBLE);

							AppConfig.edgeTypeIsCircle = false;
						}
						prefsEditor.putBoolean("edge_type_is_circle",
								AppConfig.edgeTypeIsCircle);
						prefsEditor.commit();

						Intent logoChanged = new Intent(
								"com.example.edge.icon.change");
						sendBroadcast(logoChanged);
						SeekBar verticalIcon2 = (SeekBar) edgeSettingView
								.findViewById(R.id.progressBar3);
						if (AppConfig.edgeTypeIsCircle) {
							AppConfig.sizeCircle = prefs.getFloat(
									"size_circle", AppConfig.sizeCircle);
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
									.getLayoutParams();
							lp.width = AppConfig.dpToPx(
									IconSettingActivity.this,
									AppConfig.sizeCircle);
							lp.height = AppConfig.dpToPx(
									IconSettingActivity.this,
									AppConfig.sizeCircle);
							edgeIcon2.setLayoutParams(lp);
							verticalIcon2
									.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
						} else {
							if (AppConfig.edgeTypeIsPinkLove) {

							} else {
								AppConfig.sizeEdge = prefs.getFloat(
										"size_edge", AppConfig.sizeEdge);
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
										.getLayoutParams();
								lp.height = AppConfig.dpToPx(
										IconSettingActivity.this,
										AppConfig.sizeEdge);
								edgeIcon1.setLayoutParams(lp);
								verticalIcon2
										.setProgress((int) ((AppConfig.sizeEdge - 40) * 1.25f));
							}
						}
						setupColorPicker(colorSelectLayout,
								colorSelectImage, edgeIcon1, edgeIcon2);
						setupColorPicker(colorSelectLayout2,
								colorSelectImage, edgeIcon1, edgeIcon2);
					}
				});

		((TextView) edgeSettingView.findViewById(R.id.cancel_bnt))
				.setOnClickListener(this);
		// A view keeps a single click listener, so edgeSettingView ends up with this empty one,
		// which consumes taps on its background.
		edgeSettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Swatches and previews are drawn once from the restored state before the size slider is
		// set up.
		setupColorPicker(colorSelectLayout, colorSelectImage, edgeIcon1,
				edgeIcon2);
		setupColorPicker(colorSelectLayout2, colorSelectImage, edgeIcon1,
				edgeIcon2);
		// Tapping the editor area toggles between the first swatch row and the title with the
		// selected-swatch image; toggleLayouts checks only the first row's visibility.
		editorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLayouts(settingTitle, colorSelectLayout,
						colorSelectImage);
			}
		});

		// Initial size restore. It runs before the slider listener is attached below, so this
		// setProgress does not write anything back to prefs.
		SeekBar verticalIcon3 = (SeekBar) edgeSettingView
				.findViewById(R.id.progressBar3);
		if (AppConfig.edgeTypeIsCircle) {
			AppConfig.sizeCircle = prefs.getFloat("size_circle",
					AppConfig.sizeCircle);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
					.getLayoutParams();
			lp.width = AppConfig.dpToPx(
					IconSettingActivity.this,
					AppConfig.sizeCircle);
			lp.height = AppConfig.dpToPx(
					IconSettingActivity.this,
					AppConfig.sizeCircle);
			edgeIcon2.setLayoutParams(lp);
			verticalIcon3.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
		} else {
			if (AppConfig.edgeTypeIsPinkLove) {
				AppConfig.sizeCircle = prefs.getFloat("size_circle",
						AppConfig.sizeCircle);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
						.getLayoutParams();
				lp.width = AppConfig.dpToPx(
						IconSettingActivity.this, AppConfig.sizeCircle);
				lp.height = AppConfig.dpToPx(
						IconSettingActivity.this, AppConfig.sizeCircle);
				edgeIcon2.setLayoutParams(lp);
				verticalIcon3.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
			} else {
				AppConfig.sizeEdge = prefs.getFloat("size_edge",
						AppConfig.sizeEdge);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
						.getLayoutParams();
				lp.height = AppConfig.dpToPx(
						IconSettingActivity.this,
						AppConfig.sizeEdge);
				edgeIcon1.setLayoutParams(lp);
				verticalIcon3.setProgress((int) ((AppConfig.sizeEdge - 40) * 1.25f));
			}
		}
		// Every progress change resizes the preview and commits the size at once. The broadcast is
		// sent only when the finger is lifted.
		verticalIcon3
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Intent logoChanged = new Intent(
								"com.example.edge.icon.change_size_circle");
						sendBroadcast(logoChanged);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						if (AppConfig.edgeTypeIsCircle) {
							// Circle size maps progress p to 20 + 0.2·p dp, and every restore uses
							// the inverse (size - 20) * 5. For example, p = 50 gives 30 dp, and 30
							// dp maps back to 50.
							AppConfig.sizeCircle = 20 + progress * 0.2f;
							prefsEditor
									.putFloat("size_circle", AppConfig.sizeCircle);
							prefsEditor.commit();
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
									.getLayoutParams();
							lp.width = AppConfig.dpToPx(
									IconSettingActivity.this,
									AppConfig.sizeCircle);
							lp.height = AppConfig.dpToPx(
									IconSettingActivity.this,
									AppConfig.sizeCircle);
							edgeIcon2.setLayoutParams(lp);
							// Rebuilds the circle preview. Position 6 uses the handle layer alone;
							// any other position puts a color drawable from
							// AppConfig.createColorDrawable under the handle layer in a
							// LayerDrawable, so the color shows through the handle.
							Drawable[] layers = new Drawable[2];
							if (AppConfig.colorEdgePosition == 6) {
								layers[0] = null;
							} else {
								int length = getResources()
										.getDimensionPixelSize(
												R.dimen.people_comm_tool_container_size);
								layers[0] = AppConfig.createColorDrawable(
										true, AppConfig.colorEdgePosition,
										IconSettingActivity.this,
										edgeIcon2, "", length);
							}
							layers[1] = getResources().getDrawable(
									R.drawable.handler_circle_drawable_layer);
							Drawable layerLast;
							if (AppConfig.colorEdgePosition == 6) {
								layerLast = layers[1];
							} else {
								layerLast = new LayerDrawable(layers);
							}
							edgeIcon2.setImageDrawable(layerLast);
						} else {
							// In the picture style only the stored circle size changes here; the
							// preview is re-sized the next time a restore path runs.
							if (AppConfig.edgeTypeIsPinkLove) {
								AppConfig.sizeCircle = 20 + progress * 0.2f;
								prefsEditor.putFloat("size_circle",
										AppConfig.sizeCircle);
								prefsEditor.commit();
							} else {
								// Edge size maps progress p to 40 + 0.8·p dp; every restore uses
								// the inverse (size - 40) * 1.25. For example, p = 50 gives 80 dp,
								// and 80 dp maps back to 50.
								AppConfig.sizeEdge = 40 + progress * 0.8f;
								prefsEditor.putFloat("size_edge",
										AppConfig.sizeEdge);
								prefsEditor.commit();
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
										.getLayoutParams();
								lp.height = AppConfig.dpToPx(
										IconSettingActivity.this,
										AppConfig.sizeEdge);
								edgeIcon1.setLayoutParams(lp);
							}
						}
					}
				});

		// Alpha is stored as the slider's progress itself, with no mapping, so the slider is set
		// straight from it.
		AppConfig.alphaEdge = prefs.getInt("alpha_edge",
				AppConfig.alphaEdge);
		SeekBar transpBar = (SeekBar) edgeSettingView
				.findViewById(R.id.progressBar2);
		int progressEdge = AppConfig.alphaEdge;
		transpBar.setProgress(progressEdge);
		// The mask keeps the color's RGB and ANDs alphaEdge into its top byte. For example,
		// alphaEdge 128 gives the mask 0x80FFFFFF, so a color whose alpha byte is 0xFF ends up
		// with alpha 0x80 and the same RGB.
		applyTint(edgeIcon1,
				colorValues[AppConfig.colorEdgePositionForEdge]
						& ((AppConfig.alphaEdge << 24) | 0x00FFFFFF));
		// The non-edge preview gets the same progress value through AppConfig.setImageAlpha
		// instead of a tint.
		AppConfig.setImageAlpha(edgeIcon2, progressEdge);
		// Each change stores alpha, re-tints the edge preview and sets the other preview's alpha.
		// The broadcast is sent only on release.
		transpBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Intent logoChanged = new Intent(
								"com.example.edge.icon.change_alpha");
						sendBroadcast(logoChanged);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						AppConfig.alphaEdge = progress;
						Log.i("0511", "alpha_edge " + AppConfig.alphaEdge);
						Log.i("0511", "((int)alpha_edge<<12) "
								+ ((AppConfig.alphaEdge << 24) | 0xFFFFFF));
						// The edge color index is re-read from prefs before tinting, so the tint
						// uses the last committed swatch.
						AppConfig.colorEdgePositionForEdge = prefs.getInt(
								"color_edge_position_for_edge",
								AppConfig.colorEdgePositionForEdge);
						// (0xFF000000 | 0x00FFFFFF) >>> 8 is 0x00FFFFFF, so this builds the same
						// mask as the initial tint: RGB kept, alphaEdge in the top byte, then
						// ANDed with the swatch color.
						applyTint(edgeIcon1, (((0xFF000000 | 0x00FFFFFF) >>> 8)
								| AppConfig.alphaEdge << 24)
								& colorValues[AppConfig.colorEdgePositionForEdge]);
						AppConfig.setImageAlpha(edgeIcon2,
								progress);
						prefsEditor.putInt("alpha_edge",
								AppConfig.alphaEdge);
						prefsEditor.commit();
					}
				});

		// Built last; the style handlers above reach the adapter through this field only when they
		// are tapped.
		iconGrid = findViewById(R.id.float_icon_grid);
		iconGrid.setTextFilterEnabled(true);
		EdgeIconAdapter adapter = new EdgeIconAdapter(IconSettingActivity.this);
		iconGrid.setAdapter(adapter);
		// A fully transparent selector suppresses the grid's default press and selection
		// highlight.
		iconGrid.setSelector(new ColorDrawable(0x00000000));
	}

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
	 * Requests at most 30 running services and reports whether any class name contains
	 * "EdgePeopleService". An empty list returns false straight away. From Android O on,
	 * getRunningServices returns only the caller's own services.
	 */
	public boolean isEdgeServiceRunning() {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString()
					.contains("EdgePeopleService")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Per-cell view cache stored with setTag, so recycled cells skip findViewById.
	 */
	class ItemHolder {
		TextView appName;
		ImageView appIcon;
		ImageView selectIcon;
	}

	/**
	 * One cell per iconResIds entry, with the position used as both item id and icon index. The
	 * constructor restores the selected icon index from prefs, so it must be built after prefs is
	 * assigned.
	 */
	public class EdgeIconAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		public EdgeIconAdapter(Context context) {
			this.context = context;
			AppConfig.selectedEdgeIcon = prefs.getInt(
					"select_which_edge_icon", AppConfig.selectedEdgeIcon);
		}

		@Override
		public int getCount() {
			return iconResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return iconResIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder item;
			// New cells are inflated and given a holder. Recycled cells reuse the holder from
			// their tag, and everything below is reset on every bind so no state carries over from
			// a cell's previous position.
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.edge_icon_item,
						null);
				item = new ItemHolder();
				item.appIcon = (ImageView) convertView
						.findViewById(R.id.app_ioc);
				item.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				item.appName.setVisibility(View.GONE);
				item.selectIcon = (ImageView) convertView
						.findViewById(R.id.select_icon);
				convertView.setTag(item);
			} else {
				item = (ItemHolder) convertView.getTag();
			}

			// The selection mark shows only in the picture style and only on the stored index. In
			// any other style every mark is hidden.
			if (AppConfig.edgeTypeIsPinkLove) {
				if (AppConfig.selectedEdgeIcon == position) {
					item.selectIcon.setVisibility(View.VISIBLE);
				} else {
					item.selectIcon.setVisibility(View.GONE);
				}
			} else {
				item.selectIcon.setVisibility(View.GONE);
			}

			item.appIcon.setImageResource(iconResIds[position]);
			item.appName.setText("test");

			// A fresh listener is attached on each bind and captures this call's position, so a
			// recycled cell always reports the position it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position 0 and hasBought both short-circuit before iconPurchase is used,
					// so the first icon never goes through the purchase check. iconPurchase is
					// null when hasBought is set.
					if (position == 0 || AppConfig.hasBought || iconPurchase.isUnlocked(position)
							|| (iconPurchase.isFree(position))) {
						// Choosing an allowed icon switches to the picture style the same way the
						// picture checkbox does. It then shows the icon's name, stores its index,
						// broadcasts and rebinds the grid so the mark moves.
						iphoneButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
						s7Button
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
						loveButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);

						AppConfig.edgeTypeIsCircle = false;
						AppConfig.edgeTypeIsPinkLove = true;

						prefsEditor.putBoolean("edge_type_is_circle",
								AppConfig.edgeTypeIsCircle);
						prefsEditor.commit();
						prefsEditor.putBoolean("edge_type_is_pink_love",
								AppConfig.edgeTypeIsPinkLove);
						prefsEditor.commit();

						SeekBar verticalIcon2 = (SeekBar) edgeSettingView
								.findViewById(R.id.progressBar3);
						if (AppConfig.edgeTypeIsCircle) {
							edgeIcon1.setVisibility(View.GONE);
							edgeIcon2.setVisibility(View.VISIBLE);
						} else {
							if (AppConfig.edgeTypeIsPinkLove) {

							} else {
								edgeIcon2.setVisibility(View.GONE);
								edgeIcon1.setVisibility(View.VISIBLE);
							}
						}
						if (AppConfig.edgeTypeIsCircle) {
							AppConfig.sizeCircle = prefs.getFloat("size_circle",
									AppConfig.sizeCircle);
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
									.getLayoutParams();
							lp.width = AppConfig.dpToPx(
									IconSettingActivity.this,
									AppConfig.sizeCircle);
							lp.height = AppConfig.dpToPx(
									IconSettingActivity.this,
									AppConfig.sizeCircle);
							edgeIcon2.setLayoutParams(lp);
							verticalIcon2
									.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
						} else {
							if (AppConfig.edgeTypeIsPinkLove) {
								AppConfig.sizeCircle = prefs.getFloat(
										"size_circle", AppConfig.sizeCircle);
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon2
										.getLayoutParams();
								lp.width = AppConfig.dpToPx(
										IconSettingActivity.this,
										AppConfig.sizeCircle);
								lp.height = AppConfig.dpToPx(
										IconSettingActivity.this,
										AppConfig.sizeCircle);
								edgeIcon2.setLayoutParams(lp);
								verticalIcon2
										.setProgress((int) ((AppConfig.sizeCircle - 20) * 5f));
							} else {
								AppConfig.sizeEdge = prefs.getFloat(
										"size_edge", AppConfig.sizeEdge);
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edgeIcon1
										.getLayoutParams();
								lp.height = AppConfig.dpToPx(
										IconSettingActivity.this,
										AppConfig.sizeEdge);
								edgeIcon1.setLayoutParams(lp);
								verticalIcon2
										.setProgress((int) ((AppConfig.sizeEdge - 40) * 1.25f));
							}
						}
						setupColorPicker(colorSelectLayout,
								colorSelectImage, edgeIcon1, edgeIcon2);
						setupColorPicker(colorSelectLayout2,
								colorSelectImage, edgeIcon1, edgeIcon2);
						// iconNames is indexed by the same grid position. For example, tapping
						// cell 0 shows iconNames[0].
						nameText.setText(iconNames[position]);
						AppConfig.selectedEdgeIcon = position;
						prefsEditor.putInt("select_which_edge_icon",
								AppConfig.selectedEdgeIcon);
						prefsEditor.commit();

						Intent logoChanged = new Intent(
								"com.example.edge.icon.change");
						sendBroadcast(logoChanged);

						// Rebinding runs getView for the visible cells, which moves the selection
						// mark to the new index.
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Shared listener for the 3D contact button and the cancel view. Only the button's id is
	 * handled, so other clicks fall through without effect.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_3d_contact_enable) {
			// The stored value is re-read before it is flipped, so the toggle inverts what is on
			// disk even if the static field differs.
			AppConfig.support3dContact = prefs.getBoolean("support_3d_contact",
					AppConfig.support3dContact);
			AppConfig.support3dContact = !AppConfig.support3dContact;
			prefsEditor
					.putBoolean("support_3d_contact", AppConfig.support3dContact);
			prefsEditor.commit();
			if (AppConfig.support3dContact) {
				enableText
						.setText(R.string.settings_subappbar_switch_on);
				enable3dButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				// With no contacts a toast asks the user to add some. Both branches then call
				// isEdgeServiceRunning.
				if (AppConfig.contactCount != 0) {
					isEdgeServiceRunning();
				} else {
					Toast.makeText(this, R.string.add_people,
							Toast.LENGTH_LONG).show();
					isEdgeServiceRunning();
				}
			} else {
				enableText
						.setText(R.string.settings_subappbar_switch_off);
				enable3dButton
						.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
			}
		}
	}

	/**
	 * Draws one swatch row and binds its clicks for the active style. anchor holds the row,
	 * selectIcon shows the chosen swatch, edgeIconRed is the straight-edge preview and
	 * edgeIconWhite is the preview for the other two styles. Each style keeps its own stored
	 * index: color_edge_position for circle, color_edge_position_for_pink for the picture and
	 * color_edge_position_for_edge for the edge.
	 */
	void setupColorPicker(View anchor, ImageView selectIcon,
						  ImageView edgeIconRed, ImageView edgeIconWhite) {
		// Seven swatches; their positions 0..6 are the values stored as color indexes and used to
		// index colorValues.
		ImageView[] colorViews = new ImageView[]{
				(ImageView) anchor.findViewById(R.id.color_0),
				(ImageView) anchor.findViewById(R.id.color_1),
				(ImageView) anchor.findViewById(R.id.color_2),
				(ImageView) anchor.findViewById(R.id.color_3),
				(ImageView) anchor.findViewById(R.id.color_4),
				(ImageView) anchor.findViewById(R.id.color_5),
				(ImageView) anchor.findViewById(R.id.color_6)};

		// The eighth swatch's container is hidden. colorSeven still serves as an indicator image
		// and starts gray until a branch below sets it.
		anchor.findViewById(R.id.color_7_ll).setVisibility(View.GONE);
		final ImageView colorSeven = (ImageView) anchor
				.findViewById(R.id.color_7);
		colorSeven.setImageBitmap(BitmapTinter.createTintedBitmap(this,
				R.drawable.homescreen_folder_color, Color.GRAY));

		// All three indexes are reloaded on every call, so each rebuild reflects the latest
		// commits whatever style was active before.
		AppConfig.colorEdgePosition = prefs.getInt("color_edge_position",
				AppConfig.colorEdgePosition);
		AppConfig.colorEdgePositionForEdge = prefs.getInt(
				"color_edge_position_for_edge", AppConfig.colorEdgePositionForEdge);
		AppConfig.colorEdgePositionForPink = prefs.getInt(
				"color_edge_position_for_pink", AppConfig.colorEdgePositionForPink);
		if (AppConfig.edgeTypeIsCircle) {
			for (int i = 0; i < colorViews.length; i++) {
				final int position = i;
				// Swatches are forced visible in the circle and picture branches. The edge branch
				// leaves their visibility as it is.
				colorViews[position].setVisibility(View.VISIBLE);
				ImageView colorView = colorViews[position];
				int length = getResources().getDimensionPixelSize(
						R.dimen.people_comm_tool_container_size);
				ContactSettingActivity.drawColorIcon(true,
						position, this, colorView, "", length);
				// For the selected swatch, position 6 tints colorSeven and selectIcon with its own
				// color; any other selection tints both white.
				if (position == AppConfig.colorEdgePosition) {
					if (AppConfig.colorEdgePosition == 6) {
						colorSeven
								.setImageBitmap(BitmapTinter
										.createTintedBitmap(
												this,
												R.drawable.homescreen_folder_color,
												colorValues[position]));
						selectIcon
								.setImageBitmap(BitmapTinter
										.createTintedBitmap(
												this,
												R.drawable.homescreen_folder_color,
												colorValues[position]));
					} else {
						colorSeven.setImageBitmap(BitmapTinter
								.createTintedBitmap(
										this,
										R.drawable.homescreen_folder_color,
										Color.WHITE));
						selectIcon.setImageBitmap(BitmapTinter
								.createTintedBitmap(
										this,
										R.drawable.homescreen_folder_color,
										Color.WHITE));
					}
					colorViews[position]
							.setImageResource(R.drawable.color_view_select);
					// The same layer rule as the size listener: position 6 shows the handle layer
					// alone, otherwise the color drawable sits under it.
					Drawable[] layers = new Drawable[2];
					if (AppConfig.colorEdgePosition == 6) {
						layers[0] = null;
					} else {
						layers[0] = AppConfig.createColorDrawable(
								true, AppConfig.colorEdgePosition,
								IconSettingActivity.this,
								edgeIconWhite, "", length);
					}
					layers[1] = getResources().getDrawable(
							R.drawable.handler_circle_drawable_layer);
					Drawable layerLast;
					if (AppConfig.colorEdgePosition == 6) {
						layerLast = layers[1];
					} else {
						layerLast = new LayerDrawable(layers);
					}
					edgeIconWhite.setImageDrawable(layerLast);
				} else {
					colorViews[position].setImageResource(-1);
				}
				// This runs on every pass of the loop with the same stored index, so the preview
				// button ends with the selected swatch's color.
				previewButton
						.setBackgroundColor(colorValues[AppConfig.colorEdgePosition]);
				if (AppConfig.colorEdgePosition == 6) {
					// When position 6 is selected, the text takes colorValues[2]; every other
					// selection uses white text.
					previewButton.setTextColor(colorValues[2]);
				} else {
					previewButton.setTextColor(Color.WHITE);
				}
				// A tap stores the index, recolors the preview button, marks this swatch, clears
				// the other six, rebuilds the preview drawable and broadcasts change_color.
				colorViews[position]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppConfig.colorEdgePosition = position;
								prefsEditor.putInt("color_edge_position",
										AppConfig.colorEdgePosition);
								prefsEditor.commit();
								previewButton
										.setBackgroundColor(colorValues[AppConfig.colorEdgePosition]);
								if (AppConfig.colorEdgePosition == 6) {
									previewButton
											.setTextColor(colorValues[2]);
								} else {
									previewButton.setTextColor(Color.WHITE);
								}
								colorViews[position]
										.setImageResource(R.drawable.color_view_select);
								if (position == 6) {
									colorSeven
											.setImageBitmap(BitmapTinter
													.createTintedBitmap(
															IconSettingActivity.this,
															R.drawable.homescreen_folder_color,
															colorValues[position]));
									selectIcon
											.setImageBitmap(BitmapTinter
													.createTintedBitmap(
															IconSettingActivity.this,
															R.drawable.homescreen_folder_color,
															colorValues[position]));
								} else {
									colorSeven
											.setImageBitmap(BitmapTinter
													.createTintedBitmap(
															IconSettingActivity.this,
															R.drawable.homescreen_folder_color,
															Color.WHITE));
									selectIcon
											.setImageBitmap(BitmapTinter
													.createTintedBitmap(
															IconSettingActivity.this,
															R.drawable.homescreen_folder_color,
															Color.WHITE));
								}

								// The bound 7 matches the number of swatch views; clearing every
								// other swatch keeps a single selection mark in the row.
								for (int ii = 0; ii < 7; ii++) {
									if (ii != position) {
										colorViews[ii].setImageResource(-1);
									}
								}

								Drawable[] layers = new Drawable[2];
								if (AppConfig.colorEdgePosition == 6) {
									layers[0] = null;
								} else {
									layers[0] = AppConfig.createColorDrawable(
											true,
											AppConfig.colorEdgePosition,
											IconSettingActivity.this,
											edgeIconWhite,
											"",
											getResources()
													.getDimensionPixelSize(
															R.dimen.people_comm_tool_container_size));
								}
								layers[1] = getResources()
										.getDrawable(
												R.drawable.handler_circle_drawable_layer);
								Drawable layerLastAddHandler;
								if (AppConfig.colorEdgePosition == 6) {
									layerLastAddHandler = layers[1];
								} else {
									layerLastAddHandler = new LayerDrawable(
											layers);
								}
								edgeIconWhite
										.setImageDrawable(layerLastAddHandler);

								Intent logoChanged = new Intent(
										"com.example.edge.icon.change_color");
								sendBroadcast(logoChanged);
							}
						});
			}
		} else {
			// The picture style sets both indicators to white first; the loop then re-tints them
			// only if the stored index is 6.
			if (AppConfig.edgeTypeIsPinkLove) {
				colorSeven.setImageBitmap(BitmapTinter.createTintedBitmap(
						this, R.drawable.homescreen_folder_color, Color.WHITE));
				selectIcon.setImageBitmap(BitmapTinter.createTintedBitmap(this,
						R.drawable.homescreen_folder_color, Color.WHITE));
				// Same steps as the circle branch, but reading and writing
				// color_edge_position_for_pink.
				for (int i = 0; i < colorViews.length; i++) {
					final int position = i;
					colorViews[position].setVisibility(View.VISIBLE);
					ImageView colorView = colorViews[position];
					int length = getResources().getDimensionPixelSize(
							R.dimen.people_comm_tool_container_size);
					ContactSettingActivity.drawColorIcon(
							true, position, this, colorView, "",
							length);
					if (position == AppConfig.colorEdgePositionForPink) {
						if (AppConfig.colorEdgePositionForPink == 6) {
							colorSeven
									.setImageBitmap(BitmapTinter
											.createTintedBitmap(
													this,
													R.drawable.homescreen_folder_color,
													colorValues[position]));
							selectIcon
									.setImageBitmap(BitmapTinter
											.createTintedBitmap(
													this,
													R.drawable.homescreen_folder_color,
													colorValues[position]));
						} else {
							colorSeven.setImageBitmap(BitmapTinter
									.createTintedBitmap(
											this,
											R.drawable.homescreen_folder_color,
											Color.WHITE));
							selectIcon.setImageBitmap(BitmapTinter
									.createTintedBitmap(
											this,
											R.drawable.homescreen_folder_color,
											Color.WHITE));
						}
						colorViews[position]
								.setImageResource(R.drawable.color_view_select);
						Drawable[] layers = new Drawable[2];
						if (AppConfig.colorEdgePositionForPink == 6) {
							layers[0] = null;
						} else {
							layers[0] = AppConfig.createColorDrawable(
									true, AppConfig.colorEdgePositionForPink,
									IconSettingActivity.this, edgeIconWhite, "",
									getResources().getDimensionPixelSize(
											R.dimen.people_comm_tool_container_size));
						}
						layers[1] = getResources().getDrawable(
								R.drawable.handler_circle_drawable_layer);
						Drawable layerLast;
						if (AppConfig.colorEdgePositionForPink == 6) {
							layerLast = layers[1];
						} else {
							layerLast = new LayerDrawable(layers);
						}
						edgeIconWhite.setImageDrawable(layerLast);
					} else {
						colorViews[position].setImageResource(-1);
					}
					previewButton
							.setBackgroundColor(colorValues[AppConfig.colorEdgePositionForPink]);
					if (AppConfig.colorEdgePositionForPink == 6) {
						previewButton.setTextColor(colorValues[2]);
					} else {
						previewButton.setTextColor(Color.WHITE);
					}
					colorViews[position]
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppConfig.colorEdgePositionForPink = position;
									prefsEditor.putInt(
											"color_edge_position_for_pink",
											AppConfig.colorEdgePositionForPink);
									prefsEditor.commit();
									previewButton
											.setBackgroundColor(colorValues[AppConfig.colorEdgePositionForPink]);
									if (AppConfig.colorEdgePositionForPink == 6) {
										previewButton
												.setTextColor(colorValues[2]);
									} else {
										previewButton
												.setTextColor(Color.WHITE);
									}
									colorViews[position]
											.setImageResource(R.drawable.color_view_select);
									if (position == 6) {
										colorSeven
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																colorValues[position]));
										selectIcon
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																colorValues[position]));
									} else {
										colorSeven
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																Color.WHITE));
										selectIcon
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																Color.WHITE));
									}
									for (int ii = 0; ii < 7; ii++) {
										if (ii != position) {
											colorViews[ii].setImageResource(-1);
										}
									}

									Drawable[] layers = new Drawable[2];
									if (AppConfig.colorEdgePositionForPink == 6) {
										layers[0] = null;
									} else {
										layers[0] = AppConfig
												.createColorDrawable(true,
														AppConfig.colorEdgePositionForPink,
														IconSettingActivity.this,
														edgeIconWhite,
														"",
														getResources()
																.getDimensionPixelSize(
																		R.dimen.people_comm_tool_container_size));
									}
									layers[1] = getResources()
											.getDrawable(
													R.drawable.handler_circle_drawable_layer);
									Drawable layerLastAddHandler;
									if (AppConfig.colorEdgePositionForPink == 6) {
										layerLastAddHandler = layers[1];
									} else {
										layerLastAddHandler = new LayerDrawable(
												layers);
									}
									edgeIconWhite
											.setImageDrawable(layerLastAddHandler);
									Intent logoChanged = new Intent(
											"com.example.edge.icon.change_color");
									sendBroadcast(logoChanged);
								}
							});
				}
			} else {
				// Straight-edge branch. Here the preview is a side-specific drawable tinted with
				// the swatch color instead of a layered color drawable.
				for (int i = 0; i < colorViews.length; i++) {
					final int position = i;
					ImageView colorView = colorViews[position];
					int length = getResources().getDimensionPixelSize(
							R.dimen.people_comm_tool_container_size);
					ContactSettingActivity.drawColorIcon(
							true, position, this, colorView, "",
							length);
					if (position == AppConfig.colorEdgePositionForEdge) {
						if (AppConfig.colorEdgePositionForEdge == 6) {
							colorSeven
									.setImageBitmap(BitmapTinter
											.createTintedBitmap(
													this,
													R.drawable.homescreen_folder_color,
													colorValues[position]));
							selectIcon
									.setImageBitmap(BitmapTinter
											.createTintedBitmap(
													this,
													R.drawable.homescreen_folder_color,
													colorValues[position]));
						} else {
							colorSeven.setImageBitmap(BitmapTinter
									.createTintedBitmap(
											this,
											R.drawable.homescreen_folder_color,
											Color.WHITE));
							selectIcon.setImageBitmap(BitmapTinter
									.createTintedBitmap(
											this,
											R.drawable.homescreen_folder_color,
											Color.WHITE));
						}
						colorViews[position]
								.setImageResource(R.drawable.color_view_select);
						// Position 6 uses the full handle layer and every other position uses the
						// color-only layer, each in a right or left variant chosen from
						// edgeOnRight.
						if (AppConfig.colorEdgePositionForEdge == 6) {
							if (AppConfig.edgeOnRight) {
								edgeIconRed
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.handler_drawable_layer));
							} else {
								edgeIconRed
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.handler_drawable_layer_left));
							}
						} else {
							if (AppConfig.edgeOnRight) {
								edgeIconRed
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.handler_drawable_layer_only_color_right));
							} else {
								edgeIconRed
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.handler_drawable_layer_only_color_left));
							}
						}
						// The tint carries both the swatch color and the current transparency
						// through the same alphaEdge mask the alpha slider uses.
						applyTint(edgeIconRed,
								colorValues[position]
										& ((AppConfig.alphaEdge << 24) | 0x00FFFFFF));
					} else {
						colorViews[position].setImageResource(-1);
					}
					previewButton
							.setBackgroundColor(colorValues[AppConfig.colorEdgePositionForEdge]);
					if (AppConfig.colorEdgePositionForEdge == 6) {
						previewButton.setTextColor(colorValues[2]);
					} else {
						previewButton.setTextColor(Color.WHITE);
					}
					colorViews[position]
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Stores the edge index, then repeats the initial drawing
									// steps for the tapped swatch and broadcasts change_color.
									AppConfig.colorEdgePositionForEdge = position;
									prefsEditor.putInt(
											"color_edge_position_for_edge",
											AppConfig.colorEdgePositionForEdge);
									prefsEditor.commit();
									previewButton
											.setBackgroundColor(colorValues[AppConfig.colorEdgePositionForEdge]);
									if (AppConfig.colorEdgePositionForEdge == 6) {
										previewButton
												.setTextColor(colorValues[2]);
									} else {
										previewButton
												.setTextColor(Color.WHITE);
									}

									if (AppConfig.colorEdgePositionForEdge == 6) {
										if (AppConfig.edgeOnRight) {
											edgeIconRed
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.handler_drawable_layer));
										} else {
											edgeIconRed
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.handler_drawable_layer_left));
										}
									} else {
										if (AppConfig.edgeOnRight) {
											edgeIconRed
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.handler_drawable_layer_only_color_right));
										} else {
											edgeIconRed
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.handler_drawable_layer_only_color_left));
										}
									}
									colorViews[position]
											.setImageResource(R.drawable.color_view_select);
									if (position == 6) {
										colorSeven
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																colorValues[position]));
										selectIcon
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																colorValues[position]));
									} else {
										colorSeven
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																Color.WHITE));
										selectIcon
												.setImageBitmap(BitmapTinter
														.createTintedBitmap(
																IconSettingActivity.this,
																R.drawable.homescreen_folder_color,
																Color.WHITE));
									}
									for (int ii = 0; ii < 7; ii++) {
										if (ii != position) {
											colorViews[ii].setImageResource(-1);
										}
									}
									// Re-tints with the current alphaEdge, so a color change keeps
									// the transparency already chosen.
									applyTint(edgeIconRed,
											colorValues[position]
													& ((AppConfig.alphaEdge << 24) | 0x00FFFFFF));
									Intent logoChanged = new Intent(
											"com.example.edge.icon.change_color");
									sendBroadcast(logoChanged);
								}
							});
				}
			}

		}

	}

	/**
	 * MULTIPLY multiplies each drawable channel, alpha included, by the tint's channel, so white
	 * pixels take the tint color, transparent pixels stay transparent and the tint's alpha scales
	 * the preview's opacity. For example, a tint alpha of 0x80 roughly halves the opacity of
	 * opaque pixels.
	 */
	private void applyTint(ImageView imageView, int color) {
		imageView.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Swaps the swatch row with the title and selected-swatch image: whichever side is visible
	 * animates out while the other animates in.
	 */
	private void toggleLayouts(TextView btnTextView, LinearLayout colorSelectImages,
							   ImageView colorSelectImage) {
		if (colorSelectImages.getVisibility() == View.VISIBLE) {
			dismiss(colorSelectImages);
			appear(colorSelectImage);
			appear(btnTextView);
		} else {
			appear(colorSelectImages);
			dismiss(colorSelectImage);
			dismiss(btnTextView);
		}
	}

	/**
	 * Visibility is set before the animation starts, so the view is drawn while it animates in. A
	 * null view is ignored.
	 */
	public void appear(View view) {
		if (view != null) {
			final Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.color_picker_appear);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(anim);
		}
	}

	/**
	 * The view is set to GONE only when the animation ends, so the exit animation is still visible
	 * while it plays. A null view is ignored.
	 */
	public void dismiss(final View view) {
		if (view != null) {
			final Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.color_picker_dismiss);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			view.startAnimation(anim);
		}
	}
}
