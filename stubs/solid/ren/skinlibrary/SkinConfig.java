// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers: the saved skin (file name of the loaded .skin, or the default) and the library switches.
package solid.ren.skinlibrary;

import android.content.Context;

public class SkinConfig {
    public static final String DEFAULT_SKIN = "skin_default";
    private static final String PREFS = "skin_config";
    private static final String KEY_PATH = "skin_custom_path";

    private static boolean canChangeFont = false;
    private static boolean debug = false;
    private static boolean canChangeStatusColor = true;

    /** File name of the skin in use, e.g. "buy_id_iron_man.skin", or DEFAULT_SKIN. */
    public static String getCustomSkinPath(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PATH, DEFAULT_SKIN);
    }

    public static void saveSkinPath(Context context, String path) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PATH, path).apply();
    }

    public static boolean isDefaultSkin(Context context) {
        return DEFAULT_SKIN.equals(getCustomSkinPath(context));
    }

    public static void setCanChangeFont(boolean can) {
        canChangeFont = can;
    }

    public static boolean isCanChangeFont() {
        return canChangeFont;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isCanChangeStatusColor() {
        return canChangeStatusColor;
    }
}
