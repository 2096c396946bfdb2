/*
 * Implements a control-center panel as a RelativeLayout that, once inflated, looks up its
 * children, inflates four view stubs, registers itself as their click, long-click, touch,
 * seek-bar, timeout and brightness-permission listener, and seeds both sliders from the current
 * system brightness and music volume. Taps on the connection, rotation and silent tiles flip a
 * flag on the tile, animate it, and then either change the matching system setting or open a
 * settings screen when a permission is missing. Ending a slider drag, tapping the timeout tile or
 * long-pressing the flash tile hides the main layout and shows an expanded panel, and tapping that
 * panel or the main layout hides it again. The mainScreen flag, set through setIsMainScreen, is
 * passed on to child views and decides which LauncherActivity static flag is raised before the
 * user is sent to a settings screen.
 */
package com.share;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.allarel.LauncherActivity;
import com.smart.edge_screen_song.R;
import com.share.shareapp.ControlCode.control.BrightnessController;
import com.share.shareapp.ControlCode.control.SoundModeController;
import com.share.shareapp.ControlCode.customui.ConstraintLayoutAnimation;
import com.share.shareapp.ControlCode.customui.ConstraintLayoutCollapseExpand;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.ControlCode.customui.RelativeLayoutClickAnimation;
import com.share.shareapp.ControlCode.customui.SoundModeLayoutExpanded;
import com.share.shareapp.ControlCode.customui.VerticalSeekBar;
import com.share.shareapp.ControlCode.view.AirplaneActionView;
import com.share.shareapp.ControlCode.view.BluetoothActionView;
import com.share.shareapp.ControlCode.view.BrightnessLayoutExpanded;
import com.share.shareapp.ControlCode.view.FlashActionView;
import com.share.shareapp.ControlCode.view.FlashLayoutExpanded;
import com.share.shareapp.ControlCode.view.RotateActionView;
import com.share.shareapp.ControlCode.view.ScreenTimeOutLayout;
import com.share.shareapp.ControlCode.view.SilentActionView;
import com.share.shareapp.ControlCode.view.SyncActionView;
import com.share.shareapp.ControlCode.view.WifiActionView;
import com.share.shareapp.log.EventReporter;

