/*
 * Draws concentric rings of filled circles on the target canvas, coloring each by its angle as
 * hue, its distance from the center as saturation, and the option's lightness, with the renderer's
 * alpha. Circle size grows from the inner rings to the outer ones, and each ring holds at most
 * twice the density in circles. draw() keeps colorCircleList in step with what it paints: it
 * updates existing entries by index and appends new ones only once the list runs out.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

public class FlowerColorWheelRenderer extends AbsColorWheelRenderer {

    private Paint selectorFill = PaintBuilder.newPaint().build();

    /**
     * Scratch HSV triple, overwritten for each circle and handed to Color.HSVToColor and to the
     * ColorCircle entry.
     */
    private float[] hsv = new float[3];

    /**
     * Scales how far a ring's circle size moves away from cSize. For example, with density 10,
     * ring 2 gets (2 - 5) / 10 * 1.2 = -0.36 cSize and ring 9 gets +0.48 cSize.
     */
    private float sizeJitter = 1.2f;

    @Override
    public void draw() {

        // Taken before drawing, so indices below this are reused in place and later indices are
        // new entries.
        int setSize = colorCircleList.size();

        int
                currentCount = 0
        ;

        // Both center coordinates come from the canvas width, so the wheel is centered on a square
        // canvas.
        float
                cx = colorWheelRenderOption.targetCanvas.getWidth() / 2f,
                cy = cx
        ;

        for (int
             r = 0,
                     density = colorWheelRenderOption.density
        ; r < density; ++r) {
            // Float division takes radius from 0 on ring 0 to colorWheelRenderOption.maxRadius on the last ring; density = 5 gives
            // fractions 0, 0.25, 0.5, 0.75, 1.
            float
                    rFraction = (float) (r) / (density - 1),
                    radius = rFraction * colorWheelRenderOption.maxRadius
            ;

            double
                    angle
            ;

            // circle size varies with the ring index
            float
                    jitter = r == 0 ? 0f : ((float) (r) - (float) (density) / 2f) / (float) (density) * (sizeJitter * colorWheelRenderOption.cSize)
            ;

            // The floor keeps the drawn radius size - colorWheelRenderOption.strokeWidth at least 1.5, whatever jitter is.
            float size = Math.max(1.5f + colorWheelRenderOption.strokeWidth, jitter + colorWheelRenderOption.cSize);

            float
                    x,
                    y
            ;

            // The cap is density * 2, so density 10 allows at most 20 circles on a ring, however
            // much room calcTotalCount reports.
            int
                    total = calcTotalCount(radius, size),
                    count = Math.min(total, density * 2)
            ;

            // every other ring is rotated by half a step
            double
                    angleOffset = Math.PI / (double) (count) * (double) ((r + 1) % 2)
            ;

            for (int
                 s = 0
            ; s < count; ++s) {
                // Even with the half-step offset, the largest angle is 2π - π/count, so the hue
                // stays in [0, 360).
                angle = (double) (s) * Math.PI * 2.0 / (double) (count) + angleOffset;
                x = (float) (Math.cos(angle) * radius) + cx;
                y = (float) (radius * Math.sin(angle)) + cy;

                hsv[0] = (float) (angle * 180 / Math.PI);
                // Saturation runs from 0 at the center to 1 on the outermost ring.
                hsv[1] = radius / colorWheelRenderOption.maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;

                selectorFill.setColor(Color.HSVToColor(hsv));
                // Alpha is set after the color because setColor also replaces the paint's alpha.
                selectorFill.setAlpha(getAlphaValueAsInt());

                colorWheelRenderOption.targetCanvas.drawCircle(x, y, size - colorWheelRenderOption.strokeWidth, selectorFill);
                // Indices past the list's old size are appended; earlier ones are reused in place.
                if (currentCount >= setSize) {
                    colorCircleList.add(new ColorCircle(x, y, hsv));
                } else {
                    colorCircleList.get(currentCount).set(x, y, hsv);
                }
                ++currentCount;
            }
        }
    }
}
