/*
 * Forwards every broadcast it receives, whatever its action or extras, to PlayService as a
 * play/pause toggle.
 */
package com.share.shareapp.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.share.shareapp.music.service.PlayService;

public class MediaPlayPauseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PlayService.sendAction(context, "com.share.shareapp.music.ACTION_MEDIA_PLAY_PAUSE");

    }
}
