/*
 * Moves one cloud image horizontally through MoveItem along a LinearEvaluatorX path, with a repeat
 * count of 1.
 */
package com.share.shareapp.weather.weathereffect;

import android.widget.ImageView;

import com.share.shareapp.weather.weathereffect.utils.LinearEvaluatorX;
import com.share.shareapp.weather.weathereffect.utils.MoveItem;

/**
 * 描述：移动一朵云.
 * </p>
 */

public class Cloud extends MoveItem {

    public Cloud(ImageView imageView, float k, float startY, float startX, int duration, long startTime, long refreshInterval) {
        // The value named duration fills the slot where Drop passes its end Y; Cloudy supplies an
        // end X coordinate there.
        initAnimator(imageView, startX, duration, startTime, refreshInterval, 1, 1, new LinearEvaluatorX(k, startY, startX, duration));
    }
}
