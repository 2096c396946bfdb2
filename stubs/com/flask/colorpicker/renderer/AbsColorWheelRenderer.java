// Replacement for the QuadFlask colour picker (com.flask.colorpicker), not served by Maven Central;
// written from its callers: the base of the two wheel renderers (FlowerColorWheelRenderer,
// SimpleColorWheelRenderer), which draw rings of ColorCircles onto colorWheelRenderOption.targetCanvas
// and keep them in colorCircleList.
package com.flask.colorpicker.renderer;

import com.flask.colorpicker.ColorCircle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsColorWheelRenderer {
    protected ColorWheelRenderOption colorWheelRenderOption = new ColorWheelRenderOption();
    protected List<ColorCircle> colorCircleList = new ArrayList<ColorCircle>();

    public abstract void draw();

    public void initWith(ColorWheelRenderOption option) {
        colorWheelRenderOption = option;
        colorCircleList.clear();
    }

    public ColorWheelRenderOption getRenderOption() {
        return colorWheelRenderOption;
    }

    public List<ColorCircle> getColorCircleList() {
        return colorCircleList;
    }

    protected int getAlphaValueAsInt() {
        return Math.round(colorWheelRenderOption.alpha * 255);
    }

    /** How many dots of radius size fit side by side on a ring of the given radius (at least one). */
    protected int calcTotalCount(float radius, float size) {
        if (radius <= size) {
            return 1;
        }
        return Math.max(1, (int) (Math.PI / Math.asin(size / radius) * 0.9f));
    }
}
