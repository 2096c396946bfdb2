package com.share.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.smart.edge_screen_song.R;

/**
 * A {@link View} for displaying vertical orientated text
 * 
 */
public class TextVertical extends View {
	private String text = "";
	private int gravity;
	private TextPaint paint;

	/**
	 * Creates an instance with the specific context and no {@link AttributeSet}
	 * .
	 * 
	 * @param context
	 *            Context
	 */
	public TextVertical(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Creates an instance with a specific context and a {@link AttributeSet}
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public TextVertical(Context context, AttributeSet attrs) {
		// Styled attributes are read by index 0 to 3: gravity, text, color, size. Each index must
		// follow the order of the verticaltextview styleable.
		super(context, attrs);
		initPaint();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.verticaltextview);

		CharSequence value = typedArray
				.getString(1);
		if (value != null) {
			this.text = value.toString();
		}

		// A missing size gives 14 px. A value of zero or less is ignored, so the paint keeps the
		// size from initPaint.
		int size = typedArray.getDimensionPixelOffset(
				3, 14);

		if (size > 0) {
			this.paint.setTextSize(size);
		}

		int textColor = typedArray.getColor(
				2, Color.BLACK);

		this.paint.setColor(textColor);

		// Gravity 0 draws the text top to bottom. Any other value draws it bottom to top.
		gravity = typedArray.getInt(0, 0);
		typedArray.recycle();
		
		requestLayout();
		invalidate();
	}

	/**
	 * Inits the paint
	 */
	private final void initPaint() {

		this.paint = new TextPaint();
		this.paint.setAntiAlias(true);
		this.paint.setTextSize(14);
		this.paint.setColor(Color.BLACK);
		this.paint.setTextAlign(Paint.Align.LEFT);

	}

	/**
	 * Sets the text being displayed.
	 * 
	 * @param text
	 *            String
	 */
	public void setText(String text) {
		this.text = text;
		requestLayout();
		invalidate();
	}
	/**
	 * Spaces in the resource string are doubled, which widens word gaps along the path.
	 * setText(String) keeps the string as given.
	 */
	public void setText(int textId){
		this.text = getContext().getResources().getString(textId);
		this.text = text.replaceAll(" ", "  ");
		requestLayout();
		invalidate();
	}
	public void setTextSize(int size) {
		this.paint.setTextSize(size);
		requestLayout();
		invalidate();
	}
	/**
	 * Color does not change size, so no new layout is requested.
	 */
	public void setTextColor(int color) {
		this.paint.setColor(color);
		invalidate();
	}

	Rect mTextBounds = new Rect();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text is laid on its side. Its pixel width becomes the view height and its pixel
		// height becomes the view width, which is why the helpers take the opposite spec.
		paint.getTextBounds(this.text, 0, this.text.length(), mTextBounds);
		int measuredHeight = measureWidth(heightMeasureSpec);
		int measuredWidth = measureHeight(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);

	}
	/**
	 * Determines the height of this view
	 * 
	 * @param heightMeasureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode != MeasureSpec.EXACTLY) {
			result = mTextBounds.width();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		} else {
			result = specSize;
		}
		return result;
	}
	/**
	 * Determines the width of this view
	 * 
	 * @param widthMeasureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int widthMeasureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode != MeasureSpec.EXACTLY) {
			result = mTextBounds.height();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		} else {
			result = specSize;
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The path runs from 12.5% of the height to 112.5% of it. For example, a height of 200
		// gives 25 to 225.
		int offset = (int) (getHeight() * 0.125f);
		int start = offset;
		int end = getHeight() + offset;

		Path path = new Path();
		if (gravity == 0) {
			// For width 40 and text height 20: 20 - 10 + 2 = 12.
			float x =  (getWidth() >> 1) - (mTextBounds.height() >> 1) + ((int) (getWidth() * 0.05f));
			path.moveTo(x, start);
			path.lineTo(x, end);
		} else {
			float x = (getWidth() >> 1) + (mTextBounds.height() >> 1);
			// Reversing the path direction makes the glyphs face the other way.
			path.moveTo(x, end);
			path.lineTo(x, start);
		}
		
		canvas.drawTextOnPath(this.text, path, 0, 0, this.paint);
	}
}
