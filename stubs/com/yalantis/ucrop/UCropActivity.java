// Replacement for uCrop's crop screen (see UCrop): crops the source image to the centred area of
// the requested aspect ratio, scales it to the maximum size and writes it to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    /** Gestures a caller may allow (UCrop.Options.setAllowedGestures); this screen has none. */
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, source.getWidth());
            float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, source.getHeight());
            int width = source.getWidth();
            int height = Math.round(width * ratioY / ratioX);
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = Math.round(height * ratioX / ratioY);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min(
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / (float) width,
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / (float) height));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Only the output URI is returned here; uCrop's own screen also puts the cropped
            // image's width, height, aspect ratio and offsets into the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
