package com.share.shareapp.music.utils;

import android.graphics.Bitmap;

import com.share.shareapp.StackBlur;

public class ImageUtils {

    /**
     * A blurred copy for a header background; the source bitmap is left as it is.
     */
    public static Bitmap blur(Bitmap source) {
        return StackBlur.blur(source, 8, false);
    }
}
