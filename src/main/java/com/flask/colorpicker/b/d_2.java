package com.flask.colorpicker.b;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.b_2;

public class d_2 extends a_2 {

    private Paint c = com.flask.colorpicker.a.d_2.a().a();

    private float[] d = new float[3];

    private float e = 1.2f;

    @Override
    public void d() {

        int removed = b.size();

        int
                i = 0
        ;

        float
                cx = a.g.getWidth() / 2f,
                cy = cx
        ;

        for (int
             r = 0,
                     nr = a.a
        ; r < nr; ++r) {
            // Float division takes g from 0 on ring 0 to a.b on the last ring; nr = 5 gives
            // fractions 0, 0.25, 0.5, 0.75, 1.
            float
                    rFraction = (float) (r) / (nr - 1),
                    g = rFraction * a.b
            ;

            double
                    st
            ;

            // circle size varies with the ring index
            float
                    sr = r == 0 ? 0f : ((float) (r) - (float) (nr) / 2f) / (float) (nr) * (e * a.c)
            ;

            // The floor keeps the drawn radius sk - a.d at least 1.5, whatever sr is.
            float sk = Math.max(1.5f + a.d, sr + a.c);

            float
                    sx,
                    sy
            ;

            int
                    nc = a(g, sk),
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

                d[0] = (float) (st * 180 / Math.PI);
                d[1] = g / a.b;
                d[2] = a.f;

                c.setColor(Color.HSVToColor(d));
                // Must come after setColor, which takes the alpha from the opaque HSV colour.
                c.setAlpha(c());

                a.g.drawCircle(sx, sy, sk - a.d, c);
                // Entries from an earlier draw are updated in place by index; only circles past
                // the old size are appended.
                if (i >= removed) {
                    b.add(new b_2(sx, sy, d));
                } else {
                    b.get(i).a(sx, sy, d);
                }
                ++i;
            }
        }
    }
}
