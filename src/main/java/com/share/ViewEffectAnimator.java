/*
 * Runs three view effects: a fade that shows a view and fades it out again, a press bounce that
 * scales to 0.95 and back, and a pulse that scales to 1.4 and back a given number of times. The
 * second phase of each effect is posted with a delay on a Handler. Because both Handlers are
 * created with the no-argument constructor, this object must be created on a thread with a Looper.
 * isRunning stops a pulse from starting while another is under way. stopAll ends every set and
 * clears both Handlers, while cancelFade only hides the fading view.
 */
package com.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.share.shareapp.log.EventReporter;

public class ViewEffectAnimator {
    /**
     * Carries the delayed scale-back phases of press and pulse; stopAll removes everything queued
     * on it.
     */
    Handler animHandler = new Handler();
    /**
     * Set when a pulse starts, and cleared when the last pulse's scale-back ends or is cancelled,
     * or by stopAll.
     */
    public boolean isRunning = false;
    private AnimatorSet pulseSet = null;
    private AnimatorSet pressSet = null;
    private ObjectAnimator pressScaleXDown = null;
    private ObjectAnimator pressScaleYDown = null;
    private ObjectAnimator pressScaleXUp = null;
    private ObjectAnimator pressScaleYUp = null;

    private ObjectAnimator pulseScaleXUp = null;
    private ObjectAnimator pulseScaleYUp = null;
    private ObjectAnimator pulseScaleXOut = null;
    private ObjectAnimator pulseScaleYOut = null;
    private AnimatorSet[] pulseSets = null;
    private AnimatorSet[] pulseOutSets = null;

    private ObjectAnimator fadeInAnim = null;
    private ObjectAnimator fadeOutAnim = null;

