/*
 * Drives the flash through the legacy Camera API. toggleTorch updates torchOn at once and starts
 * one of three AsyncTasks: opening the camera runs in the background, while the flash mode is
 * written in onPostExecute on the UI thread through the static turnOnFlash and turnOffFlash
 * helpers. Those helpers do nothing when no camera or parameters are held. StopFlashTask switches
 * the flash off and then releases the camera, whereas FlashOffTask only switches it off and keeps
 * the camera open, so a later turn-on reuses it without reopening.
 */
package com.share.shareapp.ControlCode.control;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

import com.share.shareapp.log.EventReporter;

public final class FlashlightController {
    private Camera.Parameters parameters;
    private Camera camera;
    public boolean torchOn = false;
    private String tag = "FlashlightController";

    /**
     * needTurnLight wins over needTurnLightOn: (any, true) stops the flash and releases the
     * camera, (true, false) opens or reuses the camera and lights it, and (false, false) turns the
     * flash off but keeps the camera held.
     */
    public final void toggleTorch(boolean needTurnLightOn, boolean needTurnLight) {
        if (needTurnLight) {
            // torchOn reflects the request immediately, before the task has run or succeeded.
            this.torchOn = false;
            new StopFlashTask().execute(new Object[0]);
        } else if (needTurnLightOn) {
            this.torchOn = true;
            new OpenCameraTask().execute(new Object[0]);
        } else {
            this.torchOn = false;
            new FlashOffTask().execute(new Object[0]);
        }
    }

    final boolean startCameraPreview() {
        // A camera already held returns true, so OpenCameraTask reapplies torch mode.
        if (this.camera != null) {
            return true;
        }
        try {
            this.camera = Camera.open();
            this.parameters = this.camera.getParameters();
            try {
                // Only models whose name contains "Nexus" get a throwaway preview texture before
                // the preview starts; others start the preview with no surface.
                if (Build.MODEL.contains("Nexus")) {
                    this.camera.setPreviewTexture(new SurfaceTexture(0));
                }
                this.camera.startPreview();
                return true;
            } catch (IOException e) {
                EventReporter.reportError(e);
                return false;
            }
        } catch (Throwable th) {
            // Any other failure, including Camera.open returning null so that getParameters
            // throws, releases whatever was acquired; releaseCamera does nothing when camera is
            // still null.
            releaseCamera();
            return false;
        }
    }

    final boolean startCameraPreviewSafe() {
        // Unlike startCameraPreview, an already held camera answers false, so OpenCameraSafeTask
        // lights only a camera it opened itself.
        if (this.camera != null) {
            return false;
        }
        try {
            this.camera = Camera.open();
            this.parameters = this.camera.getParameters();
            try {
                if (Build.MODEL.contains("Nexus")) {
                    this.camera.setPreviewTexture(new SurfaceTexture(0));
                }
                this.camera.startPreview();
                return true;
            } catch (IOException e) {
                EventReporter.reportError(e);
                return false;
            }
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * stopPreview errors are swallowed and release still runs; nulling camera makes the next open
     * start fresh and turns the flash helpers into no-ops. torchOn is reset only when stopPreview
     * succeeded, and parameters is left as it was.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                this.torchOn = false;
            } catch (Throwable t) {
                Object[] objArr = new Object[1];
                objArr[0] = t.getMessage();
            }
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * The background step is empty; the real work runs in onPostExecute on the UI thread.
     */
    public class StopFlashTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected final void onPostExecute(Object res) {
            Void result = (Void) res;
            super.onPostExecute(result);
            // The flash is switched off before release, because turnOffFlash skips its work once
            // camera is null.
            FlashlightController.turnOffFlash(FlashlightController.this);
            FlashlightController.this.releaseCamera();
        }
    }

    /**
     * Same flow as OpenCameraTask, but opens through startCameraPreviewSafe.
     */
    public class OpenCameraSafeTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object[] params) {
            return startCameraPreviewSafe();
        }

        @Override
        protected final void onPostExecute(Object res) {
            Boolean result = (Boolean) res;
            if (result) {
                FlashlightController.turnOnFlash(FlashlightController.this);
            }
            super.onPostExecute(result);
        }
    }

    class FlashOffTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected final void onPostExecute(Object res) {
            Void result = (Void) res;
            super.onPostExecute(result);
            // The camera stays open, unlike StopFlashTask.
            FlashlightController.turnOffFlash(FlashlightController.this);
        }
    }

    /**
     * Opens the camera in the background; torch mode is applied on the UI thread whenever a
     * camera is held.
     */
    class OpenCameraTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object[] params) {
            return startCameraPreview();
        }

        @Override
        protected final void onPostExecute(Object res) {
            Boolean result = (Boolean) res;
            // startCameraPreview never returns null, so the unboxing cannot fail.
            if (result) {
                FlashlightController.turnOnFlash(FlashlightController.this);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the torch value of Camera.Parameters flash mode into the cached parameters and pushes
     * them to the camera; it does nothing before an open or after a release, and setParameters
     * failures are reported.
     */
    static void turnOnFlash(FlashlightController flashlightController) {
        try {
            if (flashlightController.camera != null && flashlightController.parameters != null) {
                flashlightController.parameters.setFlashMode("torch");
                flashlightController.camera.setParameters(flashlightController.parameters);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Mirror of turnOnFlash using the off flash mode, with the same null guards and reporting.
     */
    static void turnOffFlash(FlashlightController flashlightController) {
        try {
            if (flashlightController.camera != null && flashlightController.parameters != null) {
                flashlightController.parameters.setFlashMode("off");
                flashlightController.camera.setParameters(flashlightController.parameters);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
