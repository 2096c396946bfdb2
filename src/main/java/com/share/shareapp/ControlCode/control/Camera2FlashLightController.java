/*
 * Switches the camera flash torch through the camera2 CameraManager, always addressing the first
 * id in the camera list. The constructor resolves the manager and id once; turning on re-resolves
 * them if either is still missing, while turning off uses whatever was stored. torchOn records the
 * last call that completed without throwing. TorchOnTask resolves the camera on a background
 * thread and lights the torch in onPostExecute; TorchOffTask does nothing in the background and
 * switches off in onPostExecute. Every failure in these paths is caught and dropped.
 */
package com.share.shareapp.ControlCode.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;

@TargetApi(23)
public final class Camera2FlashLightController {
    private CameraManager cameraManager;
    private String cameraId;
    private Context context;
    public boolean torchOn = false;
    private String tag = "Camera2FlashLight";

    public Camera2FlashLightController(Context context) {
        try {
            this.context = context;
            // Any failure is caught here, leaving cameraManager and cameraId as null or partly
            // set.
            initCamera();
        } catch (Throwable th) {
        }
    }

    /**
     * Yields true only when both the manager and a first camera id were obtained; an empty id list
     * throws on index 0 and yields false, possibly with the manager already set.
     */
    final Boolean initCamera() {
        try {
            this.cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
            this.cameraId = this.cameraManager.getCameraIdList()[0];
            return Boolean.valueOf(true);
        } catch (Throwable t) {
            return Boolean.valueOf(false);
        }
    }

    public final void setTorch(boolean state) {
        if (state) {
            turnOnTorch();
        } else {
            turnOffTorch();
        }
    }

    final void turnOnTorch() {
        try {
            // Retries resolution when the constructor's attempt left either field null; if it
            // fails again, setTorchMode throws and the error is swallowed.
            if (cameraManager == null || cameraId == null) {
                initCamera();
            }
            this.cameraManager.setTorchMode(this.cameraId, true);
            // Set only after setTorchMode returns without throwing, so a failed call leaves the
            // previous state.
            this.torchOn = true;
        } catch (Throwable t) {
        }
    }

    final void turnOffTorch() {
        try {
            // No re-resolution here: a null manager throws, the error is swallowed and torchOn
            // keeps its old value.
            this.cameraManager.setTorchMode(cameraId, false);
            this.torchOn = false;
        } catch (Throwable t) {
        }
    }

    public class TorchOnTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object[] params) {
            return initCamera();
        }

        @Override
        protected final void onPostExecute(Object res) {
            Boolean result = (Boolean) res;
            // initCamera never returns null, so unboxing the result is safe; a false result skips
            // the torch call.
            if (result) {
                turnOnTorch();
            }
            super.onPostExecute(result);
        }
    }

    public class TorchOffTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final  Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected final void onPostExecute(Object res) {
            Void result = (Void) res;
            super.onPostExecute(result);
            // The superclass call runs first, then the torch is switched off on the UI thread.
            turnOffTorch();
        }
    }
}
