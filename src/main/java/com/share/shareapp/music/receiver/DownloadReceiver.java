/*
 * Reacts to a download-finished broadcast: when the imgFileName extra is non-empty, it shows a
 * toast with the file name, then one second later clears the callback on the running PlayService,
 * if there is one.
 */
package com.share.shareapp.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.service.Callback;
import com.share.shareapp.music.service.PlayService;
import com.share.shareapp.music.utils.ToastUtils;
import com.smart.edge_screen_song.R;

public class DownloadReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("imgFileName");
        if (!TextUtils.isEmpty(name)) {
            ToastUtils.show(context.getString(R.string.downloaded) + ":" + name);
            // new Handler() binds to the looper of the calling thread, so the delayed clear runs
            // on the same thread as onReceive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearServiceListener();
                }
            }, 1000L);
        }
    }


    private void clearServiceListener() {
        PlayService service = PlayServiceHolder.getPlayService();
        // With no service instance there is no callback to detach.
        if (service == null) {
            return;
        }
        service.setCallback(null);
    }
}
