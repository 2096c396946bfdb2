// Replacement for the QuadFlask colour picker (com.flask.colorpicker), not served by Maven Central;
// written from its callers (the wheel renderers): one colour dot of the wheel, its centre and HSV.
package com.flask.colorpicker;

import android.graphics.Color;

public class ColorCircle {
    private float x, y;
    private final float[] hsv = new float[3];

    public ColorCircle(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = hsv[2];
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float[] getHsv() {
        return hsv;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public double sqDist(float px, float py) {
        double dx = x - px, dy = y - py;
        return dx * dx + dy * dy;
    }
}
