/*
 * Handles notification button broadcasts: any intent with a non-empty action is routed by its
 * "extra" string to PlayService. "next" skips forward, "play_pause" toggles playback, and other
 * values do nothing.
 */
package com.share.shareapp.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.share.shareapp.music.service.PlayService;

public class StatusBarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String extra = intent.getStringExtra("extra");
        // TextUtils.equals is null-safe, so a missing extra matches neither branch.
        if (TextUtils.equals(extra, "next")) {
            PlayService.sendAction(context, "com.share.shareapp.music.ACTION_MEDIA_NEXT");
        }else if (TextUtils.equals(extra, "play_pause")){
            PlayService.sendAction(context, "com.share.shareapp.music.ACTION_MEDIA_PLAY_PAUSE");
        }
    }
}
