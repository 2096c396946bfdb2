/*
 * A ConstraintLayout that toggle() moves between GONE and shown by animating its height over 300
 * ms. toggle measures the content at the parent's width with no height limit, then runs an
 * Animation that changes the height field each frame. When expanding, the height grows from zero
 * to the measured height. When collapsing, it shrinks to zero and the view becomes GONE. The
 * vibrator service is fetched at construction and an expand listener can be stored.
 */
package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.Transformation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.animation.PathInterpolatorCompat;

public class ConstraintLayoutCollapseExpand extends ConstraintLayout {
	
	public interface OnExpandFinishedListener {
	}

	private String tag = "LayoutCollapseExpand";


	private Vibrator vibrator;
	private OnExpandFinishedListener listener;
	
	
	
	public ConstraintLayoutCollapseExpand(Context context) {
		super(context);
		initVibrator(context);
	}
	public ConstraintLayoutCollapseExpand(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVibrator(context);
	}
	public ConstraintLayoutCollapseExpand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVibrator(context);
	}
	
	private void initVibrator(Context context) {
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * The parent must already be laid out, because its width is used to measure this view.
	 */
	public final void toggle(){
		
		// Only GONE counts as hidden; an INVISIBLE view is collapsed like a visible one.
		boolean collapse = getVisibility() == View.GONE;
        final boolean wasHidden = collapse;
		Object anime;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// PathInterpolator needs API 21, so older devices use the compat form of the same curve.
			anime = new PathInterpolator(0.8f,0.0f,0.18f,1);
		}else{
			anime = PathInterpolatorCompat.create(0.8f,0.0f,0.18f,1);
		}
        // Ensure the height is set to the content when transition starts
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(((View) this.getParent()).getWidth(), MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the children report their full height.
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthMeasureSpec, heightMeasureSpec);
        // Fixed when the animation starts; content that changes during the animation is not
        // measured again.
        final int measuredHeight = getMeasuredHeight();
        Animation a = new Animation() {
			@Override
			protected final void applyTransformation(float interpolatedTime, Transformation t) {
				if(wasHidden) {
					// Each frame first sets the height to 1 and makes the view visible, then
					// overwrites the height below.
					getLayoutParams().height = 1;
					setVisibility(VISIBLE);

					if(listener!=null){
					}
					// E.g. measuredHeight 400 at interpolatedTime 0.5 gives 200 px; at 1 the
					// height becomes WRAP_CONTENT so later content changes can resize the view.
					float currentHeight = measuredHeight * interpolatedTime;
					if(interpolatedTime==1) {
						getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					}else{
						getLayoutParams().height = (int) currentHeight;
					}
					requestLayout();
				}else{
					if(interpolatedTime == 1){
						setVisibility(GONE);
						if(listener!=null){
						}
					}else{
						// E.g. 400 at interpolatedTime 0.25 gives 400 - 100 = 300 px; at 1 the
						// view turns GONE instead.
						getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
						requestLayout();
					}
				}
			}
			@Override
			public final boolean willChangeBounds() {
				// Tells the framework that this animation changes the view's bounds.
				return true;
			}
		};
		// The curve points (0.8,0) and (0.18,1) give a slow start, a quick middle and a soft stop.
		a.setInterpolator((Interpolator) anime);
		a.setDuration(300);
		// A running toggle is cut off first; mid-collapse the view is still not GONE, so a second
		// toggle collapses again from the full measured height.
		this.clearAnimation();
		this.startAnimation(a);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
	
	
	public void setOnFinishedExpandListener(OnExpandFinishedListener listener){
		this.listener = listener;
	}
}
