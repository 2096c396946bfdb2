/*
 * Draws a filled shape along one vertical screen edge and a dot that slides away from it, with a
 * narrowing bridge drawn between the dot and a fixed breakpoint. setRight chooses the edge and
 * fills segments with seven point pairs; it must run before the first onDraw, which reads all
 * seven. onSizeChanged records the width and starts a chain of animators: intro moves progress
 * through updateSegments, middle moves position and rebuilds curvePath through set_nian, then end
 * (set_nian_y flattening the bridge) and fade (finally clearing showDot) run together. Bridge
 * points go through the static CurvePoints arrays, which set_nian fills and set_nian_y only partly
 * rewrites, so set_nian must run first.
 */
package com.share.ui;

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
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.share.AppConfig;
import com.share.data.app.MyApplication;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BazierView extends View {
    /**
     * Fifteen entries, where indexes 6 to 11 repeat 0 to 5. setColor only indexes this with a
     * stored value other than 6, because 6 selects a custom color from preferences instead.
     */
    public int[] colors = {0xfff16d21, 0xffeab001, 0xff70ae0e, 0xff00b09f,
            0xff0faae3, 0xfff12e6a,
            0xfff16d21, 0xffeab001, 0xff70ae0e, 0xff00b09f,
            0xff0faae3, 0xfff12e6a,
            0xffffffff, 0xff9c27b0, 0xff3d53cb};
    /**
     * Starts true, and startFadeAnimation sets it false when it ends, after which onDraw stops
     * drawing the circle.
     */
    public boolean showDot = true;
    /**
     * When true, onDraw overwrites dotPaint's color on every frame (red bridge, green dot), so the
     * color from setColor no longer shows.
     */
    public boolean debugColors = false;
    /**
     * Taken from onSizeChanged and 0 until the first layout; position is multiplied by it to get
     * the dot's pixel x.
     */
    private int viewWidth;
    /**
     * Runs from 0 to 1 during the intro animation, and setRight resets it to 0; updateSegments
     * passes it to every segment.
     */
    float progress;
    /**
     * The dot's x as a fraction of viewWidth. The intro end sets 0.6, then the middle animation
     * moves it to 0.16 (right) or 0.84 (left), the values onDraw compares against.
     */
    private float position;
    /**
     * Defaults to 0, so onDraw's test for 0.01 fails and the bridge is drawn until the end
     * animation arrives at 0.01.
     */
    private float amplitude;
    private boolean right = true;
    /**
     * onDraw reads indexes 0 to 6, so it needs exactly the seven entries that setRight adds.
     */
    ArrayList<PointInterpolator> segments = new ArrayList<>();
    Paint paint = new Paint();
    private float x = 0;
    /**
     * False until the intro animation ends, and while false onDraw draws only the edge shape.
     */
    private boolean started = false;
    /**
     * Null means that no bridge is drawn; set_nian sets it to null whenever the dot is past the
     * breakpoint or no chord exists.
     */
    private Path curvePath = null;
    private Paint dotPaint;
    private float dotScale = 1;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public BazierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is cast to MyApplication, so the cast throws ClassCastException
        // under any other application class.
        prefs = ((MyApplication) context.getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) context.getApplicationContext()).editor;
        started = false;
        curvePath = null;

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(colors[0]);

        // Adds anti-aliasing and bitmap filtering to every paint drawn on the canvas, and clears
        // no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);
        setFocusable(true);

        // Line
        paint.setStrokeWidth(1f);
        // The edge shape is filled and also stroked one pixel wide, so the outline of the closed
        // path is smoothed.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setTextSize(30);

    }

    /**
     * Lays out the seven edge points from the display width, not the view width. Example for width
     * 1080: height 1920, mid_y2 960, mid_y4 122, mid_y1 806, mid_y00 7, mid_x0 3, mid_x3 734.
     */
    public void setRight(boolean isRight) {
        this.right = isRight;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;// 屏幕宽度

        // Height is derived from the width by a fixed ratio, not read from the display, so the
        // vertical layout follows the width alone.
        int height = (int) (width * 1.7777778f);// 屏幕高度
        int mid_x3 = (int) (width * 0.6800f);

        int mid_y1 = (int) (height * 0.4200f);
        int mid_y2 = height / 2;
        int mid_y4 = (int) (height * 0.0640f);
        int mid_y7 = (int) (height * 0.1796f);
        int mid_y8 = (int) (height * 0.1718f);
        int mid_y9 = (int) (height * 0.0508f);
        // This is 10 px per 2560 px of height; with height 1920 that gives 7.5, truncated to 7,
        // and mid_x0 becomes (int) 3.5, which is 3.
        int mid_y00 = (int) (height * 10f / 2560f);
        int mid_x0 = (int) (mid_y00 * 0.5f);

        // The list is cleared first, so repeated calls keep it at seven entries instead of growing
        // it.
        segments.clear();
        // Left edge. Each entry is the point sequence start, control, control, middle, control,
        // control, end, and each holds two pairs: the first keeps x within mid_x0 of the edge, the
        // second reaches in as far as mid_x3 (734 px for width 1080).
        if (!isRight) {
            segments.add(new PointInterpolator(0,
                    mid_y2 - mid_y4,
                    -2 * mid_y00,
                    mid_y2 - mid_y1));// 起始点
            segments.add(new PointInterpolator(mid_x0 / 2,
                    mid_y2 - mid_y4,
                    5 * mid_y00,
                    mid_y2 + 4 * mid_y00));// first control point
            segments.add(new PointInterpolator(mid_x0,
                    mid_y2 - mid_y4,
                    mid_x3,
                    mid_y2 - mid_y7));// second control point
            segments.add(new PointInterpolator(mid_x0,
                    mid_y2,
                    mid_x3,
                    mid_y2));// end of first curve
            segments.add(new PointInterpolator(mid_x0,
                    mid_y2 + mid_y4,
                    mid_x3,
                    mid_y2 + mid_y8));// first control point
            segments.add(new PointInterpolator(mid_x0 / 2,
                    mid_y2 + mid_y4,
                    5 * mid_y00,
                    mid_y2 + mid_y9
            ));// second control point
            segments.add(new PointInterpolator(0,
                    mid_y2 + mid_y4,
                    -2 * mid_y00,
                    mid_y2 + mid_y1 + 5 * mid_y00));// end point
        } else {
            // Right edge, mirrored: each x is width minus the left-edge x, and only the y values
            // of the start and end points differ from the left side.
            segments.add(new PointInterpolator(width,
                    mid_y2 - mid_y4,
                    width + 2 * mid_y00,
                    mid_y2 - mid_y1 + 5 * mid_y00));// 起始点
            segments.add(new PointInterpolator(width - mid_x0 / 2,
                    mid_y2 - mid_y4,
                    width - 5 * mid_y00,
                    mid_y2 + 4 * mid_y00));// first control point
            segments.add(new PointInterpolator(width - mid_x0,
                    mid_y2 - mid_y4,
                    width - mid_x3,
                    mid_y2 - mid_y7));// second control point
            segments.add(new PointInterpolator(width - mid_x0,
                    mid_y2,
                    width - mid_x3,
                    mid_y2));// end of first curve
            segments.add(new PointInterpolator(width - mid_x0,
                    mid_y2 + (mid_y4),
                    width - mid_x3,
                    mid_y2 + (mid_y8)));// first control point
            segments.add(new PointInterpolator(width - mid_x0 / 2,
                    mid_y2 + (mid_y4),
                    width - 5 * mid_y00,
                    mid_y2 + (mid_y9)));// second control point
            segments.add(new PointInterpolator(width,
                    mid_y2 + (mid_y4),
                    width + 2 * mid_y00,
                    mid_y2 + mid_y1 + 5 * mid_y00));// end point
        }
        // Resetting progress and calling updateSegments at once makes the segments match progress
        // 0 before any animation updates them.
        this.progress = 0;
        // Recompute segments to fit in updated viewport
        updateSegments();
    }

    private DrawFilter drawFilter;

    /**
     * Pushes the current progress into every segment, and onDraw then reads each segment's x and
     * y.
     */
    public void updateSegments() {
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++)
                segments.get(i).interpolate(progress);
        }
    }

    /**
     * The preference "color_list_" + color holds an index into colors, with color % 6 as default.
     * Example: color 8 reads key color_list_8; if it is unset the result is 2, which is written
     * back, and colors[2] is used.
     */
    public void setColor(int color) {
        int _color = prefs.getInt("color_list_" + color, color % 6);
        // Writes the value only when it equals the default, so a key that is still missing becomes
        // stored, and other stored choices stay unchanged.
        if (_color == color % 6) {
            prefsEditor.putInt("color_list_" + color, color % 6);
            prefsEditor.commit();
        }
        // The stored index 6 means a custom ARGB value from "color_value_custom_" + color,
        // defaulting to colors[0]; both the edge shape and the bridge/dot get it.
        if (_color != 6) {
            dotPaint.setColor(colors[_color]);
            paint.setColor(colors[_color]);
        } else {
            int __color = prefs.getInt("color_value_custom_" + color, colors[0]);
            dotPaint.setColor(__color);
            paint.setColor(__color);
        }
    }

    /**
     * Returns half the chord width sqrt(r² − h²) for a circle of radius r at distance h from its
     * centre, or -1 when h ≥ r, which callers test for to skip the bridge.
     */
    public double computeChord(double r, double h) {
        int max = AppConfig.screenWidth;
        return r > h ? Math.sqrt(r * r - h * h) : -1;
    }

    /**
     * Returns r² divided by its second argument. set_nian passes half the gap to the breakpoint,
     * which is positive because of its strict breakpoint test, so that division never sees zero.
     */
    public double computeOffset(double r, double chord) {
        return Math.abs(r * r / chord);
    }

    /**
     * Builds the closed bridge path between the dot at pixel x and a fixed breakpoint (0.39 of
     * screenWidth on the right, 0.61 on the left), writing its points into the shared CurvePoints
     * arrays. With g as half the gap and r as the ball radius, offset = r²/g and chord = sqrt(r² −
     * offset²). A chord exists only when g > r. Example with screenWidth 1080: r = 81 and the breakpoint
     * is 421.2. For x = 100, g = 160.6, offset ≈ 40.9 and chord ≈ 69.9. For x = 300, offset ≈
     * 108.3 > r, so chord is -1 and no path is built.
     */
    public void set_nian(float x) {
        int r = (int) ((AppConfig.screenWidth * 0.15f) / 2f);// 大球半径
        if (right) {
            if (x < AppConfig.screenWidth * 0.39f) { //breakpoint
                // Vertical centre is half of this derived height, not of the view's measured
                // height; for screenWidth 1080 it is 960.
                int size = (int) (AppConfig.screenWidth * 1.77777778f);// 整个画面高度
                float offset = (float) computeOffset(r, (AppConfig.screenWidth * 0.39f - x) / 2f);// 中线偏差
                float chord = (float) computeChord(r, offset);// 小球直径获取

                // start
                CurvePoints.upperCurve[0][0] = (int) (x + offset);// 起始点
                // The upper curve starts one offset in from the dot, half a chord above the centre
                // line; for x = 100 that is (140, 890).
                CurvePoints.upperCurve[0][1] = (int) (size / 2f - chord - viewWidth * 0);

                // The control point is the midpoint between the dot and the breakpoint on the
                // centre line, which pulls both curves into a waist.
                CurvePoints.upperCurve[1][0] = (int) (x + (AppConfig.screenWidth * 0.39f - x) / 2f);
                CurvePoints.upperCurve[1][1] = (int) (size / 2f - viewWidth * 0);

                // Ends one offset short of the breakpoint and only 0.8 of the chord high, so the
                // bridge is narrower at the breakpoint end than at the dot end.
                CurvePoints.upperCurve[2][0] = (int) (AppConfig.screenWidth * 0.39f - offset);
                CurvePoints.upperCurve[2][1] = (int) (size / 2f - chord * 0.8 - viewWidth * 0);
                // end

                CurvePoints.lowerCurve[0][0] = (int) (AppConfig.screenWidth * 0.39f - offset);
                // The lower curve starts straight below the upper end, mirrored about the centre
                // line.
                CurvePoints.lowerCurve[0][1] = (int) (size / 2f + chord * 0.8 - viewWidth * 0);
                CurvePoints.lowerCurve[1][0] = (int) (x + (AppConfig.screenWidth * 0.39f - x) / 2f);// x,y中点
                CurvePoints.lowerCurve[1][1] = (int) (size / 2f - viewWidth * 0);

                // 结束点
                CurvePoints.lowerCurve[2][0] = CurvePoints.upperCurve[0][0];
                // Ends straight below the upper start, so the final lineTo only closes the
                // vertical edge at the dot.
                CurvePoints.lowerCurve[2][1] = (int) (size / 2f + chord - viewWidth * 0);
                // Also demands that the start lie left of the end; for x = 100 and screenWidth
                // 1080 that is 140 < 380.
                if (chord != -1 && CurvePoints.upperCurve[0][0] < CurvePoints.upperCurve[2][0]) {
                    // 近前大圆
                    curvePath = new Path();
                    curvePath.reset();
                    curvePath.moveTo(CurvePoints.upperCurve[0][0],
                            CurvePoints.upperCurve[0][1]);// 起始点
                    curvePath.quadTo(CurvePoints.upperCurve[1][0],
                            CurvePoints.upperCurve[1][1], CurvePoints.upperCurve[2][0],
                            CurvePoints.upperCurve[2][1]);// 中点及结点

                    // The straight segment joins the two curves at the breakpoint side.
                    curvePath.lineTo(CurvePoints.lowerCurve[0][0],
                            CurvePoints.lowerCurve[0][1]);// 起始点
                    curvePath.quadTo(CurvePoints.lowerCurve[1][0],
                            CurvePoints.lowerCurve[1][1], CurvePoints.lowerCurve[2][0],
                            CurvePoints.lowerCurve[2][1]);// 中点及结点

                    curvePath.lineTo(CurvePoints.upperCurve[0][0],
                            CurvePoints.upperCurve[0][1]);
                    // 起点加多条线，从而闭合曲线
                    curvePath.close();
                } else {
                    curvePath = null;
                }
            } else {
                curvePath = null;
            }
        } else {
            // Left edge: the dot approaches from the right, so the gap is x minus 0.61 of
            // screenWidth and the offsets point the other way.
            if (x > AppConfig.screenWidth * 0.61f) { //breakpoint
                int size = (int) (AppConfig.screenWidth * 1.77777778f);// 整个画面高度
                float offset = (float) computeOffset(r, (x - AppConfig.screenWidth * 0.61f) / 2f);// 中线偏差
                float chord = (float) computeChord(r, offset);// 小球直径获取

                // start
                CurvePoints.upperCurve[0][0] = (int) (x - offset);// 起始点
                CurvePoints.upperCurve[0][1] = (int) (size / 2f - chord - viewWidth * 0);

                CurvePoints.upperCurve[1][0] = (int) (x + (AppConfig.screenWidth * 0.61f - x) / 2f);
                CurvePoints.upperCurve[1][1] = (int) (size / 2f - viewWidth * 0);

                CurvePoints.upperCurve[2][0] = (int) (AppConfig.screenWidth * 0.61f + offset);
                // The breakpoint end uses 0.9 of the chord here, against 0.8 on the right side.
                CurvePoints.upperCurve[2][1] = (int) (size / 2f - chord * 0.9f - viewWidth * 0);
                // end

                CurvePoints.lowerCurve[0][0] = (int) (AppConfig.screenWidth * 0.61f + offset);
                CurvePoints.lowerCurve[0][1] = (int) (size / 2f + chord * 0.9f - viewWidth * 0);
                CurvePoints.lowerCurve[1][0] = (int) (x + (AppConfig.screenWidth * 0.61f - x) / 2f);// x,y中点
                CurvePoints.lowerCurve[1][1] = (int) (size / 2f - viewWidth * 0);

                // 结束点
                CurvePoints.lowerCurve[2][0] = CurvePoints.upperCurve[0][0];// 起始点
                CurvePoints.lowerCurve[2][1] = (int) (size / 2f + chord - viewWidth * 0);
                // Mirrored order check: the start at the dot must lie right of the end at the
                // breakpoint.
                if (chord != -1 && CurvePoints.upperCurve[0][0] > CurvePoints.upperCurve[2][0]) {
                    // 近前大圆
                    curvePath = new Path();
                    curvePath.reset();
                    curvePath.moveTo(CurvePoints.upperCurve[0][0],
                            CurvePoints.upperCurve[0][1]);// 起始点
                    curvePath.quadTo(CurvePoints.upperCurve[1][0],
                            CurvePoints.upperCurve[1][1], CurvePoints.upperCurve[2][0],
                            CurvePoints.upperCurve[2][1]);// 中点及结点

                    curvePath.lineTo(CurvePoints.lowerCurve[0][0],
                            CurvePoints.lowerCurve[0][1]);// 起始点
                    curvePath.quadTo(CurvePoints.lowerCurve[1][0],
                            CurvePoints.lowerCurve[1][1], CurvePoints.lowerCurve[2][0],
                            CurvePoints.lowerCurve[2][1]);// 中点及结点

                    curvePath.lineTo(CurvePoints.upperCurve[0][0],
                            CurvePoints.upperCurve[0][1]);
                    // 起点加多条线，从而闭合曲线
                    curvePath.close();
                } else {
                    curvePath = null;
                }

            } else {
                curvePath = null;
            }
        }
    }

    /**
     * Flattens the bridge vertically by scaling every y distance from the centre line by y,
     * running from 1 down to 0.01. Only the four y values change; the x values and the control
     * point come from the last set_nian call.
     */
    public void set_nian_y(float y) {
        if (right) {
            int size = (int) (AppConfig.screenWidth * 1.77777778f);
            int r = (int) ((AppConfig.screenWidth * 0.15f) / 2f);// 大球半径
            // Recomputes the chord for the dot's final position 0.16 × viewWidth, where the middle
            // animation stops. Example with viewWidth and screenWidth 1080: x 172.8, gap half
            // 124.2, offset ≈ 52.8, chord ≈ 61.4.
            float x = viewWidth * 0.16f;
            float offset = (float) computeOffset(r, (AppConfig.screenWidth * 0.39f - x) / 2f);// 中线偏差
            float chord = (float) computeChord(r, offset);// 小球直径获取
            // At y = 0.5 with the example above the upper start sits at 960 − 30.7, which is 929
            // after truncation.
            CurvePoints.upperCurve[0][1] = (int) ((size / 2f - chord * y - viewWidth * 0));
            CurvePoints.upperCurve[2][1] = (int) ((size / 2f - chord * 0.8f * y - viewWidth * 0));

            CurvePoints.lowerCurve[0][1] = (int) ((size / 2f + chord * 0.8f * y - viewWidth * 0));
            CurvePoints.lowerCurve[2][1] = (int) ((size / 2f + chord * y - viewWidth * 0));
            // Unlike set_nian, this always builds a path and never sets curvePath to null.
            curvePath = new Path();
            curvePath.reset();
            curvePath.moveTo(CurvePoints.upperCurve[0][0], CurvePoints.upperCurve[0][1]);// 起始点
            curvePath.quadTo(CurvePoints.upperCurve[1][0], CurvePoints.upperCurve[1][1],
                    CurvePoints.upperCurve[2][0], CurvePoints.upperCurve[2][1]);// 中点及结点

            curvePath.lineTo(CurvePoints.lowerCurve[0][0], CurvePoints.lowerCurve[0][1]);// 起始点
            curvePath.quadTo(CurvePoints.lowerCurve[1][0], CurvePoints.lowerCurve[1][1],
                    CurvePoints.lowerCurve[2][0], CurvePoints.lowerCurve[2][1]);// 中点及结点

            curvePath.lineTo(CurvePoints.upperCurve[0][0], CurvePoints.upperCurve[0][1]);
            curvePath.close();
        } else {
            int size = (int) (AppConfig.screenWidth * 1.77777778f);
            int r = (int) ((AppConfig.screenWidth * 0.15f) / 2f);// 大球半径
            // Left side: the final position is 0.84 × viewWidth, with the breakpoint at 0.61 and
            // the 0.9 factor used by set_nian.
            float x = viewWidth * 0.84f;
            float offset = (float) computeOffset(r, (AppConfig.screenWidth * 0.61f - x) / 2f);// 中线偏差
            float chord = (float) computeChord(r, offset);// 小球直径获取
            CurvePoints.upperCurve[0][1] = (int) ((size / 2f - chord * y - viewWidth * 0));
            CurvePoints.upperCurve[2][1] = (int) ((size / 2f - chord * 0.9f * y - viewWidth * 0));

            CurvePoints.lowerCurve[0][1] = (int) ((size / 2f + chord * 0.9f * y - viewWidth * 0));
            CurvePoints.lowerCurve[2][1] = (int) ((size / 2f + chord * y - viewWidth * 0));
            curvePath = new Path();
            curvePath.reset();
            curvePath.moveTo(CurvePoints.upperCurve[0][0], CurvePoints.upperCurve[0][1]);// 起始点
            curvePath.quadTo(CurvePoints.upperCurve[1][0], CurvePoints.upperCurve[1][1],
                    CurvePoints.upperCurve[2][0], CurvePoints.upperCurve[2][1]);// 中点及结点

            curvePath.lineTo(CurvePoints.lowerCurve[0][0], CurvePoints.lowerCurve[0][1]);// 起始点
            curvePath.quadTo(CurvePoints.lowerCurve[1][0], CurvePoints.lowerCurve[1][1],
                    CurvePoints.lowerCurve[2][0], CurvePoints.lowerCurve[2][1]);// 中点及结点

            curvePath.lineTo(CurvePoints.upperCurve[0][0], CurvePoints.upperCurve[0][1]);
            curvePath.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sets the filter on each draw because the canvas may differ from one frame to the next.
        canvas.setDrawFilter(drawFilter);
        if (debugColors) dotPaint.setColor(0xFF0000FF);
        drawPath.reset();
        // segments must already hold seven entries from setRight; if the list is empty, get(0)
        // throws IndexOutOfBoundsException.
        drawPath.moveTo(segments.get(0).x, segments.get(0).y);// 起始点

        // A cubic needs two control points, so the seven points make two joined cubics meeting at
        // the middle point (index 3).
        drawPath.cubicTo(segments.get(1).x, segments.get(1).y,
                segments.get(2).x, segments.get(2).y, segments.get(3).x,
                segments.get(3).y);// 需要cubicTo ，需要两次，先（1，2），后（3，4）

        drawPath.cubicTo(segments.get(4).x, segments.get(4).y,
                segments.get(5).x, segments.get(5).y, segments.get(6).x,
                segments.get(6).y);// 需要cubicTo

        canvas.drawPath(drawPath, paint);

        // Nothing but the edge shape is drawn before the intro animation ends.
        if (started) {
            int size = (int) (AppConfig.screenWidth * 1.77777778f);

            float dotPos_x = 0.16f;
            float dotPos_y = 0.84f;

            // The bridge stops being drawn only when the dot sits at its final position (within
            // 0.0001 of 0.16 on the right, 0.84 on the left) and the end animation has left
            // amplitude at exactly 0.01.
            if (right && Math.abs(position - dotPos_x) < 0.0001d
                ) {
                if (debugColors) {
                    dotPaint.setColor(0xFFFF0000);
                }

                if (curvePath != null && !(Math.abs(amplitude - 0.01f) < 0.0001d)) {
                    canvas.drawPath(curvePath, dotPaint);
                }
            } else if (!right && Math.abs(position - dotPos_y) < 0.0001d) {
                if (debugColors)
                    dotPaint.setColor(0xFFFF0000);
                if (curvePath != null && !(Math.abs(amplitude - 0.01f) < 0.0001d)) {
                    canvas.drawPath(curvePath, dotPaint);
                }
            } else {
                if (debugColors)
                    dotPaint.setColor(0xFFFF0000);
                if (curvePath != null) {
                    canvas.drawPath(curvePath, dotPaint);
                }
            }

            if (debugColors) dotPaint.setColor(0xFF00FF00);
            if (showDot) {
                // The dot's radius, screenWidth × 0.075, equals the r used in set_nian before integer
                // truncation. It sits on the same centre line as the bridge.
                canvas.drawCircle(position * viewWidth, (size / 2f - viewWidth * 0),
                        AppConfig.screenWidth * 0.075f * dotScale, dotPaint);
            }
        }
    }

    /**
     * A single path reused by reset on every frame, so drawing allocates no new Path.
     */
    private Path drawPath = new Path();

    /**
     * Each size change stores the new width, hides the dot and bridge again and restarts the whole
     * animation chain from the intro.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        started = false;

        startIntroAnimation(150);
    }

    /**
     * Runs progress from 0 to 1; when it ends it places the dot at 0.6, enables the dot and
     * bridge, and starts the middle animation.
     */
    private void startIntroAnimation(long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                progress = value;
                updateSegments();
                postInvalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                position = (float) 0.6;
                started = true;
                startMiddleAnimation(450);

            }
        });

        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Moves the dot with acceleration and rebuilds the bridge on every frame through set_nian
     * using the dot's pixel x.
     */
    private void startMiddleAnimation(long duration) {
        ValueAnimator anim;
        // Right: 0.6 to 0.16 of the width, away from the right edge. Left: 0.4 to 0.84. On the
        // left the first update replaces the 0.6 set by the intro.
        if (right) {
            anim = ValueAnimator.ofFloat(0.6f, 0.16f);
        } else {
            anim = ValueAnimator.ofFloat(0.4f, 0.84f);
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                position = value;
                x = position * viewWidth;
                set_nian(x);
                postInvalidate();
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        // When it ends, the end and fade animations both start at once and run in parallel.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (debugColors) {
                    // The 5000 ms duration under debugColors slows the bridge collapse so it can
                    // be watched.
                    startEndAnimation(5000);
                } else {
                    startEndAnimation(100);
                }
                postInvalidate();
                dotScale = 1;
                startFadeAnimation(450);
            }
        });

        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Runs amplitude and the bridge's vertical scale from 1 down to 0.01 with acceleration.
     */
    private void startEndAnimation(long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(1, 0.01f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                amplitude = value;
                set_nian_y(value);
                postInvalidate();
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final state to exactly 0.01, the value onDraw tests amplitude against
                // to stop drawing the bridge.
                amplitude = 0.01f;
                set_nian_y(0.01f);
                postInvalidate();
            }
        });

        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Only triggers redraws for its duration; its end clears showDot, so the dot disappears after
     * 450 ms.
     */
    private void startFadeAnimation(long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(1, 0.01f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showDot = false;
                postInvalidate();
            }
        });

        anim.setDuration(duration);
        anim.start();
    }
}
