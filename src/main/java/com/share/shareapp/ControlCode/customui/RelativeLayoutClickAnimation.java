/*
 * A RelativeLayout that zooms to a configurable scale while pressed and turns flings into swipe
 * codes for one listener. Every touch event goes first to a GestureDetector backed by the inner
 * SwipeGestureListener. It then drives the scale animation by action type before reaching the
 * normal RelativeLayout handling. A fling whose dominant axis passes both the distance and
 * velocity thresholds goes through the static onSwipe helpers to notifySwipe. That passes 0 for
 * left, 1 for right and 2 for down to the registered OnSwipeListener; an upward swipe reports
 * nothing.
 */
package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class RelativeLayoutClickAnimation extends RelativeLayout
{
    private String tag = "RelativeLayoutClickAnim";

    /**
     * Scale reached while pressed; it is 1.1 unless the ClickZoomAnimation attribute overrides it.
     */
    private float clickScale = 1.1f;
    private GestureDetector gestureDetector;

    /**
     * This constructor skips readAttributes, so it builds the detector itself; every constructor
     * leaves gestureDetector non-null, which onTouchEvent relies on.
     */
    public RelativeLayoutClickAnimation(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,new SwipeGestureListener());
    }

    public RelativeLayoutClickAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public RelativeLayoutClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
        // Index 0 is the first attribute of the ClickZoomAnimation styleable; a missing value
        // keeps 1.1.
        clickScale = styledAttributes.getFloat(0,1.1f);
        // The TypedArray must not be read after recycling, so the value is copied out first.
        styledAttributes.recycle();

        gestureDetector = new GestureDetector(context,new SwipeGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Asks parents not to intercept the rest of this gesture, so the layout keeps receiving
        // the move and up events that the scale and fling handling need.
        requestDisallowInterceptTouchEvent(true);

        if (event == null )  {
            return super.onTouchEvent(event);
        }

        // The detector's return value is ignored; it only has to see every event to recognise
        // flings.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction ()) {
            case MotionEvent.ACTION_DOWN:
                // Each animate() call replaces the scale targets, so a quick release reverses the
                // zoom from wherever it has got to within 150 ms.
                animate().scaleX(clickScale).scaleY(clickScale).setDuration(150);
                break;

            case MotionEvent.ACTION_UP:
                animate().scaleX(1f).scaleY(1f).setDuration(150);
                break;

            // Cancel restores the normal scale like a release, so an interrupted press does not
            // stay zoomed.
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(150);
                break;

            default: break;
        }

        // Returns the base result, so the zoom and swipe handling never consume the event
        // themselves.
        return super.onTouchEvent(event);
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener)
    {
        this.swipeListener = swipeListener;
    }

    private OnSwipeListener swipeListener;

    public interface OnSwipeListener
    {
        void onSwipe(int swiped);
    }

    /**
     * With no listener set, swipes are dropped silently.
     */
    private void notifySwipe(int i)
    {
        if(swipeListener != null)
        {
            swipeListener.onSwipe(i);
        }
    }

    final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private SwipeGestureListener() {
        }

        /**
         * Returning false here does not stop fling detection, because the detector records the
         * down event itself; the value only reaches onTouchEvent's discarded result.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try
            {
                // Distances run from the down event to the final event in pixels; a positive diffX
                // means rightward and a positive diffY downward.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis decides the direction, so a diagonal fling counts only along its
                // dominant axis; for example diffX -250, diffY 40 and velocityX -800 pass both 200
                // limits and report left (0).
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > RelativeLayoutClickAnimation.SWIPE_THRESHOLD && Math.abs(velocityX) > RelativeLayoutClickAnimation.SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffX > 0)
                        {
                            onSwipeRight(RelativeLayoutClickAnimation.this);
                        }
                        else
                        {
                            onSwipeLeft(RelativeLayoutClickAnimation.this);
                        }
                    }
                }
                else
                {
                    if (Math.abs(diffY) > RelativeLayoutClickAnimation.SWIPE_THRESHOLD && Math.abs(velocityY) > RelativeLayoutClickAnimation.SWIPE_VELOCITY_THRESHOLD)
                    {
                        // Downward flings report 2; onSwipeUp is empty, so an upward fling reaches
                        // no listener.
                        if (diffY > 0) onSwipeDown(RelativeLayoutClickAnimation.this);
                        else onSwipeUp();
                    }
                }
            }
            catch(Exception exception)
            {
                // Any failure is reported and the fling is treated as unhandled, just as a
                // successful one is.
                EventReporter.reportError(exception);
            }
            return false;
        }
    }

    static void onSwipeUp()
    {
    }

    static void onSwipeDown(RelativeLayoutClickAnimation relativeLayoutClickAnimation1)
    {
        relativeLayoutClickAnimation1.notifySwipe(2);
    }

    static void onSwipeLeft(RelativeLayoutClickAnimation relativeLayoutClickAnimation1)
    {
        relativeLayoutClickAnimation1.notifySwipe(0);
    }

    static void onSwipeRight(RelativeLayoutClickAnimation relativeLayoutClickAnimation1)
    {
        relativeLayoutClickAnimation1.notifySwipe(1);
    }

    /**
     * Minimum travel in pixels and minimum speed in pixels per second along the dominant axis;
     * both must be exceeded, not just reached.
     */
    private static final int SWIPE_THRESHOLD = 200;
    private static final int SWIPE_VELOCITY_THRESHOLD = 200;
}
