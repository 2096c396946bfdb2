/*
 * Moves one drop image vertically from startY to startY + distance through MoveItem; the
 * LinearEvaluatorY also gets k and startX.
 */
package com.share.shareapp.weather.weathereffect;

import android.widget.ImageView;

import com.share.shareapp.weather.weathereffect.utils.LinearEvaluatorY;
import com.share.shareapp.weather.weathereffect.utils.MoveItem;

/**
 * 描述：移动一滴水.
 * </p>
 */

public class Drop extends MoveItem {
    public Drop(ImageView imageView, float k, float startX, float startY, int distance, long startTime, long refreshInterval) {
        // Without an explicit count, the repeat count is 10.
        initAnimator(imageView, startY, startY + distance, startTime, refreshInterval, 1, 10, new LinearEvaluatorY(k, startX, startY, startY + distance));
    }

    public Drop(ImageView imageView, float k, float startX, float startY, int distance, long startTime, long refreshInterval, int repeatCount) {
        // Rain uses the shorter form; Clean uses this one with a count of 5.
        initAnimator(imageView, startY, startY + distance, startTime, refreshInterval, 1, repeatCount, new LinearEvaluatorY(k, startX, startY, startY + distance));
    }
}
