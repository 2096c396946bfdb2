/*
 * Draws a filled wave through seven animated points and, once the wave animation ends, a dot that
 * slides across the view with a closed pinched shape (nianPath) joining it to a fixed anchor.
 * setRight builds the points for one side. Every size change runs one chain: the wave animates for
 * 150 ms, then the dot moves for 450 ms while set_nian rebuilds the shape each frame, then
 * set_nian_y flattens the shape vertically while hideDot switches the dot off. The shape's corners
 * live in the static NianPoints arrays: set_nian fills them and set_nian_y rewrites only their y
 * entries, so set_nian must run first.
 */
package com.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.common.AppConfig;
import com.common.data.app.EasyController;

import java.util.ArrayList;

/**
 * ValueAnimator and the other property animation classes used here were added to the platform in
 * API level 11.
 */
@TargetApi(11)
public class BazierView extends View {
    /**
     * Shared preferences and editor taken from the application object; setColor reads and writes
     * palette choices through them.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * View width in pixels from onSizeChanged; the dot's pixel x is position * width.
     */
    private int width;
    /**
     * Wave animation fraction from 0 to 1, which refreshSegments pushes into every point.
     */
    float progress;
    /**
     * Dot x as a fraction of width; it ends at 0.16 (right) or 0.84 (left), and onDraw compares
     * against those values with a 0.0001 tolerance.
     */
    private float position;

    /**
     * Palette of 15 colors picked by a stored index; a stored index of 6 selects a custom color
     * from preferences instead of colors[6].
     */
    public int[] colors = {0xFFF16D21, 0xFFEAB001, 0xFF70AE0E, 0xFF00B09F, 0xFF0FAAE3, 0xFFF12E6A, 0xFFF16D21, 0xFFEAB001, 0xFF70AE0E, 0xFF00B09F, 0xFF0FAAE3, 0xFFF12E6A, 0xFFFFFFFF, 0xFF9C27B0, 0xFF3D53CB,};

    /**
     * hideDot sets this to false and nothing in this class sets it back, so a later run draws no
     * dot unless outside code resets this public field.
     */
    public boolean showDot = true;
    /**
     * When true, dotPaint is recolored at fixed steps in onDraw, and the vertical collapse lasts
     * 5000 ms instead of 100 ms.
     */
    public boolean highlight = false;

    /**
     * Seven wave points, rebuilt by setRight; onDraw reads indices 0 to 6 without checking the
     * size.
     */
    ArrayList<AnimatedPoint> segments = new ArrayList<AnimatedPoint>();

    Paint wavePaint = new Paint();

    /**
     * Side of the view the wave sits on: true uses the right edge and moves the dot leftward,
     * false uses the mirrored left edge.
     */
    private boolean right = true;
    private float currentX = 0;

    /**
     * Gates drawing of the dot and nianPath: false while the wave animates, true once it ends.
     */
    private boolean drawEnabled = false;

    /**
     * Null when set_nian finds no valid geometry, in which case onDraw skips it.
     */
    private Path nianPath = null;
    /**
     * Vertical factor from animateNianY, going from 1 down to 0.01; at 0.01 onDraw stops drawing
     * nianPath while the dot sits at its final position.
     */
    private float yProgress;

    private Paint dotPaint;

    /**
     * Multiplier on the dot radius baseSize * 0.075.
     */
    private float dotScale = 1;

    /**
     * Reset and refilled by onDraw every frame, so drawing does not allocate a new Path.
     */
    private Path wavePath = new Path();

    /**
     * Adds anti-aliasing and bitmap filtering to every draw on the canvas.
     */
    private DrawFilter drawFilter;

