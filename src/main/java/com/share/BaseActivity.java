package com.share;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.smart.edge_screen_song.R;

/**
 * Base of the app's main screens: the shared "edge" preferences, a main-thread handler, the
 * runtime-permission requests (through grantor) and the one-shot location refresh.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set when the permissions go through the AndPermission library; the grantor requests then stand down. */
    public static boolean USE_AND_PERMISSION = false;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Handler baseHandler = new Handler();
    public boolean locate_success = false;
    /** Set while the user is in the system's do-not-disturb access screen (SoundModeLayoutExpanded). */
    public boolean enterModifyVolumePermission = false;
    private RefreshWeatherListener refreshWeatherListener;

    public interface RefreshWeatherListener {
        void refreshWeather();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = getSharedPreferences("edge", MODE_PRIVATE);
        editor = preferences.edit();
        super.onCreate(savedInstanceState);
    }

    public void setRefreshWeatherListener(RefreshWeatherListener listener) {
        refreshWeatherListener = listener;
    }

    /** Called after a refreshLocation has found the device. */
    public void locationSuccess() {
    }

    /**
     * Takes the device's last known position (asking for the location permission) as the weather
     * position, then tells locationSuccess, the weather listener and onLocated. Nothing runs when
     * there is no position.
     */
    public void refreshLocation(boolean showTip, final Runnable onLocated) {
        askPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new Runnable() {
                    @Override
                    public void run() {
                        LocationHelper.requestLocation(BaseActivity.this, new LocationHelper.LocationCallback() {
                            @Override
                            public void onLocation(Location location) {
                                AppConfig.latitude = String.valueOf(location.getLatitude());
                                AppConfig.longitude = String.valueOf(location.getLongitude());
                                locate_success = true;
                                editor.putBoolean("locate_success", true);
                                editor.commit();
                                locationSuccess();
                                if (refreshWeatherListener != null) {
                                    refreshWeatherListener.refreshWeather();
                                }
                                if (onLocated != null) {
                                    onLocated.run();
                                }
                            }
                        });
                    }
                }, null, null, showTip, true);
    }

    public void gotoRequestContactPermission(Runnable onGranted, boolean showTip, boolean onMainThread) {
        askPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                onGranted, null, null, showTip, onMainThread);
    }

    public void requestStoragePermission(Runnable onGranted, boolean showTip, boolean onMainThread) {
        requestStoragePermission(onGranted, null, null, showTip, onMainThread);
    }

    public void requestStoragePermission(Runnable onGranted, Runnable onDenied, Runnable onNeverAsk, boolean showTip, boolean onMainThread) {
        askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                onGranted, onDenied, onNeverAsk, showTip, onMainThread);
    }

    public void requestCameraPermission(Runnable onGranted, boolean showTip, boolean onMainThread) {
        askPermissions(new String[]{Manifest.permission.CAMERA}, onGranted, null, null, showTip, onMainThread);
    }

    public void requestCalendarPermission(Runnable onGranted, boolean showTip, boolean onMainThread) {
        askPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                onGranted, null, null, showTip, onMainThread);
    }

    /**
     * Changing system settings (brightness, timeout, rotation) is granted on the system's own
     * screen: without it that screen opens and onGranted does not run.
     */
    public void requestSettingPermission(Runnable onGranted, boolean showTip, boolean onMainThread) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            deliver(onGranted, onMainThread);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Asks for the permissions, with grantor's explanation dialog when showTip is set. A refusal
     * after which the system will no longer ask goes to onNeverAsk, any other to onDenied.
     * Callbacks run on the main thread when onMainThread is set, otherwise on a new thread.
     */
    private void askPermissions(final String[] permissions, final Runnable onGranted, final Runnable onDenied,
                                    final Runnable onNeverAsk, boolean showTip, final boolean onMainThread) {
        if (USE_AND_PERMISSION) {
            return;
        }
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo(getString(R.string.bgj), getString(R.string.ard),
                getString(R.string.my_people_color_cancel), getString(R.string.arm));
        PermissionsUtil.requestPermission(this, new PermissionListener() {
            @Override
            public void permissionGranted(String[] granted) {
                deliver(onGranted, onMainThread);
            }

            @Override
            public void permissionDenied(String[] denied) {
                deliver(neverAsksAgain(denied) ? onNeverAsk : onDenied, onMainThread);
            }
        }, permissions, showTip, tip);
    }

    private boolean neverAsksAgain(String[] denied) {
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Runnable callback, boolean onMainThread) {
        if (callback == null) {
            return;
        }
        if (onMainThread) {
            baseHandler.post(callback);
        } else {
            new Thread(callback).start();
        }
    }
}
