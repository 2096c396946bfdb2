/*
 * Shows a camera tile that, when tapped, fades out, fades back in, and then opens the still-image
 * camera. onClick chains the two animations through their end callbacks, and launchCamera is the
 * last step. launchCamera then notifies the superclass's start-activity listener, if one is set.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.smart.edge_screen_song.R;

public class CameraActionView extends ImageViewClickAnimation implements OnClickListener {
    private Context context;
    private String logTag = "CameraActionView";

    public CameraActionView(Context context) {
        super(context);
        initListeners(context);
    }

    public CameraActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(context);
    }

    public CameraActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners(context);
    }

    /**
     * Starts the still-image camera action with FLAG_ACTIVITY_NEW_TASK, so the stored context does
     * not need to be an Activity.
     */
    static void launchCamera(CameraActionView cameraActionView) {
        try {
            Intent cameraIntent = new Intent();
            cameraIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception here, such as no camera app handling the action, is dropped without
            // being reported.
            cameraActionView.context.startActivity(cameraIntent);
        } catch (Exception e) {
        }
        // This runs after the try block, so the listener is notified even when the camera did not
        // start.
        if (cameraActionView.getOnStartActivityListener() != null) {
            cameraActionView.getOnStartActivityListener().onStartActivity();
        }
    }

    private void initListeners(Context context) {
        this.context = context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each tap loads fresh Animation objects. The camera opens only after the fade-out end
        // callback has run the fade-in and that fade-in has also ended.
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
                Animation showAnimation = AnimationUtils.loadAnimation(CameraActionView.this.context, R.anim.fade_in_new);
                showAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        launchCamera(CameraActionView.this);
                    }
                });
                CameraActionView.this.startAnimation(showAnimation);
            }
        });
        startAnimation(hideAnimation);
    }
}
