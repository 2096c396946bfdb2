package com.share.shareapp.music.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.service.PlayService;
import com.share.shareapp.music.utils.annotation.ViewBinder;

/**
 * Base of the music screens: binds the @ViewBind fields once the content view is set, then lets the
 * screen attach its listeners. The screens need the running PlayService.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewBinder.bind(this, getWindow().getDecorView());
        bindListeners();
    }

    protected abstract void bindListeners();

    public PlayService getPlayService() {
        return PlayServiceHolder.getPlayService();
    }

    /**
     * Without a bound PlayService the screen cannot play: the music entry starts it again and this
     * screen closes. Returns whether the service is there.
     */
    protected boolean checkServiceAlive() {
        if (getPlayService() != null) {
            return true;
        }
        startActivity(new Intent(this, SplashMusicActivity.class));
        finish();
        return false;
    }
}
