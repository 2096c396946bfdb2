package com.flask.colorpicker.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

public class FlowerColorWheelRenderer extends AbsColorWheelRenderer {

    private Paint selectorFill = PaintBuilder.newPaint().build();

    private float[] hsv = new float[3];

    private float sizeJitter = 1.2f;

    @Override
    public void draw() {

        int removed = colorCircleList.size();

        int
                i = 0
        ;

        float
                cx = colorWheelRenderOption.targetCanvas.getWidth() / 2f,
                cy = cx
        ;

        for (int
             r = 0,
                     nr = colorWheelRenderOption.density
        ; r < nr; ++r) {
            // Float division takes g from 0 on ring 0 to colorWheelRenderOption.maxRadius on the last ring; nr = 5 gives
            // fractions 0, 0.25, 0.5, 0.75, 1.
            float
                    rFraction = (float) (r) / (nr - 1),
                    g = rFraction * colorWheelRenderOption.maxRadius
            ;

            double
                    st
            ;

            // circle size varies with the ring index
            float
                    sr = r == 0 ? 0f : ((float) (r) - (float) (nr) / 2f) / (float) (nr) * (sizeJitter * colorWheelRenderOption.cSize)
            ;

            // The floor keeps the drawn radius sk - colorWheelRenderOption.strokeWidth at least 1.5, whatever sr is.
            float sk = Math.max(1.5f + colorWheelRenderOption.strokeWidth, sr + colorWheelRenderOption.cSize);

            float
                    sx,
                    sy
            ;

            int
                    nc = calcTotalCount(g, sk),
                    nsCount = Math.min(nc, nr * 2)
            ;

            // every other ring is rotated by half a step
            double
                    la = Math.PI / (double) (nsCount) * (double) ((r + 1) % 2)
            ;

            for (int
                 s = 0
            ; s < nsCount; ++s) {
                st = (double) (s) * Math.PI * 2.0 / (double) (nsCount) + la;
                sx = (float) (Math.cos(st) * g) + cx;
                sy = (float) (g * Math.sin(st)) + cy;

                hsv[0] = (float) (st * 180 / Math.PI);
                hsv[1] = g / colorWheelRenderOption.maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;

                selectorFill.setColor(Color.HSVToColor(hsv));
                // Must come after setColor, which takes the alpha from the opaque HSV colour.
                selectorFill.setAlpha(getAlphaValueAsInt());

                colorWheelRenderOption.targetCanvas.drawCircle(sx, sy, sk - colorWheelRenderOption.strokeWidth, selectorFill);
                // Entries from an earlier draw are updated in place by index; only circles past
                // the old size are appended.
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
