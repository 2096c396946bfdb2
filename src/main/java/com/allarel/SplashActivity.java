package com.allarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.allarel.util.DesktopConfig;
import com.share.shareapp.weather.WeatherActivity;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.Calendar;

public class SplashActivity extends Activity {

    /**
     * Created in the constructor, so it binds to the main thread's looper and posted launches run
     * on the UI thread.
     */
    private Handler handler;
    private TextView copyrightText;

    public SplashActivity() {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_main);

        copyrightText = findViewById(R.id.tv_copyright);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        copyrightText.setText(getString(R.string.copyright, year));
    }

    public void launchNextScreen() {
        boolean isUpdated = VideoRingWallpaperTabActivity.isVersionOutdated();
        if (isUpdated) {
            handler.postDelayed(() -> openWeather(), 300);
        } else {
            // The old launcher is finished before the new one is scheduled, so a single launcher
            // instance is left running.
            if (DesktopConfig.launcherActivity != null) {
                DesktopConfig.launcherActivity.finish();
            }
            handler.postDelayed(() -> openLauncher(), 300);
        }
    }

    private void openWeather() {
        Intent intent = new Intent();
        // NEW_TASK with CLEAR_TOP starts or brings the target into a task and removes activities
        // above it, with no transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(SplashActivity.this, WeatherActivity.class);
        startActivity(intent);
        // The splash finishes once the next screen is started.
        SplashActivity.this.finish();
    }

    private void openLauncher() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(SplashActivity.this, LauncherActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchNextScreen();
    }

    @Override
    protected void onPause() {
        // Pending launches are dropped here; onResume schedules a new one.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the splash cannot be dismissed. Other keys return false
        // without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
