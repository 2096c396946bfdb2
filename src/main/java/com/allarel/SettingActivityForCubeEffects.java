/*
 * Shows one settings page whose content is chosen by the int extra "which", held in settingType: a
 * list of options, plus an on/off toggle row for rl_clean, rl_3d_weixiao and rl_lingsheng.
 * onCreate attaches the preferences and editor held by MyApplication. initViews then finds the
 * views and sets the title. setupList builds the list and restores the stored choice into
 * selectedIndex and the static DesktopConfig fields. Tapping a row runs itemClickListener, which
 * writes the choice to DesktopConfig and the preferences, moves the radio mark and, for several
 * page types, closes the activity; the custom gif choice comes back through onActivityResult.
 */
package com.allarel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allarel.model.AppDataManager;
import com.allarel.util.DesktopConfig;
import com.share.activity.PrivacyActivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.RoundedImageView;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.ui.FontableTextView;
import com.share.AppConfig;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Serves as its own click listener for the back button, the toggle button and the online theme
 * frame; list rows use itemClickListener instead.
 */
public class SettingActivityForCubeEffects extends Activity implements
		View.OnClickListener {
	/**
	 * Option list for the current page; it is looked up at the end of initViews, so setupList has
	 * to run after initViews.
	 */
	private ListView transitionsList;
	/**
	 * View id taken from the "which" extra, with rl_appearance when the extra is absent; every
	 * switch in this class branches on it, so it must be set before initViews runs.
	 */
	private int settingType;
	private FontableTextView titleView;
	private RelativeLayout openLayout;
	private TextView openTitleView;
	private ImageView openIconView;
	private Button openButton;
	/**
	 * Position of the chosen row. setupList restores it from preferences, each tap overwrites it
	 * from the row tag, and getView compares it with each position to mark a row; -1 marks no row
	 * on the themes page.
	 */
	private int selectedIndex;
	
	/**
	 * Row icons indexed by list position, used only for rl_apps_appearance, rl_folder_appearance
	 * and rl_main_appearance; it must hold at least as many entries as those pages have labels (6
	 * and 2).
	 */
	private int[] effectIcons = {
			R.drawable.setting_screen_animation_qube,
			R.drawable.setting_screen_animation_random,
			R.drawable.setting_screen_animation_classic,
			R.drawable.setting_screen_animation_wheel,
			R.drawable.setting_screen_animation_fade,
			R.drawable.setting_screen_animation_classic,
			R.drawable.setting_screen_animation_rotate, };
	
	/**
	 * Row icons for rl_feedback, one per label of that page (three), drawn at 100 by 100 pixels in
	 * getView.
	 */
	private int[] feedbackIcons = {
			R.drawable.i_market,
			R.drawable.i_com_tencent_mobileqq,
			R.drawable.i_market};

	/**
	 * Thumbnails for rl_themes rows, indexed by row position; getView reads one entry for each of
	 * the page's six labels.
	 */
	private int[] themeIcons = {
			R.drawable.iphonex,
			R.drawable.ic_launcher8,
			R.drawable.baymax,
			R.drawable.duola,
			R.drawable.ironman,
			R.drawable.i_market,
			R.drawable.ic_launcher2};

	/**
	 * Clipboard text indexed by feedback row position; itemClickListener reads it when row 1 is
	 * tapped.
	 */
	private String[] feedbackValues = { "", "123456789", "987654321",
			"13000000000" };
	/**
	 * Scroll container looked up in setupList and scrolled 20 pixels down once the list has been
	 * filled.
	 */
	private ScrollView contactScrollView;

	/**
	 * Sets the list's height to the total height of its rows so that all of them fit without the
	 * list scrolling. The first row is measured without limits and its height is used for every
	 * row, then the dividers between rows are added. For example, 4 rows of 120 pixels with a 2
	 * pixel divider give 480 + 2 × 3 = 486. A null adapter leaves the list untouched; any
	 * exception, such as one from building row 0, is reported and the height is left unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void adjustListHeight(ListView lv) {

		try {
			ListAdapter la = lv.getAdapter();
			if (la == null) {
				return;
			}

			int ch = 0;
			int sum = 0;
			View item = la.getView(0, null, lv);
			// measure(0, 0) passes an UNSPECIFIED spec in both directions, so the row reports its
			// natural height.
			item.measure(0, 0);
			ch = item.getMeasuredHeight();
			sum = ch * la.getCount();
			int dh = sum + (lv.getDividerHeight() * (la.getCount() - 1));

			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = dh;
			lv.setLayoutParams(lp);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * On the themes page this is shown only when no row matches the active skin, and hidden
	 * otherwise (see setupList).
	 */
	View selectIconThemeView;
	/**
	 * Both come from MyApplication rather than being opened here; every put in this class is
	 * followed by a synchronous commit.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Frame that opens the online theme store; it is made visible and clickable only on rl_themes.
	 */
	FrameLayout themeInternetLayout;
	/**
	 * Finds the views, fits the root around a navigation bar, and sets up the toggle row and the
	 * title for settingType. It must run after setContentView and before setupList, which needs
	 * transitionsList, selectIconThemeView and themeInternetLayout.
	 */
	private void initViews() {

		themeInternetLayout = findViewById(R.id.theme_internet_layout);
		selectIconThemeView = findViewById(R.id.select_icon_theme);
		Button button = findViewById(R.id.preview_button_theme);
		button.setText(getString(R.string.search_tab_themes) + " Online");
		// Sets the ThemeSelection flags so that only openThemes is true before ThemeStoreActivity
		// starts; these are the same steps as the theme_internet_layout branch of onClick.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					ThemeSelection.openThemes = true;
					ThemeSelection.openWallpapers = false;
					ThemeSelection.openEdgeThemes = false;
					ThemeSelection.openVideos = false;
					startActivity(new Intent(SettingActivityForCubeEffects.this,
							ThemeStoreActivity.class));
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		});
		statusBarView = findViewById(R.id.status_bar);
		// From KitKat on, onCreate lets the content draw under the status bar, so this view is
		// shown to cover that strip.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBarView.setVisibility(View.VISIBLE);
		}
		try {
			// Get Screen width, height
			AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
			AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;

			AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(this);
			// A display height below the value from getRealScreenHeight is taken to mean a
			// navigation bar is present, and screenHeight is raised to the real height.
			if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
				AppConfig.screenHeight = AppConfig.realScreenHeight;
				AppConfig.hasNavigationBar = true;
			}
			View v = findViewById(R.id.root);
			if (AppConfig.hasNavigationBar) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
						.getLayoutParams();
				// The margin uses fresh display metrics rather than screenHeight, because
				// screenHeight was just overwritten. For example, a real height of 2340 and a
				// display height of 2210 give a 130 pixel bottom margin. The cast assumes root
				// sits in a LinearLayout; if it fails, the error is reported and the margin is not
				// set.
				lp.bottomMargin = AppConfig.realScreenHeight
						- getResources().getDisplayMetrics().heightPixels;
				v.setLayoutParams(lp);
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.title);

		// Only these three pages get the toggle row; on every other page openButton stays null,
		// and the code that touches it runs only for these same three types.
		if (settingType == R.id.rl_clean
				|| settingType == R.id.rl_3d_weixiao
				|| settingType == R.id.rl_lingsheng) {
			openLayout = findViewById(R.id.rl_open);
			openLayout.setVisibility(View.VISIBLE);
			openTitleView = findViewById(R.id.tv_open);
			openIconView = findViewById(R.id.iv_open);
			openButton = findViewById(R.id.btn_open);
			openButton.setOnClickListener(this);

			switch (settingType) {
			case R.id.rl_clean:
				openTitleView.setText(R.string.notify_scene_clean_action);
				/** 消息通知栏 */
				openIconView
						.setImageResource(R.drawable.edge_people);
				// The checkbox image mirrors the current static flag; onClick flips that flag when
				// openButton is tapped.
				if (DesktopConfig.cleanEnabled) {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				} else {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				}
				break;
			case R.id.rl_3d_weixiao:
				/** 3D Smile */
				openTitleView.setText("3D Smile ^ _ ^");
				openIconView.setImageResource(R.drawable.i_gallery);
				if (DesktopConfig.smileEnabled) {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				} else {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				}

				break;
			case R.id.rl_lingsheng:
				/** 铃声 */
				openTitleView.setText(R.string.ringtone_title);
				openIconView.setImageResource(R.drawable.search_music_icon);
				if (DesktopConfig.soundEffectEnabled) {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				} else {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				}
			default:
				break;
			}

		}

		// Picks the title; rl_themes also reveals the online theme frame and sends its taps to
		// onClick.
		switch (settingType) {
		case R.id.rl_appearance:
		case R.id.rl_apps_appearance:
		case R.id.rl_folder_appearance:
		case R.id.rl_main_appearance:
			titleView.setText(R.string.dialog_check_animation_effect);
			break;
		case R.id.rl_clean:
			titleView.setText(R.string.notify_scene_clean_action);
			break;
		case R.id.rl_3d_weixiao:
			titleView.setText(R.string.threed_smile_text);
			break;
		case R.id.rl_lingsheng:
			titleView.setText(R.string.ringtone_title);
			break;
		case R.id.rl_themes:
			titleView.setText(R.string.theme_settings);
			themeInternetLayout.setVisibility(View.VISIBLE);
			themeInternetLayout.setOnClickListener(this);
			break;
		case R.id.rl_shuibo:
			titleView.setText(R.string.shuibo_text);
			break;
		case R.id.rl_feedback:
			titleView.setText(R.string.more_cuntact_us);
			break;
		default:
			break;
		}

		transitionsList = findViewById(R.id.settings_transitions_list);
	}

	/**
	 * Fills the list from getEntryLabels and restores the stored choice for settingType into
	 * selectedIndex; it does nothing when settingType has no labels. Each stored value is read
	 * with the current DesktopConfig field as its default and copied back into that field, so the
	 * static state matches the preferences afterwards. The rows are built when the list lays out,
	 * after selectedIndex has been set here, so getView marks the restored row.
	 */
	private void setupList() {
		String[] entryLabels = getEntryLabels();
		if (entryLabels != null) {
			SettingListAdapter adapter = new SettingListAdapter(this,
					R.layout.settings_pane_list_item, entryLabels);
			transitionsList.setAdapter(adapter);
			// Must follow setAdapter, because the height is measured from the adapter's rows.
			adjustListHeight(transitionsList);
			contactScrollView = findViewById(R.id.scroll_view_contact);
			contactScrollView.smoothScrollTo(0, 20);

			// Stored integers are list positions, so the label order in getEntryLabels fixes what
			// each saved value means; rl_appearance and rl_apps_appearance share the type_app key.
			switch (settingType) {
			case R.id.rl_appearance:
			case R.id.rl_apps_appearance:
				DesktopConfig.appsEffectType = prefs.getInt("type_app",
						DesktopConfig.appsEffectType);
				selectedIndex = DesktopConfig.appsEffectType;
				transitionsList.setSelection(DesktopConfig.appsEffectType);
				break;
			case R.id.rl_folder_appearance:
				DesktopConfig.folderEffectType = prefs.getInt(
						"type_folder", DesktopConfig.folderEffectType);
				selectedIndex = DesktopConfig.folderEffectType;
				transitionsList.setSelection(DesktopConfig.folderEffectType);
				break;
			case R.id.rl_main_appearance:
				DesktopConfig.mainEffectType = prefs.getInt("type_main",
						DesktopConfig.mainEffectType);
				selectedIndex = DesktopConfig.mainEffectType;
				transitionsList.setSelection(DesktopConfig.mainEffectType);
				break;
			case R.id.rl_clean:

				DesktopConfig.cleanType = prefs.getInt(
						"clean_type", DesktopConfig.cleanType);
				selectedIndex = DesktopConfig.cleanType;
				transitionsList.setSelection(DesktopConfig.cleanType);
				break;
			case R.id.rl_3d_weixiao:
				DesktopConfig.gifType = prefs.getInt("gif_type",
						DesktopConfig.gifType);
				selectedIndex = DesktopConfig.gifType;
				transitionsList.setSelection(DesktopConfig.gifType);
				break;
			case R.id.rl_lingsheng:
				DesktopConfig.voiceType = prefs.getInt(
						"voice_type", DesktopConfig.voiceType);
				selectedIndex = DesktopConfig.voiceType;
				transitionsList.setSelection(DesktopConfig.voiceType);
				break;
			// rl_shuibo stores no index: the waterEnabled flag maps to row 0 when on and to row 1
			// when off.
			case R.id.rl_shuibo:
				if (DesktopConfig.waterEnabled)
					selectedIndex = 0;
				else
					selectedIndex = 1;
				transitionsList.setSelection(selectedIndex);
				break;
			case R.id.rl_themes:
				DesktopConfig.themeType = prefs.getInt("theme",
						DesktopConfig.themeType);
				// Finds the row for the active skin by its file name. The default skin is row 0,
				// the four bundled skin files are rows 1 to 4 (the same names itemClickListener
				// downloads), and any other skin leaves -1. A custom theme type is row 5, and any
				// other theme type keeps the current selectedIndex.
				if (DesktopConfig.themeType == DesktopConfig.skinThemeType) {
					selectedIndex = -1;
					if (SkinConfig.isDefaultSkin(SettingActivityForCubeEffects.this))
						selectedIndex = 0;
					else if (SkinConfig.getCustomSkinPath(SettingActivityForCubeEffects.this)
							.equals("buy_id_theme_Cartoon_10.skin"))
						selectedIndex = 1;
					else if (SkinConfig.getCustomSkinPath(SettingActivityForCubeEffects.this)
							.equals("buy_id_theme_Cartoon_1.skin"))
						selectedIndex = 2;
					else if (SkinConfig.getCustomSkinPath(SettingActivityForCubeEffects.this)
							.equals("buy_id_theme_Cartoon_5.skin"))
						selectedIndex = 3;
					else if (SkinConfig.getCustomSkinPath(SettingActivityForCubeEffects.this)
							.equals("buy_id_iron_man.skin"))
						selectedIndex = 4;

				} else if (DesktopConfig.themeType == DesktopConfig.customThemeType) {
					selectedIndex = 5;
				}
				// With -1 no row is marked and selectIconThemeView is shown instead.
				if (selectedIndex != -1) {
					transitionsList.setSelection(selectedIndex);
					selectIconThemeView.setVisibility(View.GONE);
				} else {
					selectIconThemeView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	View statusBarView = null;
	Button backButton = null;

	/**
	 * Fetched in onCreate only when AppConfig.hasBought is false; otherwise it stays null.
	 */
	SettingsManager appHelper; 
	/**
	 * Request codes that onActivityResult compares to tell the two picker results apart;
	 * pickGifRequestCode is sent when row 3 of rl_3d_weixiao is tapped.
	 */
	private static int pickIconRequestCode = 1;
	private static int pickGifRequestCode = 2;

	/**
	 * Builds each row from entryLabels and the icon array chosen by settingType, and reads the
	 * activity's selectedIndex to mark the chosen row.
	 */
	private class SettingListAdapter extends ArrayAdapter {

		Context context;

		String[] entryLabels;

		public SettingListAdapter(Context context, int resource,
				String[] entryLabels) {
			super(context, resource, entryLabels);
			try {
				this.context = context;
				this.entryLabels = entryLabels;
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so each call returns a
		 * distinct view. The row is tagged with its position, which itemClickListener reads back
		 * as the new selectedIndex. The row at selectedIndex becomes selectedItemView and gets the
		 * selected radio image.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.settings_pane_list_item,
					parent, false);
			FontableTextView label = (FontableTextView) rowView
					.findViewById(R.id.item_name);
			ImageView image = rowView.findViewById(R.id.item_state);
			ImageView item_view = rowView.findViewById(R.id.item_view);
			RoundedImageView mRoundedImageView = rowView.findViewById(R.id.image_category);
			if (settingType == R.id.rl_themes) {
				mRoundedImageView.setVisibility(View.VISIBLE);
				mRoundedImageView.setImageResource(themeIcons[position]);
			}

			label.setText(entryLabels[position]);

			// Feedback rows trigger actions rather than record a choice, so their radio image is
			// hidden.
			if (settingType == R.id.rl_feedback) {
				image.setVisibility(View.GONE);
			} else {
				image.setImageResource(R.drawable.radiobtn_nomal);
			}
			if (position == selectedIndex) {
				selectedItemView = rowView;
				markSelected(selectedItemView);
			}
			rowView.setOnClickListener(itemClickListener);
			rowView.setTag(position);
			if (settingType == R.id.rl_apps_appearance || settingType == R.id.rl_folder_appearance || settingType == R.id.rl_main_appearance) {
				item_view.setImageResource(effectIcons[position]);
			} else if(settingType == R.id.rl_feedback) {
				item_view.setImageResource(feedbackIcons[position]);
				ViewGroup.LayoutParams mLayoutParams = item_view.getLayoutParams();
				// Layout params are in pixels, so the feedback icon is 100 by 100 pixels whatever
				// the screen density.
				mLayoutParams.height = 100;
				mLayoutParams.width = 100;
				item_view.setLayoutParams(mLayoutParams);
			} else {
				item_view.setVisibility(View.GONE);
			}
			return rowView;
		}

	}

	/**
	 * Row that currently shows the selected mark; itemClickListener resets its colors before
	 * marking the tapped row, and it stays null until a selected row has been built.
	 */
	View selectedItemView;
	/** Handles the selection of a list entry. */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		// Stores the tapped position in selectedIndex and applies it for settingType, writing both
		// DesktopConfig's static fields and the preferences. It then moves the selection mark and
		// closes the activity, except on rl_themes, rl_feedback and the picks noted below.
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();

			switch (settingType) {
			case R.id.rl_appearance:
			case R.id.rl_apps_appearance:
				try {
					// Position 6 exists only among rl_appearance's seven labels; it is not saved,
					// a toast is shown, and the activity stays open.
					if(selectedIndex != 6){
						DesktopConfig.appsEffectType = selectedIndex;
						prefsEditor.putInt("type_app", DesktopConfig.appsEffectType);
						prefsEditor.commit();
					}else
						Toast.makeText(getBaseContext(), "功能调试中,^ _ ^", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				break;
			case R.id.rl_folder_appearance:
				if(selectedIndex != 6){
					DesktopConfig.folderEffectType = selectedIndex;
					prefsEditor.putInt("type_folder", DesktopConfig.folderEffectType);
					prefsEditor.commit();
				}else
					Toast.makeText(getBaseContext(), "功能调试中,^ _ ^", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_main_appearance:
				if(selectedIndex != 6){
					DesktopConfig.mainEffectType = selectedIndex;
					prefsEditor.putInt("type_main", DesktopConfig.mainEffectType);
					prefsEditor.commit();
				}else
					Toast.makeText(getBaseContext(), "功能调试中,^ _ ^", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_clean:
				// Choosing a clean option also switches the feature on, so the checkbox below
				// always shows on; both the flag and the option are committed.
				DesktopConfig.cleanType = selectedIndex;
				DesktopConfig.cleanEnabled = true;

				if (DesktopConfig.cleanEnabled) {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				} else {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				}
				prefsEditor.putBoolean("support_clean",
						DesktopConfig.cleanEnabled);
				prefsEditor.commit();
				prefsEditor.putInt("clean_type",
						DesktopConfig.cleanType);
				prefsEditor.commit();
				break;
			case R.id.rl_3d_weixiao:
				DesktopConfig.gifType = selectedIndex;
				// Position 3 is the last rl_3d_weixiao label. It opens the gallery picker, and the
				// activity stays open until onActivityResult finishes it.
				if(DesktopConfig.gifType == 3){
					Toast.makeText(getBaseContext(), "制作Gif文件可以选择 美图Gif 软件,^ _ ^",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, pickGifRequestCode);
				}
				DesktopConfig.smileEnabled = true;
				if (DesktopConfig.smileEnabled) {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				} else {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				}
				prefsEditor.putBoolean("support_smile",
						DesktopConfig.smileEnabled);
				prefsEditor.commit();
				prefsEditor.putInt("gif_type",
						DesktopConfig.gifType);
				prefsEditor.commit();
				break;
			case R.id.rl_lingsheng:
				// Only the voice option changes; soundEffectEnabled is written back with its
				// current value, so the checkbox keeps its state.
				DesktopConfig.voiceType = selectedIndex;

				if (DesktopConfig.soundEffectEnabled) {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
				} else {
					openButton
							.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
				}
				prefsEditor.putBoolean("sound_effect",
						DesktopConfig.soundEffectEnabled);
				prefsEditor.commit();
				prefsEditor.putInt("voice_type",
						DesktopConfig.voiceType);
				prefsEditor.commit();
				break;
			case R.id.rl_shuibo:
				// Row 1 turns water off; any other row turns it on.
				if (selectedIndex == 1)
					DesktopConfig.waterEnabled = false;
				else
					DesktopConfig.waterEnabled = true;
				prefsEditor.putBoolean("have_water", DesktopConfig.waterEnabled);
				prefsEditor.commit();

				break;
			case R.id.rl_themes:
				// Every theme choice first clears the live wallpaper settings and turns water on,
				// then applies the theme itself.
				prefsEditor.putString("LiveWallpaperUrl", "");
				prefsEditor.commit();
				prefsEditor.putBoolean("LiveWallpaperEnable", false);
				prefsEditor.commit();
				prefsEditor.putBoolean("LiveWallpaperChange", false);
				prefsEditor.commit();

				DesktopConfig.waterEnabled = true;
				prefsEditor.putBoolean("have_water",
						DesktopConfig.waterEnabled);
				prefsEditor.commit();
				// Row 0 selects theme type 0, rows 1 to 4 each download a skin, and any other row
				// selects theme type 5.
				if (selectedIndex == 0)
					DesktopConfig.themeType = selectedIndex;
				else if (selectedIndex == 1) {
					String str = "";
					// The skin name is the fourth '#'-separated field. For row 1 that is
					// buy_id_theme_Cartoon_10, so the URL is JniUtils.getThemeUrl() followed by
					// buy_id_theme_Cartoon_10.skin, the file name that setupList maps back to row
					// 1.
					if ("newTheme#Nature#S8#buy_id_theme_Cartoon_10#false".startsWith("newTheme")) {
						String[] parts = "newTheme#Nature#S8#buy_id_theme_Cartoon_10#false".split("#");
						if (parts != null && parts.length >= 4 && parts[3] != null) {
							str = parts[3];
						}
					}
					// An empty name returns from onClick at once, which skips the selection mark,
					// the list refresh and the finish steps below.
					if (str.isEmpty()) {
						return;
					}

					String skinUrl = JniUtils.getThemeUrl() + str + ".skin";
					// The skin is loaded through SkinManager with a ThemeLoadListener; for rows 1
					// to 4 this branch does not write the theme preference.
					SkinManager.getInstance().loadSkinFromUrl(skinUrl,
							new Activity_CategoryItem_Theme.ThemeLoadListener(
									getApplicationContext()));
					Toast.makeText(SettingActivityForCubeEffects.this,
							R.string.download_sticker_msg, Toast.LENGTH_SHORT)
							.show();
				} else if (selectedIndex == 2) {
					String str = "";
					if ("newTheme#Cartoon#Bay max#buy_id_theme_Cartoon_1#false".startsWith("newTheme")) {
						String[] parts = "newTheme#Cartoon#Bay max#buy_id_theme_Cartoon_1#false".split("#");
						if (parts != null && parts.length >= 4 && parts[3] != null) {
							str = parts[3];
						}
					}
					if (str.isEmpty()) {
						return;
					}
					String skinUrl = JniUtils.getThemeUrl() + str + ".skin";
					SkinManager.getInstance().loadSkinFromUrl(skinUrl,
							new Activity_CategoryItem_Theme.ThemeLoadListener(
									getApplicationContext()));
					Toast.makeText(SettingActivityForCubeEffects.this,
							R.string.download_sticker_msg, Toast.LENGTH_SHORT)
							.show();
				} else if (selectedIndex == 3) {
					String str = "";
					if ("newTheme#Cartoon#Cartoon#buy_id_theme_Cartoon_5#false".startsWith("newTheme")) {
						String[] parts = "newTheme#Cartoon#Cartoon#buy_id_theme_Cartoon_5#false".split("#");
						if (parts != null && parts.length >= 4 && parts[3] != null) {
							str = parts[3];
						}
					}
					if (str.isEmpty()) {
						return;
					}
					String skinUrl = JniUtils.getThemeUrl() + str + ".skin";
					SkinManager.getInstance().loadSkinFromUrl(skinUrl,
							new Activity_CategoryItem_Theme.ThemeLoadListener(
									getApplicationContext()));
					Toast.makeText(SettingActivityForCubeEffects.this,
							R.string.download_sticker_msg, Toast.LENGTH_SHORT)
							.show();
				} else if (selectedIndex == 4) {
					String str = "";
					if ("newTheme#Cartoon#Iron Man#buy_id_iron_man#false".startsWith("newTheme")) {
						String[] parts = "newTheme#Cartoon#Iron Man#buy_id_iron_man#false".split("#");
						if (parts != null && parts.length >= 4 && parts[3] != null) {
							str = parts[3];
						}
					}
					if (str.isEmpty()) {
						return;
					}
					String skinUrl = JniUtils.getThemeUrl() + str + ".skin";
					SkinManager.getInstance().loadSkinFromUrl(skinUrl,
							new Activity_CategoryItem_Theme.ThemeLoadListener(
									getApplicationContext()));
					Toast.makeText(SettingActivityForCubeEffects.this,
							R.string.download_sticker_msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					DesktopConfig.themeType = 5;
				}

				// Only the locally applied choices, theme types 0 and 5, are stored here and
				// trigger the icon type update and the AppDataManager reload.
				if (selectedIndex != 1 && selectedIndex != 2
						&& selectedIndex != 3 && selectedIndex != 4) {
					prefsEditor.putInt("theme",
							DesktopConfig.themeType);
					prefsEditor.commit();
					// Theme type 0 sets icon type 0 and restores the default skin if another skin
					// is active; types 1 and 5 set icon type 2. Any other value keeps the current
					// icon type, which is still written below.
					switch (DesktopConfig.themeType) {
					case 0:
						AppConfig.iconType = 0;
						if (!SkinConfig
								.isDefaultSkin(SettingActivityForCubeEffects.this)) {
							SkinManager.getInstance().restoreDefaultTheme();
						}
						break;
					case 1:
					case 5:
						AppConfig.iconType = 2;
						break;
					default:
						break;
					}
					prefsEditor.putInt("type_icon", AppConfig.iconType);
					prefsEditor.commit();
					AppDataManager.getInstance().reloadAll(true);
				}

				break;
			case R.id.rl_feedback:
				// Row 1 copies feedbackValues[1] using the row's label as the clip label, row 2
				// opens PrivacyActivity, and any other row shares the app.
				if (selectedIndex == 1) {
					ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(
							getEntryLabels()[selectedIndex],
							feedbackValues[selectedIndex]);
					manager.setPrimaryClip(clipData);

					Toast.makeText(
							SettingActivityForCubeEffects.this,
							feedbackValues[selectedIndex]
									+ " has been placed on the clipboard ^ _ ^",
							Toast.LENGTH_SHORT).show();
				} else if (selectedIndex == 2) {
					Intent intent = new Intent(SettingActivityForCubeEffects.this,
							PrivacyActivity.class);
					startActivity(intent);
				} else {
					shareApp();
				}
				break;
			default:
				break;
			}

			// Order matters: the old row is reset before the tapped row is marked and remembered,
			// and then the adapter rebuilds its rows from selectedIndex.
			applyItemColors(selectedItemView);
			markSelected(view);
			selectedItemView = view;
			((SettingListAdapter) transitionsList.getAdapter())
					.notifyDataSetChanged();

			// rl_themes and rl_feedback stay open, as do the appearance pick that showed a toast
			// and the rl_3d_weixiao pick that opened the picker.
			switch (settingType) {
			case R.id.rl_appearance:
			case R.id.rl_apps_appearance:
			case R.id.rl_folder_appearance:
			case R.id.rl_main_appearance:
				if(selectedIndex != 6)
					finish();
				break;
			case R.id.rl_clean:
			case R.id.rl_lingsheng:
			case R.id.rl_shuibo:
				finish();
				break;
			case R.id.rl_3d_weixiao:
				if (DesktopConfig.gifType != 3)
					finish();
				break;
			}
		}
	};

	/**
	 * 开关操作
	 */
	@Override
	public void onClick(View v) {
		// Handles the back button, the toggle button of the three toggle pages, and the online
		// theme frame.
		switch (v.getId()) {
		case R.id.back:
			try {
				finish();
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.btn_open:
			switch (settingType) {
			case R.id.rl_clean:
				try {
					// Each toggle flips its static flag, redraws the checkbox from the new value,
					// and commits it under the same key that itemClickListener writes.
					DesktopConfig.cleanEnabled = !DesktopConfig.cleanEnabled;
					if (DesktopConfig.cleanEnabled) {
						openButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					} else {
						openButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					}
					prefsEditor.putBoolean("support_clean",
							DesktopConfig.cleanEnabled);
					prefsEditor.commit();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				break;
			case R.id.rl_3d_weixiao:
				try {
					DesktopConfig.smileEnabled = !DesktopConfig.smileEnabled;
					if (DesktopConfig.smileEnabled) {
						openButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					} else {
						openButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					}
					prefsEditor.putBoolean("support_smile",
							DesktopConfig.smileEnabled);
					prefsEditor.commit();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				break;
			case R.id.rl_lingsheng:
				try {
					DesktopConfig.soundEffectEnabled = !DesktopConfig.soundEffectEnabled;
					if (DesktopConfig.soundEffectEnabled) {
						openButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
					} else {
						openButton
								.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
					}
					prefsEditor.putBoolean("sound_effect",
							DesktopConfig.soundEffectEnabled);
					prefsEditor.commit();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.theme_internet_layout:
			try {
				ThemeSelection.openThemes = true;
				ThemeSelection.openWallpapers = false;
				ThemeSelection.openEdgeThemes = false;
				ThemeSelection.openVideos = false;
				startActivity(new Intent(SettingActivityForCubeEffects.this,
						ThemeStoreActivity.class));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		}

	}

	/**
	 * Configures the window, attaches the shared preferences, reads settingType from the "which"
	 * extra, then builds the page. requestWindowFeature has to come before setContentView, and
	 * settingType must be read before initViews and setupList, which branch on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// KitKat through Lollipop use translucent bars. From Marshmallow on, the translucent flags
		// are cleared and the layout extends under bars drawn with transparent colors.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				window.setStatusBarColor(0x00000000);
				window.setNavigationBarColor(0x00000000);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}

		// The cast requires the application object to be MyApplication; any other class throws
		// here, outside a try block.
		prefs = (((MyApplication) getApplicationContext()).preferences);
		prefsEditor = (((MyApplication) getApplicationContext()).editor);
		settingType = getIntent().getIntExtra("which", R.id.rl_appearance);	
		setContentView(R.layout.activity_setting_scrolling_effect);
		// initViews must finish before setupList; an exception in either is reported and leaves
		// the page partly built.
		try {
			initViews();
			setupList();
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {
			if (!AppConfig.hasBought)
				appHelper = SettingsManager.getInstance(getApplicationContext());			
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Sends a plain-text share through the system chooser, with a store link built from
	 * getPackageName() at the end of the body; if the chooser fails to start, the error is
	 * reported, not thrown.
	 */
	public void shareApp() {
		try {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"I am using " + getString(R.string.app_name_s8) + "，it is wanderful，^ _ ^");
			intent.putExtra(Intent.EXTRA_TEXT, "I am using "
					+ getString(R.string.app_name_s8)
					+ "，it is wanderful， ^ _ ^ https://play.google.com/store/apps/details?id="
					+ getPackageName());
		startActivity(Intent.createChooser(intent,
					getString(R.string.app_name_s8)));
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Switches the row's radio image to the selected drawable; a view without item_state fails
	 * inside the try, and the error is reported.
	 */
	private void markSelected(View view) {
		
		
		try {
			ImageView image = view.findViewById(R.id.item_state);
			image.setImageResource(R.drawable.radiobtn_selected);
		
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		
	}

	/**
	 * Resets a row to the settings background color and white label text. A null view is skipped,
	 * and only missing resources are caught.
	 */
	private void applyItemColors(View itemView) {
		try {
			if (itemView != null && getResources() != null) {
				itemView.setBackgroundColor(getResources().getColor(
						R.color.settings_bg_color));
			}
			TextView itemName;
			if (itemView == null
					|| (itemName = (TextView) itemView
							.findViewById(R.id.item_name)) == null) {
				return;
			}
			itemName.setTextColor(0xffffffff);
		} catch (Resources.NotFoundException ne) {
			EventReporter.reportError(ne);
		}
	}

	/**
	 * Resolves the label strings for settingType, or returns null for a type not listed. A label's
	 * position is the integer saved in preferences and the index into the icon arrays, so
	 * reordering or inserting labels changes what stored values mean. The counts are 7 for
	 * rl_appearance, 6 for rl_apps_appearance and rl_themes, 4 for rl_3d_weixiao, 3 for rl_clean,
	 * rl_lingsheng and rl_feedback, and 2 for the rest.
	 */
	public String[] getEntryLabels() {
		int[] keys = null;
		switch (settingType) {
		case R.id.rl_appearance:
			keys = new int[] {R.string.screen_effect_cube, R.string.screen_effect_crossfade,
					R.string.screen_effect_page, R.string.screen_effect_rotation,
					R.string.screen_effect_classic,	R.string.screen_effect_tumbling, R.string.yuanzhu };
			break;
		case R.id.rl_apps_appearance:
			keys = new int[] {R.string.screen_effect_cube,R.string.screen_effect_crossfade,
					R.string.screen_effect_page, R.string.screen_effect_rotation,
					R.string.screen_effect_classic,R.string.screen_effect_tumbling,};
			break;
		case R.id.rl_folder_appearance:
			keys = new int[] { R.string.screen_effect_cube,R.string.screen_effect_crossfade,};
			break;
		case R.id.rl_main_appearance:
			keys = new int[] { R.string.screen_effect_cube,R.string.screen_effect_crossfade,};
			break;
		case R.id.rl_clean:
			/** 消息通知栏  */
			keys = new int[] { R.string.screen_effect_rotation,R.string.texuanshuibo,R.string.shanjian, };
			break;
		case R.id.rl_3d_weixiao:
			/** 3D Smile */
			keys = new int[] { R.string.lady,R.string.handsome,R.string.zuoyaoji,R.string.zidingyi, };
			break;
		case R.id.rl_lingsheng:
			/** 铃声  */
			keys = new int[] {R.string.shuidi,R.string.kongling,R.string.shanjian, };
			break;
		case R.id.rl_shuibo:
			/** 水波 */
			keys = new int[] { R.string.kaiqi,R.string.guanbi, };
			break;
		case R.id.rl_themes:
			keys = new int[] { R.string.iphone_theme ,  R.string.theme_name_s8,
					R.string.baymax , R.string.duola,R.string.iron, R.string.theme_your, };
			break;
		case R.id.rl_feedback:
			keys = new int[] { R.string.wifi_ap_qr_code_share, R.string.qq_qun, R.string.privacy_policy };
			break;
		}
		String[] entryLabels = null;
		if (keys != null) {
			entryLabels = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				entryLabels[i] = getString(keys[i]);
			}
		}
		return entryLabels;
	}

	/**
	 * Reads the file path of a picked image from the MediaStore DATA column and stores it as the
	 * custom icon or gif path. The changed flags are set only when the path differs from the
	 * stored one, so picking the same file again clears them. Results that were cancelled or carry
	 * no data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == pickIconRequestCode && resultCode == Activity.RESULT_OK
				&& null != data) {
			Cursor cursor = null;
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Only the first row of the query is read; an exception here is reported and the
				// stored path is left as it was.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				if (DesktopConfig.customIconPath != null
						&& DesktopConfig.customIconPath.equals(cursor.getString(columnIndex))) {
					DesktopConfig.customIconChanged = false;
					DesktopConfig.customIconRefresh = false;
				} else {
					DesktopConfig.customIconPath = cursor.getString(columnIndex);
					DesktopConfig.customIconChanged = true;
					DesktopConfig.customIconRefresh = true;
				}

			} catch (Exception e) {

				EventReporter.reportError(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		// A gif result finishes the activity even when the query returns no cursor, while a
		// cancelled pick leaves it open.
		if (requestCode == pickGifRequestCode && resultCode == Activity.RESULT_OK
				&& null != data) {
			Cursor cursor = null;
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (DesktopConfig.customGifPath != null
							&& DesktopConfig.customGifPath.equals(cursor
									.getString(columnIndex))) {
						DesktopConfig.customGifChanged = false;
					} else {
						DesktopConfig.customGifPath = cursor.getString(columnIndex);
						DesktopConfig.customGifChanged = true;
					}
				}
				this.finish();

			} catch (Exception e) {
				EventReporter.reportError(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

	}

	/**
	 * Back finishes the activity and asks for garbage collection; the event is still passed to
	 * super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
				System.gc();
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
