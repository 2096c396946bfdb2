/*
 * Holds the launcher's process-wide static state: display half-sizes, mode and gesture flags,
 * OpenGL vertex and index buffers, the sound pool and settings values read by other classes. It
 * also has the helpers that fill that state and turn resources into images. initDisplay is the
 * setup path: it refreshes halfWidth, halfHeight and the AppConfig screen sizes, adjusts textSize,
 * loads sounds, allocates the index and vertex buffers, then calls initVertexBuffers, which sizes
 * its quads from halfWidth. The wallpaper helpers (loadWallpaperBitmap, applyWallpaper,
 * updateWallpaperBlur) each save a 60-pixel-wide copy through copyToSdForWallpaper, which records
 * the saved path in shared preferences. The text-bitmap helpers read textSize, and most failures
 * are reported to EventReporter and turned into null, -1 or a default value instead of being
 * thrown.
 */
package com.allarel.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.cloud.www.GL2JNIView;
import com.allarel.LauncherActivity;
import com.allarel.carousel.CarouselRenderer;
import com.allarel.carousel.CellLayout;
import com.allarel.carousel.TileRing;
import com.allarel.model.AppDataManager;
import com.allarel.opengl.HomeView;
import com.allarel.shortcut.ShortCutManager;
import com.share.shareapp.glide.ImageLoader;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * 三维桌面静态配置类
 * 包含全局常量、OpenGL 对象引用、屏幕尺寸、壁纸状态等
 */
public class DesktopConfig {

    // === 顶点四边形半边长 ===
    public static float scaleA, scaleB, scaleC;

    public static String textFontName;


    // === 当前显示模式 ===
    public static int displayMode;

    public static CarouselRenderer carouselRenderer;

    public static String textFallback;

    // === 屏幕与平移 ===
    public static float offsetX;
    // Set from the display at once, since icon classes read them when they are first loaded;
    // initDisplay sets them again.
    public static float halfWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    /**
     * heightPixels / 2 is integer division done before the result is widened to float, so an odd
     * height such as 2341 gives 1170.0, not 1170.5.
     */
    public static float halfHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;

    // === 显示模式取值 ===
    public static int MODE_NONE = 0;
    /**
     * These mode values are mutable ints, not constants. initVertexBuffers compares displayMode
     * only with MODE_NONE and MODE_FIT; every other value, MODE_FILL, MODE_TILE and MODE_STRETCH
     * included, takes its last branch. There is no value 4.
     */
    public static int MODE_FIT = 1;
    public static int MODE_FILL = 2;
    public static int MODE_TILE = 3;
    public static int MODE_STRETCH = 5;
    public static boolean animationsEnabled = true;
    public static boolean useCustomWallpaper;

    // === 外部引用 ===
    public static CellLayout cellLayout;
    public static TileRing tileRing;

    // === 屏幕与状态 ===
    public static String wallpaperPath;
    public static boolean settingsOpen;
    public static int rowMode = 1, colMode = 1;
    public static boolean trackingEnabled = true;
    public static boolean loaded;
    public static boolean visible;
    public static boolean enableGesture;
    public static int stateIdle = 0;
    public static int stateOpening = 1;
    public static int stateClosing = 2;
    /**
     * currentState copies stateIdle's value (0) once, at class initialization; assigning stateIdle
     * later does not change currentState.
     */
    public static int currentState = stateIdle;

    public static boolean dragging = false;
    public static boolean scrolling = false;
    public static boolean flinging = false;
    public static int counter = 0;
    public static boolean editMode = false;

    public static boolean skipUpdate = true;
    public static boolean wallpaperOffsetEnabled = true;

    public static boolean zoomingIn = false;
    public static boolean zoomingOut = false;
    public static boolean zoomed = false;

    public static boolean rotationEnabled = true;
    /**
     * indexData below is filled from this value when the class loads, so changing restartIndex
     * afterwards does not change the array.
     */
    public static int restartIndex = 65535;
    public static boolean autoRotating = false;


    public static boolean labelsHidden = false;
    public static int textSize = 27;
    public static int pageCount = 1;
    public static int currentPage = 1;
    public static int scrollState = 0;
    public static boolean reloadPending = false;
    public static int maxWidth = 4000;

