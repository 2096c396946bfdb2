// Replacement for UniversalVideoView's WindowUtil (com.universalvideoview.util), not served by Maven
// Central; written from its callers.
package com.universalvideoview.util;

import android.content.Context;

public class WindowUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
