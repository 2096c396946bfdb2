/*
 * Exercises the control-centre pieces one at a time: the screen-timeout panel and the controllers
 * for Wi-Fi, Bluetooth, sound mode, do-not-disturb access and the camera torch. Each test builds
 * its controller on the shared test Application. It sets platform state through a system service
 * or its Robolectric shadow, then reads that state back through the controller. This way each
 * check covers only how the controller maps the platform state.
 */
package com.share.shareapp.ControlCode;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.share.shareapp.ControlCode.control.BluetoothController;
import com.share.shareapp.ControlCode.control.Camera2FlashLightController;
import com.share.shareapp.ControlCode.control.SoundModeController;
import com.share.shareapp.ControlCode.control.WifiController;
import com.share.shareapp.ControlCode.view.ScreenTimeOutLayout;
import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTimeoutButtonWritesItsDurationAndTellsTheListener() throws Exception {
        ScreenTimeOutLayout layout = new ScreenTimeOutLayout(app);
        // The counter is held in an int array so the listener lambda can change it.
        final int[] told = {0};
        layout.setOnFinishedSetTimeoutListener(() -> told[0]++);
        // The ids and durations are parallel arrays. Clicking ids[i] must store millis[i] in the
        // system setting screen_off_timeout, so the 1m button gives 60000 and the 30m button gives
        // 1800000.
        int[] ids = {R.id.time_out_15s, R.id.time_out_30s, R.id.time_out_1m, R.id.time_out_2m, R.id.time_out_10m, R.id.time_out_30m};
        int[] millis = {15000, 30000, 60000, 120000, 600000, 1800000};

        for (int i = 0; i < ids.length; i++) {
            layout.findViewById(ids[i]).performClick();
            assertEquals(millis[i], Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
        }
        // Six clicks must reach the listener six times, once per button.
        assertEquals(6, told[0]);
    }

    @Test
    public void timeoutTableSwellsWhilePressedAndSettlesOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is hosted as the content of a set-up activity instead of standing alone.
        ScreenTimeOutLayout layout = new ScreenTimeOutLayout(activity);
        activity.setContentView(layout);
        long now = SystemClock.uptimeMillis();
        // The down event goes straight to onTouchEvent. A second of looper time lets the scale
        // animation finish, after which the layout must sit at 1.1. After the up event and another
        // second, it must be back at 1.
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.1f, layout.getScaleX(), 0.001f);
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, layout.getScaleY(), 0.001f);
    }

    @Test
    public void wifiControllerUsesTheApplicationsWifiManager() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // A ContextWrapper around the application must still yield the very WifiManager the test
        // got. Wi-Fi switched off above must then read as off through a controller built on the
        // application itself.
        assertSame(wifi, new WifiController(new ContextWrapper(app)).wifiManager);
        assertFalse(new WifiController(app).wifiManager.isWifiEnabled());
    }

    @Test
    public void bluetoothStateFollowsTheAdapterAndIsOffWithoutOne() {
        BluetoothAdapter.getDefaultAdapter().enable();
        assertTrue(new BluetoothController(app).isBluetoothEnabled());

        // Once the shadow reports no Bluetooth support, the controller must report off, even
        // though the adapter was enabled just before.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(new BluetoothController(app).isBluetoothEnabled());
    }

    @Test
    public void onlyTheSilentRingerCountsAsSilentAndMusicVolumeSetsTheMusicStream() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SoundModeController sound = new SoundModeController(app);

        // Vibrate does not count as silent. Only RINGER_MODE_SILENT makes isSilentMode true.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(sound.isSilentMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(sound.isSilentMode());

        // The volume passes unchanged to STREAM_MUSIC: 3 in, 3 read back.
        sound.setMusicVolume(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void doNotDisturbAccessFollowsThePolicyGrant() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow's policy-access flag alone decides the answer: false gives false, and true
        // gives true.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        assertFalse(new SoundModeController(app).isDndAccessGranted());
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        assertTrue(new SoundModeController(app).isDndAccessGranted());
    }

    @Test
    public void torchWaitsForACameraThenSwitchesTheFirstOne() {
        Camera2FlashLightController torch = new Camera2FlashLightController(app);
        // With no camera registered, switching on must leave torchOn false rather than throw.
        torch.setTorch(true);
        assertFalse(torch.torchOn);

        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Two cameras share one characteristics object. The torch must act on camera "0", the
        // first id, and not on "1".
        shadowOf(cm).addCamera("0", chars);
        shadowOf(cm).addCamera("1", chars);

        torch.setTorch(true);
        assertTrue(torch.torchOn);
        assertTrue(shadowOf(cm).getTorchMode("0"));
        torch.setTorch(false);
        assertFalse(torch.torchOn);
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }
}