    public BazierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application object must be an EasyController, or this cast throws
        // ClassCastException.
        prefs = ((EasyController) context.getApplicationContext()).sharedPreferences;
        prefsEditor = ((EasyController) context.getApplicationContext()).editor;
        drawEnabled = false;
        nianPath = null;

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFFF16D21);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        setFocusable(true);
        wavePaint.setStrokeWidth(1);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setDither(true);
        wavePaint.setAntiAlias(true);
        wavePaint.setTextSize(30);
    }

    /**
     * Rebuilds the seven wave points for the chosen side from the display width. It then resets
     * progress to 0 and applies it at once, so the points match the first wave frame.
     */
    public void setRight(boolean right) {
        this.right = right;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = (int) (screenWidth * 1.7777778f);
        int centeroffspoint = (int) (screenHeight * 0.42f);
        int offset = (int) (screenHeight * 0.064f);
        int line = screenHeight / 2;
        int left = (int) (screenWidth * 0.68f);
        int offsetLeft = (int) (screenHeight * 0.1796f);
        int offsetLeftLine = (int) (screenHeight * 0.1718f);
        int offsetLeftLineF = (int) (screenHeight * 0.0508f);
        // At height 2560: range 10, range2 20, range4 40, range5 50, offsetnian 5, and offsetnian
        // / 2 is 2 by integer division.
        int range = (int) (screenHeight * 10f / 2560);
        int range2 = range * 2;
        int range4 = range * 4;
        int range5 = range * 5;
        int offsetnian = (int) (range * 0.5f);

        segments.clear();
        // The left side keeps x near 0; the right branch mirrors each x as screenWidth minus it,
        // and only the first point's second y differs, by range5.
        if (!right) {
            segments.add(new AnimatedPoint(0, line - offset, -range2, line - centeroffspoint));
            segments.add(new AnimatedPoint(offsetnian / 2, line - offset, range5, line + range4));
            segments.add(new AnimatedPoint(offsetnian, line - offset, left, line - offsetLeft));
            segments.add(new AnimatedPoint(offsetnian, line, left, line));
            segments.add(new AnimatedPoint(offsetnian, line + offset, left, line + offsetLeftLine));
            segments.add(new AnimatedPoint(offsetnian / 2, line + offset, range5, line + offsetLeftLineF));
            segments.add(new AnimatedPoint(0, line + offset, -range2, line + centeroffspoint + range5));
        } else {
            segments.add(new AnimatedPoint(screenWidth, line - offset, screenWidth + range2, line - centeroffspoint + range5));
            segments.add(new AnimatedPoint(screenWidth - offsetnian / 2, line - offset, screenWidth - range5, line + range4));
            segments.add(new AnimatedPoint(screenWidth - offsetnian, line - offset, screenWidth - left, line - offsetLeft));
            segments.add(new AnimatedPoint(screenWidth - offsetnian, line, screenWidth - left, line));
            segments.add(new AnimatedPoint(screenWidth - offsetnian, line + offset, screenWidth - left, line + offsetLeftLine));
            segments.add(new AnimatedPoint(screenWidth - offsetnian / 2, line + offset, screenWidth - range5, line + offsetLeftLineF));
            segments.add(new AnimatedPoint(screenWidth, line + offset, screenWidth + range2, line + centeroffspoint + range5));
        }
        progress = 0f;
        refreshSegments();
    }

    /**
     * Called by setRight and by every wave animation frame.
     */
    public void refreshSegments() {
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                segments.get(i).update(progress);
            }
        }
    }

    /**
     * Sets both wave and dot color from a palette index stored per color, defaulting to color % 6;
     * e.g. color 8 with nothing stored gives index 2, which is saved and selects colors[2].
     */
    public void setColor(int color) {

        // 从缓存里获取颜色序号, 值为6时使用自定义颜色
        int prefsColor = prefs.getInt("color_list_" + color, color % 6);
        // The index is written whenever it equals the default, so the first call persists it; an
        // index that differs from the default is left untouched.
        if (prefsColor == color % 6) {
            prefsEditor.putInt("color_list_" + color, color % 6);
            prefsEditor.commit();
        }
        // 非自定义的预置颜色处理
        if (prefsColor != 6) {
            // The stored index must lie in 0 to 14 to index colors.
            dotPaint.setColor(colors[prefsColor]);
            wavePaint.setColor(colors[prefsColor]);
        }
        // 自定义颜色处理
        else {
            // Falls back to colors[0] when no custom value is stored for this color.
            int colorValue = prefs.getInt("color_value_custom_" + color, colors[0]);
            dotPaint.setColor(colorValue);
            wavePaint.setColor(colorValue);
        }
    }

    /**
     * Returns sqrt(r*r - d*d), the other leg of a right triangle with hypotenuse r and leg d; e.g.
     * r 5 and d 3 give 4. Returns -1 as a sentinel when r <= d, and also for infinite or NaN d,
     * because the comparison is then false.
     */
    public double tangentLength(double r, double d) {
        int screenHeight = (int) (AppConfig.baseSize * 1.7777778f);
        if (r > d) {
            return Math.sqrt(r * r - d * d);
        }
        return -1;
    }

    /**
     * Returns |r*r / h|; e.g. r 75 and h 100 give 56.25. An h of 0 yields infinity or NaN, which
     * tangentLength turns into -1.
     */
    public double projectionLength(double r, double h) {
        return Math.abs(r * r / h);
    }

    /**
     * Builds nianPath between the dot at pixel x and an anchor at 0.39 * baseSize (right) or 0.61
     * * baseSize (left). It clears the path when x is not on the expected side of the anchor.
     */
    public void set_nian(float x) {
        // range equals the dot radius at dotScale 1, truncated to int.
        int range = (int) (AppConfig.baseSize * 0.15f / 2);
        if (right) {
            if (x < AppConfig.baseSize * 0.39f) {
                int screenHeight = (int) (AppConfig.baseSize * 1.7777778f);
                // Half the gap from x to the anchor is the h here. With baseSize 1000 and x 190:
                // range 75, h 100, py 56.25 and ox about 49.6, so the shape spans x 246 to 333.
                float py = (float) projectionLength(range, (AppConfig.baseSize * 0.39f - x) / 2);
                float ox = (float) (tangentLength(range, py));

                NianPoints.upper[0][0] = (int) (x + py);
                NianPoints.upper[0][1] = (int) (-ox + screenHeight / 2f - 0 * width);

                // Both quadratic control points sit on the center line midway between x and the
                // anchor, which pinches the shape there.
                NianPoints.upper[1][0] = (int) (x + (AppConfig.baseSize * 0.39f - x) / 2);
                NianPoints.upper[1][1] = (int) (screenHeight / 2f - 0 * width);

                NianPoints.upper[2][0] = (int) (AppConfig.baseSize * 0.39f - py);
                // The anchor end is 0.8 times as tall as the dot end.
                NianPoints.upper[2][1] = (int) (-ox * 0.8 + screenHeight / 2f - 0 * width);

                NianPoints.lower[0][0] = (int) (AppConfig.baseSize * 0.39f - py);
                NianPoints.lower[0][1] = (int) (ox * 0.8 + screenHeight / 2f - 0 * width);

                NianPoints.lower[1][0] = (int) (x + (AppConfig.baseSize * 0.39f - x) / 2);
                NianPoints.lower[1][1] = (int) (screenHeight / 2f - 0 * width);

                NianPoints.lower[2][0] = (int) (x + py);
                NianPoints.lower[2][1] = (int) (screenHeight / 2f + ox - 0 * width);

                // Once h drops to range or below, py reaches h, so the ends meet or cross and ox
                // becomes -1; e.g. x 350 gives h 20 and py 281.25 > 75, so the shape is dropped.
                if (ox == -1 || NianPoints.upper[0][0] >= NianPoints.upper[2][0]) {
                    nianPath = null;
                    return;
                }

                // Outline: dot-side top, curve to anchor top, straight down to anchor bottom,
                // curve back to dot-side bottom, then up to close.
                nianPath = new Path();
                nianPath.reset();
                nianPath.moveTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
                nianPath.quadTo(NianPoints.upper[1][0], NianPoints.upper[1][1], NianPoints.upper[2][0], NianPoints.upper[2][1]);
                nianPath.lineTo(NianPoints.lower[0][0], NianPoints.lower[0][1]);
                nianPath.quadTo(NianPoints.lower[1][0], NianPoints.lower[1][1], NianPoints.lower[2][0], NianPoints.lower[2][1]);
                nianPath.lineTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
                nianPath.close();
            } else {
                nianPath = null;
            }
        } else {
            // Mirror of the right side: the anchor is at 0.61 * baseSize, x lies beyond it, points
            // are offset the other way, and the anchor end is 0.9 times as tall.
            if (x > AppConfig.baseSize * 0.61f) {
                int screenHeight = (int) (AppConfig.baseSize * 1.7777778f);
                float py = (float) (projectionLength(range, (x - AppConfig.baseSize * 0.61f) / 2));
                float ox = (float) (tangentLength(range, py));

                NianPoints.upper[0][0] = (int) (x - py);
                NianPoints.upper[0][1] = (int) (-ox + screenHeight / 2f - 0 * width);

                NianPoints.upper[1][0] = (int) (x + (AppConfig.baseSize * 0.61f - x) / 2);
                NianPoints.upper[1][1] = (int) (screenHeight / 2f - 0 * width);

                NianPoints.upper[2][0] = (int) (AppConfig.baseSize * 0.61f + py);
                NianPoints.upper[2][1] = (int) (-ox * 0.9f + screenHeight / 2f - 0 * width);

                NianPoints.lower[0][0] = (int) (AppConfig.baseSize * 0.61f + py);
                NianPoints.lower[0][1] = (int) (ox * 0.9f + screenHeight / 2f - 0 * width);

                NianPoints.lower[1][0] = (int) (x + (AppConfig.baseSize * 0.61f - x) / 2);
                NianPoints.lower[1][1] = (int) (screenHeight / 2f - 0 * width);

                NianPoints.lower[2][0] = (int) (x - py);
                NianPoints.lower[2][1] = (int) (screenHeight / 2f + ox - 0 * width);

                if (ox == -1 || NianPoints.upper[0][0] >= NianPoints.upper[2][0]) {
                    nianPath = null;
                    return;
                }
                nianPath = new Path();
                nianPath.reset();
                nianPath.moveTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
                nianPath.quadTo(NianPoints.upper[1][0], NianPoints.upper[1][1], NianPoints.upper[2][0], NianPoints.upper[2][1]);
                nianPath.lineTo(NianPoints.lower[0][0], NianPoints.lower[0][1]);
                nianPath.quadTo(NianPoints.lower[1][0], NianPoints.lower[1][1], NianPoints.lower[2][0], NianPoints.lower[2][1]);
                nianPath.lineTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
                nianPath.close();
            } else {
                nianPath = null;
            }
        }
    }

    /**
     * Scales the shape's height by y and leaves every x unchanged: only y entries of NianPoints
     * are rewritten, so the x entries and control points from the last set_nian call are reused.
     */
    public void set_nian_y(float y) {
        if (right) {
            int screenHeight = (int) (AppConfig.baseSize * 1.7777778f);
            // The dot's final position, 0.16 of width, so ox matches the last geometry built by
            // set_nian; unlike set_nian, this method never clears nianPath.
            float x = 0.16f * width;
            int range = (int) (AppConfig.baseSize * 0.15f / 2);
            float py = (float) projectionLength(range, (AppConfig.baseSize * 0.39f - x) / 2);
            float ox = (float) (tangentLength(range, py));

            // E.g. y 0.5 with ox 49.6 puts the dot-side top 24.8 px above center; at y 0.01 the
            // shape is nearly flat.
            NianPoints.upper[0][1] = (int) (-ox * y + screenHeight / 2f - 0 * width);
            NianPoints.upper[2][1] = (int) (-ox * 0.8f * y + screenHeight / 2f - 0 * width);
            NianPoints.lower[0][1] = (int) (ox * 0.8f * y + screenHeight / 2f - 0 * width);
            NianPoints.lower[2][1] = (int) (screenHeight / 2f + ox * y - 0 * width);

            nianPath = new Path();
            nianPath.reset();
            nianPath.moveTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
            nianPath.quadTo(NianPoints.upper[1][0], NianPoints.upper[1][1], NianPoints.upper[2][0], NianPoints.upper[2][1]);
            nianPath.lineTo(NianPoints.lower[0][0], NianPoints.lower[0][1]);
            nianPath.quadTo(NianPoints.lower[1][0], NianPoints.lower[1][1], NianPoints.lower[2][0], NianPoints.lower[2][1]);
            nianPath.lineTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
            nianPath.close();
        } else {
            int screenHeight = (int) (AppConfig.baseSize * 1.7777778f);

            // The left side uses 0.84 of width, the 0.61 anchor and the 0.9 height ratio.
            float x = 0.84f * width;
            int range = (int) (AppConfig.baseSize * 0.15f / 2);
            float py = (float) (projectionLength(range, (AppConfig.baseSize * 0.61f - x) / 2));
            float ox = (float) (tangentLength(range, py));

            NianPoints.upper[0][1] = (int) (-ox * y + screenHeight / 2f - 0 * width);
            NianPoints.upper[2][1] = (int) (-ox * 0.9f * y + screenHeight / 2f - 0 * width);
            NianPoints.lower[0][1] = (int) (ox * 0.9f * y + screenHeight / 2f - 0 * width);
            NianPoints.lower[2][1] = (int) (screenHeight / 2f + ox * y - 0 * width);

            nianPath = new Path();
            nianPath.reset();
            nianPath.moveTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
            nianPath.quadTo(NianPoints.upper[1][0], NianPoints.upper[1][1], NianPoints.upper[2][0], NianPoints.upper[2][1]);
            nianPath.lineTo(NianPoints.lower[0][0], NianPoints.lower[0][1]);
            nianPath.quadTo(NianPoints.lower[1][0], NianPoints.lower[1][1], NianPoints.lower[2][0], NianPoints.lower[2][1]);
            nianPath.lineTo(NianPoints.upper[0][0], NianPoints.upper[0][1]);
            nianPath.close();
        }

    }


    /**
     * Always draws the wave. nianPath and the dot are drawn only after the wave animation.
     * setRight must have filled segments before the first draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (highlight) {
            dotPaint.setColor(0xFF0000FF);
        }

        wavePath.reset();
        // The wave starts at point 0, runs one cubic through controls 1 and 2 to point 3 and
        // another through 4 and 5 to point 6; filling closes it back to point 0.
        wavePath.moveTo(segments.get(0).x, segments.get(0).y);
        wavePath.cubicTo(segments.get(1).x, segments.get(1).y, segments.get(2).x, segments.get(2).y,
                segments.get(3).x, segments.get(3).y);
        wavePath.cubicTo(segments.get(4).x, segments.get(4).y, segments.get(5).x, segments.get(5).y,
                segments.get(6).x, segments.get(6).y);

        canvas.drawPath(wavePath, wavePaint);

        if (drawEnabled) {
            // This height comes from AppConfig.baseSize, while setRight uses the display width, so
            // the dot and wave center lines match only when those two widths are equal.
            int screenHeight = (int) (AppConfig.baseSize * 1.7777778f);
            // At the dot's final position the shape is hidden once yProgress reaches 0.01, so it
            // vanishes after collapsing; during the move it is drawn whenever it exists.
            if (right && Math.abs(position - 0.16f) < 0.0001) {
                if (highlight) {
                    // Highlight colors overwrite the color chosen by setColor and stay until
                    // setColor runs again.
                    dotPaint.setColor(0xFFFF0000);
                }
                if (nianPath != null && !(Math.abs(yProgress - 0.01f) < 0.0001)) {
                    canvas.drawPath(nianPath, dotPaint);
                }
            } else if (!right && Math.abs(position - 0.84f) < 0.0001) {
                if (highlight) {
                    dotPaint.setColor(0xFFFF0000);
                }
                if (nianPath != null && !(Math.abs(yProgress - 0.01f) < 0.0001)) {
                    canvas.drawPath(nianPath, dotPaint);
                }
            } else {
                if (highlight) {
                    dotPaint.setColor(0xFFFF0000);
                }
                if (nianPath != null) {
                    canvas.drawPath(nianPath, dotPaint);
                }
            }
            if (highlight) {
                dotPaint.setColor(0xFF00FF00);
            }
            if (showDot) {
                // The dot is centered at position * width and half of screenHeight; e.g. baseSize
                // 1000 gives y 888.5 and radius 75.
                canvas.drawCircle(position * width, screenHeight / 2f - 0 * width, AppConfig.baseSize * 0.075f * dotScale,
                        dotPaint);
            }
        }
    }

    /**
     * Each size change records the width, hides the dot and shape, and restarts the animation
     * chain from the wave.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        drawEnabled = false;
        startWaveAnimation(150);
    }

    /**
     * The argument sets the duration, not a start delay. When the wave ends, the dot is placed at
     * 0.6 of width, dot drawing is enabled and the horizontal move starts.
     */
    private void startWaveAnimation(long delay) {
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                progress = currentValue;
                refreshSegments();
                postInvalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                position = 0.6f;
                drawEnabled = true;
                animateNianX(450);
            }
        });
        va.setDuration(delay);
        va.start();
    }

    /**
     * Moves the dot with acceleration from 0.6 to 0.16 of width (right) or from 0.4 to 0.84
     * (left), rebuilding nianPath from the pixel x each frame; e.g. width 1000 ends at x 160 on
     * the right.
     */
    private void animateNianX(long delay) {
        ValueAnimator va = null;
        if (right) {
            va = ValueAnimator.ofFloat(0.6f, 0.16f);
        } else {
            va = ValueAnimator.ofFloat(0.4f, 0.84f);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                position = currentValue;
                currentX = position * width;
                set_nian(currentX);
                postInvalidate();
            }
        });
        va.setInterpolator(new AccelerateInterpolator());
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the move ends, the vertical collapse and dot hiding start together.
                if (highlight) {
                    animateNianY(5000);
                } else {
                    animateNianY(100);
                }
                postInvalidate();
                dotScale = 1;
                hideDot(450);
            }
        });
        va.setDuration(delay);
        va.start();
    }

    /**
     * Shrinks the shape's height factor from 1 to 0.01 with acceleration, rebuilding nianPath each
     * frame.
     */
    private void animateNianY(long delay) {
        ValueAnimator va = ValueAnimator.ofFloat(1, 0.01f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float nup = (float) animation.getAnimatedValue();
                yProgress = nup;
                set_nian_y(nup);
                postInvalidate();
            }
        });
        va.setInterpolator(new AccelerateInterpolator());
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Forces exactly 0.01 so onDraw's tolerance check matches and stops drawing the
                // shape.
                set_nian_y(0.01f);
                yProgress = 0.01f;
                postInvalidate();

            }
        });
        va.setDuration(delay);
        va.start();
    }

    /**
     * Frames only request redraws: the dot keeps its size and vanishes at once when showDot turns
     * false at the end.
     */
    private void hideDot(long delay) {
        ValueAnimator va = ValueAnimator.ofFloat(1, 0.01f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float nup = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        va.setInterpolator(new AccelerateInterpolator());
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showDot = false;
                postInvalidate();

            }
        });
        va.setDuration(delay);
        va.start();
    }

}
