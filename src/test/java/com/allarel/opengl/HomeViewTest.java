/*
 * Exercises HomeView's touch handling and its renderer's texture bookkeeping under Robolectric at
 * SDK 35. Taps and drags go straight to handleDefaultTouch as down, one midway move and up events.
 * The tests then check which activity was started, the carousel's static currentIndex, the swipe
 * counters and DesktopConfig's mode. setUp resets the static state the tests share and registers a
 * fresh HomeView; a proxy GL10 records the texture ids that are generated and deleted, so rebuilds
 * can be checked to free what they replace.
 */
package com.allarel.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.allarel.LauncherActivity;
import com.allarel.carousel.ScreenCarousel;
import com.allarel.carousel.ScreenPage;
import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.item.AppIcon;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.weather.WidgetWeather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/** The home's touch: which item a tap opens, how far a swipe turns, and the mode changes; its textures. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeViewTest {
    private Application app;
    private HomeView home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are statics that other tests change, so each test starts in default mode on page 0
        // with its own HomeView registered as the home.
        DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
        // As the renderer leaves it once a turn has eased out (no frames run here).
        DesktopConfig.carouselMode = false;
        home = new HomeView(app);
        DesktopConfig.homeView = home;
        ScreenCarousel.currentIndex = 0;
    }

    /**
     * The smallest ResolveInfo the icon needs to build a launch intent; the label is fixed.
     */
    private static ResolveInfo resolve(String pkg, String cls) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = cls;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = "Mail";
        return ri;
    }

    /**
     * A tap is a drag that starts and ends at the same point.
     */
    private void tap(float x, float y) {
        drag(x, y, x, y);
    }

    /**
     * Coordinates are screen pixels; the three events are 50 ms apart and share one down time.
     */
    private void drag(float x0, float y, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        home.handleDefaultTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        home.handleDefaultTouch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y + y1) / 2, 0));
        home.handleDefaultTouch(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void tapOnAScreenIconLaunchesItsAppAndATapBesideItNothing() {
        AppInfo info = new AppInfo();
        info.setPackageName("com.example.mail");
        info.setClassName("com.example.mail.Main");
        info.setScreen(100);
        info.setPosition(5);
        AppIcon icon = new AppIcon(info, 0, 5, null, null, 0, 0, resolve("com.example.mail", "com.example.mail.Main"), 0, 50);
        ShortCutManager.screens = new ScreenCarousel();
        ShortCutManager.screens.addItemToScreen(100, icon);
        // A hotseat of five empty slots.
        ShortCutManager.hotseatItems = new AppIconSprite[5];

        // Cell 15 (row 3, column 3) is empty.
        tap(DesktopConfig.halfWidth + icon.offsetX + AppIcon.cellWidth * 2, DesktopConfig.halfHeight - icon.offsetY + AppIcon.cellHeight * 2);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The icon's centre in screen pixels is halfWidth + offsetX across and halfHeight −
        // offsetY down, since offsetY grows upward; the tap before this one added two cells in
        // each direction.
        tap(DesktopConfig.halfWidth + icon.offsetX, DesktopConfig.halfHeight - icon.offsetY);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
    }

    @Test
    public void theHotseatHomeButtonOpensTheAppRing() {
        // Slot 2 of the hotseat as the new HomeView built it; a tap at its label position switches
        // to edge mode and starts no activity.
        AppIconSprite homeButton = ShortCutManager.hotseatItems[2];
        tap(DesktopConfig.halfWidth + homeButton.labelX, DesktopConfig.halfHeight - homeButton.labelY);
        assertEquals(DesktopConfig.MODE_EDGE, DesktopConfig.currentMode);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void swipesTurnTheScreensByOneOrTwoPagesAndWrap() {
        ShortCutManager.screens = new ScreenCarousel();
        ShortCutManager.screens.screens.add(new ScreenPage());
        ShortCutManager.screens.updateLayout();
        // The full width is twice halfWidth, and each drag is given as fractions of it.
        float width = 2 * DesktopConfig.halfWidth;
        float y = DesktopConfig.halfHeight;

        // A drag under a sixth of the width turns nothing.
        drag(width * 0.5f, y, width * 0.6f, y);
        assertEquals(0, ScreenCarousel.currentIndex);
        assertFalse(DesktopConfig.carouselMode);

        // A drag of 0.4 of the width to the right is a short swipe: one page forward, counted in
        // shortSwipeRight.
        drag(width * 0.3f, y, width * 0.7f, y);
        assertEquals(1, ScreenCarousel.currentIndex);
        assertEquals(1, home.shortSwipeRight);

        // Past half the width is a long swipe: two pages back from 1 wraps to 2 of 3.
        drag(width * 0.9f, y, width * 0.2f, y);
        assertEquals(2, ScreenCarousel.currentIndex);
        assertEquals(1, home.longSwipeLeft);

        // resetState returns the carousel to DesktopConfig.homeScreen.
        home.resetState();
        assertEquals(DesktopConfig.homeScreen, ScreenCarousel.currentIndex);
    }

    @Test
    public void aTapBesideAnOpenFolderClosesIt() {
        DesktopConfig.currentMode = DesktopConfig.MODE_SECONDARY;
        // While a folder is open, in secondary mode, a tap at the screen centre closes it.
        tap(DesktopConfig.halfWidth, DesktopConfig.halfHeight);
        assertEquals(DesktopConfig.MODE_DEFAULT, DesktopConfig.currentMode);
    }

    /** A GL context that hands out increasing texture ids and keeps in live those not yet deleted. */
    private static GL10 fakeGl(final Set<Integer> live, final Set<Integer> deleted) {
        // The next id lives in a one-element array so the lambda can change it; ids start at 1.
        final int[] next = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] ids = (int[]) args[1];
                // The arguments follow glGenTextures(n, textures, offset): the count, the array
                // and the offset to write into.
                for (int i = 0; i < (int) args[0]; i++) live.add(ids[(int) args[2] + i] = next[0]++);
            } else if (method.getName().equals("glDeleteTextures")) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    int id = ids[(int) args[2] + i];
                    // GL skips id 0.
                    if (id != 0 && deleted.add(id)) live.remove(id);
                }
            }
            // Every other call does nothing, and calls that return int get 0.
            return method.getReturnType() == int.class ? 0 : null;
        });
    }

    @Test
    public void rebuildsAndClockTicksFreeTheTexturesTheyReplaceButNotThoseOfALostContext() throws Exception {
        // Built without setup, so the activity exists but none of its lifecycle runs.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).get();
        activity.clockRenderer = new ClockRenderer(app);
        // Waits up to about five seconds for the clock renderer to set dateReady.
        for (int i = 0; i < 500 && !activity.clockRenderer.dateReady; i++) Thread.sleep(10);
        DesktopConfig.launcherActivity = activity;
        // An 8 by 8 bitmap gives the weather texture something to upload.
        WidgetWeather.weather_icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        home.buildItems();
        Set<Integer> live = new HashSet<Integer>();
        Set<Integer> deleted = new HashSet<Integer>();
        GL10 gl = fakeGl(live, deleted);
        home.renderer.onSurfaceCreated(gl, null);
        home.renderer.onSurfaceChanged(gl, 1080, 1920);
        home.renderer.onDrawFrame(gl);
        // The number of textures alive after the first frame, the baseline for the later steps.
        int first = live.size();
        // The home button's icon, the clock and the weather.
        assertTrue(first >= 3);

        // A reload rebuilds the items, and the clock ticks.
        DesktopConfig.layoutDirty = true;
        home.renderer.onDrawFrame(gl);
        home.onRefresh();
        home.renderer.onDrawFrame(gl);
        // The rebuild and the clock tick must delete as many textures as they create.
        assertEquals(first, live.size());

        // A new context hands out the same ids again; the old ones are gone with the old context.
        live.clear();
        deleted.clear();
        gl = fakeGl(live, deleted);
        home.renderer.onSurfaceCreated(gl, null);
        home.renderer.onSurfaceChanged(gl, 1080, 1920);
        home.renderer.onDrawFrame(gl);
        assertEquals(first, live.size());
        assertTrue(deleted.isEmpty());
        // Clears these statics so later tests do not see this activity or bitmap.
        DesktopConfig.launcherActivity = null;
        WidgetWeather.weather_icon = null;
    }
}
