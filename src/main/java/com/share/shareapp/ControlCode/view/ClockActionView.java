/*
 * Shows a clock tile that, when tapped, fades out, fades back in, and then opens the set-alarm
 * screen. onClick chains the two animations through their end callbacks, and launchAlarm is the
 * last step. launchAlarm then notifies the start-activity listener returned by
 * getOnStartActivityListener, if there is one. Long presses are received but do nothing.
 */
package com.share.shareapp.ControlCode.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.smart.edge_screen_song.R;

public class ClockActionView extends ImageViewClickAnimation implements OnClickListener, OnLongClickListener {
    private Context context;
    private String logTag = "ClockActionView";
    private OnStartActivityListener startActivityListener;

    public interface OnStartActivityListener {
    }

    public ClockActionView(Context context) {
        super(context);
        initListeners(context);
    }

    public ClockActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(context);
    }

    public ClockActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners(context);
    }

    private void initListeners(Context context) {
        this.context = context;
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Sends the set-alarm action with FLAG_ACTIVITY_NEW_TASK, so the stored context does not need
     * to be an Activity.
     */
    static void launchAlarm(ClockActionView clockActionView) {
        try {
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only ActivityNotFoundException is caught, so other failures from startActivity
            // propagate out of the animation callback.
            clockActionView.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        // This runs after the try block, so the listener is notified even when no alarm app was
        // found.
        if (clockActionView.getOnStartActivityListener() != null) {
            clockActionView.getOnStartActivityListener().onStartActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tap loads fresh Animation objects. The alarm screen opens only after the fade-out
        // end callback has run the fade-in and that fade-in has also ended.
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
                Animation showAnimation = AnimationUtils.loadAnimation(ClockActionView.this.context, R.anim.fade_in_new);
                showAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        launchAlarm(ClockActionView.this);
                    }
                });
                ClockActionView.this.startAnimation(showAnimation);
            }
        });
        startAnimation(hideAnimation);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so releasing the finger can still
        // deliver onClick and open the alarm screen.
        handleLongClick();
        return false;
    }

    private void handleLongClick() {
    }

    public void setOnStartActivityListener(OnStartActivityListener startActivityListener2) {
        this.startActivityListener = startActivityListener2;
    }
}
