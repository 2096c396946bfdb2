/*
 * Blurs a bitmap with a triangular kernel over 2 * radius + 1 pixels, keeping row results in
 * separate r, g and b arrays that the column pass reads and writes back into the pixel array.
 * Running sums are updated as the window slides, so the cost per pixel does not grow with radius,
 * and edges repeat the nearest pixel. Without canReuseInBitmap it blurs a mutable copy; with it,
 * the given bitmap is changed and must be mutable for setPixels. Returns null for radius below 1
 * or, in the copy case, a null or recycled bitmap.
 */
package com.share.shareapp;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class StackBlur {
    // Stack blur: a horizontal then a vertical pass over the RGB channels, alpha is kept.
    public static Bitmap blur(Bitmap rVal, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (!canReuseInBitmap) {
            if (rVal == null || rVal.isRecycled()) {
                return null;
            }
            bitmap = rVal.copy(rVal.getConfig(), true);
        } else {
            bitmap = rVal;
        }
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int div = (radius + radius) + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum is (radius + 1) squared, the total of the weights 1, 2, ..., radius + 1, ..., 2,
        // 1; radius 2 gives div 5 and weights 1+2+3+2+1 = 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // Lookup table for dividing a weighted sum by divsum; the largest sum is 255 * divsum, so
        // 256 * divsum entries suffice (2304 for radius 2).
        int[] dv = new int[(divsum * 256)];
        for (int i = 0; i < 256 * divsum; i++) {
            dv[i] = i / divsum;
        }
        // Ring buffer of the window's div pixels, each stored as r, g, b, created as int[div][3].
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, new int[]{div, 3});
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;

        // horizontal pass
        for (int y = 0; y < h; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Clamping to 0..wm repeats the first pixel for window slots left of the row and
                // the last pixel in narrow rows.
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (0xff0000 & p) >> 16;
                sir[1] = (0xff00 & p) >> 8;
                sir[2] = p & 0xff;
                // Weight is radius + 1 at the centre and falls by one per step outward.
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // insum holds pixels right of the centre, still gaining weight; outsum holds the
                // centre and pixels left of it, losing weight as the window moves.
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Sliding one step lowers every left-side weight by one, hence subtracting outsum;
                // the oldest slot then leaves the window.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] stackstart = stack[((stackpointer - radius) + div) % div];
                routsum -= stackstart[0];
                goutsum -= stackstart[1];
                boutsum -= stackstart[2];
                if (y == 0) {
                    // Index of the pixel entering the window, clamped to the last column; computed
                    // on the first row and reused for all rows.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                stackstart[0] = (0xff0000 & p) >> 16;
                stackstart[1] = (0xff00 & p) >> 8;
                stackstart[2] = p & 0xff;
                rinsum += stackstart[0];
                ginsum += stackstart[1];
                binsum += stackstart[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The new centre moves from the entering side to the leaving side of the running
                // sums.
                stackpointer = (stackpointer + 1) % div;
                int[] stackout = stack[stackpointer % div];
                routsum += stackout[0];
                goutsum += stackout[1];
                boutsum += stackout[2];
                rinsum -= stackout[0];
                ginsum -= stackout[1];
                binsum -= stackout[2];
                yi++;
            }
            yw += w;
        }

        // vertical pass
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                int yi2 = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi2];
                sir[1] = g[yi2];
                sir[2] = b[yi2];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi2] * rbs;
                gsum += g[yi2] * rbs;
                bsum += b[yi2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops advancing at the last row, so initial window slots beyond the bottom
                // repeat that row.
                if (i < hm) {
                    yp += w;
                }
            }
            int yi3 = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // Keeps the original alpha byte and replaces only the colour bytes.
                pix[yi3] = (pix[yi3] & ~0xffffff) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] stackstart = stack[((stackpointer - radius) + div) % div];
                routsum -= stackstart[0];
                goutsum -= stackstart[1];
                boutsum -= stackstart[2];
                if (x == 0) {
                    // Row offset of the entering pixel, radius + 1 rows below y clamped to the
                    // last row, cached from the first column.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = vmin[y] + x;
                stackstart[0] = r[p];
                stackstart[1] = g[p];
                stackstart[2] = b[p];
                rinsum += stackstart[0];
                ginsum += stackstart[1];
                binsum += stackstart[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                int[] stackout = stack[stackpointer];
                routsum += stackout[0];
                goutsum += stackout[1];
                boutsum += stackout[2];
                rinsum -= stackout[0];
                ginsum -= stackout[1];
                binsum -= stackout[2];
                yi3 += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
