/*
 * Popup menu of launcher shortcuts: system and launcher settings, wallpapers, live wallpaper,
 * ringtones, music, edge screen, reordering, themes, feedback, upgrade and set-as-default.
 * onSetupComplete looks up the rows in the inflated content view, sets their visibility from
 * stored preferences and app flags, and registers this object as their click listener. onClick
 * then dispatches on the view id: it first logs an analytics event and then starts the matching
 * screen, each step in its own try/catch so a failed log never blocks the action. The anchored
 * variant skips all row wiring, and the set-default row is shown only while this app is not the
 * resolved home activity.
 */
package com.allarel.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allarel.LauncherActivity;
import com.allarel.SettingActivityForCubeEffects;
import com.allarel.SettingActivityForLauncher;
import com.allarel.ui.manager.LauncherManagerActivity;
import com.solderia.setdefault.setdefault.DefaultLauncherResolver;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.MenuPopup;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.activity.SplashMusicActivity;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.talvator.SettingForEdge;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;

public class LauncherMenu extends MenuPopup implements View.OnClickListener {
	RelativeLayout advertLayout;
	private TextView setDefaultItem, advanceVersionItem,feedbackItem, launcherSettingItem, systemSettingItem,
			themesItem, wallpaperItem, liveWallpaperItem, ringItem, musicItem, widgetsItem, reorderItem,settingItem;
	/**
	 * True only when built with an anchor view; onSetupComplete then wires no rows, so this class
	 * handles none of their clicks.
	 */
	private boolean anchored = false;

	public LauncherMenu(Context context) {
		super(context);
		this.anchored = false;
	}

	public LauncherMenu(Context context, View anchor) {
		super(context, anchor);
		this.anchored = true;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_system_setting:
			try {
				// Logging is kept apart from the action so an analytics failure is reported and
				// the screen still opens.
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_system_setting");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				context.startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
				// Only this case, launcher settings and the upgrade entry dismiss the popup; the
				// other cases leave it open.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_setting:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_setting");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				// Opens the same system settings screen as rl_system_setting, but leaves the popup
				// open.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_wallapper:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_wallapper");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				// These flags are static and outlive each launch, so every entry into
				// ThemeStoreActivity sets all four; the ring entry below differs only in
				// openRingtones.
				ThemeSelection.openWallpapers = false;
				ThemeSelection.openThemes = false;
				ThemeSelection.openRingtones = false;
				ThemeSelection.openNotificationSounds = false;

				context.startActivity(new Intent(context,
						ThemeStoreActivity.class));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_widgets:
			try {
				// This row is logged under "edgeSetting", not its view id name like the other
				// rows.
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "edgeSetting");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				context.startActivity(new Intent(context, SettingForEdge.class));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_themes:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_themes");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				// Themes and feedback both open one activity and pass the clicked id as "which",
				// so the receiver chooses its section by id.
				context.startActivity(new Intent(context,
						SettingActivityForCubeEffects.class).putExtra("which",
						R.id.rl_themes));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_feedback:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_feedback");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				context.startActivity(new Intent(context,
						SettingActivityForCubeEffects.class).putExtra("which",
						R.id.rl_feedback));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;

