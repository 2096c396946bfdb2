/*
 * Wraps the AudioManager fetched at construction to read ringer mode, stream volumes and maximum
 * volumes and to set the music volume, and checks Do Not Disturb policy access through
 * NotificationManager. The stream arguments are AudioManager stream constants passed straight
 * through.
 */
package com.share.shareapp.ControlCode.control;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public final class SoundModeController {

    public Context context;
    public AudioManager audioManager;

    public SoundModeController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final int getMaxVolume(int streamtype) {
        // There is no null check here, unlike in isSilentMode.
        return audioManager.getStreamMaxVolume(streamtype);
    }

    public final boolean isSilentMode() {
        if (audioManager == null) {
            return false;
        }
        // Vibrate counts as not silent.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return true;
        }
        return false;
    }

    public final int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public final boolean isDndAccessGranted() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before API 23 there is no policy-access gate, so the answer is true; from 23 on it needs
        // a NotificationManager that reports access granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted());
    }

    public final void setMusicVolume(int volume) {
        try {
            // Flags 0 show no volume UI. Failures are dropped.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Throwable t) {
        }
    }
}
