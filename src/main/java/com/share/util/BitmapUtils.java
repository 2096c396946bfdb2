/*
 * Turns bitmaps and drawables into resized, rounded or screen-fitted bitmaps. Most helpers first
 * check that the input exists and is not recycled, then catch any Throwable, report it through
 * EventReporter and return null, so callers must treat null as failure. toCircle and
 * toRoundedCorner work out a radius from the width and pass it to roundCorners. drawableToBitmap
 * picks a path by drawable type and falls back to drawToBitmap. getBlurredWallpaper crops the
 * system or custom wallpaper to the screen's aspect ratio, shrinks it, saves it under the name
 * blur_pro and returns it.
 */
package com.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.Log;

import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;

public class BitmapUtils {

    /**
     * 绘制按宽度拉伸bitmap
     */
    public static Bitmap scaleByWidth(Bitmap needDrawBitmap, int scaleWidth) {
        // Stays null unless the input is usable and scaling succeeds, so null is the only failure
        // signal the caller gets.
        Bitmap bitmap = null;
        try {
            if (needDrawBitmap != null && !needDrawBitmap.isRecycled()) {
                int newWidth = scaleWidth;
                // Height follows the source aspect ratio. A 400x300 source scaled to width 200
                // gives scale 0.75 and height 150, and the int cast drops any fraction.
                float scale = ((float) needDrawBitmap.getHeight()) / needDrawBitmap.getWidth();
                int newHeight = (int) (newWidth * scale);
                // Width and height keep the source ratio, so the center crop inside
                // extractThumbnail trims little or nothing.
                bitmap = extractThumbnail(needDrawBitmap, newWidth, newHeight);
            }
        } catch (OutOfMemoryError e) {
            EventReporter.reportError(e);
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return bitmap;
    }

    /**
     * Scales and center-crops to exactly width x height through ThumbnailUtils. Returns null for a
     * null or recycled source, or on any error.
     */
    public static Bitmap extractThumbnail(Bitmap needDrawBitmap, int width, int height) {
        try {
            if (needDrawBitmap != null && !needDrawBitmap.isRecycled()) {
                return ThumbnailUtils.extractThumbnail(needDrawBitmap, width, height);
            }
        } catch (OutOfMemoryError e) {
            EventReporter.reportError(e);
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    /**
     * 回收
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so a second call on the same bitmap does
        // nothing.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }


    /**
     * 获取模糊化过后的图片
     */
    public static Bitmap getBlurredWallpaper(Activity activity) {
        // With no custom wallpaper the system wallpaper is used. The cast requires it to be a
        // BitmapDrawable, and a ClassCastException here is not caught.
        if (!DesktopConfig.useCustomWallpaper) {
            Bitmap bitmap1 = ((BitmapDrawable) activity.getWallpaper()).getBitmap();
            int orgWidth = bitmap1.getWidth();

            // step is half the width to trim from each side so the crop matches the screen's
            // aspect ratio. Example: a 2160x1920 wallpaper on a 1080x1920 screen gives crop width
            // 1920*1080/1920 = 1080 and step (2160-1080)/2 = 540.
            float step = (orgWidth - (float) (AppConfig.screenWidth * bitmap1.getHeight()) / AppConfig.screenHeight) / 2;
            Log.i("step", "step " + step);
            // A wallpaper no wider than the screen ratio gives step <= 0 and is used without
            // cropping.
            if (step > 0) {
                // Takes the centered strip that starts at x = step, with the computed crop width
                // and full height. In the example above that is columns 540 to 1619.
                Bitmap tmp = Bitmap.createBitmap(bitmap1, 1 * (int) step, 0, (int) ((float) (bitmap1.getHeight() * AppConfig.screenWidth) / AppConfig.screenHeight), bitmap1.getHeight());
                // Anything larger than the screen is first scaled to screen size, which bounds the
                // work of the next downscale.
                if (tmp.getWidth() > AppConfig.screenWidth || tmp.getHeight() > AppConfig.screenHeight) {
                    tmp = AppConfig.scaleBitmap(tmp, AppConfig.screenWidth, AppConfig.screenHeight, false);
                }
                // The result is 60 pixels wide, with a height that keeps the crop's ratio. For a
                // 1080x1920 crop that is 60*1920/1080 = 106 after int truncation.
                Bitmap bitmap = AppConfig.scaleBitmap(tmp, 60, (int) (60.0f * tmp.getHeight() / tmp.getWidth()), true);
                DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");
                // Only the crop is recycled. The returned bitmap comes from the last scaleBitmap
                // call.
                tmp.recycle();

                return bitmap;
            } else {
                // Without a crop, the whole wallpaper goes through the same screen-size bound and
                // the same 60-pixel-wide downscale.
                if (bitmap1.getWidth() > AppConfig.screenWidth || bitmap1.getHeight() > AppConfig.screenHeight) {
                    bitmap1 = AppConfig.scaleBitmap(bitmap1, AppConfig.screenWidth, AppConfig.screenHeight, false);
                }
                Bitmap bitmap = AppConfig.scaleBitmap(bitmap1, 60, (int) (60.0f * bitmap1.getHeight() / bitmap1.getWidth()), true);
                DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");

                return bitmap;
            }

        } else {

            // Decodes the custom wallpaper file at DesktopConfig.wallpaperPath. A null result
            // falls back to the system wallpaper in the last branch.
            Bitmap loadBitmap = DesktopConfig.decodeSampledBitmap(DesktopConfig.wallpaperPath, 1000);
            Bitmap bitmap;
            if (loadBitmap != null) {
                int orgWidth = loadBitmap.getWidth();

                // Same centered-crop arithmetic as the system wallpaper branch.
                float step = (orgWidth - (float) (AppConfig.screenWidth * loadBitmap.getHeight()) / AppConfig.screenHeight) / 2;
                if (step > 0) {
                    Bitmap tmp = Bitmap.createBitmap(loadBitmap, 1 * (int) step, 0, (int) ((float) (loadBitmap.getHeight() * AppConfig.screenWidth) / AppConfig.screenHeight), loadBitmap.getHeight());
                    if (tmp.getWidth() > AppConfig.screenWidth || tmp.getHeight() > AppConfig.screenHeight) {
                        tmp = AppConfig.scaleBitmap(tmp, AppConfig.screenWidth, AppConfig.screenHeight, false);
                    }
                    bitmap = AppConfig.scaleBitmap(tmp, 60, (int) (60.0f * tmp.getHeight() / tmp.getWidth()), true);
                    DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");

                } else {
                    if (loadBitmap.getWidth() > AppConfig.screenWidth || loadBitmap.getHeight() > AppConfig.screenHeight) {
                        loadBitmap = AppConfig.scaleBitmap(loadBitmap, AppConfig.screenWidth, AppConfig.screenHeight, false);
                    }
                    bitmap = AppConfig.scaleBitmap(loadBitmap, 60, (int) (60.0f * loadBitmap.getHeight() / loadBitmap.getWidth()), true);
                    DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");
                }
                // Recycles loadBitmap before returning the 60-pixel result. In the uncropped
                // branch, loadBitmap may by now be the screen-sized copy.
                loadBitmap.recycle();
                return bitmap;
            } else {
                // Runs only when the custom file gave no bitmap, and repeats the system wallpaper
                // processing.
                Bitmap bitmap1 = ((BitmapDrawable) activity.getWallpaper()).getBitmap();
                int orgWidth = bitmap1.getWidth();

                float step = (orgWidth - (float) (AppConfig.screenWidth * bitmap1.getHeight()) / AppConfig.screenHeight) / 2;
                Log.i("step", "step " + step);
                if (step > 0) {
                    Bitmap tmp = Bitmap.createBitmap(bitmap1, 1 * (int) step, 0, (int) ((float) (bitmap1.getHeight() * AppConfig.screenWidth) / AppConfig.screenHeight), bitmap1.getHeight());
                    if (tmp.getWidth() > AppConfig.screenWidth || tmp.getHeight() > AppConfig.screenHeight) {
                        tmp = AppConfig.scaleBitmap(tmp, AppConfig.screenWidth, AppConfig.screenHeight, false);
                    }
                    bitmap = AppConfig.scaleBitmap(tmp, 60, (int) (60.0f * tmp.getHeight() / tmp.getWidth()), true);
                    DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");
                    return bitmap;
                } else {
                    if (bitmap1.getWidth() > AppConfig.screenWidth || bitmap1.getHeight() > AppConfig.screenHeight) {
                        bitmap1 = AppConfig.scaleBitmap(bitmap1, AppConfig.screenWidth, AppConfig.screenHeight, false);
                    }
                    bitmap = AppConfig.scaleBitmap(bitmap1, 60, (int) (60.0f * bitmap1.getHeight() / bitmap1.getWidth()), true);
                    DesktopConfig.copyToSdForWallpaper(bitmap, "blur_pro");
                    return bitmap;
                }
            }
        }


    }

    /**
     * Uses half the width as the corner radius. A 100x100 bitmap gets radius 50 and a full circle,
     * while a non-square bitmap gets rounded ends instead of a circle.
     */
    public static Bitmap toCircle(Bitmap src) {
        try {
            if (src != null && !src.isRecycled()) {

                int radius = src.getWidth() / 2;
                return roundCorners(src, radius);
            }
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    public static Bitmap toRoundedCorner(Bitmap src) {
        try {
            if (src != null && !src.isRecycled()) {

                // Uses a fifth of the width as the radius, so a 100-pixel-wide bitmap gets
                // 20-pixel corners.
                int radius = src.getWidth() / 5;
                return roundCorners(src, radius);
            }
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    /**
     * Draws an opaque rounded rectangle on a transparent canvas as a mask. It then draws the
     * source with SRC_IN, so source pixels survive only inside that rectangle.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float cornerRadius) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                // ARGB_4444 gives the output an alpha channel for the transparent corners, but
                // only 4 bits per color channel.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(output);

                final int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);

                paint.setAntiAlias(true);
                // Clears the canvas to fully transparent so everything outside the mask stays
                // empty.
                canvas.drawARGB(0, 0, 0, 0);
                // Under SRC_IN only the mask's alpha matters. Its RGB is replaced by the source
                // pixels.
                paint.setColor(color);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if(bitmap != null && !bitmap.isRecycled()) {
                    // Source and destination rects both cover the full bitmap, so the image is
                    // copied 1:1 without scaling.
                    canvas.drawBitmap(bitmap, rect, rect, paint);
                }

                return output;
            }
        } catch (OutOfMemoryError e) {
            EventReporter.reportError(e);
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    /**
     * For a BitmapDrawable this returns the drawable's own backing bitmap, so recycling the result
     * also affects that drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }


        // On API 26 and later, adaptive icons are flattened by stacking the background under the
        // foreground in a LayerDrawable and drawing it at its intrinsic size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (drawable instanceof AdaptiveIconDrawable) {
                try {
                    AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) drawable;
                    Drawable[] drr = new Drawable[2];
                    drr[0] = adaptiveIcon.getBackground();
                    drr[1] = adaptiveIcon.getForeground();

                    LayerDrawable layerDrawable = new LayerDrawable(drr);

                    int width = layerDrawable.getIntrinsicWidth();
                    int height = layerDrawable.getIntrinsicHeight();

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    layerDrawable.draw(canvas);

                    // The flattened icon gets corners a fifth of its width. The unrounded bitmap
                    // is recycled only when rounding produced a replacement; otherwise it is
                    // returned as is.
                    Bitmap bitmap1 = toRoundedCorner(bitmap);
                    if (bitmap1 != null) {
                        recycleBitmap(bitmap);
                        return bitmap1;
                    } else if (bitmap != null) {
                        return bitmap;
                    }
                } catch (Throwable e) {
                    // On failure, control falls through to drawToBitmap, so an adaptive icon still
                    // gets a plain rendering attempt.
                    EventReporter.reportError(e);
                }

            }
        }

        return drawToBitmap(drawable);
    }

    /**
     * Renders any drawable at its intrinsic size. A drawable that reports -1 for width or height
     * makes createBitmap throw, which ends in a reported error and a null result.
     */
    public static Bitmap drawToBitmap(Drawable drawable) {
        try {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Opaque drawables get RGB_565, which uses half the memory of ARGB_8888. Anything with
            // transparency keeps the alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return null;
    }
}
