/*
 * A progress bar built on ImageView that draws its own progress drawable on top of the image. The
 * constructors set defaults, then load the drawable, size bounds, max and both progress values
 * from styled attributes while invalidation is suppressed; the drawable is first rebuilt by
 * createProgressDrawable so bitmap layers become tiled rounded shapes and progress layers get
 * clipped. The setters clamp values to [0, max] and call postProgress, which updates immediately
 * on the constructing thread or posts a reusable RefreshTask from any other thread. updateProgress
 * turns a value into a drawable level from 0 to 10000 on the matching layer. Both progress values
 * survive save and restore through ProgressSavedState.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

@RemoteViews.RemoteView
public class ProgressBarView extends ImageView {
    
    /**
     * Holds the first bitmap met while converting drawables; later bitmaps never replace it.
     */
    Bitmap bitmap;
    private Drawable progressDrawable;
    private Drawable currentDrawable;
    /**
     * Id of the constructing thread; postProgress compares against it to choose a direct update or
     * a posted one.
     */
    private long threadId;
    /**
     * Size bounds used by onMeasure to clamp the drawable's intrinsic size; the defaults 24 and 48
     * px apply unless attributes override them.
     */
    int minWidth;
    int maxWidth;
    int minHeight;
    int maxHeight;
    /**
     * Upper bound for both progress values; a value of 0 makes every level 0.
     */
    private int max;
    private int progress;
    private int secondaryProgress;

    /**
     * True only during the constructors' attribute load; postInvalidate drops requests while it is
     * set.
     */
    private boolean suppressInvalidate;

    /**
     * Single cached task for posted updates; null while it is out in the queue, until its run()
     * puts it back.
     */
    private RefreshTask refreshTask;

    /**
     * Padding used by this class for measuring, drawing and bounds, kept apart from View's own
     * padding; the fields start at 0.
     */
    protected int paddingLeft;

    protected int paddingRight;

    protected int paddingTop;

    protected int paddingBottom;
    protected ViewParent viewParent;

    public ProgressBarView(Context context) {
        // Takes the full two-argument setup with no attributes, so every default applies.
        this(context, null);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        threadId = Thread.currentThread().getId();
        this.max = 100;
        this.progress = 0;
        this.secondaryProgress = 0;
        this.minWidth = 24;
        this.maxWidth = 48;
        this.minHeight = 24;
        this.maxHeight = 48;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        // Must be set before any setter runs, because setProgressDrawable and setMax call
        // postInvalidate.
        this.suppressInvalidate = true;
        Drawable drawable = typedArray.getDrawable(6);
        if (drawable != null)
            setProgressDrawable(createProgressDrawable(drawable, false));
        this.minWidth = typedArray.getDimensionPixelSize(5,
                this.minWidth);
        this.maxWidth = typedArray.getDimensionPixelSize(2,
                this.maxWidth);
        this.minHeight = typedArray.getDimensionPixelSize(4,
                this.minHeight);
        this.maxHeight = typedArray.getDimensionPixelSize(1,
                this.maxHeight);
        // max is applied first so the progress values that follow are clamped against the final
        // max; an absent attribute returns the current 100, and setMax then does nothing.
        setMax(typedArray.getInt(0, this.max));
        setProgress(typedArray.getInt(3, this.progress));
        setSecondaryProgress(typedArray.getInt(7, this.secondaryProgress));
        this.suppressInvalidate = false;
        typedArray.recycle();
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr reaches only the superclass; attributes here are read with the two-argument
        // obtainStyledAttributes, the same as in the other constructor.
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.threadId = Thread.currentThread().getId();
        this.max = 100;
        this.progress = 0;
        this.secondaryProgress = 0;
        this.minWidth = 24;
        this.maxWidth = 48;
        this.minHeight = 24;
        this.maxHeight = 48;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        this.suppressInvalidate = true;
        Drawable drawable = typedArray.getDrawable(6);
        if (drawable != null)
            setProgressDrawable(createProgressDrawable(drawable, false));
        this.minWidth = typedArray.getDimensionPixelSize(5,
                this.minWidth);
        this.maxWidth = typedArray.getDimensionPixelSize(2,
                this.maxWidth);
        this.minHeight = typedArray.getDimensionPixelSize(4,
                this.minHeight);
        this.maxHeight = typedArray.getDimensionPixelSize(1,
                this.maxHeight);
        setMax(typedArray.getInt(0, this.max));
        setProgress(typedArray.getInt(3, this.progress));
        setSecondaryProgress(typedArray.getInt(7, this.secondaryProgress));
        this.suppressInvalidate = false;
        typedArray.recycle();
    }

    /**
     * Rebuilds a layer list layer by layer, copying each id so findDrawableByLayerId still finds
     * the progress layers. Only layers with id progress or secondaryProgress are clipped. A bitmap
     * becomes a rounded shape tiled with it, and the first bitmap seen is kept in the bitmap field.
     * Other types pass through unchanged.
     */
    private Drawable createProgressDrawable(Drawable drawable,
                                            boolean clip) {
        Drawable result = drawable;
        if (!(drawable instanceof LayerDrawable)) {
            if (drawable instanceof StateListDrawable)
                result = drawable;
            else if ((drawable instanceof BitmapDrawable)) {
                Bitmap params = ((BitmapDrawable) drawable)
                        .getBitmap();
                if (this.bitmap == null)
                    this.bitmap = params;
                // The shape uses the 5 px corners from getDrawableShape, with the bitmap repeated
                // horizontally and its edge pixels stretched vertically.
                result = new ShapeDrawable(getDrawableShape());
                ((ShapeDrawable) result).getPaint().setShader(new BitmapShader(params,
                        Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
                // Wrapping in a ClipDrawable lets the level set by updateProgress control how much
                // of the shape shows.
                if (clip)
                    result = new ClipDrawable(result, 3, 1);
            }
        } else {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int i = layerDrawable.getNumberOfLayers();
            Drawable[] arrayOfDrawable = new Drawable[i];
            for (int j = 0; j < i; j++) {
                int k = layerDrawable.getId(j);
                // Each layer's clip flag comes only from its own id; the flag passed to this call
                // is not consulted for the children.
                arrayOfDrawable[j] = createProgressDrawable(layerDrawable.getDrawable(j),
                        ((k == android.R.id.progress) || (k == android.R.id.secondaryProgress)));
            }
            LayerDrawable newLayerDrawable = new LayerDrawable(arrayOfDrawable);
            // Ids are copied so findDrawableByLayerId in updateProgress still finds the progress
            // layers in the rebuilt list.
            for (int l = 0; l < i; l++)
                newLayerDrawable.setId(l, layerDrawable.getId(l));
            result = newLayerDrawable;
        }
        return result;
    }

    /**
     * On a foreign thread the cached task is taken, so two posts before the first one runs create
     * a second task; for example, two quick setProgress calls from a worker thread post the cached
     * task and then a new one. Exceptions are dropped.
     */
    private void postProgress(int id, int progress,
                              boolean fromUser) {
        try {
            if (threadId == Thread.currentThread().getId()) {
                updateProgress(id, progress, fromUser);
                return;
            }
            if (refreshTask != null) {
                RefreshTask task = refreshTask;
                refreshTask = null;
                task.id = id;
                task.progress = progress;
                task.fromUser = fromUser;
                ProgressBarView.this.post(task);
            } else {
                ProgressBarView.this.post(new RefreshTask(id, progress,
                        fromUser));
            }
        } catch (Exception e) {
        }
    }

    private void updateProgress(int id, int progress,
                                boolean fromUser) {
        // Example: progress 25 with max 100 gives 0.25, so the level below is 2500; max 0 forces
        // level 0.
        float f1;
        if (max <= 0)
            f1 = 0.0F;
        else
            f1 = (float) progress / max;
        if (currentDrawable != null) {
            Drawable drawable = null;
            if ((currentDrawable instanceof LayerDrawable))
                drawable = ((LayerDrawable) currentDrawable)
                        .findDrawableByLayerId(id);
            else if (currentDrawable != null)
                drawable = currentDrawable;
            // When the drawable has no layer with this id, the whole drawable receives the level.
            if (drawable == null)
                drawable = currentDrawable;
            drawable.setLevel((int) ((float) 10000 * f1));
        }
        // Both ids redraw, but only the primary progress reaches the onProgressChanged hook.
        if (id == android.R.id.progress) {
            invalidate();
            onProgressChanged(f1, fromUser);
        } else {
            invalidate();
        }
    }

    /**
     * Subclass hook that receives the fraction from 0 to 1, not the raw value; it does nothing
     * here.
     */
    public void onProgressChanged(float progress,
                                  boolean fromUser) {
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] arrayOfInt = getDrawableState();
        // Forwards the view's pressed and focused state to a stateful drawable, such as a
        // StateListDrawable passed through unchanged.
        if ((progressDrawable != null) && (progressDrawable.isStateful())) {
            progressDrawable.setState(arrayOfInt);
        }
    }

    Drawable getCurrentDrawable() {
        return currentDrawable;
    }

    /**
     * Eight equal radii give all four outer corners 5 px in both directions, with no inner
     * cut-out.
     */
    Shape getDrawableShape() {
        float f[] = new float[8];
        for (int i = 0; i < f.length; i++)
            f[i] = 5.0F;
        return new RoundRectShape(f, null, null);
    }

    @ViewDebug.ExportedProperty
    public int getMax() {
        int i = 0;
        try {
            i = max;
        } catch (Exception e) {
        }
        return i;
    }

    public void setMax(int newMax) {
        // Negative max is clamped to 0. Lowering max below current progress pulls both progress
        // values down; any change of max pushes both updates.
        if (newMax < 0)
            newMax = 0;
        try {
            if (newMax != this.max) {
                this.max = newMax;
                // This request is dropped while suppressInvalidate is set.
                ProgressBarView.this.postInvalidate();
                if (this.progress > newMax) {
                    this.progress = newMax;
                }
                if (this.secondaryProgress > newMax)
                    this.secondaryProgress = newMax;
                // Both updates are posted even when the values are unchanged, since levels depend
                // on max: progress 30 with max 100 sits at 3000, and after setMax(60) it becomes
                // 5000. Secondary goes first so the primary update, which fires onProgressChanged,
                // comes last.
                this.postProgress(
                        android.R.id.secondaryProgress, this.secondaryProgress, false);
                this.postProgress(
                        android.R.id.progress, this.progress, false);
            }
        } catch (Exception e) {
        }
    }

    @ViewDebug.ExportedProperty
    public int getProgress() {
        int i = 0;
        try {
            i = progress;
        } catch (Exception e) {
        }
        return i;
    }

    public void setProgress(int progress) {
        try {
            // Updates made through this public path always pass fromUser false.
            setProgressInternal(progress, false);
        } catch (Exception e) {
        }
    }

    /**
     * Example with max 100: -5 becomes 0 and 150 becomes 100; a value equal to the current
     * progress posts nothing.
     */
    final void setProgressInternal(int now, boolean fromUser) {
        try {
            if (now < 0)
                now = 0;
            if (now > max)
                now = max;
            if (now != progress) {
                progress = now;
                postProgress(
                        android.R.id.progress, progress, fromUser);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public void setProgressDrawable(Drawable Drawable) {
        if (Drawable != null) {
            // The callback lets the drawable's own invalidations reach this view, where
            // verifyDrawable accepts it.
            Drawable.setCallback(this);
            int i = Drawable.getMinimumHeight();
            // maxHeight only grows to fit the drawable's minimum height and never shrinks back.
            if (maxHeight < i) {
                maxHeight = i;
                requestLayout();
            }
        }
        progressDrawable = Drawable;
        // Unlike the constructors, this path does not pass the drawable through
        // createProgressDrawable.
        currentDrawable = Drawable;
        ProgressBarView.this.postInvalidate();
    }

    @ViewDebug.ExportedProperty
    public int getSecondaryProgress() {
        int i = 0;
        try {
            i = secondaryProgress;
        } catch (Exception e) {
        }
        return i;
    }

    public void setSecondaryProgress(int progress) {
        // Clamped to [0, max] like primary progress; changes are posted with fromUser false and
        // never reach onProgressChanged.
        if (progress < 0)
            progress = 0;
        try {
            if (progress > max)
                progress = max;
            if (progress != secondaryProgress) {
                secondaryProgress = progress;
                ProgressBarView.this.postProgress(
                        android.R.id.secondaryProgress, secondaryProgress,
                        false);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    protected void onDraw(Canvas canvas) {
        // The ImageView content is drawn first, with the progress drawable on top.
        super.onDraw(canvas);
        Drawable Drawable = currentDrawable;
        if (Drawable != null) {
            canvas.save();
            // Bounds start at 0,0 in onSizeChanged, so the padding offset is applied here through
            // a translated canvas.
            canvas.translate(paddingLeft, paddingTop);
            Drawable.draw(canvas);
            canvas.restore();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = currentDrawable;
            if (drawable != null) {
                // Example: intrinsic width 100 with bounds 24 and 48 gives 48; an intrinsic width
                // of -1 gives 24. Padding is added afterwards and resolveSize applies the measure
                // spec.
                int i = Math.max(minWidth, Math.min(maxWidth,
                        drawable.getIntrinsicWidth()));
                int j = Math.max(minHeight,
                        Math.min(maxHeight, drawable.getIntrinsicHeight()));
                i += paddingLeft + paddingRight;
                j += paddingTop + paddingBottom;
                setMeasuredDimension(resolveSize(i, widthMeasureSpec),
                        resolveSize(j, heightMeasureSpec));
            } else {
                // With no drawable, or on any error, ImageView's own measurement is used.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void onRestoreInstanceState(Parcelable state) {
        // Expects the ProgressSavedState made by onSaveInstanceState; the values go back through
        // the setters, so they are clamped against the current max.
        ProgressSavedState savedState = (ProgressSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
        setSecondaryProgress(savedState.secondaryProgress);
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ProgressSavedState savedState = new ProgressSavedState(
                superState);
        savedState.progress = this.progress;
        savedState.secondaryProgress = this.secondaryProgress;
        return savedState;
    }

    protected void onSizeChanged(int w, int h, int oldw,
                                 int oldh) {
        // Bounds are the view size minus padding; for example 200 by 40 with zero padding gives
        // 0,0 to 200,40.
        int i = w - this.paddingRight - this.paddingLeft;
        int j = h - this.paddingBottom - this.paddingTop;
        if (progressDrawable != null)
            progressDrawable.setBounds(0, 0, i, j);
    }

    /**
     * Every postInvalidate call in this class passes through here, so requests made during
     * construction are dropped.
     */
    public void postInvalidate() {
        if (!this.suppressInvalidate) {
            ProgressBarView.super.postInvalidate();
        }
    }

    public void setVisibility(int visibility) {
        // Forwards only real changes, so setting the same visibility again is ignored.
        if (getVisibility() != visibility) {
            ProgressBarView.super.setVisibility(visibility);
        }
    }

    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting the progress drawable lets its invalidateSelf and scheduled updates reach this
        // view.
        return (drawable == this.progressDrawable)
                || (ProgressBarView.super.verifyDrawable(drawable));
    }

    /**
     * Appends progress and then secondary progress after the superclass state; the parcel
     * constructor must read them in the same order.
     */
    static class ProgressSavedState extends View.BaseSavedState {
        int progress;
        int secondaryProgress;
        @SuppressWarnings("rawtypes")
        public static final Creator CREATOR = new Creator() {
            public final Object createFromParcel(Parcel in) {
                // The byte argument only selects the forwarding constructor, because the parcel
                // constructor is private.
                return new ProgressSavedState(in, (byte) 0);
            }

            public final Object[] newArray(int size) {
                return new ProgressSavedState[size];
            }
        };

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.progress);
            dest.writeInt(this.secondaryProgress);
        }

        private ProgressSavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
            this.secondaryProgress = in.readInt();
        }

        ProgressSavedState(Parcel in, byte paramByte) {
            this(in);
        }

        ProgressSavedState(Parcelable superState) {
            super(superState);
        }
    }

    // Applies a progress update on the UI thread, then hands itself back for reuse.
    final class RefreshTask implements Runnable {
        int id;
        int progress;
        boolean fromUser;

        RefreshTask(int id, int progress,
                           boolean fromUser) {
            this.id = id;
            this.progress = progress;
            this.fromUser = fromUser;
        }

        public final void run() {
            ProgressBarView.this.updateProgress(id, progress,
                    fromUser);
            // Returned to the cache only after the update has run, replacing any task cached in
            // the meantime.
            ProgressBarView.this.refreshTask = this;
        }
    }
}
