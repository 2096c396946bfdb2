package com.smart.edge_screen_song;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allarel.carousel.ScreenCarousel;
import com.allarel.opengl.HomeView;
import com.allarel.opengl.item.AppIcon;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.weather.WidgetWeather;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.ReplacementServer;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (see README): runs the program under Robolectric. Robolectric creates the
 * Application from the manifest; this driver starts the manifest's LAUNCHER activity (or the
 * activity named by -Dactivity=..., with -Dextras=key=value,..., whole numbers and true/false given as such) with the app's permissions granted,
 * follows each activity it starts,
 * prints the screen it ends on and writes a PNG of it to target/screen.png. The replacement servers
 * answer from the test data (src/test/resources) from before the Application starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The HTTPS server's TLS is the JDK's, made before the sandbox would put Conscrypt first.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartProgram {

    @BeforeClass
    public static void startServers() throws Exception {
        ReplacementServer.start(new File("src/test/resources/weather"), new File("src/test/resources/music"),
                new File("src/test/resources/images"));
        ReplacementServer.startHttps(new File("src/test/resources/remote"));
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The user has accepted the permissions the app asks for.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            Shadows.shadowOf(app).grantPermissions(permissions);
        }
        bindServices(app);
        Intent intent = new Intent();
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new AssertionError("The manifest has no LAUNCHER activity yet: name one with -Dactivity=");
            }
            name = found.get(0).activityInfo.name;
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        intent.setClassName(app, name);

        Activity activity = start(intent);
        for (int hops = 0; hops < 10; hops++) {
            // Lets the screen's delayed and background work run (a splash opens the next screen
            // after a pause or once its loading ends), for up to three seconds.
            Intent next = null;
            for (int waited = 0; next == null && waited < 30; waited++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                }
            }
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            activity = start(next);
        }
        Robolectric.flushForegroundThreadScheduler();

        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        print(root, "  ");

        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        drawHome(canvas);
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
        assertNotNull(activity);
    }

    /**
     * Robolectric hands a bound connection no binder; the system would create the service and
     * pass on what its onBind returns, so the driver does that for the app's services.
     */
    @SuppressWarnings("unchecked")
    private static void bindServices(android.app.Application app) throws Exception {
        android.content.pm.ServiceInfo[] services = app.getPackageManager().getPackageInfo(
                app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services;
        for (android.content.pm.ServiceInfo info : services == null ? new android.content.pm.ServiceInfo[0] : services) {
            try {
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(info.name);
                android.app.Service service = Robolectric.buildService(type).create().get();
                android.os.IBinder binder = service.onBind(new Intent(app, type));
                if (binder != null) {
                    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(app, type), new android.content.ComponentName(app, type), binder);
                }
            } catch (Exception | LinkageError notBindable) {
                System.out.println("service not bindable here: " + info.name + " (" + notBindable + ")");
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * The home's 3D view is OpenGL, which Robolectric does not draw: the driver prints the items of
     * the home's current screen, its widgets and hotseat, and draws their bitmaps flat where the
     * home's hit tests place them (GL x to the right and y upwards from the view's centre).
     */
    private static void drawHome(Canvas canvas) {
        HomeView home = DesktopConfig.homeView;
        if (home == null || !home.isShown() || ShortCutManager.screens == null || ShortCutManager.hotseatItems == null) {
            return;
        }
        int[] at = new int[2];
        home.getLocationInWindow(at);
        canvas.save();
        // The home is see-through: a dark fill stands for the system wallpaper Robolectric leaves blank.
        canvas.clipRect(at[0], at[1], at[0] + home.getWidth(), at[1] + home.getHeight());
        canvas.drawColor(Color.DKGRAY);
        canvas.translate(at[0] + DesktopConfig.halfWidth, at[1] + DesktopConfig.halfHeight);
        float size = AppIcon.cellWidth * 0.6f;
        System.out.println("home screen " + (ScreenCarousel.currentIndex + 1) + " of " + ShortCutManager.screens.screens.size() + ":");
        List<AppIcon> items = new ArrayList<>(Arrays.asList(home.clockIcon, home.weatherIcon));
        items.addAll(ShortCutManager.screens.screens.get(ScreenCarousel.currentIndex).getItems());
        for (AppIcon icon : items) {
            if (icon == home.clockIcon && DesktopConfig.launcherActivity.clockRenderer != null) {
                System.out.println("  clock");
                place(canvas, DesktopConfig.launcherActivity.clockRenderer.timeBitmap, null, icon.offsetX, icon.offsetY, size * icon.scaleX);
            } else if (icon == home.weatherIcon) {
                System.out.println("  weather");
                place(canvas, WidgetWeather.weather_icon, null, icon.offsetX, icon.offsetY, size * icon.scaleX);
            } else if (icon != null) {
                System.out.println("  " + (icon instanceof FolderIcon ? "folder " + ((FolderIcon) icon).folderName
                        : icon.appInfo2 != null ? icon.appInfo2.getAppName() : icon.label));
                place(canvas, icon.icon, icon.backIcon, icon.offsetX, icon.offsetY, size);
            }
        }
        System.out.println("hotseat:");
        for (AppIconSprite sprite : ShortCutManager.hotseatItems) {
            if (sprite != null) {
                System.out.println("  " + (sprite.labelVisible ? "home button" : sprite.label));
                place(canvas, sprite.iconBitmap, sprite.badgeBitmap, sprite.labelX, sprite.labelY, size);
            }
        }
        canvas.restore();
    }

    private static void place(Canvas canvas, Bitmap icon, Bitmap label, float x, float y, float size) {
        if (icon != null && !icon.isRecycled()) {
            float height = size * icon.getHeight() / icon.getWidth();
            canvas.drawBitmap(icon, null, new RectF(x - size / 2, -y - height / 2, x + size / 2, -y + height / 2), null);
        }
        if (label != null && !label.isRecycled()) {
            canvas.drawBitmap(label, x - label.getWidth() / 2f, -y + size / 2, null);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
