package com.cloud.www;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the GL water-effect view (the renderer is not in this build): a plain view that
 * draws nothing and ignores touches. adjustPhotoRotation does what its callers need: a rotated copy.
 */
public class GL2JNIView extends View {

    public GL2JNIView(Context context, Resources resources) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void processEvent(MotionEvent event) {
    }

    /** A new bitmap: the source turned clockwise by the given degrees. */
    public static Bitmap adjustPhotoRotation(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
