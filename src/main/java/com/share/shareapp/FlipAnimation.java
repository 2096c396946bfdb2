/*
 * Turns a view half a turn about a vertical axis through the given center over 600 ms, and pushes
 * it away from the viewer toward the midpoint so it shrinks and then grows back. On every frame it
 * reports the interpolated time to an optional listener, picks an angle range from the direction
 * flag, and builds the frame's matrix from a Camera.
 */
package com.share.shareapp;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final float centerX;
    private final float centerY;
    private final boolean reverse;

    public FlipAnimation(final float centerX, final float centerY, final boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
        setDuration(600);
    }

    private Camera camera;

    @Override
    public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera only exists after this runs, so applyTransformation relies on the framework
        // calling initialize first.
        camera = new Camera();
    }

    private InterpolatedTimeListener listener;

    public void setInterpolatedTimeListener(final InterpolatedTimeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {

        if (listener != null) {
            // The listener is called on every frame before the matrix is built, so it can swap
            // content at a chosen time such as the halfway point.
            listener.onInterpolatedTime(interpolatedTime);
        }

        final float startDegreeY;
        final float endDegreeY;
        // With reverse set, the angle sweeps from 0 to 180; otherwise it runs from 360 down to
        // 180, the same half turn in the opposite direction.
        if (reverse) {
            startDegreeY = 0;
            endDegreeY = 180;
        } else {
            if (this.reverse) {
                startDegreeY = 0;
                endDegreeY = 0;
            } else {
                startDegreeY = 360;
                endDegreeY = 180;
            }
        }

        final float degreeY = startDegreeY + (endDegreeY - startDegreeY) * interpolatedTime;
        final boolean overHalf = (interpolatedTime > .5f);
        // Past the midpoint the angle is shifted back by 180 so the face is never drawn mirrored.
        // With reverse set, t=0.75 gives 135, which is drawn at -45, so the turn runs 0 to 90 and
        // then -90 to 0.
        final float degreesY = overHalf ? degreeY - 180 : degreeY;
        // The depth is 0 at both ends and peaks at 155 when t=0.5.
        final float translateZ = (.5f - Math.abs(interpolatedTime - .5f)) * 310.0f;

        final Matrix matrix = transformation.getMatrix();
        // Saving and restoring keeps the camera's translation and rotation from building up across
        // frames.
        camera.save();
        camera.translate(0.0f, 0.0f, translateZ);
        camera.rotateY(degreesY);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting the center to the origin before the rotation and back after it makes the view
        // pivot on centerX, centerY.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public interface InterpolatedTimeListener {
        void onInterpolatedTime(float interpolatedTime);
    }
}
