/*
 * Shows a tile that fades out, fades back in, and opens the system Settings screen once the
 * fade-in ends. onClick builds that chain of two animations, and launchSettings is its last step.
 * launchSettings starts the activity and then notifies the superclass's start-activity listener,
 * if one is set. Long presses are received but do nothing.
 */
package com.share.shareapp.ControlCode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class CalculatorActionView extends ImageViewClickAnimation implements OnClickListener, OnLongClickListener {
    private Context context;
    private String logTag = "CalculatorActionView";

    public CalculatorActionView(Context context) {
        super(context);
        initListeners(context);
    }

    public CalculatorActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(context);
    }

    public CalculatorActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners(context);
    }

    private void initListeners(Context context) {
        this.context = context;
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * An Activity context can start the screen in its own task. Any other context needs
     * FLAG_ACTIVITY_NEW_TASK, because Android refuses startActivity from outside an Activity
     * without it.
     */
    static void launchSettings(CalculatorActionView calculatorActionView) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            if (!(calculatorActionView.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            calculatorActionView.context.startActivity(intent);
        } catch (Exception e){
            // A failed launch is only reported, so a missing Settings screen or a bad context
            // never reaches the click handler.
            try {
                EventReporter.reportError(e);
            } catch (Exception e1) {
                EventReporter.reportError(e1);
            }
        }
        // This runs after the try block, so the listener is notified even when startActivity
        // threw.
        if (calculatorActionView.getOnStartActivityListener() != null) {
            calculatorActionView.getOnStartActivityListener().onStartActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tap loads fresh Animation objects and listeners. The launch waits until the
        // fade-out end callback has started the fade-in and that one has ended as well.
        Animation hideAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out_new);
        hideAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                Animation showAnimation = AnimationUtils.loadAnimation(CalculatorActionView.this.context, R.anim.fade_in_new);
                showAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        launchSettings(CalculatorActionView.this);
                    }
                });
                CalculatorActionView.this.startAnimation(showAnimation);
            }
        });
        startAnimation(hideAnimation);
    }

    @Override
    public boolean onLongClick(View view) {
        handleLongClick();
        // Returning false leaves the long press unconsumed, so releasing the finger can still
        // deliver onClick and start the Settings chain.
        return false;
    }

    private void handleLongClick() {
    }
}
