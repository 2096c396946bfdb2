/*
 * Checks, under Robolectric, where StorageUtil puts its video cache and how its two delete helpers
 * treat a directory tree. The first test switches the shadowed external storage state between
 * mounted and unmounted and compares the directories returned. The second builds a small tree
 * inside the app cache and removes it in two steps. Both tests use the one Robolectric application
 * held in the field.
 */
package com.smart.edge_screen_song;

import android.app.Application;
import android.os.Environment;

import com.universalvideoview.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoCacheGoesToExternalAppCacheWhenMountedElseInternal() {
        // With storage mounted, the expected location is the app's own external cache, built by
        // hand as <external root>/Android/data/<package>/cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = new File(new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"),
                app.getPackageName()), "cache");
        assertEquals(new File(external, "video-cache"), StorageUtil.getIndividualCacheDirectory(app));
        // The directory check shows that the call also creates the external cache folder, not just
        // its path.
        assertTrue(external.isDirectory());

        // With storage unmounted, the same call falls back to the internal cache dir and the
        // external lookup gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(new File(app.getCacheDir(), "video-cache"), StorageUtil.getIndividualCacheDirectory(app));
        assertNull(StorageUtil.getExternalStorageDirectory(app));
        assertEquals(app.getCacheDir(), StorageUtil.getCacheDirectory(app, false));
    }

    @Test
    public void deleteFilesClearsOnlyTopLevelFilesAndDeleteFileRemovesTheWholeTree() throws IOException {
        File root = new File(app.getCacheDir(), "tree");
        File sub = new File(root, "sub");
        assertTrue(sub.mkdirs());
        File top = new File(root, "a.mp4");
        File inner = new File(sub, "b.mp4");
        assertTrue(top.createNewFile() && inner.createNewFile());

        // deleteFiles removes only the direct files of root, so the file inside sub survives.
        assertTrue(StorageUtil.deleteFiles(root));
        assertFalse(top.exists());
        assertTrue(inner.exists());

        assertTrue(StorageUtil.deleteFile(root.getPath()));
        assertFalse(root.exists());
        // A second delete of the path that is already gone still returns true.
        assertTrue(StorageUtil.deleteFile(root.getPath()));
    }
}
