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

        int removed = colorCircleList.size(), i = 0;
        float cx = colorWheelRenderOption.targetCanvas.getWidth() / 2f, cy = cx;

        for (int r = 0, nr = colorWheelRenderOption.density; r < nr; ++r) {

            float rF = (float) (r) / (nr - 1);
            float g = rF * colorWheelRenderOption.maxRadius;

            // Every ring uses the same size sk, and the per-ring count from calcTotalCount(g, sk) is not
            // capped.
            float sk = colorWheelRenderOption.cSize, sx, sy;
            double st, la;
            for (int s = 0, ns = calcTotalCount(g, sk); s < ns; ++s) {

                // every other ring is rotated by half a step
                la = Math.PI / (double) (ns) * (double) ((r + 1) % 2);
                st = (double) (s) * 2.0 * Math.PI / (double) (ns) + la;
                sx = (float) (Math.cos(st) * g) + cx;
                sy = (float) (g * Math.sin(st)) + cy;

                hsv[0] = (float) (st * 180 / Math.PI);
                hsv[1] = g / colorWheelRenderOption.maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;

                selectorFill.setColor(Color.HSVToColor(hsv));
                // Must follow setColor, which would otherwise leave the colour fully opaque.
                selectorFill.setAlpha(getAlphaValueAsInt());

                colorWheelRenderOption.targetCanvas.drawCircle(sx, sy, sk - colorWheelRenderOption.strokeWidth, selectorFill);
                // Entries from earlier draws are reused by index; new ones are appended only past
                // the old size.
                if (i >= removed) {
                    colorCircleList.add(new ColorCircle(sx, sy, hsv));
                } else {
                    colorCircleList.get(i).set(sx, sy, hsv);
                }
                ++i;
            }
        }
    }
}
