/*
 * Builds custom long-duration toasts in one of three styles, chosen by which constructor is
 * called: a plain message box, an ad variant that bumps a shared show counter, and a coins-drop
 * animation. Each constructor stores the context and runs one setup method. That method inflates a
 * layout, sizes and places it from the AppConfig screen dimensions, and keeps the message TextView
 * in tv. Setup exceptions go to EventReporter instead of propagating, so tv can stay null, and
 * then showMessage and showHtmlMessage do nothing.
 */
package com.share.shareapp.dialog;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.share.AppConfig;
import com.share.shareapp.facebook.MyFacebookNativeAdvert;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.ui.CoinsDropView;
import com.share.shareapp.settings.SettingsManager;
import com.smart.edge_screen_song.R;

public class CoinsToast extends Toast {
    /**
     * Coin animation view; only setUpCoinsToast creates it, so it is null for the other two
     * styles.
     */
    private CoinsDropView v;
    /**
     * Target of showMessage and showHtmlMessage; null if setup failed or the context was null.
     */
    private TextView tv;
    private View rootView;
    private Context context;
    private SettingsManager settingsManager;

    /**
     * The one-argument constructor always builds the plain style.
     */
    public CoinsToast(Context context) {
        super(context);
        this.context = context;
        setUpSimpleToast();
    }
    /**
     * Ad style: same sizing and position as the plain style, but with the ad layout and a counter
     * increment.
     */
    private void setUpAdToast() {
        if (context != null) {
            try {
                rootView = View.inflate(context, R.layout.clear_master_toast_ads, null);
                LinearLayout toast = rootView.findViewById(R.id.toast_layout_root);
                LinearLayout.LayoutParams children = (LinearLayout.LayoutParams) toast.getLayoutParams();
                // 85% of AppConfig.screenWidth. Example: 1080 gives 918.
                children.width = (int) ((float) AppConfig.screenWidth * 0.85f);
                toast.setLayoutParams(children);
                tv = rootView.findViewById(R.id.clear_master_tv);
                // Offset from the top is 17% of AppConfig.screenHeight. Example: 1920 gives 326.
                setGravity(Gravity.TOP, 0, (int) ((float) AppConfig.screenHeight * 0.17f));
                setDuration(Toast.LENGTH_LONG);
                setView(rootView);
                // settingsManager stays null when hasBought is set.
                if (!AppConfig.hasBought) {
                    settingsManager = SettingsManager.getInstance(context.getApplicationContext());
                }
                // Reached only if every earlier step succeeded, because an exception jumps to the
                // catch. ToastHelper.showAdToast reads this count right after construction.
                MyFacebookNativeAdvert.showCount += 1;

            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * Plain style; unlike the other two setups, the null-context check sits inside the try.
     */
    private void setUpSimpleToast() {
        try {
            if (context != null) {
                rootView = View.inflate(context, R.layout.clear_master_toast, null);
                LinearLayout toast = rootView.findViewById(R.id.toast_layout_root);
                LinearLayout.LayoutParams children = (LinearLayout.LayoutParams) toast.getLayoutParams();
                children.width = (int) ((float) AppConfig.screenWidth * 0.85f);
                toast.setLayoutParams(children);
                tv = rootView.findViewById(R.id.clear_master_tv);
                setGravity(Gravity.TOP, 0, (int) ((float) AppConfig.screenHeight * 0.17f));
                setDuration(Toast.LENGTH_LONG);
                setView(rootView);

            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void setUpCoinsToast() {

        if (context != null) {
            try {
                // inflate layout from xml
                rootView = View.inflate(context, R.layout.gold_coins_drop, null);
                tv = rootView.findViewById(R.id.clear_master_tv);
                // The coins toast sits lower, at 35% of screenHeight.
                setGravity(Gravity.TOP, 0, (int) ((float) AppConfig.screenHeight * 0.35f));
                setDuration(Toast.LENGTH_LONG);
                setView(rootView);

                // The coins_drop container hosts the animation view, and that view is also given
                // the container through setParent.
                LinearLayout l = rootView.findViewById(R.id.coins_drop);
                // The drop view fills coins_drop.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                v = new CoinsDropView(context);
                v.setLayoutParams(lp);
                v.setParent(l);
                l.addView(v);
                v.setDropCount(5);

            } catch (Exception e) {
                EventReporter.reportError(e);
                // Returning here avoids calling setLayerType on a v that may never have been
                // created.
                return;
            }

            // A failure to change the layer type is ignored, and the toast is still usable.
            try {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
            } catch (Exception e) {
            }
        }

    }

    /**
     * The simple and ad flags are not read; any three-argument call yields the ad style.
     */
    public CoinsToast(Context context, boolean simple, boolean ad) {
        super(context);
        this.context = context;
        setUpAdToast();
    }

    /**
     * showCoins is not read; any call with a boolean second argument yields the coins style.
     */
    public CoinsToast(Context context, boolean showCoins) {
        super(context);
        this.context = context;
        setUpCoinsToast();
    }

    public void showHtmlMessage(String message) {
        // set the message text, parsed as HTML
        if (tv != null) {
            // The message is parsed as HTML, so markup such as <b> is rendered rather than shown
            // literally.
            tv.setText(Html.fromHtml(message));
        }
    }

    public void showMessage(String message) {
        // set the message text as plain text
        if (tv != null) {
            tv.setText(message);
        }
    }
}