    /**
     * 24 entries. initDisplay uses only this array's length to size indexBytes (24 × 4 = 96
     * bytes); the values themselves are not copied into indexBuffer there.
     */
    public static int[] indexData = {restartIndex, restartIndex, restartIndex,
            restartIndex, restartIndex, restartIndex, restartIndex, restartIndex,
            restartIndex, restartIndex, restartIndex, restartIndex, restartIndex,
            restartIndex, restartIndex, restartIndex, restartIndex, restartIndex,
            restartIndex, restartIndex, restartIndex, restartIndex, restartIndex, restartIndex};
    /**
     * Twelve floats, read as six (x, y) pairs; initDisplay copies them into vertexBuffer, which is
     * 12 × 4 = 48 bytes.
     */
    public static float[] baseCoords = {1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    // 每个缓冲区容纳 18 个 float（两个三角形的顶点）
    public static ByteBuffer bytesA = ByteBuffer.allocateDirect(72);
    /**
     * 72 bytes is 18 floats of 4 bytes each. initVertexBuffers puts exactly 18 floats into each
     * view, so a longer vertex array would throw BufferOverflowException, which that method
     * catches and reports.
     */
    public static ByteBuffer bytesB = ByteBuffer.allocateDirect(72);
    public static ByteBuffer bytesC = ByteBuffer.allocateDirect(72);
    public static Bitmap cachedBitmap;

    // === 音效 ===
    public static HashMap<Integer, Integer> soundIds;
    /**
     * soundPool and soundIds stay null until initSounds runs; playSound called earlier hits a
     * NullPointerException, which it catches, returning -1.
     */
    public static SoundPool soundPool;
    public static int soundLimit;

    public static int startMode = 1;

    // === 状态标志 ===
    public static boolean locked = false;
    public static boolean paused = false;
    public static boolean iconsLoaded = false;
    public static boolean labelsLoaded = false;
    public static boolean wallpaperLoaded = false;

    public static int maxLevel = 6;
    public static int minLevel = 1;

    public static float rotationX = 0.0f;
    public static float rotationY = 0.0f;
    public static float rotationZ = 0.0f;
    public static float translationX = 0.0f;
    public static float translationY = 0.0f;

    // === OpenGL View ===
    public static HomeView homeView;

    public static boolean gridDirty = false;
    public static boolean gridMoving = false;
    public static boolean gridResetting = false;
    public static boolean gridExpanded = false;
    public static boolean gridCollapsed = false;

    public static boolean ready;
    public static LauncherActivity launcherActivity;

    public static Object lockObject = null;

    public static boolean menuShowing = false;
    public static boolean dialogShowing = false;
    public static boolean searchShowing = false;

    public static SensorManager sensorManager;

    // === OpenGL 缓冲区 ===
    public static IntBuffer indexBuffer;
    public static FloatBuffer vertexBuffer;
    public static FloatBuffer bufferA;
    public static FloatBuffer bufferC;
    public static FloatBuffer bufferB;

    public static ImageLoader imageLoader = null;

    // === 桌面模式：主屏、文件夹、程序坞展开的应用环 ===
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SECONDARY = 1;
    public static final int MODE_EDGE = 2;
    public static int currentMode = MODE_DEFAULT;
    // A folder tap (FolderIcon.getY) switches currentMode to nextMode.
    public static int nextMode = MODE_SECONDARY;
    public static boolean popupOpen, busy, gestureBlocked, actionPending;
    public static boolean homeVisible, edgeActive, returnPending;
    public static boolean touchHandling, glActive, glReady;
    public static int delayMs = 3000;
    public static boolean initialized;
    public static boolean wallpaperChanged;

    // === 刷新桌面：数据变化后由 HomeView 在下一帧重建 ===
    public static boolean needsRefresh, layoutDirty;
    public static int homeScreen = 0;
    /**
     * currentScreen copies homeScreen's value (0) once, when the class loads.
     */
    public static int currentScreen = homeScreen;

    // === GL 顶点与几何 ===
    public static int vertexCount = 6;
    public static boolean reflectionEnabled = true;
    public static boolean badgeEnabled = true;

    // === 渐隐、滚动与选择 ===
    public static int fadeAlpha, fadeStep = 0x1000;
    public static int[] fadeColors = new int[24];
    public static IntBuffer fadeColorBuffer;
    public static boolean fadeActive, fadeFinished, fadeOutEnabled, fadeResetRequested, fadeRestart;
    public static boolean firstFrame = true;
    public static int momentum, decayRate = 0x1000;
    public static int[] colorValues = new int[24];
    public static IntBuffer colorBuffer;
    public static boolean isDragging, isLocked, isScrolling, isSettled = true, resetPending;
    public static boolean touching, carouselMode, overviewMode, tilted, rotating;
    public static int layoutMode;
    public static float scrollOffset, scrollStep = 10;
    public static float dragOffset;
    public static boolean itemSelected, hasSelection, touchHit, isDirty, needsRedraw;
    public static Object selectedItem, selectedSprite, touchedSprite;
    /**
     * The ShortCutManager instance is fetched once, when DesktopConfig is first loaded, and every
     * later read uses that same reference.
     */
    public static ShortCutManager desktopController = ShortCutManager.getInstance();

    // === 设置（与 PrefsHelper、SettingActivityForCubeEffects 共用） ===
    public static int appsEffectType, folderEffectType, mainEffectType;
    public static boolean cleanEnabled, smileEnabled, soundEffectEnabled, waterEnabled = true;
    public static int cleanType, gifType, voiceType;
    public static final int skinThemeType = 0;
    public static final int customThemeType = 5;
    public static int themeType;
    public static boolean hideEdgeIcon, isS6Effect, fromMyFolder, isAppSuccessGroup;
    public static String customIconPath, customGifPath;
    public static boolean customIconChanged, customIconRefresh, customGifChanged;

    // === 时钟文字 ===
    public interface RefreshListener {
        void onRefresh();
    }

    public static RefreshListener refreshListener;
    public static boolean textCached;

    static {
        // Each int takes 4 bytes, so the 24-entry arrays give 96-byte direct buffers. Direct
        // buffers in native byte order are the form that OpenGL ES calls accept for client-side
        // arrays. Only the buffers are created here; the array values are not copied in.
        fadeColorBuffer = ByteBuffer.allocateDirect(fadeColors.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        colorBuffer = ByteBuffer.allocateDirect(colorValues.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    /**
     * 从文件解码 Bitmap，并按指定尺寸计算采样率
     *
     */
    public static Bitmap decodeSampledBitmap(String path, int size) {
        // Decodes an image file in two passes: the first reads only the dimensions, the second
        // decodes pixels at a sample size chosen for a size × size target. The result is null when
        // the file cannot be opened or decoding throws.
        try {
            FileInputStream fis;
            try {
                fis = new FileInputStream(path);
            } catch (Exception e) {
                EventReporter.reportError(e);
                // A missing or unreadable path ends here with null, before any decoding happens.
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            // In the bounds-only pass decodeStream fills options.outWidth and outHeight without
            // allocating pixels; its return value is ignored.
            options.inJustDecodeBounds = true;

            try {
                BitmapFactory.decodeStream(fis, null, options);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            try {
                fis.close();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            FileInputStream fis2;
            try {
                // The first stream has already been read by the bounds pass, so a new stream is
                // opened for the pixel decode.
                fis2 = new FileInputStream(path);
            } catch (Exception e) {
                EventReporter.reportError(e);
                return null;
            }

            // size is passed as both the required width and the required height. The sample size
            // takes effect only because inJustDecodeBounds is switched off on the next line.
            options.inSampleSize = AppConfig.calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;

            Bitmap result;
            try {
                result = BitmapFactory.decodeStream(fis2, null, options);
            } catch (Exception e) {
                EventReporter.reportError(e);
                return null;
            }

            try {
                fis2.close();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            // BitmapFactory returns null for data it cannot decode, so a non-image file also
            // yields null without any error report.
            return result;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * 从资源解码 Bitmap
     */
    public static Bitmap decodeResource(Resources res, int resId) {
        // Delegates to AppConfig's sampled decode; any exception is reported and becomes null.
        try {
            return AppConfig.decodeSampledBitmapFromResource(res, resId);
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * 加载资源图片设为系统壁纸，保存模糊图和旋转后的图，并返回旋转后的 Bitmap
     */
    public static Bitmap loadWallpaperBitmap(int resId) {
        // Sets a bundled wallpaper resource as the system wallpaper, saves a 60-pixel-wide copy
        // under "blur_pro" and a copy rotated by 270 degrees under "for_jni_wallpaper_pro", then
        // returns that rotated bitmap. The caller owns the returned bitmap; null means decoding or
        // a step failed.
        try {
            Bitmap bitmap = null;

            // Only the first entry of AppConfig.wallpaperIcons is looked up in the skin manager
            // first; the plain resource decode is the fallback when no skin bitmap is returned.
            if (resId == AppConfig.wallpaperIcons[0]) {
                Bitmap scaledBitmap = SkinManager.getInstance().getBigBitmap(resId);
                if (scaledBitmap == null)
                    bitmap = AppConfig.decodeSampledBitmapFromResource(MyApplication.getInstance().getResources(), resId);
                else
                    bitmap = scaledBitmap;
            } else {
                bitmap = AppConfig.decodeSampledBitmapFromResource(MyApplication.getInstance().getResources(), resId);
            }
            if (bitmap == null)
                return null;

            // On screens narrower than 720 px the image is scaled to exactly the screen size
            // before use; wider screens keep the decoded size.
            if (AppConfig.screenWidth < 720)
                bitmap = AppConfig.scaleBitmap(bitmap, AppConfig.screenWidth, AppConfig.screenHeight, true);

            WallpaperManager wm = WallpaperManager.getInstance(MyApplication.getInstance());
            // The system wallpaper is set before any file is written, so a later failure while
            // saving still leaves the new wallpaper in place.
            wm.setBitmap(bitmap);

            // The blur copy keeps the aspect ratio at 60 px wide: a 1080×1920 bitmap gives 1920 ×
            // 60 / 1080 = 106.67, truncated to 106, so 60×106.
            int blurHeight = (int) ((float) bitmap.getHeight() * 60.0F / bitmap.getWidth());
            Bitmap blurBitmap = AppConfig.scaleBitmap(bitmap, 60, blurHeight, true);
            copyToSdForWallpaper(blurBitmap, "blur_pro");
            blurBitmap.recycle();

            // The rotation is computed before the source is recycled. The source is recycled right
            // after, so only the rotated bitmap stays alive.
            Bitmap jniBitmap = GL2JNIView.adjustPhotoRotation(bitmap, 270);
            bitmap.recycle();
            copyToSdForWallpaper(jniBitmap, "for_jni_wallpaper_pro");
            return jniBitmap;
        } catch (IOException e) {
            EventReporter.reportError(e);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    /**
     * 加载图片并设置为壁纸
     *
     */
    public static void applyWallpaper(boolean setWallpaper, int resId) {
        // Same pipeline as loadWallpaperBitmap, but nothing happens when setWallpaper is false,
        // and no bitmap is returned.
        if (!setWallpaper)
            return;

        try {
            Bitmap bitmap = null;

            if (resId == AppConfig.wallpaperIcons[0]) {
                Bitmap scaledBitmap = SkinManager.getInstance().getBigBitmap(resId);
                if (scaledBitmap == null)
                    bitmap = AppConfig.decodeSampledBitmapFromResource(MyApplication.getInstance().getResources(), resId);
                else
                    bitmap = scaledBitmap;
            } else {
                bitmap = AppConfig.decodeSampledBitmapFromResource(MyApplication.getInstance().getResources(), resId);
            }
            if (bitmap == null)
                return;

            if (AppConfig.screenWidth < 720)
                bitmap = AppConfig.scaleBitmap(bitmap, AppConfig.screenWidth, AppConfig.screenHeight, true);

            WallpaperManager wm = WallpaperManager.getInstance(MyApplication.getInstance());
            wm.setBitmap(bitmap);

            int blurHeight = (int) ((float) bitmap.getHeight() * 60.0F / bitmap.getWidth());
            Bitmap blurBitmap = AppConfig.scaleBitmap(bitmap, 60, blurHeight, true);
            copyToSdForWallpaper(blurBitmap, "blur_pro");
            blurBitmap.recycle();

            Bitmap jniBitmap = GL2JNIView.adjustPhotoRotation(bitmap, 270);
            bitmap.recycle();
            copyToSdForWallpaper(jniBitmap, "for_jni_wallpaper_pro");
            // Here the rotated bitmap is recycled after saving, since this method does not hand it
            // back.
            jniBitmap.recycle();
        } catch (IOException e) {
            EventReporter.reportError(e);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * 初始化音效池
     */
    public static void initSounds() {
        // Builds a pool of at most 5 simultaneous streams on the notification stream and maps the
        // keys 1, 2 and 3 to the pool's sample ids. SoundPool.load returns before the sample is
        // decoded, so a play call made immediately afterwards may produce no sound.
        try {
            soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
            soundIds = new HashMap<Integer, Integer>();
            // The map keys (1–3) are what callers pass to playSound; the values are the ids that
            // SoundPool assigned.
            soundIds.put(Integer.valueOf(1), soundPool.load(MyApplication.getInstance(), R.raw.shuidi3, 1));
            soundIds.put(Integer.valueOf(2), soundPool.load(MyApplication.getInstance(), R.raw.shuidi5, 1));
            soundIds.put(Integer.valueOf(3), soundPool.load(MyApplication.getInstance(), R.raw.shuidi1, 1));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * 播放音效（SoundPool.play）
     */
    public static int playSound(int soundId, int loop) {
        // Plays the sample mapped to key soundId at a volume that follows the music stream's
        // current level, and returns SoundPool's stream id, or -1 when any step throws.
        try {
            AudioManager audioMgr = (AudioManager) MyApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);

            float maxVolume = (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Volume is a 0–1 fraction of the music stream: at level 7 of 15 both channels get 7 /
            // 15 ≈ 0.467, even though the pool plays on the notification stream.
            float currentVolume = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;

            // A soundId other than 1, 2 or 3 finds no map entry; intValue on null throws, and the
            // catch returns -1. loop is passed as SoundPool's loop count.
            return soundPool.play(soundIds.get(soundId).intValue(), currentVolume, currentVolume, 1, loop, 1.0F);
        } catch (Exception e) {
            EventReporter.reportError(e);
            return -1;
        }
    }

    /**
     * 将原始资源复制为 PNG 文件（saveRawResourceAsPng）
     */
    public static void saveRawResourceAsPng(Context context, int resId, int level) {
        // Copies a raw resource byte for byte to 3D_Launcher/<level>.png under the app's fallback
        // directory, replacing any file already there, then asks the media scanner to index it.
        // The bytes are not re-encoded, so the file holds whatever format the resource has.
        String filePath;

        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // Example: level 0 gives <fallback dir>/3D_Launcher/0.png.
            String basePath = MyApplication.getInstance().getFallbackDirectory().getAbsolutePath() + "/3D_Launcher";
            filePath = basePath + "/" + level + ".png";
            File dir = new File(basePath);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the fallback directory itself
                // must already exist for the copy to succeed.
                dir.mkdir();
            }

            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            is = context.getResources().openRawResource(resId);
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }

            // Any exception in the copy is swallowed by the catch below without a report; only
            // errors while closing the streams are reported.
            AppConfig.scanMediaFile(MyApplication.getInstance(), filePath);
        } catch (Exception e) {
            // 复制失败时静默忽略
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * 保存 Bitmap 为 JPG 文件并调整质量以减小文件大小（copyToSDForWallpaper）
     */
    public static void copyToSdForWallpaper(Bitmap bitmap, String subDir) {
        // Writes bitmap as a JPEG under <fallback dir>/<subDir>/, removes the other files that
        // were in that folder, runs a media scan and stores the final path in shared preferences.
        // Most failures return silently, leaving the earlier file and stored path as they were.
        Log.i("WallpaperCopy", "copyToSDForWallpaper");

        // Null input returns before any directory is touched.
        if (bitmap == null || subDir == null)
            return;

        File dir = null;
        File file = null;
        String basePath = null;
        String filePath = null;

        try {
            int quality = 100;
            basePath = MyApplication.getInstance().getFallbackDirectory().getAbsolutePath();
            basePath = basePath + "/" + subDir;
            // Example: subDir "blur_pro" gives <fallback dir>/blur_pro/blur_pro.jpg for the first
            // save.
            filePath = basePath + "/" + subDir + ".jpg";

            dir = new File(basePath);
            if (!dir.exists()) {
                dir.mkdir();
            }

            file = new File(filePath);
            File[] files = null;
            // If the directory cannot be listed, listFiles returns null, and the resulting
            // NullPointerException ends in the outer catch with nothing saved.
            if (file.exists() || dir.listFiles().length > 0) {
                files = dir.listFiles();
                // When the folder already holds any file, every file in it is deleted once the new
                // file is written. The new file gets a millisecond timestamp in its name, so the
                // saved path changes on each save after the first.
                filePath = basePath + "/" + subDir + System.currentTimeMillis() + ".jpg";
                file = new File(filePath);
            }

            boolean saved = false;
            FileOutputStream fos = null;
            try {
                // The quality is computed from a trial in-memory encode at 100, so the bitmap is
                // compressed twice per save.
                quality = computeJpegQuality(bitmap);
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                fos.close();
                // fos is cleared after a successful close so the finally block does not close it a
                // second time; saved becomes true only when compress, flush and close all ran.
                fos = null;
                saved = true;
            } catch (FileNotFoundException e) {
                EventReporter.reportError(e);
            } catch (IOException e) {
                EventReporter.reportError(e);
            } catch (Exception e) {
                EventReporter.reportError(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        EventReporter.reportError(e);
                    }
                }
            }
            // A failed write returns here, before the old files are deleted.
            if (!saved)
                return;
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // The list was taken before the new file was written, so it normally does not
                    // include it; the equals check keeps the new file if it does.
                    if (!files[i].equals(file))
                        files[i].delete();
                }
            }

            AppConfig.scanMediaFile(MyApplication.getInstance(), filePath);
            // The key is subDir plus "_path", for example "blur_pro_path"; commit writes it
            // synchronously.
            MyApplication.getInstance().editor.putString(subDir + "_path", filePath);
            MyApplication.getInstance().editor.commit();
        } catch (Exception e) {
            // 保存失败时静默忽略
        }
    }

    /**
     * 计算压缩后 JPG 的目标质量（超过 800KB 时按比例降低质量）
     */
    private static int computeJpegQuality(Bitmap bitmap) {
        // Encodes once at quality 100 to measure the size in KB. Above 800 KB the quality is
        // scaled down in proportion, otherwise it stays at 100.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            Log.i("WallpaperCopy", "before size " + baos.toByteArray().length / 1024);

            int quality = 100;
            // Sizes are whole KB from integer division, so 800 KB plus up to 1023 bytes still
            // counts as 800 and keeps quality 100. Example: 1600 KB gives 800 / 1600 × 100 = 50,
            // and 1000 KB gives 80.
            if (baos.toByteArray().length / 1024 > 800) {
                quality = (int) (800.0F / (baos.toByteArray().length / 1024.0F) * 100.0F);
            }

            try {
                baos.reset();
                baos.close();
            } catch (IOException e) {
                EventReporter.reportError(e);
            }

            return quality;
        } catch (Exception e) {
            EventReporter.reportError(e);
            // Any failure falls back to full quality, 100.
            return 100;
        }
    }

    /**
     * 初始化全局顶点缓冲区
     */
    public static void initVertexBuffers() {
        try {
            // The three branches build identical data, so displayMode has no effect on the result.
            // Each call makes new float views over the same three ByteBuffers and overwrites their
            // contents.
            if (displayMode == MODE_NONE) {
                // Each buffer holds a square of two triangles at z = 0 with half-side halfWidth /
                // 7.5. For halfWidth 540 the corners are ±72, giving (72,72), (−72,72), (−72,−72)
                // and (−72,−72), (72,−72), (72,72).
                scaleA = halfWidth / 7.5F;
                float[] vertsA = {scaleA, scaleA, 0, -scaleA, scaleA, 0, -scaleA, -scaleA, 0,
                        -scaleA, -scaleA, 0, scaleA, -scaleA, 0, scaleA, scaleA, 0};
                // Byte order must be set on the ByteBuffer before asFloatBuffer, because the view
                // takes the order in effect when it is created.
                bytesA.order(ByteOrder.nativeOrder());
                bufferA = bytesA.asFloatBuffer();
                bufferA.put(vertsA);
                // put leaves the position at 18; resetting it to 0 lets readers of the buffer
                // start at the first vertex.
                bufferA.position(0);

                scaleB = halfWidth / 7.5F;
                float[] vertsB = {scaleB, scaleB, 0, -scaleB, scaleB, 0, -scaleB, -scaleB, 0,
                        -scaleB, -scaleB, 0, scaleB, -scaleB, 0, scaleB, scaleB, 0};
                bytesB.order(ByteOrder.nativeOrder());
                bufferB = bytesB.asFloatBuffer();
                bufferB.put(vertsB);
                bufferB.position(0);

                scaleC = halfWidth / 7.5F;
                float[] vertsC = {scaleC, scaleC, 0, -scaleC, scaleC, 0, -scaleC, -scaleC, 0,
                        -scaleC, -scaleC, 0, scaleC, -scaleC, 0, scaleC, scaleC, 0};
                bytesC.order(ByteOrder.nativeOrder());
                bufferC = bytesC.asFloatBuffer();
                bufferC.put(vertsC);
                bufferC.position(0);
            } else if (displayMode == MODE_FIT) {
                scaleA = halfWidth / 7.5F;
                float[] vertsA = {scaleA, scaleA, 0, -scaleA, scaleA, 0, -scaleA, -scaleA, 0,
                        -scaleA, -scaleA, 0, scaleA, -scaleA, 0, scaleA, scaleA, 0};
                bytesA.order(ByteOrder.nativeOrder());
                bufferA = bytesA.asFloatBuffer();
                bufferA.put(vertsA);
                bufferA.position(0);

                scaleB = halfWidth / 7.5F;
                float[] vertsB = {scaleB, scaleB, 0, -scaleB, scaleB, 0, -scaleB, -scaleB, 0,
                        -scaleB, -scaleB, 0, scaleB, -scaleB, 0, scaleB, scaleB, 0};
                bytesB.order(ByteOrder.nativeOrder());
                bufferB = bytesB.asFloatBuffer();
                bufferB.put(vertsB);
                bufferB.position(0);

                scaleC = halfWidth / 7.5F;
                float[] vertsC = {scaleC, scaleC, 0, -scaleC, scaleC, 0, -scaleC, -scaleC, 0,
                        -scaleC, -scaleC, 0, scaleC, -scaleC, 0, scaleC, scaleC, 0};
                bytesC.order(ByteOrder.nativeOrder());
                bufferC = bytesC.asFloatBuffer();
                bufferC.put(vertsC);
                bufferC.position(0);
            } else {
                scaleA = halfWidth / 7.5F;
                float[] vertsA = {scaleA, scaleA, 0, -scaleA, scaleA, 0, -scaleA, -scaleA, 0,
                        -scaleA, -scaleA, 0, scaleA, -scaleA, 0, scaleA, scaleA, 0};
                bytesA.order(ByteOrder.nativeOrder());
                bufferA = bytesA.asFloatBuffer();
                bufferA.put(vertsA);
                bufferA.position(0);

                scaleB = halfWidth / 7.5F;
                float[] vertsB = {scaleB, scaleB, 0, -scaleB, scaleB, 0, -scaleB, -scaleB, 0,
                        -scaleB, -scaleB, 0, scaleB, -scaleB, 0, scaleB, scaleB, 0};
                bytesB.order(ByteOrder.nativeOrder());
                bufferB = bytesB.asFloatBuffer();
                bufferB.put(vertsB);
                bufferB.position(0);

                scaleC = halfWidth / 7.5F;
                float[] vertsC = {scaleC, scaleC, 0, -scaleC, scaleC, 0, -scaleC, -scaleC, 0,
                        -scaleC, -scaleC, 0, scaleC, -scaleC, 0, scaleC, scaleC, 0};
                bytesC.order(ByteOrder.nativeOrder());
                bufferC = bytesC.asFloatBuffer();
                bufferC.put(vertsC);
                bufferC.position(0);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


    /**
     * 初始化屏幕尺寸、音效、缓冲区，并在后台复制壁纸资源
     */
    public static void initDisplay() {
        try {
            // These values are refreshed from the application's resources before initVertexBuffers
            // runs below, which reads halfWidth. As above, integer division drops the half pixel
            // for odd sizes.
            halfWidth = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels / 2;
            halfHeight = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels / 2;

            AppConfig.screenWidth = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            AppConfig.screenHeight = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(MyApplication.getInstance());
            // When the helper's value exceeds the reported display height, it replaces
            // screenHeight and hasNavigationBar is set. Otherwise screenHeight stays at the
            // display metric.
            if (AppConfig.realScreenHeight > AppConfig.screenHeight) {
                AppConfig.hasNavigationBar = true;
                AppConfig.screenHeight = AppConfig.realScreenHeight;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Screens narrower than 1080 px get 30 instead of the default 27. Because this runs
            // after the screen sizes above are set, it sees the current width; wider screens keep
            // whatever textSize already was.
            if (AppConfig.screenWidth < 1080)
                textSize = 30;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Each step has its own catch, so a failure here still lets sounds and buffers be
            // initialized.
            AppDataManager.getInstance().refreshLists();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        initSounds();

        try {
            // 24 indices × 4 bytes = 96 bytes. A new direct buffer starts zero-filled, and
            // indexData is not written into indexBuffer here.
            indexBytes = ByteBuffer.allocateDirect(indexData.length * 4);
            indexBytes.order(ByteOrder.nativeOrder());
            indexBuffer = indexBytes.asIntBuffer();

            // 12 floats × 4 = 48 bytes, filled from baseCoords and rewound so reads start at the
            // first pair.
            ByteBuffer vbb = ByteBuffer.allocateDirect(baseCoords.length * 4);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer = vbb.asFloatBuffer();
            vertexBuffer.put(baseCoords);
            vertexBuffer.position(0);
            initVertexBuffers();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Both arrays hold the same single drawable, and both loops start at index 0, so the
            // thread writes 3D_Launcher/0.png and then replaces it with the same bytes.
            final int[] wallpaperRes = { R.drawable.edge_wallpaper_s8};
            final int[] clickRes = { R.drawable.edge_wallpaper_s8, };
            // The copies run on a plain background thread that is not joined, so the files may not
            // exist yet when initDisplay returns.
            new Thread() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < wallpaperRes.length; i++) {
                            saveRawResourceAsPng(MyApplication.getInstance(), wallpaperRes[i], i);
                        }
                        for (int i = 0; i < clickRes.length; i++) {
                            saveRawResourceAsPng(MyApplication.getInstance(), clickRes[i], i);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }.start();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
    /**
     * A static field's position in the class body does not matter; initDisplay can assign it even
     * though it is declared after the method.
     */
    public static ByteBuffer indexBytes;


    /**
     * 创建应用标签的 Bitmap
     *
     */
    public static Bitmap createLabelBitmap(String label) {
        try {
            // A null label becomes "app"; anything else is cut to 9 width units by truncateLabel,
            // where CJK-range characters count 2.
            String truncated = label != null ? truncateLabel(label, Integer.valueOf(9)) : "app";

            // Android falls back to the default font family when none with this name is installed.
            Typeface font = Typeface.create("楷体", Typeface.NORMAL);
            Paint paint = new Paint();
            paint.setColor(AppConfig.labelTextColor);
            paint.setTypeface(font);
            paint.setTextSize((float) textSize);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

            // Width is the measured text width and height runs from ascent to descent, rounded up;
            // for ascent −25.1 and descent 6.6 the height is ceil(31.7) = 32.
            int textWidth = (int) Math.ceil(paint.measureText(truncated));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);

            Bitmap bitmap;
            // An empty string measures 0 wide, and createBitmap rejects a zero size, so a 1×1
            // bitmap is used instead.
            if (textWidth > 0 && textHeight > 0) {
                bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            }

            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            // The baseline sits at height − descent (32 − 6.6 = 25.4 in the example above), so
            // descenders end at the bitmap's bottom edge.
            canvas.drawText(truncated, 0.0F, (float) textHeight - metrics.descent, paint);

            return bitmap;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * 创建文本的 Bitmap
     *
     */
    public static Bitmap createTextBitmap(String text) {
        try {
            // Same drawing as createLabelBitmap, but without truncation: the full text sets the
            // bitmap width.
            String displayText = text != null ? text : "app";

            Typeface font = Typeface.create("楷体", Typeface.NORMAL);
            Paint paint = new Paint();
            paint.setColor(AppConfig.labelTextColor);
            paint.setTypeface(font);
            paint.setTextSize((float) textSize);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

            int textWidth = (int) Math.ceil(paint.measureText(displayText));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);

            Bitmap bitmap;
            if (textWidth > 0 && textHeight > 0) {
                bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            }

            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawText(displayText, 0.0F, (float) textHeight - metrics.descent, paint);

            return bitmap;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * 以固定字号创建文本的 Bitmap
     *
     */
    public static Bitmap createFixedTextBitmap(String text) {
        try {
            // Always uses size 30 and ignores textSize. It has no null or empty guard: a null text
            // throws in measureText and an empty one fails createBitmap with width 0, both ending
            // in the catch with null.
            Typeface font = Typeface.create("楷体", Typeface.NORMAL);
            Paint paint = new Paint();
            paint.setColor(AppConfig.labelTextColor);
            paint.setTypeface(font);
            paint.setTextSize(30.0F);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

            int textWidth = (int) Math.ceil(paint.measureText(text));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);

            Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawText(text, 0.0F, (float) textHeight - metrics.descent, paint);

            return bitmap;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * 创建天气控件样式的 Bitmap（文字 + 数字图标，支持冒号）
     *
     */
    public static Bitmap createWeatherBitmap(String city, String temp) {
        // Draws a 310×310 image: the city name centred near x = 150 on baseline 162, and above it
        // the characters of temp drawn as digit images. The result is null if temp is null or any
        // decode throws.
        try {
            int[] digitIcons = {
                    R.drawable.iw_tianqitong_0, R.drawable.iw_tianqitong_1,
                    R.drawable.iw_tianqitong_2, R.drawable.iw_tianqitong_3,
                    R.drawable.iw_tianqitong_4, R.drawable.iw_tianqitong_5,
                    R.drawable.iw_tianqitong_6, R.drawable.iw_tianqitong_7,
                    R.drawable.iw_tianqitong_8, R.drawable.iw_tianqitong_9
            };

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(26.0F);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

            int textWidth = (int) Math.ceil(paint.measureText(city));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);

            Bitmap bitmap = Bitmap.createBitmap(310, 310, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);

            // The text is centred on x = 150: a city 52 px wide starts at 150 − 26 = 124.
            int xPos = (int) (150.0F - (float) textWidth / 2.0F);
            canvas.drawText(city, (float) xPos, 162.0F, paint);
            Log.i("0119", "(int)(200-len/2.0f) " + xPos);

            int xOffset = 0;
            // Digits map to the icon at index ch − '0' and ':' maps to the dot icon. Other
            // characters are skipped by continue without moving xOffset, but they still use up a
            // value of i.
            for (int i = 0; i < temp.length(); i++) {
                char ch = temp.charAt(i);
                int drawableId;

                if (ch < '0' || ch > '9') {
                    if (ch != ':') {
                        continue;
                    }
                    drawableId = R.drawable.clear_widget_dian;
                } else {
                    drawableId = digitIcons[ch - '0'];
                }

                Bitmap digitBitmap = AppConfig.decodeSampledBitmapFromResource(
                        MyApplication.getInstance().getResources(), drawableId);
                // Size and placement depend on the position i, not on the character: whatever sits
                // at index 2 becomes 12×14, and every other position becomes 60×90.
                int targetWidth = i == 2 ? 12 : 60;
                int targetHeight = i == 2 ? 14 : 90;
                Bitmap scaledDigit = AppConfig.scaleBitmap(digitBitmap, targetWidth, targetHeight, true);

                // (300 − 261) / 2 = 19.5 truncates to 19, minus 2 gives a left margin of 17.
                int canvasW = (int) ((300.0F - 261) / 2.0F) - 2;

                if (i != 2) {
                    canvas.drawBitmap(scaledDigit,
                            new Rect(0, 0, scaledDigit.getWidth(), scaledDigit.getHeight()),
                            new Rect(canvasW + xOffset, 20, scaledDigit.getWidth() + canvasW + xOffset,
                                    scaledDigit.getHeight() + 20),
                            paint);
                } else {
                    // The index-2 image is drawn twice, at y 45–59 and y 80–94, one above the
                    // other in the same column.
                    canvas.drawBitmap(scaledDigit,
                            new Rect(0, 0, scaledDigit.getWidth(), scaledDigit.getHeight()),
                            new Rect(canvasW + xOffset, 45, scaledDigit.getWidth() + canvasW + xOffset,
                                    scaledDigit.getHeight() + 15 + 30),
                            paint);
                    canvas.drawBitmap(scaledDigit,
                            new Rect(0, 0, scaledDigit.getWidth(), scaledDigit.getHeight()),
                            new Rect(canvasW + xOffset, 80, scaledDigit.getWidth() + canvasW + xOffset,
                                    scaledDigit.getHeight() + 15 + 65),
                            paint);
                }

                // Tracing "12:30": '1' covers x 17–77 and xOffset becomes 69; '2' covers 86–146
                // and xOffset becomes 140; ':' covers 157–169 and xOffset becomes 160; '3' covers
                // 177–237 and '0' covers 246–306, inside the 310 width.
                if (i == 1) {
                    xOffset += 11 + scaledDigit.getWidth();
                } else if (i == 2) {
                    xOffset += 8 + scaledDigit.getWidth();
                } else {
                    xOffset += 9 + scaledDigit.getWidth();
                }

                digitBitmap.recycle();
                scaledDigit.recycle();
            }

            return bitmap;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * 截断标签（超过指定长度则替换为 ..）
     *
     */
    public static String truncateLabel(String label, Integer maxChars) {
        // Counts width units while scanning and, at the first character that pushes the total past
        // maxChars, keeps only the text before it and appends "..". A null label throws in
        // length() and is returned unchanged from the catch.
        try {
            String result = label;
            int charCount = 0;

            for (int i = 0; i < label.length(); i++) {
                String ch = label.substring(i, i + 1);
                // Characters from U+0391 to U+FFE5 (Greek, CJK, full-width forms) count 2 and
                // others count 1. Each half of a surrogate pair also falls in that range, so a
                // character outside the BMP counts 4.
                if (ch.matches("[\u0391-\uffe5]")) {
                    charCount += 2;
                } else {
                    charCount++;
                }

                if (charCount > maxChars.intValue()) {
                    // With maxChars 9, "Calculator" reaches 10 at 'r' (i = 9) and becomes
                    // "Calculato.."; "设置中心管理" reaches 10 at the fifth character and becomes
                    // "设置中心..".
                    result = result.substring(0, i) + "..";
                    break;
                }
            }

            return result;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return label;
        }
    }

    /**
     * 按宽度截断标签，或用空格补齐到目标宽度
     *
     */
    public static String fitLabel(String label) {
        try {
            // A cut index from measureFitIndex shortens the label and appends ".."; −1 means it is
            // narrower than the limit, so it is padded with spaces instead, giving every label
            // about the same width.
            int cutIndex = measureFitIndex(label);
            String result;

            if (cutIndex != -1) {
                result = label.substring(0, cutIndex) + "..";
            } else {
                result = label;
                do {
                    result = result + " ";
                } while (!fitsWithSpace(result));
                // The loop stops at the first length where one more space would reach the limit;
                // the two extra spaces then push the label just past it.
                result = result + "  ";
            }

            return result;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return label;
        }
    }

    /**
     * 测量适应标签的截断索引
     *
     */
    private static int measureFitIndex(String label) {
        try {
            // Finds where a label must be cut to stay under a width of 47 rounded dot widths at
            // text size 13, or returns −1 when no prefix reaches it.
            Paint paint = new Paint();
            paint.setTextSize(13.0F);

            float dotWidth = paint.measureText(".");
            // The cast applies before the multiplication: a dot measuring 3.6 px rounds to 4,
            // giving 4 × 47 = 188 px.
            int maxWidth = (int) ((double) dotWidth + 0.5D) * 47;

            int length = label.length();
            float width = 0.0F;
            for (int i = 0; i < length; i++) {
                if ((int) ((double) width + 0.5D) >= maxWidth) {
                    return i;
                }
                // Only the prefix before character i is measured, and the returned index is one
                // less than the first length that reaches the limit; the full label, final
                // character included, is never measured.
                width = paint.measureText(label.substring(0, i));
                if ((int) ((double) width + 0.5D) >= maxWidth) {
                    return i - 1;
                }
            }

            return -1;
        } catch (Exception e) {
            EventReporter.reportError(e);
            // On an exception the label is cut after 5 characters.
            return 5;
        }
    }

    /**
     * 判断标签宽度是否适配
     *
     */
    private static boolean fitsWithSpace(String label) {
        try {
            // Returns true when the label plus one more space, rounded to whole pixels, is at
            // least the same 47-dot limit used by measureFitIndex.
            Paint paint = new Paint();
            paint.setTextSize(13.0F);

            float dotWidth = paint.measureText(".");
            int maxWidth = (int) ((double) dotWidth + 0.5D) * 47;

            float labelWidth = paint.measureText(label + " ");
            return (int) ((double) labelWidth + 0.5D) >= maxWidth;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }
    }

    /**
     * 为主桌面模糊底层 blur
     */
    public static void updateWallpaperBlur() {
        try {
            // Runs only when skipUpdate is false and ready is true; skipUpdate starts as true, so
            // nothing happens until another class clears it.
            if (!skipUpdate && ready) {
                if (!useCustomWallpaper) {
                    // The system wallpaper drawable is cast straight to BitmapDrawable; any other
                    // drawable type throws and is reported by the outer catch.
                    Bitmap bitmap = ((BitmapDrawable) MyApplication.getInstance().getWallpaper()).getBitmap();
                    // step is half the width that exceeds the screen's aspect ratio. A 2160×1920
                    // wallpaper on a 1080×1920 screen shows 1080 px, so step = (2160 − 1080) / 2 =
                    // 540 and the crop keeps x 540–1620 before scaling to 60×106.
                    float step = (bitmap.getWidth() - (float) (AppConfig.screenWidth * bitmap.getHeight()) / AppConfig.screenHeight) / 2;
                    Log.i("step", "step " + step);

                    if (step > 0.0F) {
                        Bitmap cropped = Bitmap.createBitmap(bitmap, 1 * (int) step, 0,
                                (int) ((float) (bitmap.getHeight() * AppConfig.screenWidth) / AppConfig.screenHeight),
                                bitmap.getHeight());

                        int scaledHeight = (int) ((float) cropped.getHeight() * 60.0F / cropped.getWidth());
                        Bitmap scaled = AppConfig.scaleBitmap(cropped, 60, scaledHeight, true);
                        copyToSdForWallpaper(scaled, "blur_pro");
                        scaled.recycle();
                        cropped.recycle();
                    } else {
                        int scaledHeight = (int) ((float) bitmap.getHeight() * 60.0F / bitmap.getWidth());
                        Bitmap scaled = AppConfig.scaleBitmap(bitmap, 60, scaledHeight, true);
                        copyToSdForWallpaper(scaled, "blur_pro");
                        scaled.recycle();
                    }
                } else {
                    // A custom wallpaper is decoded from wallpaperPath with a 1000 px target; a
                    // null result, such as a missing file, skips the update entirely.
                    Bitmap bitmap = decodeSampledBitmap(wallpaperPath, 1000);
                    if (bitmap != null) {
                        float step = (bitmap.getWidth() - (float) (AppConfig.screenWidth * bitmap.getHeight()) / AppConfig.screenHeight) / 2;
                        if (step > 0.0F) {
                            Bitmap cropped = Bitmap.createBitmap(bitmap, 1 * (int) step, 0,
                                    (int) ((float) (bitmap.getHeight() * AppConfig.screenWidth) / AppConfig.screenHeight),
                                    bitmap.getHeight());

                            int scaledHeight = (int) ((float) cropped.getHeight() * 60.0F / cropped.getWidth());
                            Bitmap scaled = AppConfig.scaleBitmap(cropped, 60, scaledHeight, true);
                            copyToSdForWallpaper(scaled, "blur_pro");
                            scaled.recycle();
                            cropped.recycle();
                        } else {
                            // When no crop is needed but the image is larger than the screen in
                            // either dimension, it is first scaled to exactly the screen size,
                            // with filtering off.
                            if (bitmap.getWidth() > AppConfig.screenWidth || bitmap.getHeight() > AppConfig.screenHeight) {
                                bitmap = AppConfig.scaleBitmap(bitmap, AppConfig.screenWidth, AppConfig.screenHeight, false);
                            }
                            int scaledHeight = (int) ((float) bitmap.getHeight() * 60.0F / bitmap.getWidth());
                            Bitmap scaled = AppConfig.scaleBitmap(bitmap, 60, scaledHeight, true);
                            copyToSdForWallpaper(scaled, "blur_pro");
                            scaled.recycle();
                        }
                        // Only the custom bitmap decoded here is recycled; the system wallpaper's
                        // bitmap in the other branch is left alone.
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
