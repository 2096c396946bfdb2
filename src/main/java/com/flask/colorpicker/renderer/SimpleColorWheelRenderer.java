/*
 * Draws the same hue and saturation wheel as the flower renderer, but every ring uses circles of
 * size cSize. colorCircleList is reused by index and grows by appending when more circles are
 * drawn than it holds.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {

    private Paint selectorFill = PaintBuilder.newPaint().build();

    private float[] hsv = new float[3];

    @Override
    public void draw() {

        // setSize is the list length before this pass; currentCount walks across all rings so list
        // entries follow drawing order.
        int setSize = colorCircleList.size(), currentCount = 0;
        float cx = colorWheelRenderOption.targetCanvas.getWidth() / 2f, cy = cx;

        for (int r = 0, density = colorWheelRenderOption.density; r < density; ++r) {

            float rF = (float) (r) / (density - 1);
            float radius = rF * colorWheelRenderOption.maxRadius;

            // Every ring uses the same size, and the per-ring count from calcTotalCount(radius, size) is not
            // capped.
            float size = colorWheelRenderOption.cSize, x, y;
            double angle, angleOffset;
            // count is computed once per ring in the loop initializer, so the circles are evenly
            // spaced at 2π / count.
            for (int s = 0, count = calcTotalCount(radius, size); s < count; ++s) {

                // every other ring is rotated by half a step
                angleOffset = Math.PI / (double) (count) * (double) ((r + 1) % 2);
                angle = (double) (s) * 2.0 * Math.PI / (double) (count) + angleOffset;
                x = (float) (Math.cos(angle) * radius) + cx;
                y = (float) (radius * Math.sin(angle)) + cy;

                // Angle in radians becomes hue in degrees, staying below 360 because the offset is
                // at most half a step.
                hsv[0] = (float) (angle * 180 / Math.PI);
                hsv[1] = radius / colorWheelRenderOption.maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;

                selectorFill.setColor(Color.HSVToColor(hsv));
                // Set after setColor, which would otherwise restore the opaque alpha that
                // HSVToColor produced.
                selectorFill.setAlpha(getAlphaValueAsInt());

                colorWheelRenderOption.targetCanvas.drawCircle(x, y, size - colorWheelRenderOption.strokeWidth, selectorFill);
                // Updates an existing ColorCircle while the old list lasts, then appends.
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
