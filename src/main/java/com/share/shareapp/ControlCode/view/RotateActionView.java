/*
 * Rotate toggle icon whose look follows the auto-rotate setting read from AutoRotateController.
 * The setting is cached in rotationEnabled at construction and queried again on attach to pick the
 * icon and background: normal when auto-rotate is on, yellow with a lock icon when off.
 * RotateAnimationListener reapplies the icon from the cached field when an animation ends, then
 * starts a second stored animation on the view. Exceptions are sent to EventReporter instead of
 * being thrown.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.share.shareapp.ControlCode.control.AutoRotateController;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

/**
 * Custom ImageView as Rotate button,
 * with appearance of a toggle-able button according to rotation status
 */

public class RotateActionView extends ImageViewClickAnimation {
    /**
     * Public so RotateAnimationListener and outside code can read and update them; rotationEnabled
     * is only set in init here, so the animation listener shows whatever value other code last
     * stored.
     */
    public AutoRotateController rotationControl;
    public boolean rotationEnabled = false;
    private String tag = "RotateActionView";
    public Context context;

    public RotateActionView(Context context) {
        super(context);
        init(context);
    }

    public RotateActionView(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        init(context);
    }

    public RotateActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Initialise Rotation control object and check rotation status
     *
     * @param context Context to pass to control object
     */

    private void init(Context context) {

        // If the controller fails to build, rotationControl stays null and onAttachedToWindow
        // shows the locked look.
        try {
            this.context = context;
            rotationControl = new AutoRotateController(context);
            rotationEnabled = rotationControl.isAutoRotateOn();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Adjust icon depending on rotation status
     */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {

            // Queries the controller live rather than using rotationEnabled, so each attach
            // reflects the current system setting.
            if (rotationControl != null && rotationControl.isAutoRotateOn()) {
                setBackgroundResource(R.drawable.corner_background);
                setImageResource(R.drawable.action_rotate);
            } else {
                setBackgroundResource(R.drawable.corner_background_yellow);
                setImageResource(R.drawable.action_lock_rotate);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Meant to be attached to a first animation: when it ends, the icon is swapped and the stored
     * animation is started, so the change appears between the two.
     */
    public static class RotateAnimationListener implements Animation.AnimationListener {
        RotateActionView view;
        Animation animation;

        public RotateAnimationListener(RotateActionView view, Animation animation) {
            this.view = view;
            this.animation = animation;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                // Uses the cached field, not the controller, so the icon shows the state the
                // caller last set.
                if (this.view.rotationEnabled) {
                    this.view.setBackgroundResource(R.drawable.corner_background);
                    this.view.setImageResource(R.drawable.action_rotate);
                } else {
                    this.view.setBackgroundResource(R.drawable.corner_background_yellow);
                    this.view.setImageResource(R.drawable.action_lock_rotate);
                }
                this.view.startAnimation(this.animation);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
