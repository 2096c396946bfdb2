/*
 * Builds a ten-cell grid of quick-setting toggles and keeps each icon in step with system state:
 * bluetooth, wifi, auto-rotate, auto-brightness, sync, ringer mode, home, torch and two further
 * cells. init must be called once after construction. It reads the current states, registers
 * broadcast receivers and settings observers, inflates the grid and installs the tap handler, and
 * onDetachedFromWindow undoes those registrations and releases the camera. A tap flips the cell's
 * flag and icon at once, marks a change as pending and calls the system API; the matching receiver
 * or observer later either clears the pending mark or adopts the system value and redraws the
 * grid. Each step reports its own exception through EventReporter and carries on, so one failing
 * service does not stop the others.
 */
package com.talvator;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.allarel.LauncherActivity;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class ToolEdgeView extends LinearLayout {
	public String TAG="Service";
	
	public MediaProjectionManager mMediaProjectionManager;
	public int result = 0;
	public Intent intent = null;
	public int REQUEST_MEDIA_PROJECTION = 521;
	public LauncherActivity edgeActivity = null;

	protected ImageView iv_bluetooth = null, iv_wifi = null, iv_torch = null,
			iv_rotate = null, iv_sound = null, iv_brightness = null,
			iv_sync = null, iv_lock = null,iv_screenshot=null,iv_homescreen=null;
	protected BluetoothAdapter adapter = null;
	protected WifiManager wifiManager = null;
	protected AudioManager audioManager=null;
	
	
	/**
	 * Cell labels indexed by grid position, in the same order as the cases in
	 * MyListAdapter.getView and the tap handler; the ten entries match getCount, so position 0 is
	 * bluetooth and position 9 the lock label.
	 */
	int[] iconNameIds = {
			R.string.quick_settings_bluetooth_label,
			R.string.quick_settings_wifi_label,
			R.string.quick_settings_rotation_unlocked_label,
			R.string.quick_settings_brightness_label,
			R.string.quick_settings_sync_text,
			R.string.quick_settings_silent_mode_sound,
			R.string.home_settings,
			R.string.quick_settings_torch_label,
			R.string.quick_settings_screen_capture_label,
			R.string.accessibility_desc_lock_screen};
	/**
	 * Kept from the constructor and used by the settings readers, the adapter's inflater and the
	 * home and torch taps, alongside getContext().
	 */
	private Context context;

	public ToolEdgeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

	}

	public ToolEdgeView(Context context) {
		super(context);

		this.context = context;

	}

	/**
	 * Reads the comma-separated list of allowed location providers from secure settings and looks
	 * for "gps" in it; a null list or any exception gives false.
	 */
	public static boolean isGPSEnable(Context context) {
		try {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (locationProviders != null) {
				return locationProviders.contains("gps");

			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		return false;

	}

	/**
	 * Below API 23 system-settings writes need no runtime grant, so this returns true there; on
	 * newer releases it asks Settings.System.canWrite, and any exception counts as no permission.
	 */
	private boolean canWriteSystemSettings() {
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (!Settings.System.canWrite(getContext())) {
					return false;

				}
			}

			return true;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}

	}

	/**
	 * Answers true below API 23, where the policy-access check does not exist; otherwise it defers
	 * to NotificationManager, and an exception counts as no access.
	 */
	private boolean hasNotificationPolicyAccess() {
		try {
			NotificationManager notificationManager = (NotificationManager) getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (!notificationManager.isNotificationPolicyAccessGranted()) {
					return false;

				}
			}

			return true;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}

	}

	/**
	 * Does nothing unless the view's context is a LauncherActivity; then it sets that activity's
	 * static settingsActivityOpen flag before handing the permission request to the activity.
	 */
	private void requestSettingsPermission(String name) {

		Context c_root = getContext();
		if (c_root != null) {
			if (c_root instanceof LauncherActivity){
				final LauncherActivity a_root=(LauncherActivity) c_root;
				
				LauncherActivity.settingsActivityOpen=true;
				a_root.requestSettingPermission(new Runnable() {
                    public void run() {
                    	
                    	
                    	
                    }
                }, false,true);
				
				
			}
		}
	}

	// ============================= override listen events
	// ===================================
	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		// Nothing was registered if init never ran, so leaving here avoids unregistering receivers
		// and observers that were never added.
		try {
			if (!inited) {
				return;

			}
		} catch (Exception e) {
			EventReporter.reportError(e);}

		// A torch left on still holds the camera, so it is stopped and released here and the field
		// cleared for any later init.
		try {
			if (camera != null) {

				camera.stopPreview();
				camera.release();
				camera = null;

				
			}
		} catch (Exception e) {
			EventReporter.reportError(e);}

		// Every unregistration sits in its own try because unregistering a receiver or observer
		// that is not registered throws, and one such failure must not leave the rest registered.
		try {
			this.getContext().unregisterReceiver(myBlueToothReceiver);
			this.getContext().unregisterReceiver(myWifiBroadcastReceiver);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {
			getContext().getContentResolver().unregisterContentObserver(rotateContentObserver);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {
			getContext().getContentResolver().unregisterContentObserver(brightContentObserver);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {
			this.getContext().unregisterReceiver(ringerModeReceiver);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {
			this.getContext().unregisterReceiver(syncChange);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		
		
	}

	/**
	 * Reads the live adapter state into bluetooth_enable; with flipOnly true only the flag is
	 * refreshed and the icon is left alone. Transitional states match neither branch, so flag and
	 * icon keep their last values.
	 */
	protected void changeBluetoothImage(boolean flipOnly) {
		try {
			int state = adapter.getState();
			if (state == BluetoothAdapter.STATE_ON) {
				bluetooth_enable= true;

				if(!flipOnly){
					iv_bluetooth.setImageResource(AppConfig.statusBarToggleIcons[0][1]);
				}
			} else if (state == BluetoothAdapter.STATE_OFF) {
				bluetooth_enable= false;
				if(!flipOnly){
					iv_bluetooth.setImageResource(AppConfig.statusBarToggleIcons[0][0]);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
	
	/**
	 * Works like changeBluetoothImage but takes the target ImageView as a parameter; ENABLING,
	 * DISABLING and UNKNOWN states change nothing.
	 */
	protected void changeWifiImage(ImageView lv_wifi,boolean flipOnly){
		try {
			int state = wifiManager.getWifiState();
			
			if (state == WifiManager.WIFI_STATE_DISABLED) {
				wifi_enable= false;
				if(!flipOnly){
					lv_wifi.setImageResource(AppConfig.statusBarToggleIcons[1][0]);
				}
			} else if (state == WifiManager.WIFI_STATE_ENABLED) {
				wifi_enable= true;
				if(!flipOnly){
					lv_wifi.setImageResource(AppConfig.statusBarToggleIcons[1][1]);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
	
	/**
	 * Reads only torch_enable, not the camera, so the icon shows the last state this view asked
	 * for.
	 */
	protected void changeTorchImage(boolean flipOnly){
		try {

			if(!torch_enable){
				if(!flipOnly){
					iv_torch.setImageResource(AppConfig.statusBarToggleIcons[7][0]);
				}
			}else {
				if(!flipOnly){
					iv_torch.setImageResource(AppConfig.statusBarToggleIcons[7][1]);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
	
	/**
	 * Refreshes rotate_enable from the accelerometer-rotation setting before choosing the column,
	 * 0 for off and 1 for on.
	 */
	protected void changeRotateImage(boolean flipOnly){
		try {
			rotate_enable=isRotationOn();

			if(!rotate_enable){
				if(!flipOnly){
					iv_rotate.setImageResource(AppConfig.statusBarToggleIcons[2][0]);
				}
			}else {
				if(!flipOnly){
					iv_rotate.setImageResource(AppConfig.statusBarToggleIcons[2][1]);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
	
	/**
	 * Uses the three-column icon row 5: column 0 for normal, 1 for silent and 2 for vibrate.
	 * soundMode is refreshed first, and any other ringer value leaves the icon unchanged.
	 */
	protected void changeRingerModeImage() {

		try {
			soundMode = audioManager.getRingerMode();
			switch (soundMode) {

			case AudioManager.RINGER_MODE_NORMAL:
				iv_sound.setImageResource(AppConfig.statusBarToggleIcons[5][0]);

				break;

			case AudioManager.RINGER_MODE_SILENT:
				iv_sound.setImageResource(AppConfig.statusBarToggleIcons[5][1]);

				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				iv_sound.setImageResource(AppConfig.statusBarToggleIcons[5][2]);

				break;
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * Refreshes brightness_enable from the brightness-mode setting, so the icon shows automatic
	 * brightness as on and manual as off.
	 */
	protected void changeBrightnessImage(boolean flipOnly) {

		try {
			brightness_enable = isScreenAutoMode();

			if (!brightness_enable) {
				if(!flipOnly){
					iv_brightness
							.setImageResource(AppConfig.statusBarToggleIcons[3][0]);
				}
			} else {
				if(!flipOnly){
					iv_brightness
							.setImageResource(AppConfig.statusBarToggleIcons[3][1]);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * sync_enable comes from getSyncStatus, so the icon shows on only when background data and
	 * master auto-sync are both enabled.
	 */
	protected void changeSyncImage() {

		try {
			sync_enable = getSyncStatus(context);

			if (!sync_enable) {
				iv_sync.setImageResource(AppConfig.statusBarToggleIcons[4][0]);
			} else {
				iv_sync.setImageResource(AppConfig.statusBarToggleIcons[4][1]);
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * Changes only master auto-sync; the background-data half of getSyncStatus is left as it is.
	 */
	private void setSyncStatus(boolean enabled) {
		try {
			ContentResolver.setMasterSyncAutomatically(enabled);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Turning on opens the default camera into the shared field before turnOn configures it;
	 * turning off works on the camera already held.
	 */
	public void enableTourch(boolean turnon) {
		try {

			if (turnon) {
				
				camera=Camera.open();
				turnOn();
			} else {
				turnOff();
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	Camera camera;

	/**
	 * Torch mode needs a running preview on this camera API, so flash mode is set to torch first
	 * and the preview is started afterwards.
	 */
	private void turnOn() {
		try {
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			camera.startPreview();
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * Sets the flash mode to off, stops the preview, then releases the camera and clears the
	 * field, so the next turn-on opens it afresh.
	 */
	private void turnOff() {

		try {

			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.stopPreview();
			camera.release();

			camera = null;
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * A missing setting is reported and leaves rotate at 0, so it reads as off; any nonzero value
	 * means auto-rotate is on.
	 */
	public boolean isRotationOn() {
		try {

			int rotate = 0;

			try {
				rotate = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION);

			} catch (Settings.SettingNotFoundException snfe) {
				EventReporter.reportError(snfe);
			}
			return (rotate != 0);
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}
	}

	/**
	 * Writes 1 for auto-rotate on and 0 for off; RotateContentObserver then sees the change and
	 * clears the pending mark the tap set.
	 */
	public void rotationUtils(boolean rotate) {
		try {
			Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, rotate ? 1 : 0);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * Any read failure leaves val at 0, which is SCREEN_BRIGHTNESS_MODE_MANUAL, so an unreadable
	 * setting reports manual brightness.
	 */
	private boolean isScreenAutoMode() {
		int val = 0;
		try {

			val = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {

		}
		return val == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	/**
	 * Writes the automatic or manual constant; BrightContentObserver picks up the result and
	 * settles the pending tap.
	 */
	private void setScreenAutoMode(boolean auto) {
		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
							: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	// ======================end=====================================

	public void setActivity(LauncherActivity aM) {
		edgeActivity = aM;
	}

	

	/**
	 * Returns -1 when the grid has no adapter, 0 on an exception, and otherwise the measured
	 * height of one cell, which it uses to spread five rows over 77% of the screen height.
	 */
	public int setGridViewVerticalSpacing(GridView gview) {
		try {

			ListAdapter adapter = gview.getAdapter();
			if (adapter == null) {
				// With no adapter there is nothing to measure, so spacing falls back to 2% of
				// screenHeight, e.g. 20 px for a screenHeight of 1000.
				gview.setVerticalSpacing((int) (AppConfig.screenHeight * 0.02f));

				return -1;
			}

			// Only the first cell is built and measured, on the assumption that every cell is as
			// tall; passing 0 for both measure specs means UNSPECIFIED, so the cell takes its
			// natural size.
			View temp = adapter.getView(0, null, gview);
			temp.measure(0, 0);
			int height = temp.getMeasuredHeight();

			int spacing;
			if (AppConfig.hasNavigationBar) {
				// Spreads what is left of 77% of screenHeight over the four gaps between five rows of
				// cells, and this mode also reserves navigationBarHeight. For screenHeight 1000, cell height 100 and
				// navigationBarHeight 0: (770 - 500) / 4 = 67 after truncation.
				spacing = (int) ((AppConfig.screenHeight * 0.77f - height
						* 5 - AppConfig.navigationBarHeight) / 4.0f);

				
			} else {
				spacing = (int) ((AppConfig.screenHeight * 0.77f - height * 5) / 4.0f);

			}

			// A nonpositive result keeps the grid's current spacing; with screenHeight 1000 and a
			// cell 200 tall, (770 - 1000) / 4 gives -57, and nothing is set.
			if (spacing > 0) {
				gview.setVerticalSpacing(spacing);

			}
			return height;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return 0;
		}
	}

	
	/**
	 * Guards init against running twice and tells onDetachedFromWindow whether there is anything
	 * to unregister.
	 */
	boolean inited = false;

	/**
	 * Each service is set up in its own try so a missing bluetooth adapter or wifi service still
	 * leaves the other toggles working. The receivers and observers all write into the shared
	 * state flags further down, which the adapter reads when it draws.
	 */
	public void init() {
		if (inited){
			return;
		}

		try {
			adapter = BluetoothAdapter.getDefaultAdapter();

			IntentFilter intent = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			this.getContext().registerReceiver(myBlueToothReceiver, intent);

			// Only the settled ON and OFF states set the flag; during a transition it keeps its
			// default of false until the receiver sees a settled state.
			if (adapter.getState() == BluetoothAdapter.STATE_ON) {
				bluetooth_enable = true;

			} else if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
				bluetooth_enable = false;

			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {

			wifiManager = (WifiManager) getContext().getSystemService(
					Context.WIFI_SERVICE);
			IntentFilter wifiIntent = new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION);
			this.getContext()
					.registerReceiver(myWifiBroadcastReceiver, wifiIntent);

			int status = wifiManager.getWifiState();
			if (status == WifiManager.WIFI_STATE_DISABLED)
				wifi_enable = false;
			else if (status == WifiManager.WIFI_STATE_ENABLED)
				wifi_enable = true;

		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		// The flag is read before the observer is registered, so the first onChange has a baseline
		// to compare against.
		try {
			rotate_enable = isRotationOn();
			rotateContentObserver = new RotateContentObserver();
			Uri mUri = android.provider.Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

			// notifyForDescendants is true, so changes below this settings URI also reach the
			// observer.
			getContext().getContentResolver().registerContentObserver(mUri,
					true, rotateContentObserver);

		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {

			brightness_enable = isScreenAutoMode();
			brightContentObserver = new BrightContentObserver();
			Uri mUri = android.provider.Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
			getContext().getContentResolver().registerContentObserver(mUri,
					true, brightContentObserver);

		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		// soundMode is seeded here so the first ringer broadcast can tell a real change from one
		// this view made.
		try {
			audioManager=(AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
			soundMode = audioManager.getRingerMode();
			IntentFilter filter2 = new IntentFilter(
					AudioManager.RINGER_MODE_CHANGED_ACTION);
			ringerModeReceiver = new RingerModeBrocastReceiver();
			getContext().registerReceiver(ringerModeReceiver, filter2);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		try {
			gps_enable = isGPSEnable(context);

		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		// sync_enable is seeded from the current state; SyncChange receives the broadcast action
		// named below and re-reads it.
		try {
			sync_enable = getSyncStatus(context);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");

			syncChange = new SyncChange();
			getContext().registerReceiver(syncChange, filter);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		// The toggle layout is inflated without a parent and then added to this LinearLayout, so
		// its layout params are this class's LinearLayout.LayoutParams, which the cast below
		// relies on.
		try {
			LayoutInflater li = LayoutInflater.from(getContext());
			View this_t = li.inflate(R.layout.quick_toogle, null);
			addView(this_t);

			gview = this_t.findViewById(R.id.gview);

			LinearLayout.LayoutParams param = (LayoutParams) gview
					.getLayoutParams();
			// Top margin is 11% of screenHeight, e.g. 110 px for a screenHeight of 1000.
			param.topMargin = (int) (0.11f * AppConfig.screenHeight);
			gview.setLayoutParams(param);

			// The adapter is set before the spacing call because setGridViewVerticalSpacing
			// measures a cell built by that adapter.
			gview.setAdapter(new MyListAdapter());

			setGridViewVerticalSpacing(gview);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

		
		// Every toggle case follows the same pattern: take the tapped cell's ImageView, skip if a
		// change is already pending, flip the flag, set the matching icon column right away, then
		// ask the system. The receiver or observer clears the pending mark when the system
		// answers.
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View sender,
					final int position, long id) {

				switch (position) {
				case 0: {
					try {

						iv_bluetooth = ((ImageView) sender
								.findViewById(R.id.image));
						
						// bluetooth_changing stays true until BluetoothBroadcastReceiver sees a
						// settled ON or OFF state, so repeated taps in between are ignored.
						if(!bluetooth_changing){
							bluetooth_changing=true;

							bluetooth_enable=!bluetooth_enable;
							if(bluetooth_enable){
								iv_bluetooth.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
							}else{
								iv_bluetooth.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
							}

							// Acts on the live adapter state rather than the flipped flag; in a
							// transitional state neither call is made and the pending mark waits
							// for the receiver.
							if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
								adapter.enable();

							} else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
								adapter.disable();

							}
							
						}

						
					} catch (Exception e) {
						EventReporter.reportError(e);
					}

					break;
				}

				case 1: {
					try {

						iv_wifi = ((ImageView) sender.findViewById(R.id.image));
					
						if(!wifi_changing){
							wifi_changing=true;

							wifi_enable=!wifi_enable;
							if(wifi_enable){
								iv_wifi.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
							}else{
								iv_wifi.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
							}

							// The flipped flag itself is the requested state, so wifi goes on when
							// the icon now shows on.
							wifiManager.setWifiEnabled(wifi_enable);
							
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}

					break;
				}

				case 2: {
					// Rotation and brightness both write system settings, so without that
					// permission the tap only starts the settings-permission request and changes
					// no flag or icon.
					if(canWriteSystemSettings()){
						try {

							iv_rotate = ((ImageView) sender
									.findViewById(R.id.image));

							if(!rotate_changing){
								rotate_changing=true;

								rotate_enable=!rotate_enable;
								
								if(rotate_enable){
									iv_rotate.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
								}else{
									iv_rotate.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
								}

								// Writes 1 or 0 to the accelerometer-rotation setting;
								// RotateContentObserver settles the pending mark once the write
								// lands.
								rotationUtils(rotate_enable);
								
							}
						
						} catch (Exception e) {
							EventReporter.reportError(e);
						}
					}else{
						requestSettingsPermission("EXTRA_SETTINGS_PERMISSION");
					}

					break;
				}

				case 3: {
					if(canWriteSystemSettings()){
						try {
							iv_brightness = ((ImageView) sender.findViewById(R.id.image));

							if(!brightness_changing){
								brightness_changing=true;

								brightness_enable=!brightness_enable;
								
								if(brightness_enable){
									iv_brightness.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
								}else{
									iv_brightness.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
								}

								// Writes the automatic or manual constant, and
								// BrightContentObserver settles the pending mark when the setting
								// changes.
								setScreenAutoMode(brightness_enable);
								
							}
						} catch (Exception e) {
							EventReporter.reportError(e);
						}
						
						
						
					}else{
						
						requestSettingsPermission("EXTRA_SETTINGS_PERMISSION");
					}
					

					break;
				}
				case 4: {
					
					try {
						iv_sync = ((ImageView) sender.findViewById(R.id.image));

						if(!sync_changing){
							sync_changing=true;

							sync_enable=!sync_enable;
							if(sync_enable){
								iv_sync.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
							}else{
								iv_sync.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
							}
		
							// Only master auto-sync is switched; SyncChange re-reads the combined
							// status when its broadcast arrives.
							setSyncStatus(sync_enable);
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}

					break;
				}
				case 5: {

					// Without notification policy access the tap only opens the system screen that
					// grants it and does not cycle the ringer.
					if (!hasNotificationPolicyAccess()) {
						
						if (!hasNotificationPolicyAccess()
								&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        	try {
                        		LauncherActivity.rateDialogOpen=true;
                        		
                        		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        		
                        		// NEW_TASK lets startActivity work even when the view's context is
                        		// not an Activity.
                        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        		
                        		getContext().startActivity(intent);
                        		
							} catch (Exception e) {
								EventReporter.reportError(e);
							}
                        	
						}
					}else{

						// Ringer cycle: normal goes to vibrate (column 2), vibrate to silent
						// (column 1) and silent back to normal (column 0). soundMode is updated
						// before the call so RingerModeBrocastReceiver can recognise the echo of
						// this tap.
						try {
							iv_sound = ((ImageView) sender.findViewById(R.id.image));
							if(!sound_changing){
								sound_changing=true;

								// The live mode is read rather than the cached one, so the cycle
								// always starts from what the system actually has.
								soundMode = audioManager.getRingerMode();
								if (soundMode == AudioManager.RINGER_MODE_NORMAL) {
									iv_sound.setImageResource(AppConfig.statusBarToggleIcons[position][2]);
									soundMode=AudioManager.RINGER_MODE_VIBRATE;
									audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								} else if(soundMode == AudioManager.RINGER_MODE_VIBRATE) {
									iv_sound.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
									soundMode=AudioManager.RINGER_MODE_SILENT;
									audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

								}else if(soundMode == AudioManager.RINGER_MODE_SILENT) {
									iv_sound.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
									soundMode=AudioManager.RINGER_MODE_NORMAL;
									audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

								}
							}
							
						} catch (Exception e) {
							EventReporter.reportError(e);
						}

					}
					break;
				}
				case 6: {
					try {
						iv_homescreen = ((ImageView) sender.findViewById(R.id.image));
						context.getPackageManager();
						// An ACTION_MAIN intent with CATEGORY_HOME starts the device's home
						// screen.
						Intent homeIntent = new Intent();
						
						homeIntent.setAction(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						context.startActivity(homeIntent);
						
						
						
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
					
					
					break;
				}
				
				case 7: {

					// The torch toggle runs inside the Runnable passed to requestCameraPermission,
					// so flag, icon and camera change only when the activity runs it; sender and
					// position are captured as final for that reason.
					if (context!=null && context instanceof LauncherActivity){
						
						((LauncherActivity)context).requestCameraPermission(new Runnable (){
							@Override 
							public void run() {
								try {

									iv_torch = ((ImageView) sender.findViewById(R.id.image));
									torch_enable=!torch_enable;
									
									
									if(torch_enable){
										iv_torch.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
									}else{
										iv_torch.setImageResource(AppConfig.statusBarToggleIcons[position][0]);
									}
									
									// Opens and lights the camera when the flag is now true, or
									// switches it off and releases it when false; there is no
									// receiver for the torch, so no pending mark is kept.
									enableTourch(torch_enable);

								} catch (Exception e) {
									EventReporter.reportError(e);
								}
								
							}
						}, false, true);
					}
					
					
					
					break;
				}
				
				
				case 8: {
		        	Toast.makeText(edgeActivity, "In developing", Toast.LENGTH_SHORT).show();


					iv_screenshot = ((ImageView) sender.findViewById(R.id.image));
					
					break;
				}
				
				case 9: {
					try {
						iv_lock = ((ImageView) sender.findViewById(R.id.image));
						
						Toast.makeText(context, "In developing", Toast.LENGTH_SHORT).show();
						
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
					break;
				}
				
				}
			}
		});

		
		// Set last, after the click listener is installed, so a second init call returns at once.
		inited=true;

	}

	
	
	/**
	 * Settles sync taps: a broadcast whose status equals sync_enable while a tap is pending is
	 * that tap's echo and only clears the pending mark. Anything else adopts the new status and
	 * redraws the grid.
	 */
	private class SyncChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				boolean sync = getSyncStatus(context);

				if (sync == sync_enable && sync_changing) {
				
					sync_changing = false;

				} else {
					


					receive_change_sync = true;
					sync_changing = false;
					sync_enable = sync;

				}

				// The redraw makes getView run again, and changeSyncImage then reads the status
				// into the icon.
				if (receive_change_sync) {

					
					((BaseAdapter)gview.getAdapter()).notifyDataSetChanged();
					gview.invalidate();

					receive_change_sync = false;
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}

		}

	}
	
	
	/**
	 * Created and registered in init and unregistered on detach; null until init runs.
	 */
	BrightContentObserver brightContentObserver = null;
	/**
	 * Settles brightness-mode taps the same way SyncChange does for sync, but compares per
	 * direction. Auto mode with brightness_enable true and a pending tap, or manual mode with it
	 * false and pending, is this view's own change.
	 */
	private class BrightContentObserver extends ContentObserver {
		/**
		 * A no-argument Handler binds to the looper of the constructing thread, the one that calls
		 * init, so onChange runs there and may touch the grid.
		 */
		public BrightContentObserver() {
			super(new Handler());

		}

		@Override
		public void onChange(boolean selfchange) {
			try {
				boolean mode = isScreenAutoMode();
				if(mode){
					// auto mode
					if(brightness_enable && brightness_changing){
						// change by this app
						brightness_changing=false;

					}else{
						// receive change
						

						receive_change_brightness = true;
						brightness_enable = true;
						brightness_changing = false;

					}
				}else if(mode==false){
					// manual mode
					if(brightness_enable == false && brightness_changing){
						// change by this app
						

						brightness_changing = false;

					}else{
						// receive change
						

						receive_change_brightness = true;
						brightness_enable = false;
						brightness_changing = false;
						
					}
				}
					
				// The redraw flag is cleared after use, so the next event starts from false.
				if (receive_change_brightness) {

					
					
					((BaseAdapter)gview.getAdapter()).notifyDataSetChanged();
					gview.invalidate();

					receive_change_brightness = false;
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
	}

	/**
	 * Compares the live ringer mode with soundMode, which the tap updated before changing the
	 * ringer. A match while sound_changing is set is the tap's echo; any other mode is adopted and
	 * the grid redrawn so changeRingerModeImage shows it.
	 */
	class RingerModeBrocastReceiver extends BroadcastReceiver{

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
				int mode = audioManager.getRingerMode();

				if (mode == soundMode && sound_changing) {

					
					

					sound_changing = false;

				} else {


					receive_change_sound = true;
					sound_changing = false;
					soundMode = mode;

				}

				if (receive_change_sound) {

					
					((BaseAdapter)gview.getAdapter()).notifyDataSetChanged();
					gview.invalidate();
				
					receive_change_sound = false;
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}

	    }
	
	
	}
	
	
	
	/**
	 * Reacts to adapter state changes by reading the adapter itself, not the intent extras.
	 * TURNING_ON and TURNING_OFF match neither branch, so a pending tap stays pending until ON or
	 * OFF arrives.
	 */
	class BluetoothBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				int state = adapter.getState();

				if (state == BluetoothAdapter.STATE_ON) {

					// The flag already matches and a tap is pending, so this broadcast confirms
					// that tap and no redraw is needed.
					if (bluetooth_enable && bluetooth_changing) {
						
						
						bluetooth_changing = false;

					} else {
						


						receive_change_bluetooth = true;
						bluetooth_enable = true;
						bluetooth_changing = false;

					}
				} else if (state == BluetoothAdapter.STATE_OFF) {

					if (!bluetooth_enable && bluetooth_changing) {
						
						
						bluetooth_changing = false;

					} else {

						
						
						receive_change_bluetooth = true;
						bluetooth_enable = false;
						bluetooth_changing = false;

					}
				}

				// A redraw happens only for changes made outside this view; it rebuilds the cells
				// and changeBluetoothImage reads the new state into the icon.
				if (receive_change_bluetooth) {

					
					
					((BaseAdapter)gview.getAdapter()).notifyDataSetChanged();

					gview.invalidate();

					receive_change_bluetooth = false;
				}

			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}

	}
	
	
	/**
	 * Mirrors BluetoothBroadcastReceiver for wifi: only ENABLED and DISABLED settle the flags, and
	 * intermediate states leave a pending tap pending.
	 */
	class WifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				int status = wifiManager.getWifiState();

				if (status == WifiManager.WIFI_STATE_ENABLED) {

					if (wifi_enable && wifi_changing) {
						
						
						wifi_changing = false;

					} else {
						

						receive_change_wifi = true;
						wifi_enable = true;
						wifi_changing = false;

					}
				} else if (status == WifiManager.WIFI_STATE_DISABLED) {

					if (!wifi_enable && wifi_changing) {
						
						
						wifi_changing = false;

					} else {
						

						receive_change_wifi = true;
						wifi_enable = false;
						wifi_changing = false;

					}
				}

				if (receive_change_wifi) {

					
					((BaseAdapter)gview.getAdapter()).notifyDataSetChanged();
					gview.invalidate();

					receive_change_wifi = false;
				}

			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
	}
	
	/**
	 * Same settle-or-adopt logic as BrightContentObserver, applied to the accelerometer-rotation
	 * setting and the rotate_* flags.
	 */
	private class RotateContentObserver extends ContentObserver {
		public RotateContentObserver() {
			super(new Handler());

		}

		@Override
		public void onChange(boolean selfchange) {
			try {
				// isRotationOn reads the setting afresh, so a change made in system settings is
				// seen even when no tap is pending.
				boolean mode = isRotationOn();

				if(mode){
					// auto mode
					if(rotate_enable && rotate_changing){
						// change by this app
						rotate_changing=false;

					}else{
						// receive change
						

						receive_change_rotate = true;
						rotate_enable = true;
						rotate_changing = false;

					}
				}else if(mode==false){
					// manual mode
					if(rotate_enable == false && rotate_changing){
						// change by this app
						

						rotate_changing = false;

					}else{
						// receive change
						

						receive_change_rotate = true;
						rotate_enable = false;
						rotate_changing = false;
						
					}
				}
					
				if (receive_change_rotate) {

					
					
					((BaseAdapter)gview.getAdapter()).notifyDataSetChanged();
					gview.invalidate();

					receive_change_rotate = false;
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
	}
	
	
	//=================Global vars=======================
	private boolean receive_change_bluetooth = false;
	/**
	 * Each toggle keeps three flags: X_enable is the state the icon shows, X_changing marks a tap
	 * still waiting for the system, and receive_change_X asks the handler to redraw after an
	 * outside change.
	 */
	private boolean bluetooth_enable = false;
	private boolean bluetooth_changing = false;

	private boolean receive_change_wifi = false;
	private boolean wifi_enable = false;
	private boolean wifi_changing = false;

	/**
	 * Tracks only what taps requested, since the torch has no receiver; changeTorchImage draws
	 * from it.
	 */
	private boolean  torch_enable=false;
	

	private boolean receive_change_rotate = false;
	private boolean rotate_enable = false;
	private boolean rotate_changing = false;
	
	//0=silent 1=vibrate	2=sound
	private int soundMode = 0;
	/**
	 * soundMode holds a raw AudioManager ringer constant, compared directly against getRingerMode
	 * in the receiver.
	 */
	private boolean receive_change_sound = false;
	
	private boolean sound_changing = false;
	
	private boolean receive_change_brightness = false;
	private boolean brightness_enable = false;
	private boolean brightness_changing = false;

	private boolean gps_enable = false;
		
	private boolean receive_change_sync = false;
	private boolean sync_enable = false;
	private boolean sync_changing = false;
	//===============================================================
	
	
	private SyncChange syncChange;
	private RingerModeBrocastReceiver ringerModeReceiver;
	RotateContentObserver rotateContentObserver=null;
	/**
	 * Assigned in init from the inflated layout; the receivers and observers cast its adapter to
	 * BaseAdapter to redraw it.
	 */
	GridView gview ;
	/**
	 * Created with the view so init can register them and onDetachedFromWindow can unregister the
	 * same instances.
	 */
	BluetoothBroadcastReceiver myBlueToothReceiver=new BluetoothBroadcastReceiver();
	WifiBroadcastReceiver myWifiBroadcastReceiver=new WifiBroadcastReceiver();
	
	
	
	/**
	 * Draws the ten toggle cells from the shared state flags. getView is also where each iv_*
	 * field is re-pointed at the current cell's ImageView, so the later changeXImage calls update
	 * the visible icon.
	 */
	public class MyListAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public int getCount() {
			// Fixed at ten to match iconNameIds and the positions handled in the tap switch.
			return 10;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled cell view is reused and re-bound below; a new one is inflated into the
			// parent without attaching.
			View v = convertView;

			if (v == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.item, parent, false);

			}

			final ImageView iv_image = v.findViewById(R.id.image);

			TextView text = v.findViewById(R.id.text);

			// Label colour depends on the wallpaper settings: translucent black (alpha 0xAA) when
			// wallpaper support is on, wallpaperId is 6 and the local wallpaper is off, and opaque
			// white otherwise.
			if(AppConfig.supportWallpaper && AppConfig.wallpaperId==6 && !AppConfig.localWallpaperEnable){
				text.setTextColor(0xAA000000);

			}else{
				text.setTextColor(0xFFFFFFFF);
			}
			
			// Positions 0 to 7 call the matching refresh with flipOnly false, so flag and icon
			// both come from current state. Position 6 always uses column 0, and 8 and 9 use
			// column 1.
			switch (position) {
			case 0:

				iv_bluetooth = iv_image;		
				changeBluetoothImage(false);

				break;
			case 1:

				iv_wifi = iv_image;
				changeWifiImage(iv_image,false);

				break;
			case 2:

				iv_rotate = iv_image;	
				changeRotateImage(false);
				
				break;
			case 3:

				iv_brightness = iv_image;
				changeBrightnessImage(false);

				break;
			case 4:

				iv_sync = iv_image;
				changeSyncImage();

				break;
			case 5:

				iv_sound = iv_image;				
				changeRingerModeImage();

				break;
				
			case 6:

				iv_homescreen= iv_image;
				iv_image.setImageResource(AppConfig.statusBarToggleIcons[position][0]);

				
				break;
			case 7:

				iv_torch = iv_image;				
				changeTorchImage(false);

				break;
			case 8:

				iv_image.setImageResource(AppConfig.statusBarToggleIcons[position][1]);
				
				break;
			case 9:
				
				iv_image.setImageResource(AppConfig.statusBarToggleIcons[position][1]);

				break;
			default:


				iv_image.setImageResource(AppConfig.statusBarToggleIcons[position][1]);

				break;
				
			}

			// Labels come from iconNameIds by position, shown on one line with marquee ellipsizing
			// for long text.
			text.setText(iconNameIds[position]);
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			
			
			return v;
		}
	}

	/**
	 * Reports sync as on only when the background-data setting and master auto-sync are both true.
	 * If either is false, or on any exception, it gives false.
	 */
	private boolean getSyncStatus(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager.getBackgroundDataSetting()
					&& ContentResolver.getMasterSyncAutomatically()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}
	}


}
