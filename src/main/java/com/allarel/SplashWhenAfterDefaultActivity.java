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
import com.smart.edge_screen_song.R;

import java.util.Calendar;

public class SplashWhenAfterDefaultActivity extends Activity {

    /**
     * Created in the constructor, so it is bound to the main looper and the delayed start runs on
     * the UI thread.
     */
    private Handler handler;
    private TextView copyrightText;

    public SplashWhenAfterDefaultActivity() {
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
        if (DesktopConfig.launcherActivity != null) {
            DesktopConfig.launcherActivity.finish();
        }
        // The new launcher starts 200 ms after the old one is finished. This screen finishes
        // itself once the launcher is started.
        handler.postDelayed(() -> openLauncher(), 200);
    }

    private void openLauncher() {
        Intent intent = new Intent();
        // NEW_TASK and CLEAR_TOP bring LauncherActivity to the front of a task, clearing
        // activities above it, with no animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(SplashWhenAfterDefaultActivity.this, LauncherActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchNextScreen();
    }

    @Override
    protected void onPause() {
        // Pending starts are dropped here; onResume schedules a new one.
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
        // Swallows the back key so the user cannot leave before the launcher starts. Other keys
        // return false without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
