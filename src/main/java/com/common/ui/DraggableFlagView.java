/*
 * Renders an icon as a circular badge that the user can drag away from its corner. While dragging
 * it draws a shrinking anchor circle joined to the finger by a curved band, and on release it
 * either dismisses, reports a long press or springs back. The apply… methods fill the shared
 * bitmap or drawable field, often from background threads that then call postInvalidate, and
 * onDraw paints whichever is set. Per-position colors come from SharedPreferences, where index 6
 * means a stored custom color. Dragging relies on the size, radius and layout params that
 * onSizeChanged captures first, and launchTarget opens the activity described by target.
 */
package com.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.AppConfig;
import com.common.bitmap.BitmapUtils;
import com.common.data.app.AppInfo;
import com.common.data.app.EasyController;
import com.common.tool.pinyin.PinyinHelper;
import com.common.tool.wallpaper.NavigationDrawerMain;
import com.common.tool.wallpaper.WallpaperConfig;
import com.smart.edge_screen_song.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Touch, drawing and icon state all live on one instance, and every apply… method writes the same
 * bitmap, drawable, dragThreshold and color fields, so the last write wins.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DraggableFlagView extends View {
    private static final String TAG = DraggableFlagView.class.getSimpleName();

    /**
     * Palette indexed by the per-position color_list_ preference. In the preference-driven paths,
     * index 6 is not read from here but replaced by the color_value_custom_ preference.
     * applyDrawableIcon and applyBitmapWithSize index it directly with their color code.
     */
    private static int[] COLORS = new int[]{-955103, -1396735, -9392626, -16732001, -15750429, -971158, -955103, -1396735, -9392626, -16732001, -15750429, -971158,
            -1, -6543440, -12758069};

    /**
     * Static cache shared by all instances, holding only the overlay bitmap under one constant
     * key. The soft reference lets the garbage collector drop it under memory pressure, which is
     * why readers go through getBitmapByPath and reload it when that returns null.
     */
    private static Map<String, SoftReference<Bitmap>> BITMAP_CACHE = new HashMap<>();

    private Paint paint;
    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;
    /**
     * Radius of the anchor circle, between 0 and maxRadius. updateRadius shrinks it with drag
     * distance and animateRadiusBack raises it again; the idle icon is drawn only while it is
     * positive.
     */
    private int currentRadius;
    private int baseRadius;
    /**
     * Top-left of this view in window coordinates. It is refreshed on every setLayoutParams call,
     * and ACTION_DOWN adds it to the local touch point.
     */
    private int[] windowLocation;
    /**
     * Captured on the first layout and restored on release; it stays null when the parent used
     * another params type.
     */
    private RelativeLayout.LayoutParams originalLayoutParams;
    /**
     * Carries only the original width and height, with none of the RelativeLayout rules.
     * ACTION_DOWN installs it and resizeView then turns it into MATCH_PARENT, so the badge can be
     * drawn anywhere in the parent while dragging.
     */
    private RelativeLayout.LayoutParams dragLayoutParams;
    /**
     * True from ACTION_DOWN until UP or CANCEL; both onDraw and the long-press check require it.
     */
    private boolean isDragging;
    /**
     * Set by updateRadius once the finger is farther than dragThreshold. It hides the band and
     * makes the release count as a dismiss.
     */
    private boolean isDismissing;
    /**
     * Read, and cleared, in animateRadiusBack whenever the return notification is not sent.
     */
    private boolean suppressReturn;
    private FlagClickListener flagClickListener;
    private ReturnListener returnListener;
    /**
     * Created on the constructing thread, so the long-press runnable runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    public boolean longPressed = false;
    Path path = new Path();

    /**
     * Set on ACTION_DOWN so that the first ACTION_MOVE only updates the raw deltas and skips the
     * geometry.
     */
    boolean moved = false;
    /**
     * Screen coordinates of the down event. The long-press test uses the absolute offsets from
     * here to the latest move, so a finger that moves out and back again still counts as still.
     */
    float[] rawDownPos = new float[]{0, 0};
    float rawDeltaY = 0;
    float rawDeltaX = 0;
    /**
     * Delay in milliseconds before the long-press check runs.
     */
    private static final int LONG_PRESS_TIMEOUT = 1000;
    private int color = -955103;
    private Context context;
    /**
     * Distance in pixels past which a drag dismisses. It starts as the larger of
     * AppConfig.baseSize and secondarySize, and each icon setter overwrites it, for example with
     * 0.8 × baseSize, or with twice baseSize for the add_new resource.
     */
    private int viewWidth, viewHeight, maxRadius,
            dragThreshold = AppConfig.baseSize < AppConfig.secondarySize ? AppConfig.secondarySize : AppConfig.baseSize;

    /**
     * centerPoint is the bottom-left corner of the view in window coordinates, where the anchor
     * circle is placed; touchPoint is the finger position that onDraw follows.
     */
    private Point centerPoint = new Point(), touchPoint = new Point();
    /**
     * downX and downY hold the local coordinates of the last down event.
     */
    public float angle, downX, downY;
    /**
     * Float.MAX_VALUE means no active touch. Cast to int it saturates to Integer.MAX_VALUE, which
     * onDraw checks before drawing the icon at the finger.
     */
    private float touchX = Float.MAX_VALUE;
    private float touchY = Float.MAX_VALUE;
    /**
     * Drag vector shared between onTouchEvent, which fills it, and onDraw, which builds the band
     * from it.
     */
    private Triangle triangle = new Triangle();
    private String text = "";
    /**
     * Only its package and class names are read, by launchTarget.
     */
    public AppInfo target;
    private Bitmap bitmap = null;
    private Drawable drawable = null;
    /**
     * Set on ACTION_DOWN and cleared on release; onDraw draws the drag state only while both this
     * and isDragging are true.
     */
    private boolean isActive = false;
    /**
     * Lets onSizeChanged capture sizes and params only once, on the first non-zero size.
     */
    private boolean firstLayout = true;
    public TextView label;
    /**
     * Application-wide preferences holding color_list_<position> and
     * color_value_custom_<position>.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    // Marks a long press when the finger stayed close to where it went down
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs LONG_PRESS_TIMEOUT after the down event. The finger counts as still when the
            // sum of the absolute raw offsets is at most 5% of baseSize plus secondarySize, e.g.
            // 100 + 60 gives 8 px. The flag is only acted on in ACTION_UP.
            if (!longPressed && isDragging && rawDeltaX + rawDeltaY <= (AppConfig.baseSize + AppConfig.secondarySize) * 0.05F) {
                longPressed = true;
            }
        }
    };

    /**
     * initPaints must come first because it stores context, which loadDefaultBitmap reads. The
     * application context is cast to EasyController, so construction throws under any other
     * application class.
     */
    public DraggableFlagView(Context context) {
        super(context);
        initPaints(context);
        prefs = ((EasyController) context.getApplicationContext()).sharedPreferences;
        prefsEditor = ((EasyController) context.getApplicationContext()).preferencesEditor;
        loadDefaultBitmap();
    }

    /**
     * Same setup order as the one-argument constructor.
     */
    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        prefs = ((EasyController) context.getApplicationContext()).sharedPreferences;
        prefsEditor = ((EasyController) context.getApplicationContext()).preferencesEditor;
        loadDefaultBitmap();
    }

    /**
     * Same setup order as the one-argument constructor.
     */
    public DraggableFlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
        prefs = ((EasyController) context.getApplicationContext()).sharedPreferences;
        prefsEditor = ((EasyController) context.getApplicationContext()).preferencesEditor;
        loadDefaultBitmap();
    }

    /**
     * Pads the source with a 13.5 px transparent margin on every side (27 px in total) and scales
     * the result to sourceWidth × sourceHeight. A 100 px icon therefore fills 100/127 of the
     * output width, about 79%. The source is left for the caller to recycle, and any exception is
     * logged and null returned.
     */
    public static Bitmap makeFlagBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight, boolean crop) {
        Bitmap result = null;
        try {
            Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + 27, bitmap.getHeight() + 27, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(padded);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Colour 0 clears the new bitmap to fully transparent before the icon is copied in.
            canvas.drawColor(0);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(13.5f, 13.5f, bitmap.getWidth() + 13.5f, bitmap.getHeight() + 13.5f), paint);
            result = BitmapUtils.scale(padded, sourceWidth, sourceHeight);
            // The padded intermediate is released once the scaled copy exists.
            BitmapUtils.recycle(padded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as makeFlagBitmap but with a 4 px margin per side. A 100 px icon fills 100/108 of the
     * output, about 93%, so round icons appear larger than the flag-padded ones.
     */
    public static Bitmap makeRoundBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight, boolean crop) {
        Bitmap result = null;
        try {
            Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + 8, bitmap.getHeight() + 8, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(padded);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(4, 4, bitmap.getWidth() + 4, bitmap.getHeight() + 4), paint);
            result = BitmapUtils.scale(padded, sourceWidth, sourceHeight);
            BitmapUtils.recycle(padded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the overlay into the shared cache only when no live bitmap is held under its key, so
     * repeated construction reuses one decoded copy.
     */
    public void loadDefaultBitmap() {
        if (getBitmapByPath() == null) {
            String path = "shuijingqiu";
            Bitmap overlay = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.taskmanager_water_top);
            SoftReference<Bitmap> reference = new SoftReference<Bitmap>(overlay);
            BITMAP_CACHE.put(path, reference);
        }
    }

    /**
     * Returns null both when the key was never cached and when the soft reference has been
     * cleared.
     */
    public Bitmap getBitmapByPath() {
        String path = "shuijingqiu";
        SoftReference<Bitmap> reference = BITMAP_CACHE.get(path);
        if (null == reference) {
            return null;
        } else {
            return reference.get();
        }
    }

    /**
     * Does nothing unless target has a non-empty package and class name. Two class names get
     * special handling, and every other target is started as an explicit launcher activity. If
     * starting throws, the package manager's launch intent for the package is tried with the same
     * flag values; a failure there is only logged.
     */
    public void launchTarget() {
        if (target != null && target.getPackageName() != null && target.getClassName() != null
                && !target.getPackageName().isEmpty() && !target.getClassName().isEmpty()) {
            String packageName = target.getPackageName();
            String className = target.getClassName();
            try {
                // Started with only the component set, without action, category or flags.
                if (className.equals("com.common.tool.clean.CleanActivity")) {
                    ComponentName componentName = new ComponentName(packageName, className);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    context.startActivity(intent);
                } else if (className.equals("com.common.tool.wallpaper.NavigationDrawerMain")) {
                    // Resets the static WallpaperConfig origin flags so the edge is the only one
                    // marked, then starts the screen by class with need_just_return set instead of
                    // by the target's package.
                    WallpaperConfig.openedFromEdge = true;
                    WallpaperConfig.openedFromSettings = false;
                    WallpaperConfig.openedFromWidget = false;
                    WallpaperConfig.openedFromNotification = false;
                    WallpaperConfig.openedFromShortcut = false;
                    Intent intent = new Intent(context, NavigationDrawerMain.class);
                    intent.putExtra("need_just_return", true);
                    context.startActivity(intent);
                } else {
                    ComponentName componentName = new ComponentName(packageName, className);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // Flag values are passed as raw integers, and the fallback below applies the
                    // same ones.
                    intent.addFlags(270532608);
                    intent.addFlags(65536);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.setFlags(270532608);
                        launchIntentForPackage.addFlags(65536);
                    }
                    if (launchIntentForPackage != null) {
                        context.startActivity(launchIntentForPackage);
                    }
                } catch (Exception fallbackError) {
                    fallbackError.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the icon for a position by type, then resolves the position's color. Types 0, 1 and -1
     * to -5 decode synchronously on the calling thread. Type 2 builds a contact letter avatar and
     * type 3 loads a cancel icon on background threads, so their bitmap appears later through
     * postInvalidate. Type 4 draws a plus badge, and any other type changes only the color.
     */
    public void applyIconType(final int type, final int position, final int size) {
        if (type == 0) {
            loadSocialIcon(0, size);
        } else if (type == 1) {
            loadSocialIcon(1, size);
        } else if (type == -1) {
            loadSocialIcon(-1, size);
        } else if (type == -2) {
            loadSocialIcon(-2, size);
        } else if (type == -3) {
            loadSocialIcon(-3, size);
        } else if (type == -4) {
            loadSocialIcon(-4, size);
        } else if (type == -5) {
            loadSocialIcon(-5, size);
        } else if (type == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A missing contact or name yields a plus, and a name starting with a
                    // non-letter uses its first character. Otherwise PinyinHelper supplies the
                    // initial, falling back to the first character when it returns null. Only the
                    // plus gets the overlay here; letter avatars are drawn without it, unlike in
                    // applyBitmapIcon.
                    try {
                        if (AppConfig.contacts == null || AppConfig.contacts[position] == null
                                || AppConfig.contacts[position].name == null
                                || AppConfig.contacts[position].name.isEmpty()
                                || !Character.isLetter(AppConfig.contacts[position].name.charAt(0))) {
                            if (AppConfig.contacts == null
                                    || AppConfig.contacts[position] == null
                                    || AppConfig.contacts[position].name == null) {
                                drawLetterIcon(true, false, position, context, "+", size);
                            } else {
                                String substring = AppConfig.contacts[position].name.substring(0, 1);
                                drawLetterIcon(false, false, position, context, substring.toUpperCase(), size);
                            }
                        } else {
                            String initial = PinyinHelper.getInitial(AppConfig.contacts[position].name);
                            if (initial == null) {
                                initial = AppConfig.contacts[position].name.substring(0, 1);
                            }
                            drawLetterIcon(false, false, position, context, initial.toUpperCase(), size);
                        }
                        postInvalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "setType tou color").start();
        } else if (type == 3) {
            loadResourceIconAsync(R.drawable.toolbar_ic_cancel_normal, size);
        } else if (type == 4) {
            drawLetterIcon(true, false, position, context, "+", size);
            // The plus badge dismisses at a shorter distance: 0.8 × baseSize, e.g. 80 px for
            // baseSize 100.
            dragThreshold = (int) ((float) AppConfig.baseSize * 0.8f);
        }
        // The default index is position % 6, so positions cycle through the first six palette
        // entries (position 8 gives 2). When the stored value equals that default it is written
        // back and committed synchronously, which stores the default explicitly; a different
        // stored choice is left untouched.
        int colorIndex = prefs.getInt("color_list_" + position, position % 6);
        if (colorIndex == position % 6) {
            prefsEditor.putInt("color_list_" + position, position % 6);
            prefsEditor.commit();
        }
        // Index 6 selects the custom color stored for this position, defaulting to COLORS[0].
        if (colorIndex != 6) {
            setColor(COLORS[colorIndex]);
        } else {
            setColor(prefs.getInt("color_value_custom_" + position, COLORS[0]));
        }
    }

    /**
     * With a null source it builds an avatar synchronously on the caller's thread. That is a
     * letter or plus drawn with the overlay, or always a plus when useName is false. It then sets
     * the 0.8 × baseSize threshold and the position's color using the same preference rules as
     * applyIconType.
     */
    public void applyBitmapIcon(final Bitmap source, boolean useName, final int position, final int size) {
        if (source == null) {
            int colorIndex = prefs.getInt("color_list_" + position, position % 6);
            if (colorIndex == position % 6) {
                prefsEditor.putInt("color_list_" + position, position % 6);
                prefsEditor.commit();
            }
            if (useName) {
                if (AppConfig.contacts == null
                        || AppConfig.contacts[position] == null
                        || AppConfig.contacts[position].name == null
                        || AppConfig.contacts[position].name.isEmpty()
                        || !Character.isLetter(AppConfig.contacts[position].name.charAt(0))) {
                    if (AppConfig.contacts == null
                            || AppConfig.contacts[position] == null
                            || AppConfig.contacts[position].name == null) {
                        drawLetterIcon(true, false, position, context, "+", size);
                    } else {
                        String substring = AppConfig.contacts[position].name.substring(0, 1);
                        drawLetterIcon(true, false, position, context, substring.toUpperCase(), size);
                    }
                } else {
                    String initial = PinyinHelper.getInitial(AppConfig.contacts[position].name);
                    if (initial == null) {
                        initial = AppConfig.contacts[position].name.substring(0, 1);
                    }
                    drawLetterIcon(true, false, position, context, initial.toUpperCase(), size);
                }
            } else {
                drawLetterIcon(true, false, position, context, "+", size);
            }
            dragThreshold = (int) ((float) AppConfig.baseSize * 0.8f);
            if (colorIndex != 6) {
                setColor(COLORS[colorIndex]);
            } else {
                setColor(prefs.getInt("color_value_custom_" + position, COLORS[0]));
            }
        }
    }

    /**
     * Switches the view to a drawable icon. Clearing bitmap is required because onDraw prefers a
     * bitmap over the drawable, and drawableSize sets the idle bounds. The add_new code doubles
     * the dismiss distance to 2 × baseSize. colorcode indexes COLORS directly, bypassing the
     * per-position preferences, and an out-of-range code throws and is only logged.
     */
    public void applyDrawableIcon(Drawable newDrawable, int bitmapCode, int colorcode, int size) {
        try {
            drawable = newDrawable;
            drawableSize = size;
            bitmap = null;
            if (bitmapCode != R.drawable.add_new) {
                dragThreshold = (int) (0.8f * ((float) AppConfig.baseSize));
            } else {
                dragThreshold = AppConfig.baseSize + AppConfig.baseSize;
            }
            setColor(COLORS[colorcode]);
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Given a source, it rounds a mutable ARGB_4444 copy synchronously, so the caller's bitmap is
     * not recycled, and frees the copy afterwards. Without a source, a bitmapCode other than -1 is
     * resolved on a background thread. Threshold and color are set immediately, before any
     * background load finishes. The drawable is cleared first so the bitmap wins in onDraw.
     */
    public void applyBitmapWithSize(final Bitmap source, final int bitmapCode, final int colorCode, final int size) {
        drawable = null;
        Bitmap copy;
        if (source != null) {
            try {
                copy = source.copy(Bitmap.Config.ARGB_4444, true);
                bitmap = makeRoundBitmap(copy, size, size, true);
                if (copy != null && !copy.isRecycled()) {
                    copy.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bitmapCode != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bigBitmap = SkinManager.getInstance().getBigBitmap(bitmapCode);
                    // Falls back to decoding the app resource when the skin has no bitmap for this
                    // code.
                    if (bigBitmap == null) {
                        bigBitmap = AppConfig.decodeBitmap(context.getResources(), bitmapCode);
                    }
                    if (bigBitmap != null) {
                        bitmap = makeRoundBitmap(bigBitmap, size, size, true);
                        if (bigBitmap != null && !bigBitmap.isRecycled()) {
                            bigBitmap.recycle();
                        }
                        postInvalidate();
                    }
                }
            }, "SetBitmapWithSize thread app").start();
        }
        if (bitmapCode != R.drawable.add_new) {
            dragThreshold = (int) (0.8f * ((float) AppConfig.baseSize));
        } else {
            dragThreshold = AppConfig.baseSize + AppConfig.baseSize;
        }
        setColor(COLORS[colorCode]);
        postInvalidate();
    }

    /**
     * Replaces bitmap with a size × size avatar: a disc in the position's color with radius size/2
     * − 2, then the letter in white at 40% of size. The letter is centred vertically by shifting
     * the baseline by half of ascent plus descent. For size 100 that is a radius of 48 and 40 px
     * text. This method reads the color preference but does not write it.
     */
    public void drawLetterIcon(boolean drawOverlay, boolean alternate, int position, Context targetContext, String letter, int size) {
        int colorIndex = prefs.getInt("color_list_" + position, position % 6);
        float textSize = 0.4f * ((float) size);
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint letterPaint = new Paint();
        letterPaint.setAntiAlias(true);
        if (colorIndex != 6) {
            letterPaint.setColor(COLORS[colorIndex]);
        } else {
            letterPaint.setColor(prefs.getInt("color_value_custom_" + position, COLORS[0]));
        }
        canvas.drawCircle(((float) size) / 2.0f, ((float) size) / 2.0f, ((float) size) / 2.0f - 2.0f, letterPaint);
        letterPaint.setTextSize(textSize);
        letterPaint.setColor(-1);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(letter, ((float) canvas.getWidth()) / 2.0f, (((float) canvas.getHeight()) / 2.0f) - ((letterPaint.descent() + letterPaint.ascent()) / 2.0f), letterPaint);
        // With drawOverlay set, the shared overlay is drawn on top, inset 2 px. It is looked up
        // again after the reload because the soft reference can be cleared between calls.
        if (drawOverlay) {
            try {
                if (getBitmapByPath() == null || getBitmapByPath().isRecycled()) {
                    loadDefaultBitmap();
                }
                if (getBitmapByPath() != null && !getBitmapByPath().isRecycled()) {
                    canvas.drawBitmap(getBitmapByPath(), new Rect(0, 0, 200, 200), new RectF(2, 2, size - 2, size - 2), letterPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 0 or 1 decodes an action icon synchronously, and type 3 loads the cancel icon. Types 2
     * and 4 frame the contact photo on background threads and read its size, so they need a
     * non-null photo. The position's color is then resolved on the calling thread in every case.
     */
    public void applyPeopleIcon(int type, final int position, final Bitmap photo, final int size) {
        if (type == 0) {
            loadSocialIcon(0, size);
        } else if (type == 1) {
            loadSocialIcon(1, size);
        } else if (type == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The frame is 2 px larger than the photo. A 98 px photo gives a 100 px
                        // frame, centre 49, a colored disc of radius 46 and the shader-painted
                        // photo clipped to radius 43, leaving a 3 px ring. The result is scaled to
                        // size and the dismiss distance becomes baseSize + secondarySize.
                        Bitmap framed = Bitmap.createBitmap(photo.getWidth() + 2, photo.getHeight() + 2, Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(framed);
                        BitmapShader bitmapShader = new BitmapShader(photo, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        Paint circlePaint = new Paint();
                        circlePaint.setAntiAlias(true);
                        int colorIndex = prefs.getInt("color_list_" + position, position % 6);
                        if (colorIndex == position % 6) {
                            prefsEditor.putInt("color_list_" + position, position % 6);
                            prefsEditor.commit();
                        }
                        float width = ((float) (framed.getWidth() / 2)) - 1.0f;
                        if (colorIndex != 6) {
                            circlePaint.setColor(COLORS[colorIndex]);
                        } else {
                            circlePaint.setColor(prefs.getInt("color_value_custom_" + position, COLORS[0]));
                        }
                        canvas.drawCircle(width, width, width - 3.0f, circlePaint);
                        circlePaint.setShader(bitmapShader);
                        canvas.drawCircle(width, width, width - 6.0f, circlePaint);
                        bitmap = BitmapUtils.scale(framed, size, size);
                        BitmapUtils.recycle(framed);
                        dragThreshold = AppConfig.baseSize + AppConfig.secondarySize;
                        postInvalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "set people thread 2").start();
        } else if (type == 4) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Variant of type 2 with disc radius width − 1 and photo radius width − 4,
                    // still a 3 px ring, and with the 0.8 × baseSize threshold.
                    Bitmap framed = Bitmap.createBitmap(photo.getWidth() + 2, photo.getHeight() + 2, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(framed);
                    BitmapShader bitmapShader = new BitmapShader(photo, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    float width = ((float) (framed.getWidth() / 2)) - 1.0f;
                    Paint circlePaint = new Paint();
                    circlePaint.setAntiAlias(true);
                    int colorIndex = prefs.getInt("color_list_" + position, position % 6);
                    if (colorIndex == position % 6) {
                        prefsEditor.putInt("color_list_" + position, position % 6);
                        prefsEditor.commit();
                    }
                    if (colorIndex != 6) {
                        circlePaint.setColor(COLORS[colorIndex]);
                    } else {
                        circlePaint.setColor(prefs.getInt("color_value_custom_" + position, COLORS[0]));
                    }
                    canvas.drawCircle(width, width, width - 1.0f, circlePaint);
                    circlePaint.setShader(bitmapShader);
                    canvas.drawCircle(width, width, width - 4.0f, circlePaint);
                    bitmap = BitmapUtils.scale(framed, size, size);
                    BitmapUtils.recycle(framed);
                    dragThreshold = (int) (0.8f * ((float) AppConfig.baseSize));
                    postInvalidate();
                }
            }, "set people thread 1").start();
        } else if (type == 3) {
            loadResourceIconAsync(R.drawable.toolbar_ic_cancel_normal, size);
        }
        int colorIndex = prefs.getInt("color_list_" + position, position % 6);
        if (colorIndex == position % 6) {
            prefsEditor.putInt("color_list_" + position, position % 6);
            prefsEditor.commit();
        }
        if (colorIndex != 6) {
            setColor(COLORS[colorIndex]);
        } else {
            setColor(prefs.getInt("color_value_custom_" + position, COLORS[0]));
        }
    }

    /**
     * Keeps the field and paint in sync; paint draws the anchor circle and the band during a drag.
     */
    private void setColor(int newColor) {
        color = newColor;
        paint.setColor(color);
    }

    /**
     * Decodes off the UI thread and publishes the rounded result with postInvalidate, which may be
     * called from any thread.
     */
    private void loadResourceIconAsync(final int bitmapId, final int size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = AppConfig.decodeBitmap(context.getResources(), bitmapId);
                if (icon != null) {
                    bitmap = makeRoundBitmap(icon, size, size, true);
                    if (icon != null && !icon.isRecycled()) {
                        icon.recycle();
                    }
                    postInvalidate();
                }
            }
        }, "SetBitmapWithSize thread").start();
    }

    /**
     * Runs on the caller's thread. Types -1, -3, -4 and -5 get the wider flag padding, while 0, 1
     * and -2 get the round padding. Any other type leaves bitmap unchanged, and the decoded source
     * is recycled once the padded copy exists.
     */
    private void loadSocialIcon(int type, final int size) {
        Bitmap icon = null;
        if (type == 0) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.people_btn_call);
        } else if (type == 1) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.people_btn_message);
        } else if (type == -1) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.small_whatsapp);
        } else if (type == -2) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.people_btn_email);
        } else if (type == -3) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.small_skype);
        } else if (type == -4) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.small_viber);
        } else if (type == -5) {
            icon = AppConfig.decodeBitmap(context.getResources(),
                    R.drawable.small_telegram);
        }
        if (icon != null) {
            if (type == -1 || type == -3 || type == -4 || type == -5) {
                bitmap = makeFlagBitmap(icon, size, size, true);
            } else {
                bitmap = makeRoundBitmap(icon, size, size, true);
            }
            if (icon != null && !icon.isRecycled()) {
                icon.recycle();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Edge length of the drawable in the idle state, set by applyDrawableIcon.
     */
    int drawableSize;

    /**
     * Stores the context every decoder uses, makes the background transparent and sets up paint in
     * the current color. The text paint is white, centred and 20 px, and its font metrics are
     * captured once here.
     */
    private void initPaints(Context viewContext) {
        context = viewContext;
        setBackgroundColor(0);
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(20.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        fontMetrics = textPaint.getFontMetrics();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstLayout && w > 0 && h > 0) {
            firstLayout = false;

            viewWidth = w;
            viewHeight = h;

            maxRadius = Math.min(viewWidth, viewHeight) / 2;
            currentRadius = maxRadius;
            baseRadius = maxRadius;

            updateWindowLocation();

            // save layout params so we can restore the view size
            Class<RelativeLayout.LayoutParams> rlLayoutClass = RelativeLayout.LayoutParams.class;
            ViewGroup.LayoutParams ll = getLayoutParams();
            // originalLayoutParams stays null for other params types, but dragLayoutParams is
            // still created.
            if (rlLayoutClass.isAssignableFrom(ll.getClass())) {
                originalLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            }
            dragLayoutParams = new RelativeLayout.LayoutParams(ll.width, ll.height);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        updateWindowLocation();
    }

    /**
     * Allocates a fresh array on each call and places centerPoint at the view's bottom-left corner
     * in window coordinates, using the measured height rather than the laid-out one.
     */
    public void updateWindowLocation() {
        windowLocation = new int[2];
        getLocationInWindow(windowLocation);
        try{
        	windowLocation[1] = windowLocation[1];
        }catch(Exception e){
        	
        }
        centerPoint.set(windowLocation[0], windowLocation[1] + getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDragging && isActive) {
            // draw circle
            int cx = centerPoint.x + currentRadius;
            // The circle stays tangent to the left and bottom edges of the original bounds, so it
            // shrinks into that corner as currentRadius falls.
            int cy = centerPoint.y - currentRadius;
            canvas.drawCircle(cx, cy, currentRadius, paint);

            int tx = touchPoint.x;
            int ty = touchPoint.y;

            int r = currentRadius;
            int R = maxRadius;

            if (!isDismissing) {
                path.reset();
                // Triangle.deltaY is negated, so (deltaY, deltaX) divided by the hypotenuse is a
                // unit vector perpendicular to the on-screen drag direction. The band's half-width
                // is eyeR = r/2 at the anchor and maxRadius at the finger, e.g. r 40 gives 20 px
                // and R 50 gives 50 px.
                double oppositeDivHypotenuse = triangle.deltaY / triangle.hypotenuse;
                double adjacentDivHypotenuse = triangle.deltaX / triangle.hypotenuse;

                // outline connecting the anchor circle with the dragged icon
                int eyeR = (int) (r * 0.5f);
                float x0 = (float) (cx - (eyeR * oppositeDivHypotenuse));
                float y0 = (float) (cy - (eyeR * adjacentDivHypotenuse));
                float x1 = (float) (cx + (eyeR * oppositeDivHypotenuse));
                float y1 = (float) (cy + (eyeR * adjacentDivHypotenuse));

                float x2 = (float) (tx - (R * oppositeDivHypotenuse));
                float y2 = (float) (ty - (R * adjacentDivHypotenuse));
                float x3 = (float) (tx + (R * oppositeDivHypotenuse));
                float y3 = (float) (ty + (R * adjacentDivHypotenuse));

                // Both quadratic sides use the midpoint between circle and finger as their control
                // point, which narrows the band in the middle.
                path.moveTo(x0, y0);
                path.lineTo(x1, y1);
                path.quadTo((cx + tx) / 2, (cy + ty) / 2, x3, y3);
                path.lineTo(x2, y2);
                path.quadTo((cx + tx) / 2, (cy + ty) / 2, x0, y0);

                canvas.drawPath(path, paint);
            }

            // ACTION_DOWN seeds touchPoint from touchX, which is Float.MAX_VALUE outside a
            // gesture, so tx is Integer.MAX_VALUE until the first processed move and the icon is
            // skipped until then. After that the icon is drawn in a square of side 2 × maxRadius
            // centred on the finger.
            if (bitmap != null && !bitmap.isRecycled() && tx != Integer.MAX_VALUE) {
            	try{
            		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
            				bitmap.getHeight()),
            				new Rect(tx - R, ty - R,
            						tx + R, ty + R), paint);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            } else if (drawable != null && tx != Integer.MAX_VALUE) {
            	try{
            		drawable.setBounds(tx - R, ty - R,
            				tx + R, ty + R);
            		drawable.draw(canvas);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
                
            }

        } else if (currentRadius > 0) {
            int cx = currentRadius;
            int cy = viewHeight - currentRadius;

            if (bitmap != null && !bitmap.isRecycled()) {
            	try{
            		canvas.drawBitmap(bitmap, 0, 0, paint);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
                
            } else if (drawable != null) {
            	try{
            		drawable.setBounds(0, 0,
            				drawableSize, drawableSize);
            		drawable.draw(canvas);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }

            if (currentRadius == maxRadius) {
                float textHeight = -fontMetrics.ascent - fontMetrics.descent;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent eventc) {
        super.onTouchEvent(eventc);
        int action = eventc.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                moved = true;
                isDragging = true;
                // The params must be swapped before resizeView, which edits whatever params the
                // view currently holds; here it turns dragLayoutParams into MATCH_PARENT.
                setLayoutParams(dragLayoutParams);

                touchPoint.x = (int) touchX;
                touchPoint.y = (int) touchY;

                isActive = true;
                resizeView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                downX = eventc.getX();
                downY = eventc.getY();

                // Stored in window coordinates as the origin for the drag vector in ACTION_MOVE.
                touchX = eventc.getX() + windowLocation[0];
                touchY = eventc.getY() + windowLocation[1];

                longPressed = false;

                // Any pending check from an earlier gesture is removed before a new one is
                // scheduled.
                if (AppConfig.longPressEnabled) {
                    handler.removeCallbacks(longPressRunnable);
                    handler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);
                }
                rawDownPos[0] = eventc.getRawX();
                rawDownPos[1] = eventc.getRawY();
                rawDeltaX = 0;
                rawDeltaY = 0;

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                isDismissing = false;
                longPressed = false;
                // Restores the original params and size, and the radius jumps back without
                // animation.
                setLayoutParams(originalLayoutParams);
                resizeView(this, viewWidth, viewHeight);
                currentRadius = maxRadius;
                touchX = Float.MAX_VALUE;
                touchY = Float.MAX_VALUE;
                isActive = false;
                postInvalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                isDragging = false;
                setLayoutParams(originalLayoutParams);

                // A release beyond dragThreshold counts as a click on the flag and then hides the
                // view.
                if (isDismissing) {
                    resizeView(this, viewWidth, viewHeight);
                    postInvalidate();
                    if (flagClickListener != null) {
                        flagClickListener.onFlagClick(this);
                    }
                    hideFlag();
                } else {
                    resizeView(this, viewWidth, viewHeight);
                    // A long press also reports a click, but springs back with the return
                    // notification turned off; a plain release springs back and notifies the
                    // return listener.
                    if (longPressed) {
                        if (flagClickListener != null) {
                            flagClickListener.onFlagClick(this);
                        }
                        animateRadiusBack(500L, false);
                        longPressed = false;
                    } else {
                        animateRadiusBack(500L, true);
                    }
                }

                // Back to the no-touch sentinel, so the next DOWN seeds touchPoint with it.
                touchX = Float.MAX_VALUE;
                touchY = Float.MAX_VALUE;

                isActive = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // The raw offsets are updated on every move, including the skipped first one, so
                // the long-press test always sees the latest screen position.
                rawDeltaY = Math.abs(eventc.getRawY() - rawDownPos[1]);
                rawDeltaX = Math.abs(eventc.getRawX() - rawDownPos[0]);

                // the first move after a down event is skipped
                if (moved) {
                    moved = false;
                    break;
                }
                moved = false;
                float touchXNew = eventc.getX();
                float touchYNew = eventc.getY();

                // deltaY is flipped so that dragging upward is positive.
                triangle.deltaX = touchXNew - touchX;
                triangle.deltaY = -1.0f * (touchYNew - touchY);
                triangle.hypotenuse = Math.sqrt(triangle.deltaX * triangle.deltaX + triangle.deltaY * triangle.deltaY);

                // The straight-line distance drives the radius: a farther drag gives a smaller
                // anchor, and passing dragThreshold gives a dismiss.
                updateRadius((int) triangle.hypotenuse);

                touchPoint.x = (int) eventc.getX();
                touchPoint.y = (int) eventc.getY();

                postInvalidate();
                break;
            }
        }

        return true;
    }

    /**
     * Resets text, dismiss state and radius along with hiding, so a later setText shows the flag
     * idle again.
     */
    private void hideFlag() {
        setVisibility(View.GONE);
        text = "";
        isDismissing = false;
        currentRadius = maxRadius;
        postInvalidate();
    }

    /**
     * Maps drag distance to the anchor radius linearly, never below 2 px until the threshold is
     * passed. With dragThreshold 80 and maxRadius 40, distance 40 gives 20 and distance 79 gives
     * 0.5, which is raised to 2. Distance 81 sets isDismissing with radius 0.
     */
    private void updateRadius(int distance) {
        if (distance > dragThreshold) {
            isDismissing = true;
            currentRadius = 0;
        } else {
            if (distance > (dragThreshold * 0.5f)) {

            }
            isDismissing = false;
            currentRadius = (int) Math.max((1f - ((distance * 1f) / (1f * dragThreshold))) * maxRadius, 2);
        }
    }

    /**
     * Mutates the params object in place and reapplies it, which also refreshes the window
     * location through the setLayoutParams override. When the view has no params,
     * originalLayoutParams is edited instead.
     */
    private void resizeView(View v, int width, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        // note: these layout params need to match the target container
        if (layoutParams == null) {
            layoutParams = originalLayoutParams;
        }

        layoutParams.width = width;
        layoutParams.height = height;

        v.setLayoutParams(layoutParams);
    }

    /**
     * Animates currentRadius from its current value up to maxRadius with a bounce, redrawing on
     * each frame. The return listener fires at the start of the animation, not its end, and only
     * when notifyReturnIfNeeded is true and suppressReturn is false. Otherwise suppressReturn is
     * reset, so a suppression covers only one spring-back.
     */
    private void animateRadiusBack(long duration, final boolean notifyReturnIfNeeded) {
        ValueAnimator animator = ValueAnimator.ofFloat(currentRadius, maxRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                currentRadius = (int) animatedValue;
                postInvalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (returnListener != null && !suppressReturn && notifyReturnIfNeeded) {
                    returnListener.onReturn(DraggableFlagView.this);
                } else {
                    suppressReturn = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        animator.setInterpolator(new BounceInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearAnimation();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public String getText() {
        return text;
    }

    /**
     * Also makes a hidden flag visible again, undoing hideFlag.
     */
    public void setText(String text) {
        this.text = text;
        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    public void setOnDraggableFlagViewListener(FlagClickListener listener) {
        flagClickListener = listener;
    }

    public void setOnReturnListener(ReturnListener listener) {
        returnListener = listener;
    }

    /**
     * Stores the angle and schedules a redraw.
     */
    public void setAngle(float newAngle) {
        angle = newAngle;
        postInvalidate();
    }

    /**
     * Drag vector from the down point to the latest move. onDraw divides by hypotenuse to get the
     * band's perpendicular direction.
     */
    class Triangle {
        double deltaX;
        double deltaY;
        double hypotenuse;

        @Override
        public String toString() {
            return "Triangle{" +
                    "deltaX=" + deltaX +
                    ", deltaY=" + deltaY +
                    ", hypotenuse=" + hypotenuse +
                    '}';
        }
    }

    /**
     * Called when a plain release starts the spring-back animation.
     */
    public interface ReturnListener {
        void onReturn(DraggableFlagView draggableFlagView);
    }

    /**
     * Called on a release beyond dragThreshold, before the view hides, and on a long-press
     * release.
     */
    public interface FlagClickListener {
        void onFlagClick(DraggableFlagView draggableFlagView);
    }

}
