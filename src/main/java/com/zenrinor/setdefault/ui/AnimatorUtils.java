package com.zenrinor.setdefault.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatorUtils {

    /**
     * Fades alpha from 0 to 1 over duration ms after startDelay ms. Alpha is set to 0 first so the
     * view stays hidden during the delay.
     */
    public static void alphaAppearance(View view, int duration,
                                       int startDelay) {

		try {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			view.setAlpha(0);
			AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
			ObjectAnimator flipOutAnim = ObjectAnimator.ofFloat(view, "alpha",
					new float[] { 0f, 1.0f });
			flipOutAnim.setStartDelay(startDelay);
			flipOutAnim.setDuration(duration);
			flipOutAnim.setInterpolator(interpolator);
			flipOutAnim.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
}