    /**
     * The view the fade currently belongs to. It decides which branch fadeInAndOut takes and is
     * cleared only by stopAll.
     */
    public View focusView = null;
    public Handler fadeHandler = new Handler();
    public Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            if (fadeOutAnim != null) {
                fadeOutAnim.start();
            }
        }
    };

    /**
     * Timeline: fade in from 0 to 1 over 500 ms, fade-out posted at 1200 ms, then 1 to 0 over 1500
     * ms, so the view is transparent again at about 2700 ms. Calling again with the same view
     * restarts from alpha 0. Calling with another view first hides the old one at alpha 0 and then
     * switches.
     */
    public synchronized void fadeInAndOut(View focusView) {
        // Property animators such as ObjectAnimator exist only from Honeycomb on, so older systems
        // skip the effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
        if (this.focusView == null) {
            this.focusView = focusView;
        } else if (this.focusView == focusView) {
            fadeHandler.removeCallbacks(fadeOutTask);
            if (fadeInAnim != null) fadeInAnim.cancel();
            if (fadeOutAnim != null) fadeOutAnim.cancel();
            this.focusView.setAlpha(0);
        } else {
            fadeHandler.removeCallbacks(fadeOutTask);
            if (fadeInAnim != null) fadeInAnim.cancel();
            if (fadeOutAnim != null) fadeOutAnim.cancel();
            this.focusView.setAlpha(0);
            this.focusView = focusView;
        }
        focusView.setVisibility(View.VISIBLE);
        focusView.setAlpha(0);
        fadeInAnim = ObjectAnimator.ofFloat(focusView, "alpha", 0, 1);
        fadeOutAnim = ObjectAnimator.ofFloat(focusView, "alpha", 1, 0);
        fadeInAnim.setDuration(500);
        fadeOutAnim.setDuration(1500);
        fadeHandler.removeCallbacks(fadeOutTask);
        fadeHandler.postDelayed(fadeOutTask, 1200);
        fadeInAnim.start();
    }

    /**
     * Single-value ofFloat animates from the current scale. The view shrinks to 0.95 over 167 ms,
     * and a posted task grows it back to 1 over the next 167 ms, about 334 ms in all. The down
     * phase is held in pulseSet and the up phase in pressSet, which are the two sets stopAll ends.
     */
    public void animatePress(View button) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
        pulseSet = new AnimatorSet();
        pressSet = new AnimatorSet();
        pressScaleXDown = ObjectAnimator.ofFloat(button, "ScaleX", 0.95f);
        pressScaleYDown = ObjectAnimator.ofFloat(button, "ScaleY", 0.95f);
        pressScaleXDown.setDuration(167);
        pressScaleYDown.setDuration(167);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pressScaleXUp = ObjectAnimator.ofFloat(button, "ScaleX", 1f);
                pressScaleYUp = ObjectAnimator.ofFloat(button, "ScaleY", 1f);
                pressScaleXUp.setDuration(167);
                pressScaleYUp.setDuration(167);
                pressSet.playTogether(pressScaleXUp, pressScaleYUp);
                pressSet.start();
            }
        }, 167);
        pulseSet.playTogether(pressScaleXDown, pressScaleYDown);
        pulseSet.start();
    }

    /**
     * Cycle i scales out to 1.4 from i*502+400 ms for 251 ms, then a posted task scales it back to
     * 1 at i*502+651 ms for 251 ms. Each cycle ends exactly when the next one starts. For count 2:
     * out 400–651, back 651–902, out 902–1153, back 1153–1404. With count 0 no set ever finishes,
     * so isRunning stays true until stopAll; a negative count throws when the arrays are created.
     */
    public void pulse(View view, int count) {
        if (isRunning) return;
        isRunning = true;
        pulseSets = new AnimatorSet[count];
        pulseOutSets = new AnimatorSet[count];
        for (int i = 0; i < count; i++) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) continue;
            pulseSets[i] = new AnimatorSet();
            pulseOutSets[i] = new AnimatorSet();
            pulseScaleXOut = ObjectAnimator.ofFloat(view, "ScaleX", 1.4f);
            pulseScaleYOut = ObjectAnimator.ofFloat(view, "ScaleY", 1.4f);
            pulseScaleXOut.setDuration(251);
            pulseScaleYOut.setDuration(251);
            pulseOutSets[i].setStartDelay(i * 502 + 400);
            AnimatorSet set = pulseSets[i];
            int finalI = i;
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulseScaleXUp = ObjectAnimator.ofFloat(view, "ScaleX", 1f);
                    pulseScaleYUp = ObjectAnimator.ofFloat(view, "ScaleY", 1f);
                    pulseScaleXUp.setDuration(251);
                    pulseScaleYUp.setDuration(251);
                    set.playTogether(pulseScaleXUp, pulseScaleYUp);
                    set.start();
                    // Only the last cycle's scale-back set clears isRunning when it ends or is
                    // cancelled.
                    if (finalI == count - 1) {
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isRunning = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                isRunning = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }
            }, i * 502 + 651);
            pulseOutSets[i].playTogether(pulseScaleXOut, pulseScaleYOut);
            pulseOutSets[i].start();
        }
    }

    /**
     * Ends every started set, which jumps its animators to their end values. It then drops all
     * pending delayed phases and the scheduled fade-out, clears focusView so the next fadeInAndOut
     * treats its view as new, and cancels both fade animators. Errors are reported, not thrown.
     */
    public void stopAll() {
        try {
            isRunning = false;
            if (pulseSet != null && pulseSet.isStarted()) {
                pulseSet.end();
                pulseSet = null;
            }
            if (pressSet != null && pressSet.isStarted()) {
                pressSet.end();
                pressSet = null;
            }
            if (pulseSets != null) {
                for (AnimatorSet set : pulseSets) {
                    if (set != null && set.isStarted()) set.end();
                }
            }
            if (pulseOutSets != null) {
                for (AnimatorSet set : pulseOutSets) {
                    if (set != null && set.isStarted()) set.end();
                }
            }
            animHandler.removeCallbacksAndMessages(null);
            focusView = null;
            fadeHandler.removeCallbacksAndMessages(null);
            if (fadeInAnim != null) fadeInAnim.cancel();
            if (fadeOutAnim != null) fadeOutAnim.cancel();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Hides the current fade view at alpha 0 at once but keeps focusView, so a later fadeInAndOut
     * with the same view takes the restart branch.
     */
    public synchronized void cancelFade() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
        if (focusView != null) {
            fadeHandler.removeCallbacks(fadeOutTask);
            if (fadeInAnim != null) fadeInAnim.cancel();
            if (fadeOutAnim != null) fadeOutAnim.cancel();
            focusView.setAlpha(0);
        }
    }
}