public class ControlCenterEdge extends RelativeLayout implements View.OnClickListener
        , View.OnLongClickListener, View.OnTouchListener, ConstraintLayoutAnimation.SwipeListener, VerticalSeekBar.VerticalSeekBarListener,
        BrightnessLayoutExpanded.OnStartPermissionBrightnessListener, ScreenTimeOutLayout.OnTimeoutSetListener {

    /**
     * Set through setIsMainScreen; when false, paths that open a settings screen raise
     * LauncherActivity.rateDialogOpen, and when true they raise LauncherActivity.settingsLaunched
     * instead.
     */
    public boolean mainScreen = false;
    AppCompatImageView arrowDown;

    /**
     * Main tile grid; it is hidden while an expanded panel is shown and shown again when that
     * panel closes.
     */
    ConstraintLayoutAnimation mainLayout;

    /**
     * Holds the four connection tiles; a press on any of them scales this whole group in onTouch.
     */
    ConstraintLayoutAnimation connectionsLayout;
    AirplaneActionView airplaneAction;
    SyncActionView syncAction;
    WifiActionView wifiAction;
    BluetoothActionView bluetoothAction;
    RotateActionView rotateAction;
    SilentActionView silentAction;
    RelativeLayoutClickAnimation timeOutAction;
    ImageViewClickAnimation screenTimeOutImage;

    VerticalSeekBar brightnessSeekBar;
    ConstraintLayoutCollapseExpand timeoutExpanded;
    ScreenTimeOutLayout screenTimeoutLayout;
    BrightnessLayoutExpanded brightnessExpanded;
    RelativeLayout brightnessLayout;
    AppCompatImageView brightnessIcon;
    /**
     * Built in initViews before any lookup, since syncBrightnessUi and the slider callbacks read
     * from it.
     */
    private BrightnessController brightnessController;
    private SoundModeController volumeController;
    /**
     * Used as the full-scale value of both sliders: brightness progress goes to the controller
     * unchanged, while volume progress is rescaled between 0..maxBrightness and 0..maxVolume.
     */
    private int maxBrightness = 255;
    /**
     * Replaced in initViews by the music stream maximum from the volume controller before any
     * volume conversion uses it.
     */
    private int maxVolume = 10;
    /**
     * Keeps one brightness drag from starting a permission request on every progress event;
     * cleared when a drag starts and set by the first request.
     */
    private boolean brightnessPermissionRequested = false;
    RelativeLayout volumeLayout;
    VerticalSeekBar volumeSeekBar;
    AppCompatImageView volumeIcon;
    SoundModeLayoutExpanded soundModeExpanded;
    ViewStub viewStub1;
    ViewStub viewStub2;
    ViewStub viewStub3;
    ViewStub viewStub4;
    FlashActionView flashAction;
    FlashLayoutExpanded flashExpanded;
    RelativeLayout musicControlPanel;
    View musicControlDetailLayout1;
    View musicControlDetailLayout2;
    View musicControlDetailLayout3;

    public ControlCenterEdge(Context context) {
        super(context);
    }

    public ControlCenterEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlCenterEdge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation has finished, so the lookups in initViews run
        // here rather than in a constructor.
        initViews();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Runs from onFinishInflate. The controllers are built first because the two sync calls at the
     * end read brightness and volume from them.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        brightnessController = new BrightnessController(getContext());
        volumeController = new SoundModeController(getContext());
        arrowDown = findViewById(R.id.arrow_down);
        mainLayout = findViewById(R.id.main_layout_control);

        connectionsLayout = findViewById(R.id.connections_control_layout);
        airplaneAction = findViewById(R.id.airplane_action);
        syncAction = findViewById(R.id.sync_action);
        wifiAction = findViewById(R.id.wifi_action);
        bluetoothAction = findViewById(R.id.bluetooth_action);
        rotateAction = findViewById(R.id.action_rotate);
        silentAction = findViewById(R.id.action_silent);
        timeOutAction = findViewById(R.id.action_time_out);
        screenTimeOutImage = findViewById(R.id.image_screen_time_out);
        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        volumeLayout = findViewById(R.id.layout_volume);
        timeoutExpanded = findViewById(R.id.layout_timeout_expanded);
        screenTimeoutLayout = findViewById(R.id.screen_timeout_layout);
        brightnessLayout = findViewById(R.id.layout_brightness);
        brightnessIcon = findViewById(R.id.icon_brightness);
        volumeSeekBar = findViewById(R.id.seekbar_volume);
        volumeIcon = findViewById(R.id.icon_volume);
        brightnessExpanded = findViewById(R.id.layout_brightness_expanded);
        soundModeExpanded = findViewById(R.id.layout_sound_mode_expanded);
        viewStub1 = findViewById(R.id.view_control_1);
        viewStub2 = findViewById(R.id.view_control_2);
        viewStub3 = findViewById(R.id.view_control_3);
        viewStub4 = findViewById(R.id.view_control_4);
        musicControlPanel = findViewById(R.id.music_control_panel);

        musicControlDetailLayout1 = findViewById(R.id.music_control_detail_layout_1);
        musicControlDetailLayout2 = findViewById(R.id.music_control_detail_layout_2);
        musicControlDetailLayout3 = findViewById(R.id.music_control_detail_layout_3);

        // A ViewStub is replaced in the tree by its layout when inflated and can be inflated only
        // once, so this sequence depends on initViews running a single time; the lookups below
        // come after it so that views brought in by the stubs can be found.
        viewStub1.inflate();
        viewStub2.inflate();
        viewStub3.inflate();
        viewStub4.inflate();

        flashAction = findViewById(R.id.control_1);
        // Only the flash tile gets a long-click listener; onLongClick uses it to open the flash
        // panel.
        flashAction.setOnLongClickListener(this);
        flashExpanded = findViewById(R.id.layout_flash_expanded);
        flashExpanded.setOnClickListener(this);
        brightnessExpanded.setOnStartPermissionBrightnessListener(this);

        brightnessExpanded.setOnClickListener(this);
        soundModeExpanded.setOnClickListener(this);
        // The main layout takes clicks so that a tap on it closes whichever expanded panel is
        // open.
        mainLayout.setOnClickListener(this);
        mainLayout.setOnSwipeListener(this);
        connectionsLayout.setOnSwipeListener(this);

        airplaneAction.setOnClickListener(this);
        syncAction.setOnClickListener(this);
        wifiAction.setOnClickListener(this);

        bluetoothAction.setOnClickListener(this);
        rotateAction.setOnClickListener(this);
        silentAction.setOnClickListener(this);
        timeOutAction.setOnClickListener(this);
        timeoutExpanded.setOnClickListener(this);
        screenTimeoutLayout.setOnClickListener(this);

        // ScreenTimeOutLayout calls onTimeoutSet when a timeout is chosen, which closes the
        // timeout panel again.
        screenTimeoutLayout.setOnFinishedSetTimeoutListener(this);

        // These touch listeners only drive the press-scale effect in onTouch; because onTouch
        // returns false, the seek bars and tiles still receive their own touch handling.
        brightnessSeekBar.setOnTouchListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        airplaneAction.setOnTouchListener(this);
        syncAction.setOnTouchListener(this);
        wifiAction.setOnTouchListener(this);
        bluetoothAction.setOnTouchListener(this);
        volumeSeekBar.setOnTouchListener(this);
        musicControlPanel.setOnTouchListener(this);

        findViewById(R.id.album_view).setOnTouchListener(this);
        // The same title id is matched in onTouch.
        findViewById(R.id.title).setOnTouchListener(this);
        findViewById(R.id.artist).setOnTouchListener(this);
        findViewById(R.id.prev_btn).setOnTouchListener(this);
        findViewById(R.id.prev_icon).setOnTouchListener(this);
        findViewById(R.id.play_pause_btn).setOnTouchListener(this);
        findViewById(R.id.play_pause_icon).setOnTouchListener(this);
        findViewById(R.id.next_btn).setOnTouchListener(this);
        findViewById(R.id.next_icon).setOnTouchListener(this);

        findViewById(R.id.music_control_detail_layout_0).setOnTouchListener(this);
        musicControlDetailLayout1.setOnTouchListener(this);
        musicControlDetailLayout2.setOnTouchListener(this);
        musicControlDetailLayout3.setOnTouchListener(this);

        // Both seek bars report to the same VerticalSeekBarListener methods, which tell them apart
        // by view id.
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // Brightness is seeded first because it needs only the controller, whereas the volume sync
        // also needs maxVolume.
        syncBrightnessUi();

        // Must be read before syncVolumeUi, which divides by maxVolume. A zero value would make
        // that division invalid.
        maxVolume = volumeController.getMaxVolume(AudioManager.STREAM_MUSIC);

        syncVolumeUi();

        // Applies a mainScreen value stored before inflation to the child views, which were still
        // null if setIsMainScreen ran earlier.
        setIsMainScreen(mainScreen);
    }

    /**
     * Dispatches on the clicked view's id. Each tile case flips the tile's own flag first and then
     * applies it to the system, while the panel cases swap visibility between the main layout and
     * an expanded panel.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.airplane_action: {
                AirplaneActionView airplaneActionView = (AirplaneActionView) view;
                // The tile's flag is flipped and it fades to full or 0.3 alpha, but airplane mode
                // itself is not written here; the user is sent to the airplane settings screen.
                airplaneAction.airplaneEnabled = !airplaneActionView.airplaneEnabled;
                if (airplaneAction.airplaneEnabled) {
                    airplaneAction.animate().setDuration(300).alpha(1f).start();
                } else {
                    airplaneAction.animate().setDuration(300).alpha(0.3f).start();
                }
                // Both catch branches show the same toast, so a missing settings activity and any
                // other failure look the same to the user.
                if (airplaneActionView.airplaneController != null) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the
                        // settings screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        airplaneActionView.airplaneController.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(airplaneActionView.airplaneController.context, "Not support in your device", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(airplaneActionView.airplaneController.context, "Not support in your device", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.sync_action: {
                SyncActionView syncActionView = (SyncActionView) view;
                syncActionView.syncEnabled = !syncActionView.syncEnabled;
                // The flipped flag drives both the tile's alpha and the master auto-sync value
                // written below; a failure is reported and shown as a toast.
                if (syncActionView.syncEnabled) {
                    syncActionView.animate().setDuration(300).alpha(1f).start();
                } else {
                    syncActionView.animate().setDuration(300).alpha(0.3f).start();
                }
                if (syncActionView.syncControl != null) {
                    try {
                        ContentResolver.setMasterSyncAutomatically(syncActionView.syncEnabled);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                        Toast.makeText(getContext(), "Not support in your device", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.wifi_action: {
                WifiActionView wifiActionView = (WifiActionView) view;
                wifiActionView.wifiEnabled = !wifiActionView.wifiEnabled;
                if (wifiActionView.wifiEnabled) {
                    wifiActionView.animate().setDuration(300).alpha(1f).start();
                } else {
                    wifiActionView.animate().setDuration(300).alpha(0.3f).start();
                }
                if (wifiActionView.wifiControl != null) {
                    try {
                        // The radio is switched against the Wi-Fi manager's current state, not
                        // against the tile's flipped flag.
                        if (wifiActionView.wifiControl.wifiManager.isWifiEnabled()) {
                            wifiActionView.wifiControl.wifiManager.setWifiEnabled(false);
                        } else {
                            wifiActionView.wifiControl.wifiManager.setWifiEnabled(true);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
                break;
            }
            case R.id.bluetooth_action: {
                BluetoothActionView bluetoothActionView = (BluetoothActionView) view;
                bluetoothActionView.bluetoothEnabled = !bluetoothActionView.bluetoothEnabled;
                if (bluetoothActionView.bluetoothEnabled) {
                    bluetoothActionView.animate().setDuration(300).alpha(1f).start();
                } else {
                    bluetoothActionView.animate().setDuration(300).alpha(0.3f).start();
                }
                if (bluetoothActionView.bluetoothController != null) {
                    try {
                        // The adapter is fetched the first time it is needed; on a device without
                        // Bluetooth getDefaultAdapter returns null, and the enable or disable call
                        // then throws into the catch.
                        if (bluetoothActionView.bluetoothController.adapter == null) {
                            bluetoothActionView.bluetoothController.adapter = BluetoothAdapter.getDefaultAdapter();
                        }
                        // Here the flipped flag sets the direction: true enables the adapter and
                        // false disables it.
                        if (bluetoothActionView.bluetoothEnabled) {
                            bluetoothActionView.bluetoothController.adapter.enable();
                        } else {
                            bluetoothActionView.bluetoothController.adapter.disable();
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
                break;
            }
            case R.id.action_rotate: {
                // Without write-settings access the tile is left unchanged: a permission request
                // is started, and only when the host context is a LauncherActivity, and then the
                // method returns.
                if (!canWriteSettings()) {
                    Context context = getContext();
                    if (context != null && context instanceof LauncherActivity) {
                        if (!mainScreen) {
                            LauncherActivity.rateDialogOpen = true;
                        } else {
                            LauncherActivity.settingsLaunched = true;
                        }
                        ((LauncherActivity) context).requestSettingPermission(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, false, true);
                    }
                    return;
                }
                RotateActionView rotateActionView = (RotateActionView) view;
                rotateActionView.rotationEnabled = !rotateActionView.rotationEnabled;
                if (rotateActionView.rotationControl != null) {
                    // Writes the system auto-rotate setting from the flipped flag, 1 for on and 0
                    // for off.
                    Settings.System.putInt(rotateActionView.rotationControl.context.getContentResolver(),
                            "accelerometer_rotation", rotateActionView.rotationEnabled ? 1 : 0);
                    // The fade-out's listener is given the fade-in, so the tile fades out and back
                    // in whether or not a rotation controller is attached.
                    Animation fadeOut = AnimationUtils.loadAnimation(rotateActionView.context, R.anim.fade_out_new);
                    Animation fadeIn = AnimationUtils.loadAnimation(rotateActionView.context, R.anim.fade_in_new);
                    fadeOut.setAnimationListener(new RotateActionView.RotateAnimationListener(rotateActionView, fadeIn));

                    rotateActionView.startAnimation(fadeOut);
                } else {
                    Animation fadeOut = AnimationUtils.loadAnimation(rotateActionView.context, R.anim.fade_out_new);
                    Animation fadeIn = AnimationUtils.loadAnimation(rotateActionView.context, R.anim.fade_in_new);
                    fadeOut.setAnimationListener(new RotateActionView.RotateAnimationListener(rotateActionView, fadeIn));

                    rotateActionView.startAnimation(fadeOut);
                }
                break;
            }
            case R.id.action_silent: {
                // hasPolicyAccess is true below API 23 and false if the check throws; on API 23
                // and above without access, the user is sent to the notification-policy settings
                // and the tile is not flipped.
                if (!hasPolicyAccess()) {
                    if (!hasPolicyAccess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            if (!mainScreen) {
                                LauncherActivity.rateDialogOpen = true;
                            } else {
                                LauncherActivity.settingsLaunched = true;
                            }
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            // FLAG_ACTIVITY_NEW_TASK is added because the context may not be an
                            // activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                    return;
                }
                SilentActionView silentActionView = (SilentActionView) view;
                silentActionView.silentEnabled = !silentActionView.silentEnabled;
                if (silentActionView.silentControl != null) {
                    SoundModeController silentControl = silentActionView.silentControl;
                    // Turning silent off needs no DND access and restores normal ringing. Turning
                    // it on asks the controller for DND access, and without that access the
                    // settings screen opens while the flipped flag stays set.
                    if (!silentActionView.silentEnabled) {
                        if (silentControl.audioManager != null) {
                            silentControl.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }
                    } else if (!silentControl.isDndAccessGranted()) {
                        if (!silentControl.isDndAccessGranted()) {
                            try {
                                if (!mainScreen) {
                                    LauncherActivity.rateDialogOpen = true;
                                } else {
                                    LauncherActivity.settingsLaunched = true;
                                }
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                silentControl.context.startActivity(intent);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }
                    } else {
                        if (silentControl.audioManager != null) {
                            silentControl.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                    }
                }
                // The fade animation runs whenever the access check above passed, even when no
                // silent controller is attached.
                Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_new);
                Animation fadeIn = AnimationUtils.loadAnimation(silentActionView.context, R.anim.fade_in_new);
                fadeOut.setAnimationListener(new SilentActionView.SilentAnimationListener(silentActionView, fadeIn));

                silentActionView.startAnimation(fadeOut);


                break;
            }
            case R.id.action_time_out: {
                try {
                    // Opens the timeout panel by toggling it and hides the main layout; the two
                    // timeout-panel cases below undo this.
                    timeoutExpanded.toggle();
                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(GONE);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            }
            // A tap on the timeout panel or its inner layout toggles the panel back and shows the
            // main layout again; onTimeoutSet does the same after a value is picked.
            case R.id.layout_timeout_expanded:
            case R.id.screen_timeout_layout: {
                try {
                    timeoutExpanded.toggle();
                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(VISIBLE);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            }
            case R.id.main_layout_control: {
                // Closes every expanded panel that is open. The brightness and volume panels first
                // resync their slider from the system, because the values may have changed while
                // the panel was shown. The sound-mode check has its own try, so a failure there
                // still lets the flash panel close.
                try {
                    if (brightnessExpanded.getVisibility() == VISIBLE) {

                        syncBrightnessUi();
                        brightnessExpanded.setVisibility(GONE);


                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);
                    }
                    try {
                        if (soundModeExpanded.getVisibility() == VISIBLE) {
                            syncVolumeUi();
                            soundModeExpanded.setVisibility(GONE);


                            mainLayout.setAnimationType(3);
                            mainLayout.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                    if (flashExpanded.getVisibility() == VISIBLE) {
                        flashExpanded.setVisibility(GONE);

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);
                    }

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            }
            case R.id.layout_brightness_expanded: {
                try {
                    // Tapping the brightness panel itself closes it the same way a tap on the main
                    // layout does.
                    if (brightnessExpanded.getVisibility() == VISIBLE) {
                        syncBrightnessUi();

                        brightnessExpanded.setVisibility(GONE);


                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            }
            case R.id.layout_sound_mode_expanded: {
                try {
                    // Closing the sound-mode panel resyncs the volume slider first, because the
                    // stream volume may have changed while the panel was open.
                    if (soundModeExpanded.getVisibility() == VISIBLE) {
                        syncVolumeUi();

                        soundModeExpanded.setVisibility(GONE);


                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            }
            case R.id.layout_flash_expanded: {
                try {
                    if (flashExpanded.getVisibility() == VISIBLE) {
                        flashExpanded.setVisibility(GONE);


                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            }
        }
    }

    /**
     * Below API 23, writing system settings needs no runtime grant, so this returns true;
     * otherwise the system is asked. A thrown exception counts as no access.
     */
    private boolean canWriteSettings() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            } else {
                return Settings.System.canWrite(getContext());
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    /**
     * True below API 23, or when the notification manager reports that policy access is granted;
     * an exception, for example from a null manager, yields false.
     */
    private boolean hasPolicyAccess() {
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    /**
     * Callback from ScreenTimeOutLayout; it toggles the timeout panel closed and brings the main
     * layout back, matching the tap cases in onClick.
     */
    @Override
    public void onTimeoutSet() {
        try {
            timeoutExpanded.toggle();
            mainLayout.setAnimationType(3);
            mainLayout.setVisibility(VISIBLE);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Raises one of LauncherActivity's static flags according to mainScreen and asks the activity
     * for the settings permission; it does nothing when the context is not a LauncherActivity.
     */
    private void requestPermission(String action) {
        Context context = getContext();
        if (context != null && context instanceof LauncherActivity) {
            if (!mainScreen) {
                LauncherActivity.rateDialogOpen = true;
            } else {
                LauncherActivity.settingsLaunched = true;
            }
            ((LauncherActivity) context).requestSettingPermission(new Runnable() {
                @Override
                public void run() {

                }
            }, false, true);
        }
    }

    /**
     * The null checks let this run before onFinishInflate; initViews calls it again so the stored
     * value reaches the children once they exist.
     */
    public void setIsMainScreen(boolean isMainScreen) {
        mainScreen = isMainScreen;
        if (flashAction != null) {
            flashAction.permissionRequested = mainScreen;
        }

        if (brightnessExpanded != null) {
            brightnessExpanded.permissionRequested = mainScreen;
        }

        if (soundModeExpanded != null) {
            soundModeExpanded.setMainScreen(mainScreen);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only DOWN and UP are handled: DOWN scales the group that owns the touched view to 1.1,
        // and UP returns it to 1.0, each over 150 ms. Other actions leave the scale as it is.
        // Returning false leaves the event unconsumed, so clicks and slider drags still work.
        if (motionEvent == null || view == null) {
            return (false);
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    // The four connection tiles share one group, so touching any of them scales
                    // connectionsLayout as a whole.
                    case R.id.sync_action:
                    case R.id.bluetooth_action:
                    case R.id.wifi_action:
                    case R.id.airplane_action: {
                        connectionsLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                    }
                    case R.id.seekbar_brightness: {
                        brightnessLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                    }
                    case R.id.seekbar_volume: {
                        volumeLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                    }
                    // Every music view registered in initViews maps to the whole music panel, so
                    // pressing a button or a label scales the panel rather than the single view.
                    case R.id.music_control_panel:
                    case R.id.music_control_detail_layout_0:
                    case R.id.album_view:
                    case R.id.title:
                    case R.id.artist:
                    case R.id.prev_btn:
                    case R.id.prev_icon:
                    case R.id.play_pause_btn:
                    case R.id.play_pause_icon:
                    case R.id.next_btn:
                    case R.id.next_icon:
                    case R.id.music_control_detail_layout_1:
                    case R.id.music_control_detail_layout_2:
                    case R.id.music_control_detail_layout_3: {
                        musicControlPanel.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                switch (view.getId()) {
                    case R.id.sync_action:
                    case R.id.bluetooth_action:
                    case R.id.wifi_action:
                    case R.id.airplane_action: {
                        connectionsLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                    }
                    case R.id.seekbar_brightness: {
                        brightnessLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                    }
                    case R.id.seekbar_volume: {
                        volumeLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                    }
                    case R.id.music_control_panel:
                    case R.id.music_control_detail_layout_0:
                    case R.id.album_view:
                    case R.id.title:
                    case R.id.artist:
                    case R.id.prev_btn:
                    case R.id.prev_icon:
                    case R.id.play_pause_btn:
                    case R.id.play_pause_icon:
                    case R.id.next_btn:
                    case R.id.next_icon:
                    case R.id.music_control_detail_layout_1:
                    case R.id.music_control_detail_layout_2:
                    case R.id.music_control_detail_layout_3: {
                        musicControlPanel.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        // Starting a brightness drag clears the request guard, so each drag may ask for write
        // access once, and calls setBrightnessMode(false) before any value is written.
        if (seekBar == null) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:

                brightnessPermissionRequested = false;
                if (brightnessController != null) {
                    brightnessController.setBrightnessMode(false);
                }
                break;
            case R.id.seekbar_volume:

                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == null) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:

                // Without write access, the first user progress event of a drag starts a
                // permission request, and the value is not written.
                if (canWriteSettings()) {

                    if (brightnessController != null) {
                        if (fromUser) {
                            // Brightness progress goes to the controller unscaled, so the slider
                            // and the controller share one range.
                            setIconBrightness(progress);
                            brightnessController.setBrightness(progress);
                        }
                    }

                } else if (fromUser && !brightnessPermissionRequested) {
                    brightnessPermissionRequested = true;
                    requestPermission("EXTRA_SETTINGS_PERMISSION");
                }


                break;
            case R.id.seekbar_volume:

                if (volumeController != null) {
                    if (fromUser) {
                        // Integer math rescales slider progress to the stream range. The product
                        // is formed before dividing so that it is not truncated to zero. With
                        // maxVolume 15, progress 119 gives 15 * 119 / 255 = 7, and progress 255
                        // gives 15.
                        volumeController.setMusicVolume(maxVolume * progress / maxBrightness);
                        setIconVolume(progress);
                    }
                }
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        if (seekBar == null) {
            return;
        }

        switch (seekBar.getId()) {
            // Ending a drag on either slider opens that slider's expanded panel and hides the main
            // layout; a later tap on the panel or on the main layout reverses this and resyncs the
            // slider.
            case R.id.seekbar_brightness:

                brightnessExpanded.setVisibility(VISIBLE);

                mainLayout.setAnimationType(3);
                mainLayout.setVisibility(GONE);

                break;
            case R.id.seekbar_volume:


                soundModeExpanded.setVisibility(VISIBLE);

                mainLayout.setAnimationType(3);
                mainLayout.setVisibility(GONE);

                break;
        }
    }

    /**
     * Called at startup and whenever the sound-mode panel closes; it maps the music stream volume
     * back onto the slider's 0..maxBrightness scale.
     */
    private void syncVolumeUi() {
        // Reads the music stream while the slider writes through setMusicVolume, so the two
        // directions use different calls.
        int volume = volumeController.getVolume(AudioManager.STREAM_MUSIC);
        // the scale factor is computed with float division
        int progress = (int) ((float) volume * maxBrightness / maxVolume);
        // With maxVolume 15 the factor is 255 / 15 = 17, and volume 7 gives progress 119. Full
        // volume always maps to maxBrightness.
        setIconVolume(progress);
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Called at startup and whenever the brightness panel closes; the value read goes to the icon
     * and the slider without scaling.
     */
    private void syncBrightnessUi() {
        int brightness = brightnessController.getBrightness();
        setIconBrightness(brightness);
        brightnessSeekBar.setProgress(brightness);
    }

    /**
     * Picks the icon from progress bands on the slider scale: below 20, below 60, below 130, below
     * 180, and the rest. For example, progress 119 (volume 7 of 15) falls in the 60..129 band and
     * shows ic_volume_1. Nothing changes while volumeController is null.
     */
    private void setIconVolume(int progress) {
        if (volumeController != null) {
            if (progress < 20) {
                volumeIcon.setImageResource(R.drawable.ic_volume_mute);
            } else if (progress < 60) {
                volumeIcon.setImageResource(R.drawable.ic_volume_0);
            } else if (progress < 130) {
                volumeIcon.setImageResource(R.drawable.ic_volume_1);
            } else if (progress < 180) {
                volumeIcon.setImageResource(R.drawable.ic_volume_2);
            } else {
                volumeIcon.setImageResource(R.drawable.ic_volume);
            }
        }
    }

    /**
     * Uses the same bands as the volume icon but without the lowest one: below 60, below 130,
     * below 180, then the rest.
     */
    private void setIconBrightness(int progress) {
        if (progress < 60) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_0);
        } else if (progress < 130) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_1);
        } else if (progress < 180) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_2);
        } else {
            brightnessIcon.setImageResource(R.drawable.ic_brightness);
        }
    }

    @Override
    public void onSwipe(View v, int dir) {

    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true for the flash tile consumes the long press, so no click follows it, even
        // on a device with no flash where nothing opens. Every other view returns false.
        if (view == null) {
            return false;
        }
        if (view instanceof FlashActionView) {
            try {
                // The flash panel opens only when the package manager reports a camera flash; any
                // Throwable from this check or from the visibility change is ignored.
                if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    flashExpanded.setVisibility(VISIBLE);

                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(GONE);
                }
            } catch (Throwable ignored) {
            }
            return true;
        }
        return false;
    }
}
