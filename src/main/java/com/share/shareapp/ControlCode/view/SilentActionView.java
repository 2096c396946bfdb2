/*
 * Silent-mode icon driven by SoundModeController. The mode is cached in silentEnabled at
 * construction and queried again on attach to choose the on or off drawable.
 * SilentAnimationListener sets the drawable from the cached field when an animation ends and then
 * starts a second stored animation. Unlike the rotate view, init has no try block, so a controller
 * failure propagates out of the constructor.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.share.shareapp.ControlCode.control.SoundModeController;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class SilentActionView extends ImageViewClickAnimation {
    /**
     * Public so SilentAnimationListener and outside code can read and update them; silentEnabled
     * is only assigned in init here.
     */
    public SoundModeController silentControl;
    public boolean silentEnabled = false;
    private String tag = "SilentActionView";
    public Context context;

    public SilentActionView(Context context) {
        super(context);

        init(context);
    }

    public SilentActionView(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);

        init(context);
    }
    public SilentActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        silentControl = new SoundModeController(context);
        silentEnabled = silentControl.isSilentMode();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reads the live mode, not silentEnabled, so each attach shows the current ringer state.
        if (silentControl != null && silentControl.isSilentMode()) {
            setImageResource(R.drawable.action_silent_on);
        } else {
            setImageResource(R.drawable.action_silent);
        }
    }

    /**
     * Attach to a first animation: when it ends, the icon is swapped and the stored animation is
     * started, so the change shows between the two.
     */
    public static class SilentAnimationListener implements Animation.AnimationListener{
        SilentActionView view;
        Animation animation;

        public SilentAnimationListener(SilentActionView view, Animation animation){
            this.animation = animation;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try{
                // Uses the cached field, so it shows whatever state the caller last stored, not
                // the system's current mode.
                if (this.view.silentEnabled){
                    this.view.setImageResource(R.drawable.action_silent_on);
                }else{
                    this.view.setImageResource(R.drawable.action_silent);
                }
                // Exceptions from the drawable swap or the start are reported instead of crashing
                // the animation callback.
                this.view.startAnimation(this.animation);
            }catch (Exception e){
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
