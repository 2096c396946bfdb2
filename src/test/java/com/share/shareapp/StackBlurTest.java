/*
 * Checks StackBlur.blur on a small 8x2 two-tone bitmap. A new bitmap is returned and the input
 * left unchanged unless the reuse flag is set, in which case the input itself is blurred. The
 * black-to-white boundary must soften evenly, while the outermost columns and the half alpha stay
 * as they were. A radius below one returns null.
 */
package com.share.shareapp;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {

    /** 8x2 bitmap: black on the left half, white on the right, half transparent. */
    private static Bitmap edge() {
        Bitmap b = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 2; y++)
                b.setPixel(x, y, x < 4 ? 0x80000000 : 0x80FFFFFF);
        return b;
    }

    @Test
    public void blurSoftensAnEdgeSymmetricallyKeepsFlatAreasAndAlphaAndLeavesTheInputAlone() {
        Bitmap in = edge();
        Bitmap out = StackBlur.blur(in, 2, false);

        assertNotSame(in, out);
        assertEquals(0x80000000, in.getPixel(3, 0));
        // Columns 3 and 4 meet at the edge. Their reds must add up to 255 within 1, for example 90
        // and 165, which shows the blur spreads equally both ways.
        int left = out.getPixel(3, 0), right = out.getPixel(4, 0);
        assertTrue(Color.red(left) > 0 && Color.red(left) < 128);
        assertEquals(255, Color.red(left) + Color.red(right), 1);
        // Columns 0 and 7 lie beyond radius 2 from the edge, so their red stays pure 0 and 255.
        assertEquals(0, Color.red(out.getPixel(0, 1)));
        assertEquals(255, Color.red(out.getPixel(7, 1)));
        assertEquals(0x80, Color.alpha(left));
    }

    @Test
    public void reusableInputIsBlurredInPlace() {
        Bitmap in = edge();
        // With reuse set to true, the same bitmap comes back and its pixel at the edge has
        // changed.
        assertSame(in, StackBlur.blur(in, 1, true));
        assertTrue(Color.red(in.getPixel(3, 0)) > 0);
    }

    @Test
    public void radiusBelowOneGivesNothing() {
        assertNull(StackBlur.blur(edge(), 0, false));
    }
}
