/*
 * A ConstraintLayout that fades when its visibility changes. Hiding disables the layout and plays
 * a fast fade-out; showing enables it, plays a fade-in and fires a short vibration. Each
 * constructor loads both animations and the vibrator service through initAnimations, and within
 * this class setVisibility is the only method that starts them. The layout listens to its own
 * animations and clears the animation when one ends. Subclasses such as the expanded sound panel
 * get this behaviour whenever their visibility is set.
 */
package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.smart.edge_screen_song.R;

public class FadeConstraintLayout extends ConstraintLayout implements Animation.AnimationListener
{


    private Vibrator vibrator;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private String tag = "ConstraintLayoutFade";

    public FadeConstraintLayout(Context context) {
        super(context);
        initAnimations(context);
    }

    public FadeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations(context);
    }

    public FadeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    /**
     * Runs from every constructor, so subclass constructors can rely on both animations and the
     * vibrator being loaded.
     */
    private void initAnimations(Context context)
    {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        fadeInAnimation = AnimationUtils.loadAnimation(context,R.anim.fade_in_0);
        fadeOutAnimation = AnimationUtils.loadAnimation(context,R.anim.fade_out_0_fast);

        // Both animations report back to this layout, so onAnimationEnd runs after either fade.
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Removing the finished animation leaves the layout drawn in its plain state rather than
        // held on the animation's last frame.
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void setVisibility(int newVisibility)
    {
        // Repeating the current visibility skips both animations and leaves the enabled state
        // alone.
        if(getVisibility() == newVisibility)
        {
            super.setVisibility(newVisibility);
        }
        else if(newVisibility != View.VISIBLE)
        {
            // Any value other than VISIBLE, whether INVISIBLE or GONE, counts as hiding; disabling
            // comes first, so the fading layout no longer counts as enabled while it fades out.
            setEnabled(false);
            if(fadeOutAnimation != null)
                startAnimation(fadeOutAnimation);

            super.setVisibility(newVisibility);
        }
        else
        {
            // Showing re-enables the layout before the fade-in starts.
            setEnabled(true);
            if(fadeInAnimation != null)
                startAnimation(fadeInAnimation);

            super.setVisibility(newVisibility);

            try{

                // The 38 ms vibration runs on its own thread; the surrounding catch covers only
                // creating and starting that thread.
                new Thread(new Runnable() {
                    public void run(){

                        vibrator.vibrate(38);
                    }}
                ).start();

            } catch (Throwable exception) {
            }
        }
    }
}
