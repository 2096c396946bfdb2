/*
 * Recolours a drawable resource as a flat silhouette: the decoded image's alpha mask is drawn with
 * a Paint of replaceColor onto a new ARGB_8888 bitmap, keeping the shape's transparency but
 * replacing every colour. Returns null for resource id 0, a failed decode or any exception.
 */
package com.share.shareapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.share.AppConfig;

public class BitmapTinter {
    public static Bitmap createTintedBitmap(Context context, int sourceId, int replaceColor) {
        if (sourceId == 0) {
            return null;
        }
        try {
            Bitmap original = AppConfig.decodeSampledBitmapFromResource(context.getResources(), sourceId);
            if (original == null) {
                return null;
            }
            Paint p = new Paint();
            p.setColor(replaceColor);
            Bitmap resultBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(resultBitmap).drawBitmap(original.extractAlpha(), 0.0f, 0.0f, p);
            // Frees the decoded source at once, since only the tinted bitmap leaves this method.
            original.recycle();
            return resultBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