		case R.id.rl_launcher_setting:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_launcher_setting");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				context.startActivity(new Intent(context,
						SettingActivityForLauncher.class));
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;

		case R.id.rl_advance_version:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_advance_version");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				((LauncherActivity) context).checkPurchaseOrPrompt();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_live_wallapper:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_live_wallapper");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				context.startActivity(new Intent(context,
						VideoRingWallpaperTabActivity.class));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_music:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_music");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				context.startActivity(new Intent(context,
						SplashMusicActivity.class));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_ring:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_ring");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				ThemeSelection.openWallpapers = false;
				ThemeSelection.openThemes = false;
				ThemeSelection.openRingtones = true;
				ThemeSelection.openNotificationSounds = false;

				context.startActivity(new Intent(context,
						ThemeStoreActivity.class));
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_reorder:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_reorder");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				Intent intent = new Intent(context,
						LauncherManagerActivity.class);
				// Passes screen index 0 to the manager activity.
				intent.putExtra("WhichScreen", 0);
				context.startActivity(intent);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;
		case R.id.rl_set_default:
			try {
				EventReporter.logEventWithValue("InnMenu",
						"InnMenu", "rl_set_default");
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			try {
				setupPopup();
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;

		default:
			try {
				// Any clicked id without a case gets a short toast.
				Toast.makeText(context, "In developing，^ _ ^", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			break;

		}
	}

	/**
	 * Hands the default-launcher flow to DefaultLauncherResolver with this menu's context; any
	 * failure is reported and swallowed.
	 */
	public void setupPopup() {
		try {
			DefaultLauncherResolver.start(context);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Wires rows only when the content view exists and the menu is not anchored; otherwise it
	 * returns without changes.
	 */
	@Override
	public void onSetupComplete() {
		try {
			if (contentView == null) {
				// Do nothing
			} else {
				if (anchored) {

				} else {
					launcherSettingItem = (TextView) contentView
							.findViewById(R.id.rl_launcher_setting);
					systemSettingItem = (TextView) contentView
							.findViewById(R.id.rl_system_setting);
					wallpaperItem = (TextView) contentView
							.findViewById(R.id.rl_wallapper);
					liveWallpaperItem = (TextView) contentView
							.findViewById(R.id.rl_live_wallapper);

					// The stored preference overwrites the shared static flag, and the flag's
					// current value serves as the default when nothing is stored.
					AppConfig.showLiveWallpaper = MyApplication
							.getInstance().preferences.getBoolean(
									"show_live_wallpaper", AppConfig.showLiveWallpaper);
					try {
						if (AppConfig.showLiveWallpaper) {
							if(liveWallpaperItem!=null){
								liveWallpaperItem.setVisibility(View.VISIBLE);
							}
						} else {
							if(liveWallpaperItem!=null){
								liveWallpaperItem.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}

					ringItem = contentView.findViewById(R.id.rl_ring);
					musicItem = contentView.findViewById(R.id.rl_music);

					// The music row is hidden whenever VideoRingWallpaperTabActivity reports an
					// outdated version.
					if (VideoRingWallpaperTabActivity.isVersionOutdated()) {
						if(musicItem!=null){
							musicItem.setVisibility(View.GONE);
						}
					} else {
						if(musicItem!=null){
							musicItem.setVisibility(View.VISIBLE);
						}
					}

					widgetsItem = contentView.findViewById(R.id.rl_widgets);
					themesItem = contentView.findViewById(R.id.rl_themes);
					reorderItem = contentView.findViewById(R.id.rl_reorder);
					feedbackItem = (TextView) contentView
							.findViewById(R.id.rl_feedback);
					advanceVersionItem = (TextView) contentView
							.findViewById(R.id.rl_advance_version);
					setDefaultItem = (TextView) contentView
							.findViewById(R.id.rl_set_default);
					advertLayout = (RelativeLayout) contentView
							.findViewById(R.id.advert_layout);
					settingItem = (TextView) contentView
							.findViewById(R.id.rl_setting);

					// Visibility is changed only when adverts are enabled and nothing has been
					// bought; in every other case the layout keeps its inflated visibility.
					if (advertLayout != null && AppConfig.advertEnabled&& !AppConfig.hasBought) {
						AppConfig.showMenuNativeAdvert = MyApplication
								.getInstance().preferences
								.getBoolean("show_launcher_menu_advert_native",
										AppConfig.showMenuNativeAdvert);
						if (AppConfig.showMenuNativeAdvert) {
							advertLayout.setVisibility(View.VISIBLE);

						} else {
							advertLayout.setVisibility(View.GONE);

						}
					}

					// Each row is null-checked because the inflated layout may lack any of these
					// ids.
					if (launcherSettingItem != null) {
						launcherSettingItem.setOnClickListener(this);
					}
					if (systemSettingItem != null) {
						systemSettingItem.setOnClickListener(this);
					}
					if (wallpaperItem != null) {
						wallpaperItem.setOnClickListener(this);
					}
					if (liveWallpaperItem != null) {
						liveWallpaperItem.setOnClickListener(this);
					}
					if (ringItem != null) {
						ringItem.setOnClickListener(this);
					}
					if (widgetsItem != null) {
						widgetsItem.setOnClickListener(this);
					}
					if (reorderItem != null) {
						reorderItem.setOnClickListener(this);
					}
					if (themesItem != null) {
						themesItem.setOnClickListener(this);
					}
					if (feedbackItem != null) {
						feedbackItem.setOnClickListener(this);
					}

					if (advanceVersionItem != null) {
						advanceVersionItem.setOnClickListener(this);
					}
					if (setDefaultItem != null) {
						setDefaultItem.setOnClickListener(this);
					}
					if (settingItem != null) {
						// The label joins the "system" and "settings_label" strings with one
						// space.
						settingItem
								.setText(context.getString(R.string.system)
										+ " "
										+ context
												.getString(R.string.settings_label));
						settingItem.setOnClickListener(this);
					}
					if (musicItem != null) {
						musicItem.setOnClickListener(this);
					}

					// Runs last so setDefaultItem has already been looked up.
					updateSetDefaultVisibility();

				}
			}

		} catch (Exception e) {
			// An exception anywhere above stops the wiring, so rows after the failing step get no
			// listener.
			EventReporter.reportError(e);
		}
	}

	/**
	 * Drops eight row references; musicItem, reorderItem, settingItem, setDefaultItem,
	 * advanceVersionItem and advertLayout are kept, and onClick still works by id for views that
	 * already hold this listener.
	 */
	public void clearItems() {
		try {
			feedbackItem = null;
			launcherSettingItem = null;
			systemSettingItem = null;
			themesItem = null;
			wallpaperItem = null;
			liveWallpaperItem = null;
			ringItem = null;
			widgetsItem = null;
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * If isDefaultLauncher fails it returns false, so the set-default row is then shown.
	 */
	public void updateSetDefaultVisibility() {
		try {
			if (setDefaultItem != null) {
				if (!isDefaultLauncher())
					setDefaultItem.setVisibility(View.VISIBLE);
				else
					setDefaultItem.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	public String getDefaultLauncherPackage() {
		try {
			// Asks the package manager for the activity that answers a HOME launch and takes its
			// package name.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			return context.getPackageManager().resolveActivity(
					intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
		} catch (Exception e) {
			// Any failure, including a null resolve result, is reported and an empty string
			// returned.
			EventReporter.reportError(e);
			return "";
		}
	}

	public boolean isDefaultLauncher() {
		try {
			String cpn = context.getPackageName();
			// True only when this app's package equals the resolved home package; errors give
			// false.
			return cpn.equals(getDefaultLauncherPackage());
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}
	}

}
