/*
 * Shows CoinsToast instances for one context. showToast displays a plain HTML toast once.
 * showAdToast builds an ad toast and re-shows it on a timer for a length of time chosen from the
 * ad show counter.
 */
package com.share.shareapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.share.shareapp.facebook.MyFacebookNativeAdvert;
import com.share.shareapp.log.EventReporter;

import java.util.Timer;
import java.util.TimerTask;

public class ToastHelper implements View.OnClickListener {
    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
        setUp();
    }

    private void setUp() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The first timer shows the toast at once and then every 3000 ms. The second fires once after
     * cnt ms and cancels the toast and both timers. Example: cnt 10000 shows at 0, 3000, 6000 and
     * 9000 ms, then stops at 10000.
     */
    public void showRepeating(final Toast toast, final int cnt) {
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();

            }
        }, 0, 3000);
        final Timer cancel = new Timer();
        cancel.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                t.cancel();
                cancel.cancel();
            }
        }, cnt);
    }

    public void showAdToast(String msg) {
        CoinsToast toast = new CoinsToast(this.context, false, true);
        toast.showMessage(msg);
        // Building the ad toast has just incremented showCount, so the 6th, 12th and so on ad
        // toasts run for 10 s; the others run for 4 s (shown at 0 and 3000 ms).
        if (MyFacebookNativeAdvert.showCount % 6 == 0) {
            showRepeating(toast, 10000);
        } else {
            showRepeating(toast, 4000);
        }
    }

    public void showToast(String msg) {
        try {
            CoinsToast toast = new CoinsToast(context);
            toast.showHtmlMessage(msg);
            toast.show();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
