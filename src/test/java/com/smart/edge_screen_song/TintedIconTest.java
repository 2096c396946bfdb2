/*
 * Checks that BitmapTinter decodes a drawable at a size limited by the screen size held in
 * AppConfig, fills its shape with the given colour, and returns null for resource id 0.
 */
package com.smart.edge_screen_song;

import android.graphics.Bitmap;


import com.share.AppConfig;
import com.share.shareapp.BitmapTinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintedIconTest {

    @Test
    public void iconIsDecodedNoLargerThanTheScreenNeedsAndFilledWithTheColour() {
        // The 8x8 drawable is sampled down by 2 for a 4x4 screen, then its shape takes the colour.
        int width = AppConfig.screenWidth, height = AppConfig.screenHeight;
        // The screen size is shared static state, so the test saves it and puts it back right
        // after the call.
        AppConfig.screenWidth = 4;
        AppConfig.screenHeight = 4;
        Bitmap tinted = BitmapTinter.createTintedBitmap(RuntimeEnvironment.getApplication(),
                R.drawable.edge_wallpaper_s8, 0xff00b09f);
        AppConfig.screenWidth = width;
        AppConfig.screenHeight = height;

        assertEquals(4, tinted.getWidth());
        assertEquals(4, tinted.getHeight());
        // Pixel (1, 1) must come out as exactly the requested ARGB value, alpha included.
        assertEquals(0xff00b09f, tinted.getPixel(1, 1));
        assertNull(BitmapTinter.createTintedBitmap(RuntimeEnvironment.getApplication(), 0, 0xff00b09f));
    }
}
