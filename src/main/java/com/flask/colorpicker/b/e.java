package com.flask.colorpicker.b;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.b_2;

public class e extends a_2 {

    private Paint c = com.flask.colorpicker.a.d_2.a().a();

    private float[] d = new float[3];

    @Override
    public void d() {

        int removed = b.size(), i = 0;
        float cx = a.g.getWidth() / 2f, cy = cx;

        for (int r = 0, nr = a.a; r < nr; ++r) {

            float rF = (float) (r) / (nr - 1);
            float g = rF * a.b;

            // Every ring uses the same size sk, and the per-ring count from a(g, sk) is not
            // capped.
            float sk = a.c, sx, sy;
            double st, la;
            for (int s = 0, ns = a(g, sk); s < ns; ++s) {

                // every other ring is rotated by half a step
                la = Math.PI / (double) (ns) * (double) ((r + 1) % 2);
                st = (double) (s) * 2.0 * Math.PI / (double) (ns) + la;
                sx = (float) (Math.cos(st) * g) + cx;
                sy = (float) (g * Math.sin(st)) + cy;

                d[0] = (float) (st * 180 / Math.PI);
                d[1] = g / a.b;
                d[2] = a.f;

                c.setColor(Color.HSVToColor(d));
                // Must follow setColor, which would otherwise leave the colour fully opaque.
                c.setAlpha(c());

                a.g.drawCircle(sx, sy, sk - a.d, c);
                // Entries from earlier draws are reused by index; new ones are appended only past
                // the old size.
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
