// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers. A .skin file is an APK holding resources only: SkinManager downloads it, opens its
// Resources through an AssetManager and hands out its colours, drawables and bitmaps by the entry
// name of the app's own resource id. The default skin is the app's own resources.
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.ISkinUpdate;
import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.SkinLoaderListener;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    private final List<ISkinUpdate> observers = new ArrayList<ISkinUpdate>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Resources skinResources;
    private String skinPackageName;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and re-opens the saved skin, if any. */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (!SkinConfig.isDefaultSkin(context)) {
            File file = new File(getSkinDir(), SkinConfig.getCustomSkinPath(context));
            if (!file.exists() || !openSkin(file)) {
                SkinConfig.saveSkinPath(context, SkinConfig.DEFAULT_SKIN);
            }
        }
    }

    public void attach(ISkinUpdate observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void detach(ISkinUpdate observer) {
        observers.remove(observer);
    }

    public void notifySkinUpdate() {
        for (ISkinUpdate observer : new ArrayList<ISkinUpdate>(observers)) {
            observer.onThemeUpdate();
        }
    }

    public boolean isExternalSkin() {
        return skinResources != null;
    }

    /** Downloads the .skin file at url into the skin folder, then opens it and makes it current. */
    public void loadSkinFromUrl(final String url, final SkinLoaderListener listener) {
        final String name = url.substring(url.lastIndexOf('/') + 1);
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(getSkinDir(), name);
                File part = new File(getSkinDir(), name + ".part");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            final int progress = (int) (done * 100 / total);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    if (!part.renameTo(target)) {
                        throw new java.io.IOException("cannot write " + target);
                    }
                } catch (final Exception e) {
                    part.delete();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onFailed(String.valueOf(e.getMessage()));
                        }
                    });
                    return;
                }
                final boolean opened = openSkin(target);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (opened) {
                            SkinConfig.saveSkinPath(context, name);
                            listener.onSuccess();
                            notifySkinUpdate();
                        } else {
                            listener.onFailed("not a skin file: " + name);
                        }
                    }
                });
            }
        }).start();
    }

    public void restoreDefaultTheme() {
        SkinConfig.saveSkinPath(context, SkinConfig.DEFAULT_SKIN);
        skinResources = null;
        skinPackageName = null;
        notifySkinUpdate();
    }

    /** The skin's colorPrimaryDark, or -1 when the skin has none. */
    public int getColorPrimaryDark() {
        if (skinResources == null) {
            return -1;
        }
        int id = skinResources.getIdentifier("colorPrimaryDark", "color", skinPackageName);
        return id == 0 ? -1 : skinResources.getColor(id);
    }

    public int getColor(int resId) {
        int skinId = skinId(resId, "color");
        return skinId == 0 ? context.getResources().getColor(resId) : skinResources.getColor(skinId);
    }

    public Drawable getDrawable(int resId) {
        int skinId = skinId(resId, context.getResources().getResourceTypeName(resId));
        return skinId == 0 ? context.getResources().getDrawable(resId) : skinResources.getDrawable(skinId);
    }

    /** The skin's bitmap standing for the app's drawable resId, or null when the skin has none. */
    public Bitmap getBigBitmap(int resId) {
        int skinId = skinId(resId, "drawable");
        if (skinId == 0) {
            skinId = skinId(resId, "mipmap");
        }
        return skinId == 0 ? null : BitmapFactory.decodeResource(skinResources, skinId);
    }

    private int skinId(int resId, String type) {
        Resources skin = skinResources;
        if (skin == null || context == null) {
            return 0;
        }
        try {
            String name = context.getResources().getResourceEntryName(resId);
            return skin.getIdentifier(name, type, skinPackageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private boolean openSkin(File file) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info == null) {
                return false;
            }
            AssetManager assets = AssetManager.class.newInstance();
            int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class)
                    .invoke(assets, file.getAbsolutePath());
            if (cookie == 0) {
                return false;
            }
            Resources base = context.getResources();
            skinResources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
            skinPackageName = info.packageName;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private File getSkinDir() {
        File dir = new File(context.getFilesDir(), "skins");
        dir.mkdirs();
        return dir;
    }
}
