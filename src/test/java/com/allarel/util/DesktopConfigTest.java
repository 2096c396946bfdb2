/*
 * Checks two parts of DesktopConfig under Robolectric on SDK 35. Saving a wallpaper bitmap twice
 * under one key must leave one file and record a new path each time. PrefsHelper.loadPreferences
 * must copy the effect, water, clean and theme values from the "edge" preferences into
 * DesktopConfig's static fields.
 */
package com.allarel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.share.data.app.MyApplication;
import com.share.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DesktopConfigTest {

    @Test
    public void eachWallpaperSaveReplacesTheOldFileAndRecordsTheNewPath() {
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        // The saved path is recorded in the app's preferences under the key plus "_path". Two
        // saves with the same key must therefore yield two different paths.
        DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");
        String first = MyApplication.getInstance().preferences.getString("blur_pro_path", null);
        DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");
        String second = MyApplication.getInstance().preferences.getString("blur_pro_path", null);

        assertNotEquals(first, second);
        File saved = new File(second);
        // A listing that holds only the second file's name shows that the second save removed the
        // first file.
        assertArrayEquals(new String[]{saved.getName()}, saved.getParentFile().list());
        // A path with no file behind it decodes to null rather than throwing.
        assertNull(DesktopConfig.decodeSampledBitmap(new File(saved.getParentFile(), "missing.jpg").getPath(), 100));
    }

    @Test
    public void effectWaterAndThemeSettingsLoadUnderTheNamesTheSettingsScreenWrites() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("edge", Context.MODE_PRIVATE);
        prefs.edit().putInt("type_app", 3).putInt("type_main", 1).putBoolean("have_water", false)
                .putBoolean("support_clean", true).putInt("theme", 2).commit();

        // After loading, the static fields take the stored values: "type_app" goes to
        // appsEffectType, "type_main" to mainEffectType, "have_water" to waterEnabled,
        // "support_clean" to cleanEnabled and "theme" to themeType.
        PrefsHelper.loadPreferences(prefs, prefs.edit());

        assertEquals(3, DesktopConfig.appsEffectType);
        assertEquals(1, DesktopConfig.mainEffectType);
        assertFalse(DesktopConfig.waterEnabled);
        assertTrue(DesktopConfig.cleanEnabled);
        assertEquals(2, DesktopConfig.themeType);
    }
}
