// Replacement for the QuadFlask colour picker (com.flask.colorpicker), not served by Maven Central;
// written from its callers. Draws the colour wheel with the renderer of its wheel type (the flower
// and simple renderers of com.flask.colorpicker.renderer), lets the user touch a dot to select its colour,
// and marks the selected dot.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.renderer.AbsColorWheelRenderer;
import com.flask.colorpicker.renderer.ColorWheelRenderOption;
import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * getAllColors always gives a one-element array holding the selected colour, whereas the library
 * returns one entry per colour slot of its picker.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final List<OnColorSelectedListener> listeners = new ArrayList<OnColorSelectedListener>();
    private final Paint markerPaint = PaintBuilder.newPaint().color(Color.WHITE).stroke(4f).build();
    private AbsColorWheelRenderer renderer;
    private Bitmap wheel;
    private int density = 10;
    private float lightness = 1f;
    private float alpha = 1f;
    private Integer initialColor;
    private ColorCircle selected;

    public ColorPickerView(Context context) {
        super(context);
        setWheelType(WHEEL_TYPE.FLOWER);
    }

    public void setWheelType(WHEEL_TYPE type) {
        renderer = type == WHEEL_TYPE.FLOWER ? new FlowerColorWheelRenderer() : new SimpleColorWheelRenderer();
        wheel = null;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        wheel = null;
        invalidate();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        wheel = null;
        invalidate();
    }

    public void setInitialColor(int color) {
        initialColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color) / 255f;
        lightness = hsv[2];
        wheel = null;
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    /** The selected dot's colour with the wheel's alpha; the initial colour until a dot is touched. */
    public int getSelectedColor() {
        if (selected == null) {
            return initialColor != null ? initialColor : Color.WHITE;
        }
        int color = selected.getColor();
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public Integer[] getAllColors() {
        return new Integer[]{getSelectedColor()};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        wheel = null;
    }

    private void renderWheel() {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        wheel = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float half = size / 2f;
        float strokeWidth = 2f * getResources().getDisplayMetrics().density;
        ColorWheelRenderOption option = new ColorWheelRenderOption();
        option.density = density;
        option.cSize = half / density / 1.1f;
        option.maxRadius = half - option.cSize - strokeWidth;
        option.strokeWidth = strokeWidth;
        option.alpha = alpha;
        option.lightness = lightness;
        option.targetCanvas = new Canvas(wheel);
        renderer.initWith(option);
        renderer.draw();
        if (initialColor != null && selected == null) {
            selected = nearest(initialColor);
        }
    }

    private ColorCircle nearest(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        double angle = Math.toRadians(hsv[0]);
        float r = hsv[1] * renderer.getRenderOption().maxRadius;
        float half = wheel.getWidth() / 2f;
        return nearest((float) (Math.cos(angle) * r + half), (float) (Math.sin(angle) * r + half));
    }

    private ColorCircle nearest(float x, float y) {
        ColorCircle best = null;
        double bestDist = Double.MAX_VALUE;
        for (ColorCircle circle : renderer.getColorCircleList()) {
            double dist = circle.sqDist(x, y);
            if (dist < bestDist) {
                bestDist = dist;
                best = circle;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wheel == null) {
            renderWheel();
        }
        if (wheel == null) {
            return;
        }
        canvas.drawBitmap(wheel, 0, 0, null);
        if (selected != null) {
            canvas.drawCircle(selected.getX(), selected.getY(), renderer.getRenderOption().cSize, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (wheel == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selected = nearest(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                selected = nearest(event.getX(), event.getY());
                invalidate();
                for (OnColorSelectedListener listener : listeners) {
                    listener.onColorSelected(getSelectedColor());
                }
                return true;
            default:
                return true;
        }
    }
}
