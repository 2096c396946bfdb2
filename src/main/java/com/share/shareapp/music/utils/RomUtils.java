package com.share.shareapp.music.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RomUtils {

    /**
     * Formats a duration in milliseconds with a date pattern such as "mm:ss".
     */
    public static String formatTime(String pattern, long milli) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milli));
    }

    /**
     * A system property such as "ro.miui.notch", or null when it cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the device shows an on-screen navigation bar: the framework's
     * config_showNavigationBar, overridden by the qemu.hw.mainkeys property.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean shown = id > 0 && resources.getBoolean(id);
        String mainKeys = getSystemProperty("qemu.hw.mainkeys");
        if ("1".equals(mainKeys)) {
            shown = false;
        } else if ("0".equals(mainKeys)) {
            shown = true;
        }
        return shown;
    }

    /**
     * The navigation bar's {width, height} in pixels, {0, 0} when there is none.
     */
    public static int[] getNavigationBarSize(Context context) {
        if (!hasNavigationBar(context)) {
            return new int[]{0, 0};
        }
        return new int[]{dimension(context, "navigation_bar_width"), dimension(context, "navigation_bar_height")};
    }

    private static int dimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
