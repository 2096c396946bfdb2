/*
 * Runs the two torch tasks of Camera2FlashLightController, first with no camera and then with
 * camera "0" registered. Each execute().get() blocks until the task's background work ends. The
 * idle that follows delivers whatever the task posts to the main thread, and only then are torchOn
 * and the shadow camera's torch mode read.
 */
package com.share.shareapp.ControlCode;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.share.shareapp.ControlCode.control.Camera2FlashLightController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tasks FlashActionView runs when its tile is tapped (API 23 and up). */
@RunWith(RobolectricTestRunner.class)
public class FlashTasksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTileTurnsTheTorchOnOnlyOnceACameraIsFoundAndOffAgain() throws Exception {
        Camera2FlashLightController torch = new Camera2FlashLightController(app);
        // With no camera, the on task must end with torchOn still false.
        torch.new TorchOnTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(torch.torchOn);

        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        torch.new TorchOnTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(torch.torchOn);
        assertTrue(shadowOf(cm).getTorchMode("0"));

        // The off task must clear both the flag and camera "0"'s torch mode.
        torch.new TorchOffTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(torch.torchOn);
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }
}
