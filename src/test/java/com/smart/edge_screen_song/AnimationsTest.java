/*
 * Checks PointInterpolator as a line from (0, 10) to (100, 30): at 0.25 it gives (25, 15), and at
 * 2 it keeps going to (200, 50).
 */
package com.smart.edge_screen_song;

import com.share.ui.PointInterpolator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AnimationsTest {

    @Test
    public void pointInterpolatorMovesFromStartToEndAndExtrapolates() {
        PointInterpolator p = new PointInterpolator(0, 10, 100, 30);
        p.interpolate(0.25f);
        assertEquals(25f, p.x, 0f);
        assertEquals(15f, p.y, 0f);
        p.interpolate(2f);
        assertEquals(200f, p.x, 0f);
        assertEquals(50f, p.y, 0f);
    }
}
