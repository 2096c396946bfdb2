/*
 * Shows a round icon that the user can drag away; while dragging, the view fills its parent and
 * draws a shrinking circle at its resting spot, joined to the finger by a curved bridge. The
 * setter methods build the icon bitmap, often on background threads that finish with
 * postInvalidate. They pick the fill colour from shared preferences keyed by position and set
 * deleteThreshold, the drag distance that counts as a drop. onTouchEvent drives the state:
 * ACTION_DOWN switches to drag layout params, ACTION_MOVE feeds the drag distance into
 * updateRadius, and ACTION_UP either reports a drop and hides the view or bounces the radius back
 * with animateBack. onSizeChanged must run before the first touch, since it captures the sizes,
 * radii and layout params that the touch handling swaps in; launchApp separately starts the
 * activity described by appInfo.
 */
package com.share.ui;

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
import android.graphics.Color;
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

import com.allarel.model.bean.AppInfo;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.font.ComplexTextUtils;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.util.BitmapUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Draggable view for a flag
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DraggableFlagView extends View {

	private final static String TAG = "DraggableFlagView";

	/**
	 * Called on ACTION_UP when the drag ended past deleteThreshold, or when a long press was
	 * detected even though the flag stayed inside the threshold.
	 */
	public interface OnDraggableFlagViewListener {
		public void onFlagDropped(DraggableFlagView fv);
	}

	/**
	 * Called when the bounce-back animation starts, only for a plain return (no long press) and
	 * only while skipReturnCallback is false.
	 */
	public interface OnReturnListener {
		public void onReturn(DraggableFlagView fv);
	}

	/**
	 * maxRadius is half the smaller view dimension, captured once in onSizeChanged; radius is the
	 * live circle size that shrinks while dragging and is animated back to maxRadius.
	 */
	private int initialRadius;
	private int maxRadius;
	private int radius;
	private int viewWidth;
	private int viewHeight;
	/**
	 * View position in window coordinates, refreshed by updateLocation; ACTION_DOWN adds it to the
	 * event coordinates to form downX and downY.
	 */
	private int[] windowLocation;
	/**
	 * Local event coordinates of the last ACTION_DOWN, exposed for callers.
	 */
	public float touchDownX;
	public float touchDownY;
	/**
	 * Starts as the larger of screenWidth and screenHeight. The icon setters below replace it: 80% of screenWidth for
	 * removable icons, twice screenWidth for the add_new icon, and screenWidth + screenHeight for type-2 avatars.
	 */
	private int deleteThreshold = AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenHeight : AppConfig.screenWidth;

	private OnDraggableFlagViewListener dragListener;
	private OnReturnListener returnListener;

	/**
	 * Bound to the thread that constructs the view; it only runs the long-press timer.
	 */
	private final Handler handler = new Handler();

	/**
	 * Set only by longPressRunnable, read on ACTION_UP, and cleared on ACTION_DOWN, on
	 * ACTION_CANCEL and after a long press is handled.
	 */
	public boolean isLongPressed = false;

	public TextView textView;

	/**
	 * Supplies the package and class names that launchApp starts.
	 */
	public AppInfo appInfo;

	/**
	 * Reused by every drag-mode onDraw and reset before each use, so the bridge shape is rebuilt
	 * per frame without allocating a new Path.
	 */
	Path path = new Path();

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw and longPressRunnable both
	 * need it.
	 */
	private boolean isDragging;
	/**
	 * Makes the first ACTION_MOVE after a down update only the drift values, not the drag
	 * geometry.
	 */
	boolean skipFirstMove = false;

	// 按压是不是大幅度位移。
	float[] rawDownPosition = { 0, 0 };
	/**
	 * Absolute raw-screen distance from rawDownPosition at the latest move; their sum is what
	 * longPressRunnable compares against its limit.
	 */
	float verticalDrift = 0;
	float horizontalDrift = 0;

	/**
	 * Current fill colour for the drag circle and bridge; the default equals COLORS[0].
	 */
	private int color = 0xFFF16D21;

	/**
	 * Left and bottom edge of the view in window coordinates; onDraw offsets it by radius to place
	 * the shrinking circle in the bottom-left corner of the original spot.
	 */
	private Point center = new Point();
	/**
	 * Finger position where the dragged icon is centred in onDraw.
	 */
	private Point touchPoint = new Point();

	/**
	 * Set by updateRadius once the drag distance exceeds deleteThreshold; it hides the bridge and
	 * makes ACTION_UP treat the gesture as a drop.
	 */
	private boolean inDeleteZone;
	/**
	 * normalLayoutParams is captured in onSizeChanged only when the parent uses RelativeLayout
	 * params; dragLayoutParams copies only the width and height. ACTION_DOWN swaps in the drag
	 * params, and ACTION_UP and ACTION_CANCEL restore the normal ones.
	 */
	private RelativeLayout.LayoutParams normalLayoutParams;
	private RelativeLayout.LayoutParams dragLayoutParams;
	private Paint paint;
	private TextPaint textPaint;
	/**
	 * Metrics of the 20 px white text paint set up in initPaints.
	 */
	private Paint.FontMetrics fontMetrics;
	/**
	 * When true, the next animateBack start skips the return callback; any start that does not
	 * fire the callback clears it again.
	 */
	private boolean skipReturnCallback;

	public float angle;

	/**
	 * Posted one second after ACTION_DOWN, and only when AppConfig.showDragLongClickDialog is set. It counts
	 * as a long press only while the drag is still in progress and the summed raw drift stays
	 * within 5% of (screenWidth + screenHeight). For example, with screenWidth + screenHeight = 400, the finger may have
	 * drifted at most 20 px in total.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		public void run() {
			if (!isLongPressed && isDragging) {
				float delta = horizontalDrift + verticalDrift;
				if (delta <= (AppConfig.screenWidth + AppConfig.screenHeight) * 0.05f) {
					isLongPressed = true;
				}
			}
		}
	};
	/**
	 * Offset from the down point to the current finger, rewritten on each counted ACTION_MOVE and
	 * read by onDraw to orient the bridge.
	 */
	private Triangle triangle = new Triangle();
	/**
	 * Set by setText and cleared by hideAndReset.
	 */
	private String text = "";

	private Context context;

	/**
	 * Icon drawn by onDraw, written by the setters, several of them on background threads. It
	 * takes precedence over drawable whenever it is non-null and not recycled.
	 */
	private Bitmap bitmap = null;

	/**
	 * Drawn only when bitmap is null or recycled; setDrawable clears bitmap, and setBitmapWithSize
	 * clears this field.
	 */
	private Drawable drawable = null;

	/**
	 * Side length of the bounds the drawable gets in the resting state.
	 */
	int drawableSize;

	/**
	 * Float.MAX_VALUE means no touch is active. ACTION_DOWN copies these into touchPoint before
	 * overwriting them, and (int) Float.MAX_VALUE becomes Integer.MAX_VALUE, which onDraw checks
	 * so it draws no dragged icon until a real move has been seen.
	 */
	private float downX = Float.MAX_VALUE;
	private float downY = Float.MAX_VALUE;
	private boolean isTouching = false;

	/**
	 * Lets onSizeChanged do its setup only once, for the first non-zero size.
	 */
	private boolean needsInit = true;
	/**
	 * Shared preferences and editor owned by the application object; colour choices per position
	 * live under the color_list_ and color_value_custom_ keys.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Creates DraggableFlagView with a Context
	 * 
	 * @param context
	 *            The Android Context
	 */
	public DraggableFlagView(Context context) {
		super(context);
		// initPaints runs first because it stores context, which cacheWaterBitmap needs to load
		// resources; the application context must be a MyApplication or the casts below throw
		// ClassCastException.
		initPaints(context);
		prefs = ((MyApplication) context.getApplicationContext()).preferences;
		prefsEditor = ((MyApplication) context.getApplicationContext()).editor;
		cacheWaterBitmap();
	}

	/**
	 * Creates DraggableFlagView with a Context and an AttributeSet
	 * 
	 * @param context
	 *            The Android Context
	 * @param attrs
	 *            The AttributeSet
	 */
	public DraggableFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same set-up order as the single-argument constructor.
		initPaints(context);
		prefs = ((MyApplication) context.getApplicationContext()).preferences;
		prefsEditor = ((MyApplication) context.getApplicationContext()).editor;
		cacheWaterBitmap();
	}

	/**
	 * Creates DraggableFlagView with a Context, an AttributeSet and a defaultStyle
	 * 
	 * @param context
	 *            The Android Context
	 * @param attrs
	 *            The AttributeSet
	 * @param defStyle
	 *            The defaultStyle
	 */
	public DraggableFlagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same set-up order as the single-argument constructor.
		initPaints(context);
		prefs = ((MyApplication) context.getApplicationContext()).preferences;
		prefsEditor = ((MyApplication) context.getApplicationContext()).editor;
		cacheWaterBitmap();
	}

	/**
	 * The stored colour index defaults to position % 6, so indexes 0 to 5 are the defaults, and a
	 * stored 6 selects the custom colour under color_value_custom_<position> instead of COLORS[6].
	 * setDrawable and setBitmapWithSize index this array by position directly, so position must be
	 * below its 15 entries there.
	 */
	private static int[] COLORS = { 0xFFF16D21, 0xFFEAB001, 0xFF70AE0E,
			0xFF00B09F, 0xFF0FAAE3, 0xFFF12E6A, 0xFFF16D21, 0xFFEAB001,
			0xFF70AE0E, 0xFF00B09F, 0xFF0FAAE3, 0xFFF12E6A, 0xFFFFFFFF,
			0xFF9C27B0, 0xFF3D53CB };

	/**
	 * Draws the source onto a transparent canvas 27 px larger, with a 13.5 px margin on every
	 * side, then scales it to x by y and recycles the intermediate. For example, a 100×100 source
	 * lands at 13.5 to 113.5 on a 127×127 canvas before scaling. On any exception it reports the
	 * error and returns null.
	 */
	public static Bitmap createBorderedBitmap(Bitmap bitmap, int x, int y,
			boolean upScale) {
		try {
			Bitmap bmt1 = Bitmap.createBitmap(bitmap.getWidth() + 27, bitmap.getHeight() + 27, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(bmt1);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight()), new RectF(13.5f, 13.5f,
					bitmap.getWidth() + 13.5f, bitmap.getHeight() + 13.5f), paint);
			Bitmap bitmapTemp = BitmapUtils.extractThumbnail(bmt1, x, y);
			BitmapUtils.recycleBitmap(bmt1);
			return bitmapTemp;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return null;
		}
	}

	/**
	 * Same as createBorderedBitmap but with an 8 px larger canvas and a 4 px margin. For example,
	 * a 50×50 source is drawn at 4 to 54 on a 58×58 canvas, then scaled to x by y.
	 */
	public static Bitmap createPaddedBitmap(Bitmap bitmap, int x, int y,
			boolean upScale) {
		try {
			Bitmap bmt1 = Bitmap.createBitmap(bitmap.getWidth() + 8,
					bitmap.getHeight() + 8, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(bmt1);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			canvas.drawBitmap(bitmap,
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new Rect(4, 4, bitmap.getWidth() + 4,
							bitmap.getHeight() + 4), paint);

			Bitmap bitmapTemp = BitmapUtils.extractThumbnail(bmt1, x, y);
			BitmapUtils.recycleBitmap(bmt1);
			return bitmapTemp;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return null;
		}
	}

	/**
	 * Static, so every instance shares one cached image under one fixed key. The soft reference
	 * lets the garbage collector free it under memory pressure, after which getBitmapByPath
	 * returns null and cacheWaterBitmap decodes it again.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Decodes the resource only when the cache is empty or its reference has been cleared.
	 */
	public void cacheWaterBitmap() {
		if (getBitmapByPath() == null) {
			Bitmap bitmap = AppConfig.decodeSampledBitmapFromResource(context
					.getResources(),
					R.drawable.taskmanager_water_top);
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
					bitmap);
			bitmapCache.put("shuijingqiu", softReference);
		}
	}

	/**
	 * Returns null both when nothing was cached and when the soft reference has been collected.
	 */
	public Bitmap getBitmapByPath() {
		SoftReference<Bitmap> softReference = bitmapCache.get("shuijingqiu");
		if (softReference == null) {
			return null;
		}
		return softReference.get();
	}

	/**
	 * Does nothing unless appInfo has non-empty package and class names. The memory-cleaning
	 * activity is started by bare component, the theme store by an explicit in-app intent, and
	 * anything else as a launcher-style main intent. If any start throws, it falls back to the
	 * package's default launch intent.
	 */
	public void launchApp() {
		if (appInfo != null) {
			String packageName = appInfo.getPackageName();
			String className = appInfo.getClassName();
			if (packageName == null || className == null || packageName.isEmpty()
					|| className.isEmpty()) {
				return;
			}
			try {
				if (className.equals("com.share.shareapp.clean.AppNeicunActivity")) {
					// This activity gets a plain component intent with no action, category or
					// flags.
					ComponentName cn = new ComponentName(packageName, className);
					Intent intent = new Intent();
					intent.setComponent(cn);
					context.startActivity(intent);
				} else if (className
						.equals("com.share.shareapp.wallpaper.ThemeStoreActivity")) {
					// Opens the theme store on its themes page.
					ThemeSelection.openEdgeThemes = true;
					ThemeSelection.openNotificationSounds = false;
					ThemeSelection.openRingtones = false;
					ThemeSelection.openVideos = false;
					ThemeSelection.openWallpapers = false;
					Intent intent = new Intent(context, ThemeStoreActivity.class);
					intent.putExtra("need_just_return", true);
					context.startActivity(intent);
				} else {
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
					// activity; RESET_TASK_IF_NEEDED brings an existing task to its launch state.
					ComponentName cn = new ComponentName(packageName, className);
					Intent intent = new Intent();
					intent.setComponent(cn);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					// Event logging has its own try block, so a logging failure cannot stop the
					// launch below.
					try {
						HashMap<String, String> t = new HashMap<String, String>();
						t.put("componet", packageName + " " + className);
						EventReporter.logEventWithParams("EdgeGoTo", t);
					} catch (Throwable e1) {
						EventReporter.reportError(e1);
					}
					context.startActivity(intent);
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
				try {
					// getLaunchIntentForPackage returns null when the package has no launcher
					// activity, so nothing is started in that case.
					Intent intent = context.getPackageManager()
							.getLaunchIntentForPackage(packageName);
					if(intent!=null){
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					}
					if (intent != null) {
						context.startActivity(intent);
					}
				} catch (Exception e2) {
					EventReporter.reportError(e2);
				}
			}
		}
	}

	/**
	 * Types 0, 1 and -1 to -5 decode bundled icons on the calling thread; type 2 builds a letter
	 * flag on a background thread; type 3 loads the cancel icon asynchronously; type 4 draws a "+"
	 * flag. Any other type leaves the icon as it was, and the colour below is applied in every
	 * case.
	 */
	public void setFlagType(int type, final int position, final int size) {

		if (type == 0) {
			setIconByType(0, size);
		} else if (type == 1) {
			setIconByType(1, size);
		} else if (type == -1) {
			setIconByType(-1, size);
		} else if (type == -2) {
			setIconByType(-2, size);
		} else if (type == -3) {
			setIconByType(-3, size);
		} else if (type == -4) {
			setIconByType(-4, size);
		} else if (type == -5) {
			setIconByType(-5, size);
		} else if (type == 2) {
			Thread dd = new Thread(new Runnable() {
				public void run() {
					try {
						String constString = null;
						// Uses the first glyph of the item name when it starts with a letter, the
						// first character when it does not, and a "+" with the cached overlay when
						// there is no name at all.
						if (AppConfig.appItems != null
								&& AppConfig.appItems[position] != null
								&& AppConfig.appItems[position].name != null
								&& !AppConfig.appItems[position].name.isEmpty()
								&& Character
										.isLetter(AppConfig.appItems[position].name
												.charAt(0))) {
							constString = ComplexTextUtils
									.firstGlyph(AppConfig.appItems[position].name);
							if (constString == null) {
								constString = AppConfig.appItems[position].name
										.substring(0, 1);
							}
							drawLetterFlag(false, false, position, context,
									constString.toUpperCase(), size);
						} else if (AppConfig.appItems != null
								&& AppConfig.appItems[position] != null
								&& AppConfig.appItems[position].name != null
								&& !AppConfig.appItems[position].name.isEmpty()) {
							constString = AppConfig.appItems[position].name
									.substring(0, 1);
							drawLetterFlag(false, false, position, context,
									constString.toUpperCase(), size);
						} else {
							drawLetterFlag(true, false, position, context, "+",
									size);
						}
						// The bitmap was written on this worker thread, so postInvalidate
						// schedules the redraw on the UI thread.
						postInvalidate();
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				}
			}, "setType tou color");
			dd.start();
		} else if (type == 3) {
			loadBitmapWithSize(R.drawable.toolbar_ic_cancel_normal, size);
		} else if (type == 4) {
			drawLetterFlag(true, false, position, context, "+", size);
			// The "+" flag gets the smaller threshold of 80% of screenWidth.
			deleteThreshold = (int) (AppConfig.screenWidth * 0.8f);
		}
		// Resolves the colour for this position. For example, position 8 with nothing stored reads
		// the default 8 % 6 = 2, commits color_list_8 = 2 so the default persists, and uses
		// COLORS[2]; a stored 6 reads the custom colour value instead.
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
	 * Does nothing when bm is non-null. Otherwise every branch draws a letter or "+" flag with the
	 * cached overlay (isEmpty is true), and the delete distance becomes 80% of screenWidth.
	 */
	public void setLetterOrIcon(Bitmap bm, boolean isOnlyUserLetter, final int position, final int size) {
		if (bm == null) {
			int colorIndex = prefs.getInt("color_list_" + position,
					position % 6);
			if (colorIndex == position % 6) {
				prefsEditor.putInt("color_list_" + position, position % 6);
				prefsEditor.commit();
			}
			if (isOnlyUserLetter) {
				String constString = null;
				if (AppConfig.appItems != null
						&& AppConfig.appItems[position] != null
						&& AppConfig.appItems[position].name != null
						&& !AppConfig.appItems[position].name.isEmpty()
						&& Character.isLetter(AppConfig.appItems[position].name
								.charAt(0))) {
					constString = ComplexTextUtils
							.firstGlyph(AppConfig.appItems[position].name);
					if (constString == null) {
						constString = AppConfig.appItems[position].name.substring(
								0, 1);
					}
					drawLetterFlag(true, false, position, context,
							constString.toUpperCase(), size);
				} else if (AppConfig.appItems != null
						&& AppConfig.appItems[position] != null
						&& AppConfig.appItems[position].name != null
						&& !AppConfig.appItems[position].name.isEmpty()) {
					constString = AppConfig.appItems[position].name.substring(0, 1);
					drawLetterFlag(true, false, position, context,
							constString.toUpperCase(), size);
				} else {
					drawLetterFlag(true, false, position, context, "+", size);
				}
			} else {
				drawLetterFlag(true, false, position, context, "+", size);
			}
			deleteThreshold = (int) (AppConfig.screenWidth * 0.8f);
			if (colorIndex != 6) {
				setColor(COLORS[colorIndex]);
			} else {
				setColor(prefs.getInt("color_value_custom_" + position,
						COLORS[0]));
			}

		}

	}

	/**
	 * Switches the view to drawable mode by clearing bitmap, since onDraw prefers a bitmap
	 * whenever one exists.
	 */
	public void setDrawable(Drawable dw, int tip_add_icon, int position,
			int size) {

		try {
			drawable = dw;
			drawableSize = size;
			bitmap = null;
			// For example, with screenWidth = 100, the add_new icon needs a 200 px drag to delete, while
			// any other icon needs 80 px.
			if (tip_add_icon != R.drawable.add_new) {
				deleteThreshold = (int) (AppConfig.screenWidth * 0.80f);
			} else {
				deleteThreshold = AppConfig.screenWidth + AppConfig.screenWidth;
			}
			// The colour here comes from the position directly, not from preferences.
			setColor(COLORS[position]);
			postInvalidate();
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * With bm given, the icon is built on the calling thread; otherwise, if res is not -1, a
	 * worker thread tries the skin manager first and then the bundled resource. With bm null and
	 * res -1 the current bitmap is kept, but drawable is still cleared.
	 */
	public void setBitmapWithSize(final Bitmap bm, final int res, final int position, final int size) {

		drawable = null;
		if (bm != null) {
			try {
				// Bitmap.copy returns a new bitmap, so recycling the copy after padding leaves the
				// caller's bm intact.
				Bitmap animal = bm.copy(Bitmap.Config.ARGB_4444, true);
				bitmap = createPaddedBitmap(animal, size, size, true);
				if (animal != null && !animal.isRecycled()) {
					animal.recycle();
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		} else if (res != -1) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Bitmap animal = null;
					animal = SkinManager.getInstance().getBigBitmap(res);
					if (animal == null) {
						animal = AppConfig.decodeSampledBitmapFromResource(
								context.getResources(), res);
					}
					if (animal == null) {
						return;
					}
					bitmap = createPaddedBitmap(animal, size, size, true);
					if (animal != null && !animal.isRecycled()) {
						animal.recycle();
					}
					postInvalidate();
				}
			}, "SetBitmapWithSize thread app");
			thread.start();

		}

		if (res != R.drawable.add_new) {
			deleteThreshold = (int) (AppConfig.screenWidth * 0.80f);
		} else {
			deleteThreshold = AppConfig.screenWidth + AppConfig.screenWidth;
		}
		setColor(COLORS[position]);
		postInvalidate();
	}

	/**
	 * Builds a size×size bitmap with a filled circle of radius size/2 - 2 in the resolved colour
	 * and the letter in white at 40% of size. For example, size 100 gives a radius-48 circle at
	 * (50, 50) and 40 px text. The field is assigned only at the end, so onDraw never sees a
	 * half-drawn bitmap. Unlike its callers, it does not write the default colour index back.
	 */
	public void drawLetterFlag(boolean isEmpty, boolean isSetLetter,
			final int position, Context context, String letter, int size) {
		int colorIndex = prefs.getInt("color_list_" + position, position % 6);
		float textSize = 0.4f * size;

		Bitmap letterBitmap = Bitmap.createBitmap(size, size,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(letterBitmap);
		Paint pa = new Paint();
		pa.setAntiAlias(true);

		if (colorIndex != 6) {
			pa.setColor(COLORS[colorIndex]);
		} else {
			pa.setColor(prefs.getInt("color_value_custom_" + position,
					COLORS[0]));
		}
		canvas.drawCircle(size / 2.0f, size / 2.0f, (size / 2.0f) - 2, pa);
		// 绘制文字
		pa.setTextSize(textSize);
		pa.setColor(0xffffffff);
		pa.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
		// until the glyph box is centred vertically.
		canvas.drawText(letter, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f
				- (pa.descent() + pa.ascent()) / 2.0f, pa);

		// With isEmpty set, the top-left 200×200 region of the cached overlay image is scaled over
		// the circle, inset by 2 px, reloading the cache first if it was cleared.
		if (isEmpty) {
			try {
				Bitmap newImg = null;
				if (getBitmapByPath() == null
						|| getBitmapByPath().isRecycled()) {
					cacheWaterBitmap();
				}
				if (getBitmapByPath() != null && !getBitmapByPath().isRecycled()) {
					newImg = getBitmapByPath();

					Rect src = new Rect(0, 0, 200, 200);
					RectF dst = new RectF(2, 2, size - 2, size - 2);
					canvas.drawBitmap(newImg, src, dst, pa);
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
		bitmap = letterBitmap;
	}

	/**
	 * Type 2 draws a colour ring of radius - 3 around the avatar at radius - 6, with threshold
	 * screenWidth + screenHeight. Type 4 draws radius - 1 and radius - 4, with 80% of screenWidth. avatar must be
	 * non-null for both.
	 */
	public void setPeopleFlag(int type, final int position, final Bitmap avatar, final int size) {
		if (type == 0) {
			setIconByType(0, size);
		} else if (type == 1) {
			setIconByType(1, size);
		} else if (type == 2) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// The canvas is 2 px larger than the avatar and radius is half its width
						// minus 1. For example, a 98 px avatar gives a 100 px canvas and radius
						// 49, a colour ring of 46 and an avatar disc of 43. The shader paints the
						// avatar only inside the second circle.
						Bitmap output = Bitmap.createBitmap(
								avatar.getWidth() + 2, avatar.getHeight() + 2,
								Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(output);
						BitmapShader shader = new BitmapShader(avatar,
								Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						Paint paint = new Paint();
						paint.setAntiAlias(true);

						int colorIndex = prefs.getInt("color_list_" + position,
								position % 6);
						if (colorIndex == position % 6) {
							prefsEditor.putInt("color_list_" + position,
									position % 6);
							prefsEditor.commit();
						}

						int radius = output.getWidth() / 2 - 1;

						if (colorIndex != 6) {
							paint.setColor(COLORS[colorIndex]);
						} else {
							paint.setColor(prefs.getInt(
									"color_value_custom_" + position, COLORS[0]));
						}
						canvas.drawCircle(radius, radius, radius - 3, paint);
						paint.setShader(shader);
						canvas.drawCircle(radius, radius, radius - 6, paint);

						bitmap = BitmapUtils.extractThumbnail(output, size,size);
						BitmapUtils.recycleBitmap(output);
						// Set on the worker thread after the bitmap is ready, so the threshold
						// changes only once the type 2 icon exists.
						deleteThreshold = AppConfig.screenWidth + AppConfig.screenHeight;
						postInvalidate();
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				}
			}, "set people thread 2");
			thread.start();
		} else if (type == 4) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Bitmap output = Bitmap.createBitmap(avatar.getWidth() + 2,
							avatar.getHeight() + 2, Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(output);
					BitmapShader shader = new BitmapShader(avatar,
							Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

					int radius = output.getWidth() / 2 - 1;
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					int colorIndex = prefs.getInt("color_list_" + position,
							position % 6);
					if (colorIndex == position % 6) {
						prefsEditor.putInt("color_list_" + position,
								position % 6);
						prefsEditor.commit();
					}

					if (colorIndex != 6) {
						paint.setColor(COLORS[colorIndex]);
					} else {
						paint.setColor(prefs.getInt("color_value_custom_"
								+ position, COLORS[0]));
					}
					canvas.drawCircle(radius, radius, radius - 1, paint);
					paint.setShader(shader);
					canvas.drawCircle(radius, radius, radius - 4, paint);
					bitmap = BitmapUtils.extractThumbnail(output, size, size);
					BitmapUtils.recycleBitmap(output);
					deleteThreshold = (int) (AppConfig.screenWidth * 0.8f);
					postInvalidate();
				}
			}, "set people thread 1");
			thread.start();
		} else if (type == 3) {
			loadBitmapWithSize(R.drawable.toolbar_ic_cancel_normal, size);
		}
		// Runs on the calling thread without waiting for the worker, so the view's own paint
		// colour is set right away.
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
	 * Keeps the field and the paint in step; the paint fills the drag circle and the bridge in
	 * onDraw.
	 */
	private void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	/**
	 * Decodes, pads to size and recycles the source on a worker thread, then requests a redraw; if
	 * decoding yields null, the current icon stays.
	 */
	private void loadBitmapWithSize(final int res, final int size) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bitmap animal = AppConfig.decodeSampledBitmapFromResource(
						context.getResources(), res);
				if (animal == null) {
					return;
				}
				bitmap = createPaddedBitmap(animal, size, size, true);
				if (animal != null && !animal.isRecycled()) {
					animal.recycle();
				}
				postInvalidate();
			}
		}, "SetBitmapWithSize thread");
		thread.start();
	}

	/**
	 * Runs on the calling thread. The WhatsApp, Skype, Viber and Telegram icons get the wider
	 * border; the call, message and email icons get the 4 px padding. An unknown type or a failed
	 * decode leaves bitmap unchanged.
	 */
	private void setIconByType(int type, int size) {
		Bitmap animal = null;
		if (type == 0) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.people_btn_call);
		} else if (type == 1) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.people_btn_message);
		} else if (type == -1) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.small_whatsapp);
		} else if (type == -2) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.people_btn_email);
		} else if (type == -3) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.small_skype);
		} else if (type == -4) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.small_viber);
		} else if (type == -5) {
			animal = AppConfig.decodeSampledBitmapFromResource(
					context.getResources(), R.drawable.small_telegram);
		}
		if (animal == null) {
			return;
		}
		if (type == -1 || type == -3 || type == -4 || type == -5) {
			bitmap = createBorderedBitmap(animal, size, size, true);
		} else {
			bitmap = createPaddedBitmap(animal, size, size, true);
		}
		if (animal != null && !animal.isRecycled()) {
			animal.recycle();
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Must run before anything reads context or paint, which is why every constructor calls it
	 * first.
	 */
	private void initPaints(Context context) {
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(20);
		textPaint.setTextAlign(Paint.Align.CENTER);

		fontMetrics = textPaint.getFontMetrics();
	}

	/**
	 * The first non-zero size fixes maxRadius. For example, a 120×100 view gives maxRadius 50,
	 * which is also the starting radius. getLayoutParams must already be set here, as the drag
	 * params copy its width and height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (needsInit && w > 0 && h > 0) {
			needsInit = false;
			this.viewWidth = w;
			this.viewHeight = h;
			this.maxRadius = Math.min(viewWidth, viewHeight) / 2;
			this.radius = maxRadius;
			this.initialRadius = maxRadius;
			updateLocation();

			if (RelativeLayout.LayoutParams.class
					.isAssignableFrom(getLayoutParams().getClass())) {
				normalLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			}
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			dragLayoutParams = new RelativeLayout.LayoutParams(
					layoutParams.width, layoutParams.height);
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		updateLocation();
	}

	/**
	 * Sets center to the view's left edge and bottom edge in window coordinates.
	 */
	public void updateLocation() {
		windowLocation = new int[2];
		getLocationInWindow(windowLocation);
		try {
			windowLocation[1] = windowLocation[1];
		} catch (Exception e) {
		}

		center.set(windowLocation[0],
				windowLocation[1] + getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect clipBounds;
		// Drag mode draws the shrinking circle, then the bridge, unless in the delete zone, then
		// the icon at the finger. Resting mode draws only the icon at the origin.
		if (isDragging && isTouching) {
			int centerX = center.x + radius;
			int centerY = center.y - radius;
			canvas.drawCircle(centerX, centerY, radius, paint);

			int x = touchPoint.x;
			int y = touchPoint.y;

			if (!inDeleteZone) {
				path.reset();
				// sin and cos describe the drag direction with y pointing up. (sin, cos) is
				// perpendicular to the drag on screen, so the bridge ends are spread across it.
				// For example, deltaX 3, deltaY 4, hypotenuse 5 gives sin 0.8 and cos 0.6; with
				// radius 40, r is 20 and the base ends sit 16 px and 12 px from the circle centre.
				double sin = triangle.deltaY / triangle.hypotenuse;
				double cos = triangle.deltaX / triangle.hypotenuse;

				int r = (int) (radius * 0.5f);
				double sinR = sin * r;
				double cosR = cos * r;

				float _x0 = (float) (centerX - sinR);
				float _y0 = (float) (centerY - cosR);
				path.moveTo(_x0, _y0);
				float _x1 = (float) (centerX + sinR);
				float _y1 = (float) (centerY + cosR);
				path.lineTo(_x1, _y1);
				// The far end is maxRadius wide at the finger, and both curves use the midpoint
				// between circle and finger as the control point, which gives the bridge its
				// narrow waist.
				float _x2 = (float) (x + maxRadius * sin);
				float _y2 = (float) (y + maxRadius * cos);
				float _x3 = (centerX + x) / 2;
				float _y3 = (centerY + y) / 2;

				path.quadTo(_x3, _y3, _x2, _y2);

				float _x4 = (float) (x - maxRadius * sin);
				float _y4 = (float) (y - maxRadius * cos);
				path.lineTo(_x4, _y4);

				path.quadTo(_x3, _y3, _x0, _y0);

				canvas.drawPath(path, paint);
			}
			// The icon fills a 2·maxRadius square centred on the finger; Integer.MAX_VALUE means
			// no counted move has happened since the last gesture ended.
			if (bitmap != null && !bitmap.isRecycled() && x != Integer.MAX_VALUE) {
				try {
					clipBounds = new Rect(x - maxRadius, y - maxRadius, x + maxRadius, y + maxRadius);
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight()),clipBounds, paint);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			} else if (drawable != null && x != Integer.MAX_VALUE) {
				try {
					drawable.setBounds(x - maxRadius, y - maxRadius,x + maxRadius, y + maxRadius);
					drawable.draw(canvas);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		} else if (radius > 0) {
			int centerX = radius;
			int centerY = viewHeight - radius;
			if (bitmap != null && !bitmap.isRecycled()) {
				try {
					canvas.drawBitmap(bitmap, 0, 0, paint);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			} else if (drawable != null) {
				try {
					drawable.setBounds(0, 0, drawableSize, drawableSize);
					drawable.draw(canvas);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}

			if (radius == maxRadius) {

				float _y = centerY - ((fontMetrics.ascent + fontMetrics.descent) / 2);

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so the view keeps receiving the whole gesture after ACTION_DOWN.
		super.onTouchEvent(event);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			skipFirstMove = true;
			isDragging = true;
			// The drag params plus MATCH_PARENT let the view cover its parent and draw the circle
			// and icon anywhere in it.
			setLayoutParams(dragLayoutParams);
			// Copied before downX and downY are updated, so after a finished gesture touchPoint
			// holds Integer.MAX_VALUE and the icon stays hidden until the first counted move.
			touchPoint.x = (int) downX;
			touchPoint.y = (int) downY;
			isTouching = true;
			setLayoutSize(this, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			touchDownX = event.getX();
			touchDownY = event.getY();
			downX = event.getX() + windowLocation[0];
			downY = event.getY() + windowLocation[1];
			isLongPressed = false;
			// Each down removes any pending timer before posting a new one, so only one long-press
			// check is ever queued.
			if (AppConfig.showDragLongClickDialog) {
				handler.removeCallbacks(longPressRunnable);
				handler.postDelayed(longPressRunnable, 1000L);
			}
			rawDownPosition[0] = event.getRawX();
			rawDownPosition[1] = event.getRawY();
			horizontalDrift = 0;
			verticalDrift = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drift values are updated before the skip check, so longPressRunnable sees
			// movement even from the first move.
			verticalDrift = Math.abs(event.getRawY() - rawDownPosition[1]);
			horizontalDrift = Math.abs(event.getRawX() - rawDownPosition[0]);

			if (skipFirstMove) {
				skipFirstMove = false;
				break;
			}
			skipFirstMove = false;

			triangle.deltaX = event.getX() - downX;
			// Negated so that deltaY is positive when the finger moves up.
			triangle.deltaY = -1 * (event.getY() - downY);
			triangle.hypotenuse = Math.sqrt(triangle.deltaX * triangle.deltaX
					+ triangle.deltaY * triangle.deltaY);

			updateRadius((int) triangle.hypotenuse);
			touchPoint.x = (int) event.getX();
			touchPoint.y = (int) event.getY();
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			setLayoutParams(normalLayoutParams);
			// In the delete zone the listener runs before hideAndReset, so it still sees the
			// current text; otherwise the view bounces back in place.
			if (inDeleteZone) {
				setLayoutSize(this, this.viewWidth, this.viewHeight);
				postInvalidate();
				if (dragListener != null) {
					dragListener.onFlagDropped(this);
				}
				hideAndReset();
			} else {
				setLayoutSize(this, this.viewWidth, this.viewHeight);
				// A long press reports a drop without reaching the threshold, then bounces back
				// without the return callback.
				if (isLongPressed) {
					if (dragListener != null) {
						dragListener.onFlagDropped(this);
					}
					animateBack(500, false);
					isLongPressed = false;
				} else {
					animateBack(500, true);
				}
			}
			// Restores the no-touch sentinel that onDraw and the next ACTION_DOWN rely on.
			downX = Float.MAX_VALUE;
			downY = Float.MAX_VALUE;
			isTouching = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel restores the resting layout and full radius at once, with no animation and no
			// callbacks.
			isDragging = false;
			inDeleteZone = false;
			isLongPressed = false;
			setLayoutParams(normalLayoutParams);
			setLayoutSize(this, this.viewWidth, this.viewHeight);
			radius = maxRadius;
			downX = Float.MAX_VALUE;
			downY = Float.MAX_VALUE;
			isTouching = false;
			postInvalidate();
			break;
		}
		return true;
	}

	/**
	 * Hides the view; setText makes it visible again.
	 */
	private void hideAndReset() {
		setVisibility(GONE);
		text = "";
		inDeleteZone = false;
		radius = maxRadius;
		postInvalidate();
	}

	/**
	 * Inside the threshold the radius shrinks linearly with the drag distance, down to 2 px. For
	 * example, with deleteThreshold 400 and maxRadius 50: a hypotenuse of 100 gives ratio 0.75 and
	 * radius 37; 396 gives 0.5, raised to 2; anything over 400 enters the delete zone with radius
	 * 0.
	 */
	private void updateRadius(int hypotenuse) {
		if (hypotenuse > deleteThreshold) {
			inDeleteZone = true;
			radius = 0;
		} else {
			inDeleteZone = false;
			// shrink the radius as the drag distance grows
			float ratio = 1.0f - hypotenuse * 1.0f / deleteThreshold;
			radius = (int) Math.max(ratio * maxRadius, 2.0f);
		}
	}

	/**
	 * Edits the view's current params in place and reapplies them so the parent lays the view out
	 * again; it falls back to normalLayoutParams when the view has none.
	 */
	private void setLayoutSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = normalLayoutParams;
		}
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * Animates radius from its current value back to maxRadius with a bounce; isOriginalPosition
	 * decides whether the return callback fires when the animation starts.
	 */
	private void animateBack(long animationDuration, final boolean isOriginalPosition) {
		ValueAnimator animator = ValueAnimator.ofFloat(radius, maxRadius);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator v) {
				// The animated value arrives as a boxed Float and is truncated to whole pixels.
				int animatedValue = (int) (float) (Float) v.getAnimatedValue();
				radius = animatedValue;
				postInvalidate();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				if (returnListener != null && !skipReturnCallback
						&& isOriginalPosition) {
					returnListener.onReturn(DraggableFlagView.this);
				} else {
					skipReturnCallback = false;
				}
			}

			public void onAnimationRepeat(Animator animation) {
			}

			public void onAnimationEnd(Animator animation) {
			}

			public void onAnimationCancel(Animator animation) {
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
		animator.setDuration(animationDuration);
		animator.start();
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Also undoes the GONE set by hideAndReset.
	 */
	public void setText(String text) {
		this.text = text;
		setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public void setOnDraggableFlagViewListener(OnDraggableFlagViewListener dwhCallback) {
		this.dragListener = dwhCallback;
	}

	public void setOnReturnListener(OnReturnListener returnListener) {
		this.returnListener = returnListener;
	}

	/**
	 * Stores the angle and requests a redraw.
	 */
	public void setAngle(float d) {
		angle = d;
		postInvalidate();

	}

	/**
	 * Offset from the down point to the finger, with deltaY up-positive; hypotenuse is the drag
	 * distance that updateRadius compares with deleteThreshold.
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
}
