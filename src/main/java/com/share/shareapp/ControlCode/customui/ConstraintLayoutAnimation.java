/*
 * A ConstraintLayout that plays an animation when its visibility changes and passes flings to a
 * SwipeListener along with itself. animationType picks the animation: 0, 1 and 2 use the overshoot
 * entries, 3 and unknown values fade in, and 4 shows without animation. When hiding, only type 3
 * fades out. Every animation reports to this view, which clears it when it ends. Flings are sorted
 * by the same distance and speed rules as the other gesture views, feeding the detector from
 * onTouchEvent.
 */
package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.smart.edge_screen_song.R;

public class ConstraintLayoutAnimation extends ConstraintLayout implements Animation.AnimationListener {

	private String logTag = "ConstraintLayoutAnim";

	private Animation animLeft;
	private Animation animRight;
	private Animation animUp;
	private Animation animFadeIn;
	private Animation animFadeOut;

	private SwipeListener swipeListener;
	private GestureDetector gestureDetector;
	/**
	 * Defaults to 3, fade in when shown and fade out when hidden.
	 */
	private int animationType = 3;

	public ConstraintLayoutAnimation(Context context) {
		super(context);
		initAnimations(context);
	}

	public ConstraintLayoutAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations(context);
	}

	public ConstraintLayoutAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAnimations(context);
	}

	private void initAnimations(Context context){

		// Left, right and up all load the fade_in_0 resource and differ from animFadeIn only by
		// the overshoot interpolator set below; each load is a separate instance, so that
		// interpolator does not reach animFadeIn.
		animLeft = AnimationUtils.loadAnimation(context,R.anim.fade_in_0);
		animRight = AnimationUtils.loadAnimation(context,R.anim.fade_in_0);
		animUp = AnimationUtils.loadAnimation(context,R.anim.fade_in_0);
		animFadeIn = AnimationUtils.loadAnimation(context,R.anim.fade_in_0);
		animFadeOut = AnimationUtils.loadAnimation(context,R.anim.fade_out_0_fast);

		// Tension 1.0 makes the animation go a little past its end value and settle back.
		OvershootInterpolator interpolator = new OvershootInterpolator(1.0f);

		animLeft.setInterpolator(interpolator);
		animRight.setInterpolator(interpolator);
		animUp.setInterpolator(interpolator);

		animLeft.setAnimationListener(this);
		animRight.setAnimationListener(this);
		animUp.setAnimationListener(this);
		animFadeIn.setAnimationListener(this);
		animFadeOut.setAnimationListener(this);

		try {
			gestureDetector = new GestureDetector(context, new SwipeGestureListener());
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears whichever animation just ended so the view is left in its plain state.
		this.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
public boolean onTouchEvent(MotionEvent event){
		
		if(event!=null){
			// Feeds the fling detector; its result is ignored and the return value comes from
			// ConstraintLayout.
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		private SwipeGestureListener() {
		}

		public final boolean onDown(MotionEvent e) {
			return false;
		}

		public final boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {

			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();

				float fabs_x = Math.abs(diffX);
				float fabs_y = Math.abs(diffY);

				float absv_x = Math.abs(v);
				float absv_y = Math.abs(v1);

				// Same rule as the other gesture views: the larger axis wins and both distance and
				// speed must exceed 200, e.g. dy=300, dx=50, vy=600 with Y growing reports 2.
				if (fabs_x > fabs_y) {
					if (!(fabs_x <= SWIPE_MIN_DISTANCE) && !(absv_x <= SWIPE_THRESHOLD_VELOCITY)) {
						if (diffX > 0) {
							ConstraintLayoutAnimation.onSwipeRight(ConstraintLayoutAnimation.this);
						} else {
							ConstraintLayoutAnimation.onSwipeLeft(ConstraintLayoutAnimation.this);
						}
					}
				} else {
					if (fabs_y > SWIPE_MIN_DISTANCE && absv_y > SWIPE_THRESHOLD_VELOCITY) {
						if (diffY > 0) {
							ConstraintLayoutAnimation.onSwipeUp(ConstraintLayoutAnimation.this);
						} else {
							ConstraintLayoutAnimation.onSwipeDown();
						}
					}
				}

				return false;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}


	}

	static void onSwipeDown() {
	}
	static void onSwipeUp(ConstraintLayoutAnimation layout) {
		layout.notifySwipe(2);
	}
	static void onSwipeRight(ConstraintLayoutAnimation layout) {
		layout.notifySwipe(1);
	}
	static void onSwipeLeft(ConstraintLayoutAnimation layout) {
		layout.notifySwipe(0);
	}

	private void notifySwipe(int dir){
		if (swipeListener != null){
			// The layout passes itself, so one listener can serve several layouts.
			swipeListener.onSwipe(this,dir);
		}
	}

	public void setAnimationType(int type){
		this.animationType = type;
	}

	public void setOnSwipeListener(SwipeListener listener){
		this.swipeListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {

		// When visibility does not change, it is passed through with no animation and no change to
		// enabled.
		if (this.getVisibility() == visibility) {
			super.setVisibility(visibility);
		} else {
			if (visibility != View.VISIBLE) {
				// The view is disabled before it hides, so it stops taking input while it goes
				// away.
				this.setEnabled(false);
				switch(animationType){
					case 3://fade out
						if (animFadeOut != null){
							startAnimation(animFadeOut);
						}
						break;
				}
				super.setVisibility(visibility);
			} else {
				// The view is re-enabled before the enter animation starts.
				this.setEnabled(true);
				switch(animationType){
					case 0:
						if (animLeft != null){
							startAnimation(animLeft);
						}
						break;
					case 1:
						if (animRight != null){
							startAnimation(animRight);
						}
						break;
					case 2:
						if (animUp != null){
							startAnimation(animUp);
						}
						break;
					case 3://fade in
						if (animFadeIn != null){
							startAnimation(animFadeIn);
						}
						break;
					// Type 4 shows the view with no animation.
					case 4:
						break;
					default:
						if (animFadeIn != null){
							startAnimation(animFadeIn);
						}
						break;
				}
				super.setVisibility(visibility);
			}
		}
	}

	public interface SwipeListener{
		void onSwipe(View v, int dir);
	}
}
