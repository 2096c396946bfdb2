/*
 * Draws two temperature polylines, one through daily highs and one through daily lows, with a dot
 * and a degree label at each day. setData maps every entry to pixel y positions using the span
 * from the lowest low to the highest high. It caches those positions in the anchor lists along
 * with the data, then requests a redraw. onDraw walks the cached anchors left to right, placing
 * points one fifth of the screen width apart. Both methods depend on exactly
 * CityWeather.day_number entries: setData ignores other sizes, and onDraw draws nothing until the
 * anchor counts match.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.share.shareapp.music.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class BrokenLineView extends View {

    private final int COLUMN = 6;
    /**
     * Plot height in dp, converted to pixels in init; a y anchor equal to mHeight marks the lowest
     * temperature.
     */
    private final int HEIGHT = 90;
    private final int MARGIN_TOP = 20; //上下留白大小
    private final int FONT_SIZE = 12;
    private final int FONT_BOTTOM = 10;
    private final int FONT_TOP = 20;
    /**
     * Cached y pixel positions of the high points, parallel by index to mData and holding Integer
     * values.
     */
    ArrayList mTopAnchor;
    /**
     * Cached y pixel positions of the low points, filled in the same loop as mTopAnchor.
     */
    ArrayList mBottomAnchor;
    /**
     * TemperatureWrap entries last accepted by setData, read by index in onDraw.
     */
    List mData;

    private int mSeparated;
    private int mStartLeft;
    private int mHeight;
    private int mMarginTop;

    private int mFontMarginBttom;
    private int mFontMarginTop;


    private Paint mTextPaint;
    private Paint mPointPaint;
    private Paint mLinePaint;

    public BrokenLineView(Context context) {
        super(context);
        init(context);
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mHeight = DimenUtils.dpToPx(HEIGHT);
        mMarginTop = DimenUtils.dpToPx(MARGIN_TOP);
        // Points are one fifth of the screen width apart, and the first sits half a column in. On
        // a 1080 px screen, x is 108, 324, 540 and so on.
        mSeparated = DimenUtils.getScreenWidth()/5;
        mStartLeft = mSeparated/2;
        mFontMarginBttom = DimenUtils.dpToPx(FONT_BOTTOM);
        mFontMarginTop = DimenUtils.dpToPx(FONT_TOP);
        //文本画笔
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(DimenUtils.dpToPx(FONT_SIZE));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //点画笔
        mPointPaint = new Paint();
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointPaint.setStrokeWidth(DimenUtils.dpToPx(6));
        //线画笔
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(DimenUtils.dpToPx(1));

        mTopAnchor = new ArrayList<Integer>();
        mBottomAnchor = new ArrayList<Integer>();
    }

    /**
     * Element 0 seeds the result, so the list must not be empty.
     */
    public int max(List<TemperatureWrap> list){
        int max = list.get(0).high;
        for (int i=1;i<list.size();i++){
            if (list.get(i).high>max){
                max = list.get(i).high;
            }
        }
        return max;
    }

    /**
     * Same scan as max, but over the low values.
     */
    public int min(List<TemperatureWrap> list){
        int min = list.get(0).low;
        for (int i=1;i<list.size();i++){
            if (list.get(i).low<min){
                min = list.get(i).low;
            }
        }
        return min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获取锚点集合
        if (mTopAnchor==null || mTopAnchor.size()!=CityWeather.day_number||mBottomAnchor==null||mBottomAnchor.size()!=CityWeather.day_number){
            return;
        }
        int left = mStartLeft;
        for (int i=0;i<CityWeather.day_number;i++){
            //绘制文本
            TemperatureWrap temp = (TemperatureWrap)mData.get(i);
            // The high label sits mFontMarginBttom above its point.
            canvas.drawText(String.valueOf(temp.high)+"°",left,(int)mTopAnchor.get(i)-mFontMarginBttom,mTextPaint);
            canvas.drawPoint(left,(int)mTopAnchor.get(i),mPointPaint);
            // Each day except the last draws a segment to the next day's point, one column to the
            // right.
            if (i<CityWeather.day_number-1){
                canvas.drawLine(left,(int)mTopAnchor.get(i),left+mSeparated,(int)mTopAnchor.get(i+1),mLinePaint);
            }

            // The low label sits mFontMarginTop below its point, keeping both labels outside the
            // band between the lines.
            canvas.drawText(String.valueOf(temp.low)+"°",left,(int)mBottomAnchor.get(i)+mFontMarginTop,mTextPaint);
            canvas.drawPoint(left,(int)mBottomAnchor.get(i),mPointPaint);
            if (i<CityWeather.day_number-1){
                canvas.drawLine(left,(int)mBottomAnchor.get(i),left+mSeparated,(int)mBottomAnchor.get(i+1),mLinePaint);
            }
            left += mSeparated;
        }
    }

    public void setData(List data){
        Log.i("cj0822","list size "+(data != null ? data.size() : null));
        // A list of any other size is ignored, leaving the previous anchors and data in place.
        if (data!=null && data.size()==CityWeather.day_number){
            int max = max(data);
            int min = min(data);
            // Computes pixels per degree over the range from the minimum low to the maximum high,
            // leaving mMarginTop free at the top. For example, mHeight 270, mMarginTop 60, max 30
            // and min 10 give 210 / 20 = 10.5.
            float heightPer = (float) (mHeight-mMarginTop)/(max-min);
            mTopAnchor.clear();
            mBottomAnchor.clear();
            //计算并缓存锚点
            for (int i=0;i<data.size();i++){
                TemperatureWrap item = (TemperatureWrap)data.get(i);
                // Screen y grows downward, so the offset above min is subtracted from mHeight.
                // With the numbers above, a high of 30 gives 20 * 10.5 = 210 and y = 60, and a low
                // of 10 gives y = 270.
                int top = (int)((item.high-min)*heightPer);
                top = mHeight - top;
                int bottom = (int)((item.low-min)*heightPer);
                bottom = mHeight -bottom;
                mTopAnchor.add(top);
                mBottomAnchor.add(bottom);
            }
            // Data is stored only after the anchors are rebuilt, and invalidate then schedules
            // onDraw.
            mData = data;
            invalidate();
        }
    }

    /**
     * One day's high and low temperature in whole degrees.
     */
    public static class TemperatureWrap{
        public int high;
        public int low;
    }

}
