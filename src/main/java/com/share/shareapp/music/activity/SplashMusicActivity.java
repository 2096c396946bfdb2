/*
 * Gets PlayService into PlayServiceHolder, then fills its playlist and moves on to
 * MusicAllActivity. If a service is already held, it goes straight on. Otherwise the connection
 * callback stores the service and calls loadSongs, which may pass through the storage permission
 * prompt before loadPlaylist's callback opens the music screens.
 */
package com.share.shareapp.music.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.service.Callback;
import com.share.shareapp.music.service.PlayService;

/**
 * The music entry: starts and binds PlayService, loads the device's songs into it (with storage
 * access), then opens the music screens with the same extras and closes.
 */
public class SplashMusicActivity extends AppCompatActivity {
    private static final int REQUEST_STORAGE = 1;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Storing the service in the holder before loading is what lets the music screens and
            // their base classes find it.
            PlayServiceHolder.setPlayService(((PlayService.LocalBinder) binder).getService());
            loadSongs();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Set only when bindService succeeds, so onDestroy unbinds only a real binding.
     */
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PlayServiceHolder.getPlayService() != null) {
            openMusic();
            return;
        }
        PlayService.launch(this);
        bound = bindService(new Intent(this, PlayService.class), connection, BIND_AUTO_CREATE);
    }

    private void loadSongs() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The method returns here; the answer arrives in onRequestPermissionsResult, which
            // calls loadSongs again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        PlayServiceHolder.getPlayService().loadPlaylist(new Callback<Void>() {
            @Override
            public void onResult(Void result) {
                openMusic();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which is the read permission because it comes first in
        // the request. An empty array, as when the prompt is cancelled, counts as denied, and the
        // screens open without loading songs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            openMusic();
        }
    }

    private void openMusic() {
        Intent intent = new Intent(this, MusicAllActivity.class);
        if (getIntent().getExtras() != null) {
            // Extras such as "which" are copied so the music screens open on the page the caller
            // asked for.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
