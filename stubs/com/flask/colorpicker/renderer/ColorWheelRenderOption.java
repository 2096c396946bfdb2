// Replacement for the QuadFlask colour picker (com.flask.colorpicker), not served by Maven Central;
// written from its callers (the wheel renderers): what a renderer draws with.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;

public class ColorWheelRenderOption {
    /** Number of rings. */
    public int density;
    /** Radius of the outer ring's centres. */
    public float maxRadius;
    /** Radius of one colour dot. */
    public float cSize;
    /** Gap kept around each dot. */
    public float strokeWidth;
    public float alpha;
    public float lightness;
    public Canvas targetCanvas;
}
