/*
 * An AppCompatImageView that grows while pressed and reports flings to a listener as direction
 * codes, the same way as the press-zoom RelativeLayout. Each touch event goes first to a
 * GestureDetector that sorts flings by direction, then to the scale animation, then to the normal
 * image view handling. Code 0 is left, 1 is right and 2 is a vertical fling where Y grows. It also
 * holds an OnStartActivityListener, which this class only stores and returns.
 */
package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.smart.edge_screen_song.R;

public class ImageViewClickAnimation extends AppCompatImageView {

	private String tag = "ImageViewClickAnimation";

	private OnStartActivityListener startActivityListener;
	private OnSwipeListener swipeListener;
	private GestureDetector gestureDetector;
	/**
	 * The scale used while pressed; it is replaced by the first ClickZoomAnimation attribute,
	 * which also defaults to 1.1.
	 */
	private float zoomScale = 1.1f;
	
	public ImageViewClickAnimation(Context context) {
		super(context);
		initZoom(context,null);
	}

	public ImageViewClickAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoom(context,attrs);
	}

	public ImageViewClickAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initZoom(context,attrs);
	}

	private void initZoom(Context context, AttributeSet attrs){
		
		// The one-argument constructor passes null attrs, which leaves the 1.1 default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
		zoomScale = a.getFloat(0, 1.1f);
		a.recycle();
		
		gestureDetector = new GestureDetector(context, new SwipeGestureListener());
	}

	public OnStartActivityListener getOnStartActivityListener(){
		return this.startActivityListener;
	}

	public void setOnStartActivityListener(OnStartActivityListener startListener){
		this.startActivityListener = startListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		if(event!=null){
			// The detector's return value is ignored; the view's own handling decides whether
			// later events of the gesture arrive.
			gestureDetector.onTouchEvent(event);
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Grows toward zoomScale over 150 ms; up or cancel shrinks back to 1.
				this.animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(150);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				this.animate().scaleX(1f).scaleY(1f).setDuration(150);
				break;
			default:
				break;
			}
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

				// The larger axis decides, and distance and speed must both be above 200. For
				// example dx=-260, dy=30, vx=-700 reports left (0), while vx=150 reports nothing.
				if (fabs_x > fabs_y) {
					if (!(fabs_x <= SWIPE_MIN_DISTANCE) && !(absv_x <= SWIPE_THRESHOLD_VELOCITY)) {
						if (diffX > 0) {
							ImageViewClickAnimation.onSwipeRight(ImageViewClickAnimation.this);
						} else {
							ImageViewClickAnimation.onSwipeLeft(ImageViewClickAnimation.this);
						}
					}
				} else {
					if (fabs_y > SWIPE_MIN_DISTANCE && absv_y > SWIPE_THRESHOLD_VELOCITY) {
						if (diffY > 0) {
							ImageViewClickAnimation.onSwipeUp(ImageViewClickAnimation.this);
						} else {
							ImageViewClickAnimation.onSwipeDown();
						}
					}
				}

				// A fling is never marked as handled; an exception while sorting it also leaves it
				// unreported.
				return false;

			} catch (Exception e) {

			}

			return false;
		}


	}

	static void onSwipeDown() {
	}
	static void onSwipeUp(ImageViewClickAnimation layout) {
		layout.notifySwipe(2);
	}
	static void onSwipeRight(ImageViewClickAnimation layout) {
		layout.notifySwipe(1);
	}
	static void onSwipeLeft(ImageViewClickAnimation layout) {
		layout.notifySwipe(0);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void notifySwipe(int dir){
		if (swipeListener != null){
			swipeListener.onSwipe(dir);
		}
	}
	
	public void setOnSwipeListener(OnSwipeListener listener){
		this.swipeListener = listener;
	}

	/**
	 * Kept through the getter and setter above; nothing in this class calls it.
	 */
	public interface OnStartActivityListener{
		void onStartActivity();
	}

	public interface OnSwipeListener{
		void onSwipe(int dir);
	}
}
