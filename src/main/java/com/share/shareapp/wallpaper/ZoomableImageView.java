/*
 * An ImageView that fits its drawable inside the view and then lets the user pinch-zoom between
 * minZoom and maxZoom and pan while zoomed. onMeasure resets the shared matrix to a centred fit
 * and computes the fitted size, margins and pan limits. ScaleListener scales that matrix and pulls
 * its translation back within the limits. The touch listener feeds every event to the scale
 * detector, pans with clamped deltas and treats a near-stationary touch as a click.
 */
package com.share.shareapp.wallpaper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;

    Matrix matrix = new Matrix();

    /**
     * One of NONE, DRAG or ZOOM. ACTION_DOWN sets DRAG, a second finger or onScaleBegin sets ZOOM,
     * and any finger lift sets NONE.
     */
    int touchMode=NONE;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    /**
     * translateX/Y are the centring margins from onMeasure, fittedWidth/Height are the image's
     * size at zoom 1, and the matrix translation must stay within [-maxOffsetX, 0] and
     * [-maxOffsetY, 0].
     */
    float viewWidth, viewHeight, imageWidth, imageHeight;
    float translateX, translateY;
    float fittedWidth, fittedHeight;
    float minZoom = 1f;
    float maxZoom = 4f;
    float zoom = 1f;
    float maxOffsetX, maxOffsetY;

    Context context;
    ScaleGestureDetector scaleDetector;
    float[] matrixValues;

    public ZoomableImageView(Context context, AttributeSet attr) {
        super(context, attr);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // This starting translation is replaced by the fit that onMeasure computes.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event first, so onScaleBegin can switch to ZOOM before
                // the switch below reads touchMode.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A single-finger drag pans only once zoomed past minZoom; a two-finger
                        // gesture always pans.
                        if ((touchMode == DRAG && zoom > minZoom)
                                || touchMode == ZOOM){
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;

                            // If the zoomed image is narrower than the view, horizontal motion is
                            // dropped and y is clamped to [-maxOffsetY, 0]. For example, y = -10
                            // and deltaY = 30 gives 20 > 0, so deltaY becomes 10 and the image
                            // ends at 0.
                            if (Math.round(fittedWidth * zoom) < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxOffsetY){
                                    deltaY = -(y + maxOffsetY);
                                }
                            } else if (Math.round(fittedHeight * zoom) < viewHeight){
                                deltaY = 0;
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxOffsetX) {
                                    deltaX = -(x + maxOffsetX);
                                }
                            } else {
                                // If the image overflows both ways, each axis is clamped on its
                                // own.
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxOffsetX) {
                                    deltaX = -(x + maxOffsetX);
                                }
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxOffsetY) {
                                    deltaY = -(y + maxOffsetY);
                                }
                            }
                            matrix.postTranslate(deltaX, deltaY);
                            // lastTouch moves only after a pan, so each delta is measured from the
                            // previous applied position.
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        // Movement under 3 pixels on both axes counts as a tap, and performClick
                        // fires the click listener the constructor's setClickable(true) allows.
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers stops panning until a new ACTION_DOWN sets
                        // DRAG again.
                        touchMode = NONE;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // event.getX() here reads the first pointer, not the finger that just went
                        // down.
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = ZOOM;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();

                return true; // indicate event was handled
            }

        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // The intrinsic size is kept for onMeasure's fit; a null drawable leaves the previous
            // size in place.
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = zoom;
            zoom *= mScaleFactor;

            // The factor is recomputed so the matrix lands exactly on the limit. For example, zoom
            // 3.5 times 1.2 gives 4.2, so zoom becomes 4 and the factor 4/3.5 ≈ 1.143.
            if (zoom > maxZoom) {
                zoom = maxZoom;
                mScaleFactor = maxZoom / origScale;
            } else if (zoom < minZoom) {
                zoom = minZoom;
                mScaleFactor = minZoom / origScale;
            }

            // With a view 1000 wide, translateX 100 and zoom 2, this gives 2000 - 1000 - 400 =
            // 600. The 1600-wide image must then keep x in [-600, 0] so its edges cover the view.
            maxOffsetX = (viewWidth * zoom) - viewWidth - (2 * translateX * zoom);
            maxOffsetY = (viewHeight * zoom) - viewHeight - (2 * translateY * zoom);

            // While the scaled image fails to fill either dimension, it scales about the view
            // centre so it stays centred; otherwise it scales about the fingers' focus point.
            if (fittedWidth * zoom <= viewWidth
                    || fittedHeight * zoom <= viewHeight) {
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
                // Translation is pulled back into range only when the image shrinks.
                if (mScaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (mScaleFactor < 1) {
                        // When the width is still narrower than the view, only y is corrected;
                        // otherwise only x is.
                        if (Math.round(fittedWidth * zoom) < viewWidth) {
                            if (y < -maxOffsetY) {
                                matrix.postTranslate(0, -(y + maxOffsetY));
                            } else if (y > 0) {
                                matrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -maxOffsetX) {
                                matrix.postTranslate(-(x + maxOffsetX), 0);
                            } else if (x > 0) {
                                matrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                if (mScaleFactor < 1) {
                    if (x < -maxOffsetX) {
                        matrix.postTranslate(-(x + maxOffsetX), 0);
                    } else if (x > 0) {
                        matrix.postTranslate(-x, 0);
                    }
                    if (y < -maxOffsetY) {
                        matrix.postTranslate(0, -(y + maxOffsetY));
                    } else if (y > 0) {
                        matrix.postTranslate(0, -y);
                    }
                }
            }
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fit the image inside the view and center it
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        // For example, a 2000×1000 image in a 1000×1500 view gives min(0.5, 1.5) = 0.5. The image
        // becomes 1000×500, with translateY = (1500 - 500) / 2 = 500 and translateX = 0.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Every measure pass resets zoom to 1 and rebuilds the matrix, so a re-layout discards the
        // user's zoom and pan.
        zoom = 1;
        translateY = (viewHeight - (imageHeight * scale));
        translateX = (viewWidth - (scale * imageWidth));
        translateY /= 2.0f;
        translateX /= 2.0f;
        // Applied after the scale, so the margins are in view pixels.
        matrix.postTranslate(translateX, translateY);

        // Subtracting both margins from the view gives the fitted image size; in the example above
        // that is 1000×500.
        fittedWidth = viewWidth - (translateX * 2);
        fittedHeight = viewHeight - (translateY * 2);
        maxOffsetX = (viewWidth * zoom) - viewWidth - (translateX * 2 * zoom);
        maxOffsetY = (viewHeight * zoom) - viewHeight - (translateY * 2 * zoom);

        setImageMatrix(matrix);
    }

}
