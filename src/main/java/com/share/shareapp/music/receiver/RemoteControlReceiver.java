/*
 * Translates media-button key events from the intent's EXTRA_KEY_EVENT into PlayService actions.
 * The headset hook and the play, pause and play/pause keys all map to one toggle, while next and
 * previous map to their own actions.
 */
package com.share.shareapp.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.share.shareapp.music.service.PlayService;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Broadcasts without a key event are ignored.
        if (event == null) {
            return;
        }

        // Keys not listed here fall out of the switch without any action.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Each press arrives as a down event and an up event; acting only on ACTION_UP
                // sends one action per press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    PlayService.sendAction(context, "com.share.shareapp.music.ACTION_MEDIA_PLAY_PAUSE");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    PlayService.sendAction(context, "com.share.shareapp.music.ACTION_MEDIA_NEXT");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    PlayService.sendAction(context, "com.share.shareapp.music.ACTION_MEDIA_PREVIOUS");
                }
                break;
        }

    }
}
