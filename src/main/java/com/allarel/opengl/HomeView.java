/*
 * Builds the home's GL items from AppDataManager's lists, draws them with the inner HomeRenderer
 * and turns touches into taps, page turns and the edge gesture. buildItems fills ShortCutManager's
 * static fields (the hotseat array, the screen carousel, the folder carousel and the ring sprites)
 * and sets the renderer's texturesDirty flag, so the next onDrawFrame on the GL thread frees the
 * old item textures and uploads new ones. onDrawFrame also rebuilds whenever DesktopConfig's
 * needsRefresh, layoutDirty or reloadPending flag is set, then draws according to
 * DesktopConfig.currentMode. handleTouch records the down point and on release chooses the edge
 * gesture, a tap (itemAt then open) or a swipe (swipeSteps then turn). A swipe adds to
 * renderer.angle, which each frame shrinks to 0.8 of itself until it is under half a degree,
 * animating the turn.
 */
package com.allarel.opengl;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.allarel.carousel.Carousel;
import com.allarel.carousel.CarouselRenderer;
import com.allarel.carousel.CellLayout;
import com.allarel.carousel.ScreenCarousel;
import com.allarel.carousel.ScreenPage;
import com.allarel.carousel.TileRing;
import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.item.AppIcon;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.opengl.item.AppItemData;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.AppUtils;
import com.allarel.util.DesktopConfig;
import com.allarel.util.IconLoader;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.WidgetWeather;
import com.share.util.BitmapUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D home (R.id.homeview). It builds the GL items from AppDataManager's lists into
 * ShortCutManager (hotseat, home screens, folders, the app ring), draws them for the current
 * DesktopConfig mode and turns the touches LauncherActivity hands on into taps, swipes and the
 * edge gesture. Touch handling touches no GL, so it runs without a surface.
 */
public class HomeView extends GLSurfaceView implements DesktopConfig.RefreshListener {

    /** Swipe state: 1 while the carousel turns by one page (short) or two (long) that way. */
    public int shortSwipeLeft, shortSwipeRight, longSwipeLeft, longSwipeRight;

    /**
     * Assigned in the constructor; it stays null only if setup threw before that point, which is
     * why the touch and swipe code checks it.
     */
    public HomeRenderer renderer;

    /** The clock (ClockRenderer's bitmap) and weather (WidgetWeather's bitmap) on the home page. */
    public AppIcon clockIcon, weatherIcon;

    /**
     * Where the current touch went down, in view pixels; ACTION_UP measures dx and dy from here.
     */
    private float downX, downY;
    /**
     * tracking is set on ACTION_DOWN and cleared on UP or CANCEL, so a stray UP returns false;
     * fromEdge is fixed at DOWN and keeps the drag from turning the ring.
     */
    private boolean tracking, fromEdge;

    public HomeView(Context context) {
        this(context, null);
    }

    /**
     * Requests 8 bits per colour channel including alpha, a 16-bit depth buffer and no stencil, on
     * a translucent surface placed above other surface views but still behind the window itself.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderMediaOverlay(true);
            renderer = new HomeRenderer();
            setRenderer(renderer);
            // Frames are drawn only on requestRender, so every state change below ends in redraw,
            // and onDrawFrame requests its own next frame while a turn is still easing out.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            // The listener is a single static slot, so a later HomeView replaces this one as the
            // receiver of onRefresh.
            DesktopConfig.refreshListener = this;
            // Runs before any surface exists; it only marks textures dirty, and the first frame
            // uploads them.
            buildItems();
        } catch (Exception e) {
            // A failure is reported and swallowed, so the view can exist with renderer null or
            // with no items built.
            EventReporter.reportError(e);
        }
    }

    /**
     * Apart from onDrawFrame's own request, this is the only way a frame gets queued.
     */
    public void redraw() {
        requestRender();
    }

    @Override
    public void onRefresh() {
        // A zero texture id makes updateWidgetTextures regenerate the clock texture from the
        // current time bitmap on the next frame; drawWidgets skips the clock until then.
        if (clockIcon != null) {
            clockIcon.frontTexture = 0;
        }
        redraw();
    }

    @Override
    public void onResume() {
        // Resumes the GL thread; if the surface is recreated, onSurfaceCreated resets the texture
        // ids.
        super.onResume();
        // LauncherActivity clears both flags on resume and pause; the home takes touches again.
        DesktopConfig.touchHandling = true;
        DesktopConfig.glActive = true;
        // Rebuilds on the UI thread any layout change flagged while paused, before the first
        // frame.
        if (DesktopConfig.needsRefresh) {
            buildItems();
        }
        redraw();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // ------------------------------------------------------------------ items

    /**
     * Fills ShortCutManager from AppDataManager: the hotseat (slot 2 is the home button, stored
     * positions above it move up one slot), the home screens 100.. with their folders, each
     * folder's children, and the app ring from the ordered app list.
     */
    public synchronized void buildItems() {
        try {
            // The three flags are what onDrawFrame checks, so they are cleared first; one set
            // again during the build triggers another rebuild on the next frame. The method is
            // synchronized, so a UI-thread call and the GL thread's call from onDrawFrame never
            // interleave.
            DesktopConfig.needsRefresh = false;
            DesktopConfig.layoutDirty = false;
            DesktopConfig.reloadPending = false;

            // Five hotseat slots; index 2 always holds the home button.
            AppIconSprite[] hotseat = new AppIconSprite[5];
            if (AppDataManager.hotseatApps != null) {
                for (AppInfo info : AppDataManager.hotseatApps.values()) {
                    // Stored positions 0 and 1 keep their slot, 2 goes to 3 and 3 goes to 4; a
                    // stored 4 would become 5 and, like a negative position, is skipped by the
                    // bounds check. No stored position can land on slot 2.
                    int slot = info.getPosition() >= 2 ? info.getPosition() + 1 : info.getPosition();
                    if (slot < 0 || slot >= hotseat.length) {
                        continue;
                    }
                    AppIconSprite sprite = newSprite(info, AppUtils.resolveAppInfo(info), false);
                    sprite.rightInfo = info;
                    sprite.setLabelIndex(slot);
                    hotseat[slot] = sprite;
                }
            }
            // This application's own icon (appIcon with a null record) and no label; the last
            // argument is the same flag that newSprite passes as home.
            AppIconSprite home = new AppIconSprite(appIcon((AppInfo) null), null, 0, -1, null, 0, false, true);
            home.setLabelIndex(2);
            hotseat[2] = home;
            ShortCutManager.hotseatItems = hotseat;

            // Screen keys start at 100, and pages are padded so that page key minus 100 has every
            // page before it: for key 100 nothing is added, and for key 103 with one page present
            // two blank pages are added, leaving three.
            ScreenCarousel screens = new ScreenCarousel();
            if (AppDataManager.mainScreenApps != null) {
                for (Map.Entry<Integer, ? extends Map<Integer, AppInfo>> screen : AppDataManager.mainScreenApps.entrySet()) {
                    while (screens.screens.size() < screen.getKey() - 100) {
                        screens.screens.add(new ScreenPage());
                    }
                    for (AppInfo info : screen.getValue().values()) {
                        // Folder records whose FolderIcon is not found give null and are left off
                        // the screen.
                        AppIcon icon = newScreenIcon(info);
                        if (icon != null) {
                            screens.addItemToScreen(screen.getKey(), icon);
                        }
                    }
                }
            }
            // Keeps the saved screen within the pages that exist; with no pages at all the index
            // becomes -1.
            ScreenCarousel.currentIndex = Math.min(DesktopConfig.currentScreen, screens.screens.size() - 1);
            screens.updateLayout();
            ShortCutManager.screens = screens;

            // Each FolderIcon in folderIcons becomes a column of the folder carousel, and
            // newScreenIcon hands the same objects to the screens.
            Carousel grid = new Carousel();
            if (ShortCutManager.folderIcons != null) {
                for (FolderIcon folder : ShortCutManager.folderIcons) {
                    // Children and the 5 by 4 occupancy grid are reset before refilling, so
                    // repeated builds do not duplicate a folder's contents.
                    folder.children.clear();
                    folder.occupied = new boolean[5][4];
                    for (AppInfo info : folder.apps) {
                        AppIconSprite child = newSprite(info, AppUtils.resolveAppInfo(info), false);
                        child.rightInfo = info;
                        folder.addChild(child);
                    }
                    grid.columns.add(folder);
                }
            }
            if (!grid.columns.isEmpty()) {
                // Pulls the selection back when folders were removed, e.g. selected 4 with three
                // folders becomes 2; it is skipped when empty so the index never reaches -1.
                Carousel.selectedIndex = Math.min(Carousel.selectedIndex, grid.columns.size() - 1);
                grid.layoutColumns();
            }
            ShortCutManager.cellGrid = grid;

            List<AppIconSprite> ring = new ArrayList<AppIconSprite>();
            if (ShortCutManager.shortCutResolveInfos != null) {
                for (ResolveInfo info : ShortCutManager.shortCutResolveInfos) {
                    // Ring entries have no layout record, so icon and label come from the
                    // ResolveInfo.
                    ring.add(newSprite(null, info, false));
                }
            }
            ShortCutManager.screenItems = ring.toArray(new AppIconSprite[0]);
            // The ring is taken in groups of 20: with 45 apps the groups are 0 to 2, and a stored
            // group 3 (start 60, at least 45) falls back to 0; with no apps the group is always
            // reset to 0.
            if (TileRing.activeGroup * 20 >= ring.size()) {
                TileRing.activeGroup = 0;
            }
            // The ring, cell layout and carousel renderer are replaced on every build.
            DesktopConfig.tileRing = new TileRing();
            DesktopConfig.cellLayout = new CellLayout();
            DesktopConfig.carouselRenderer = new CarouselRenderer();

            buildWidgets();
        } catch (Exception e) {
            // A failure partway leaves the ShortCutManager fields assigned so far from this build
            // and the rest from the previous one.
            EventReporter.reportError(e);
        }
        // Outside the try, so even a failed build leads to a fresh texture upload on the next
        // frame.
        if (renderer != null) {
            renderer.texturesDirty = true;
        }
    }

    /**
     * Both widget icons are replaced on every build, and the clock renderer is pointed at the new
     * clock icon so its time bitmap reaches the home.
     */
    private void buildWidgets() {
        ClockRenderer clock = DesktopConfig.launcherActivity != null ? DesktopConfig.launcherActivity.clockRenderer : null;
        clockIcon = new AppIcon(0, 1.6f, 1.0f, clock != null ? clock.timeBitmap : null, 0, null, 0, true, false);
        if (clock != null) {
            clock.renderer = clockIcon;
        }
        weatherIcon = new AppIcon(3, 1.2f, 1.0f, WidgetWeather.weather_icon, 0, null, 0, false, true);
    }

    /**
     * A folder record returns the shared FolderIcon with its position and name label updated; any
     * other record becomes a new AppIcon with the app's icon and a name label.
     */
    private AppIcon newScreenIcon(AppInfo info) {
        if (info.getItemType() == 2) {
            // A folder on a screen is the FolderIcon AppDataManager built for its container.
            if (ShortCutManager.folderIcons != null) {
                for (FolderIcon folder : ShortCutManager.folderIcons) {
                    // Folders are matched by container id, the id that also serves as the screen
                    // of the folder's contents.
                    if (folder.appInfo2 != null && folder.appInfo2.getContainer() == info.getContainer()) {
                        folder.setIndex(info.getPosition());
                        folder.backIcon = DesktopConfig.createLabelBitmap(info.getAppName());
                        folder.initVertices(labelWidth(folder.backIcon));
                        return folder;
                    }
                }
            }
            // No FolderIcon for this container: the caller leaves the cell empty.
            return null;
        }
        ResolveInfo resolveInfo = AppUtils.resolveAppInfo(info);
        Bitmap label = DesktopConfig.createLabelBitmap(info.getAppName());
        return new AppIcon(info, info.getItemType(), info.getPosition(), appIcon(info), label, 0, 0,
                resolveInfo, 0, labelWidth(label));
    }

    /**
     * With a layout record the icon and label come from the record, otherwise from the
     * ResolveInfo; every call in this class passes false for home.
     */
    private AppIconSprite newSprite(AppInfo info, ResolveInfo resolveInfo, boolean home) {
        Bitmap icon = info != null ? appIcon(info) : appIcon(resolveInfo);
        Bitmap label = DesktopConfig.createLabelBitmap(info != null ? info.getAppName() : AppUtils.getLabel(resolveInfo));
        return new AppIconSprite(icon, label, 0, 0, resolveInfo, labelWidth(label), false, home);
    }

    /**
     * Example: a 200 by 50 label gives 200 * 18 / 50 = 72 in integer arithmetic; a null label
     * gives 50, and the max guards against a zero height.
     */
    private static int labelWidth(Bitmap label) {
        // The label quad is 0.72 icon half-sides high and width / 50 half-sides to each side.
        return label != null ? label.getWidth() * 18 / Math.max(1, label.getHeight()) : 50;
    }

    /** Same icon choice as the folder preview: IconLoader unless style 5, else the app's drawable. */
    private static Bitmap appIcon(AppInfo info) {
        try {
            // A null record asks for this launcher's own icon, which the home button uses.
            if (info == null) {
                Drawable own = MyApplication.getInstance().getApplicationInfo().loadIcon(MyApplication.getInstance().getPackageManager());
                return BitmapUtils.drawableToBitmap(own);
            }
            // A bitmap already stored on the record wins over any resolved icon.
            if (info.getIconBitmap() != null) {
                return info.getIconBitmap();
            }
            return appIcon(AppUtils.resolveAppInfo(info));
        } catch (Exception e) {
            // Any failure leaves the item with a null icon, which texture turns into id 0.
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * IconLoader's styled icon is used for every style except 5; if it yields nothing, or the
     * style is 5, the app's drawable is converted. A null ResolveInfo under style 5 gives null.
     */
    private static Bitmap appIcon(ResolveInfo resolveInfo) {
        Bitmap bitmap = null;
        if (AppConfig.iconType != 5) {
            bitmap = IconLoader.loadIcon(AppConfig.iconType, resolveInfo);
        }
        if (bitmap == null && resolveInfo != null) {
            bitmap = BitmapUtils.drawableToBitmap(AppUtils.loadIcon2(resolveInfo));
        }
        return bitmap;
    }

    // ------------------------------------------------------------------ touch

    /** Touches that start this close to the edge panel's side open the edge menu when dragged in. */
    public static float edgeBand(float width) {
        // At a width of 1080 pixels the band is 67.5 pixels.
        return width / 16f;
    }

    /**
     * Pages a horizontal drag turns: 0 under a sixth of the width, 1 up to half, 2 beyond; positive
     * for a drag to the right (the next page comes in from the left).
     */
    public static int swipeSteps(float dx, float width) {
        // At a width of 1080: a drag of 150 gives 0 (under 180), -400 gives -1, 700 gives 2 (over
        // 540), and exactly 540 gives 1.
        float distance = Math.abs(dx);
        if (distance < width / 6f) {
            return 0;
        }
        int steps = distance > width / 2f ? 2 : 1;
        return dx > 0 ? steps : -steps;
    }

    /** The page index after turning a ring of count pages by steps, wrapping both ways. */
    public static int turn(int current, int count, int steps) {
        // An empty ring returns 0 rather than dividing by zero.
        if (count <= 0) {
            return 0;
        }
        // The second modulo wraps negatives: current 0, count 5, steps -2 gives ((-2 % 5) + 5) % 5
        // = 3.
        return ((current + steps) % count + count) % count;
    }

    /**
     * The item a tap at (x, y) hits in the current mode, or null: the hotseat first, then the
     * clock and weather on the home page, then the current screen, the open folder or the app ring.
     * The GL classes' hit tests keep their flag set, so it is cleared before each test.
     */
    public Object itemAt(float x, float y) {
        DesktopConfig.touchHit = false;
        DesktopConfig.touchedSprite = null;
        // Converts view pixels to GL units centred on the screen with y upward; with halfWidth 540
        // and halfHeight 960, a tap at (540, 0) becomes (0, 960).
        float gx = x - DesktopConfig.halfWidth;
        float gy = -y + DesktopConfig.halfHeight;
        if (DesktopConfig.currentMode != DesktopConfig.MODE_SECONDARY && ShortCutManager.hotseatItems != null) {
            // selectHotseatAt picks apps up for dragging and skips the home button, so the home
            // button gets the same box here.
            AppIconSprite home = ShortCutManager.hotseatItems[2];
            // The home button's hit box reaches halfWidth / 6 each way, 90 pixels when halfWidth
            // is 540.
            float box = DesktopConfig.halfWidth / 6.0f;
            if (home != null && home.labelVisible && Math.abs(gx - home.labelX) < box && Math.abs(gy - home.labelY) < box) {
                return home;
            }
            // On a hit, selectHotseatAt leaves the sprite in touchedSprite.
            if (ShortCutManager.getInstance().selectHotseatAt(x, y)) {
                return DesktopConfig.touchedSprite;
            }
        }
        if (DesktopConfig.currentMode == DesktopConfig.MODE_DEFAULT) {
            if (ScreenCarousel.currentIndex == DesktopConfig.homeScreen) {
                for (AppIcon widget : new AppIcon[]{clockIcon, weatherIcon}) {
                    // The widgets' hit box is their cell size times their scale, centred on their
                    // offset.
                    if (widget != null && Math.abs(gx - widget.offsetX) < AppIcon.cellWidth * widget.scaleX / 2
                            && Math.abs(gy - widget.offsetY) < AppIcon.cellHeight * widget.scaleY / 2) {
                        return widget;
                    }
                }
            }
            // The screen carousel reports its hit through these statics, so they are cleared
            // first.
            DesktopConfig.itemSelected = false;
            DesktopConfig.selectedItem = null;
            if (ShortCutManager.screens != null && ShortCutManager.screens.selectItemAt(x, y)) {
                AppIcon icon = (AppIcon) DesktopConfig.selectedItem;
                icon.offsetZ = 0;
                return icon;
            }
        } else if (DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY) {
            DesktopConfig.itemSelected = false;
            DesktopConfig.selectedItem = null;
            if (ShortCutManager.cellGrid != null && !ShortCutManager.cellGrid.columns.isEmpty()
                    && ShortCutManager.cellGrid.hitTest(x, y)) {
                return DesktopConfig.selectedItem;
            }
        } else if (DesktopConfig.tileRing != null) {
            DesktopConfig.hasSelection = false;
            DesktopConfig.selectedSprite = null;
            if (DesktopConfig.tileRing.hitTest(x, y)) {
                return DesktopConfig.selectedSprite;
            }
        }
        return null;
    }

    /** A tap opens what it hits: an app or widget launches, a folder opens, the home button opens the ring. */
    public boolean tap(float x, float y) {
        Object item = itemAt(x, y);
        if (item instanceof AppItemData) {
            // In edge mode a labelled item leaves the ring for the default mode instead of
            // opening.
            if (DesktopConfig.currentMode == DesktopConfig.MODE_EDGE && ((AppItemData) item).labelVisible) {
                DesktopConfig.launcherActivity.returnToDefaultMode();
            } else {
                ((AppItemData) item).open();
            }
            redraw();
            return true;
        }
        // Nothing was hit; the tap is still reported as unhandled.
        if (DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY) {
            // A tap beside the folder's icons closes it.
            DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
            redraw();
        }
        return false;
    }

    /** Turns the current mode's ring by steps: screens, folders or app groups. */
    public void swipe(int steps) {
        // Only one of the four flags is set after a swipe; resetState reads them to pick the
        // direction of its turn.
        shortSwipeLeft = shortSwipeRight = longSwipeLeft = longSwipeRight = 0;
        if (steps == 0) {
            // Nothing turns, so no frame would end the drag's carousel view; taps would miss.
            DesktopConfig.carouselMode = false;
            DesktopConfig.overviewMode = false;
            redraw();
            return;
        }
        if (steps > 0) {
            // Example: steps 2 sets longSwipeRight, -1 sets shortSwipeLeft.
            if (steps > 1) longSwipeRight = 1; else shortSwipeRight = 1;
        } else {
            if (steps < -1) longSwipeLeft = 1; else shortSwipeLeft = 1;
        }
        if (DesktopConfig.currentMode == DesktopConfig.MODE_DEFAULT && ShortCutManager.screens != null) {
            ScreenCarousel screens = ShortCutManager.screens;
            // Wraps by screenCount, and the saved screen follows the new index.
            ScreenCarousel.currentIndex = turn(ScreenCarousel.currentIndex, screens.screenCount, steps);
            DesktopConfig.currentScreen = ScreenCarousel.currentIndex;
            screens.updateLayout();
            // The view starts rotated back by the turn and eases to zero; with steps 1 and a 60
            // degree slice, angle goes to -60, then -48, -38.4 and so on, about 22 frames until
            // under half a degree.
            if (renderer != null) renderer.angle -= steps * screens.sliceAngle;
        } else if (DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY && ShortCutManager.cellGrid != null
                && !ShortCutManager.cellGrid.columns.isEmpty()) {
            Carousel grid = ShortCutManager.cellGrid;
            Carousel.selectedIndex = turn(Carousel.selectedIndex, grid.columns.size(), steps);
            grid.layoutColumns();
            if (renderer != null) renderer.angle -= steps * grid.angleStep;
        } else if (DesktopConfig.currentMode == DesktopConfig.MODE_EDGE && DesktopConfig.tileRing != null) {
            TileRing.activeGroup = turn(TileRing.activeGroup, DesktopConfig.tileRing.groupCount, steps);
            // The ring is rebuilt for the new group, and its step angle is read from the new ring.
            DesktopConfig.tileRing = new TileRing();
            if (renderer != null) renderer.angle -= steps * DesktopConfig.tileRing.stepAngle;
        }
        redraw();
    }

    /** Back to the home page, turning the way the swipe flags say, and drops any selection. */
    public void resetState() {
        try {
            DesktopConfig.itemSelected = false;
            DesktopConfig.touchHit = false;
            DesktopConfig.hasSelection = false;
            DesktopConfig.selectedItem = null;
            DesktopConfig.selectedSprite = null;
            DesktopConfig.touchedSprite = null;
            if (ShortCutManager.screens != null && ScreenCarousel.currentIndex != DesktopConfig.homeScreen) {
                // Turns back leftward when the last swipe went left, otherwise rightward, and
                // always by a single slice however far away the home page is.
                int sign = (shortSwipeLeft == 1 || longSwipeLeft == 1) ? -1 : 1;
                ScreenCarousel.currentIndex = DesktopConfig.homeScreen;
                DesktopConfig.currentScreen = DesktopConfig.homeScreen;
                ShortCutManager.screens.updateLayout();
                if (renderer != null) renderer.angle -= sign * ShortCutManager.screens.sliceAngle;
            }
            shortSwipeLeft = shortSwipeRight = longSwipeLeft = longSwipeRight = 0;
            redraw();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * The home's touch: a drag turns the ring and follows the finger, a short move is a tap, and a
     * drag that starts in the edge band on the panel's side opens the edge menu.
     */
    public boolean handleTouch(MotionEvent event) {
        // The width comes from DesktopConfig, not from the view's own size.
        float width = 2 * DesktopConfig.halfWidth;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                DesktopConfig.touching = true;
                // Only in default mode; at a width of 1080 with the edge on the right, the down
                // point must lie beyond x = 1012.5.
                fromEdge = DesktopConfig.currentMode == DesktopConfig.MODE_DEFAULT
                        && (AppConfig.edgeOnRight ? downX > width - edgeBand(width) : downX < edgeBand(width));
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag must pass width / 30 (36 pixels at 1080) before the ring follows; a
                // full-width drag maps to 90 degrees, so 270 pixels gives 22.5.
                if (tracking && renderer != null && !fromEdge && Math.abs(event.getX() - downX) >= width / 30f) {
                    // While the finger turns the ring its other pages show.
                    DesktopConfig.carouselMode = true;
                    DesktopConfig.overviewMode = true;
                    renderer.dragAngle = (event.getX() - downX) / width * 90f;
                    redraw();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                // Cleared before any branch so every exit leaves touching off and the drag angle
                // at zero.
                tracking = false;
                DesktopConfig.touching = false;
                if (renderer != null) renderer.dragAngle = 0;
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A cancelled touch neither taps nor swipes; the next frame ends the carousel view
                // because touching is now false.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    redraw();
                    return true;
                }
                // The drag must travel farther than the edge band and toward the screen's middle,
                // leftward when the panel is on the right.
                if (fromEdge && Math.abs(dx) > edgeBand(width) && (AppConfig.edgeOnRight ? dx < 0 : dx > 0)) {
                    // The home's edge gesture.
                    DesktopConfig.homeVisible = true;
                    DesktopConfig.edgeActive = true;
                    DesktopConfig.launcherActivity.showEdgeMenu();
                    return true;
                }
                // A tap needs both axes under width / 30.
                if (Math.abs(dx) < width / 30f && Math.abs(dy) < width / 30f) {
                    return tap(event.getX(), event.getY());
                }
                // A mostly horizontal release turns the ring, and one under a sixth of the width
                // goes through swipe(0); a mostly vertical one only redraws so the drag view ends.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    swipe(swipeSteps(dx, width));
                } else {
                    redraw();
                }
                return true;
        }
        return false;
    }

    /**
     * All seven touch entry points delegate to handleTouch, so the behaviour does not depend on
     * mode or effect.
     */
    public boolean handleDefaultTouch(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean handleSecondaryTouch(MotionEvent event) {
        return handleTouch(event);
    }

    // The app ring's touch handlers, one per transition effect (DesktopConfig.appsEffectType);
    // the effects differ in drawing only.
    public boolean handleEdgeTouch(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean handleTouchInput(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean handleEdgePairTouch(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean handleTouchInputStrict(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean handleEdgeExtraTouch(MotionEvent event) {
        return handleTouch(event);
    }

    // ------------------------------------------------------------------ drawing

    public class HomeRenderer implements GLSurfaceView.Renderer {
        /** A snapshot of the next frame is read back into cachedBitmap while captureRequested is set. */
        public Bitmap cachedBitmap;
        /**
         * The frame is read back only while cachedBitmap is null, so the reader must clear it to
         * take another capture.
         */
        public boolean captureRequested;
        /** The ring's turn still to animate, and the finger's drag, in degrees. */
        public float angle, dragAngle;
        /**
         * Set by buildItems and by onSurfaceCreated; onDrawFrame then uploads on the GL thread,
         * where texture calls are valid.
         */
        boolean texturesDirty = true;
        /** The item textures of the last upload and the widgets' current ones, freed when replaced. */
        private final ArrayList<Integer> itemTextures = new ArrayList<Integer>();
        /**
         * Zero means no texture; glDeleteTextures ignores zero ids.
         */
        private int clockTexture, weatherTexture;
        /**
         * The surface size that readPixels reads back.
         */
        private int width, height;
        private float eyeDistance;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A fully transparent clear lets the translucent surface show what lies behind it.
            gl.glClearColor(0f, 0f, 0f, 0f);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            // Standard alpha blending, so icon and label edges mix with what is already drawn.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // A new context: the old ids went with the old one and may be handed out again.
            itemTextures.clear();
            clockTexture = weatherTexture = 0;
            texturesDirty = true;
            DesktopConfig.glReady = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            width = w;
            height = h;
            gl.glViewport(0, 0, w, h);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // A 60 degree view puts the plane eyeDistance away at one GL unit per pixel.
            eyeDistance = (float) (h / 2f / Math.tan(Math.toRadians(30)));
            // Example: a height of 1920 gives an eye distance of 960 / tan 30, about 1663, so the
            // far plane sits near 6651 and the near plane at 10.
            GLU.gluPerspective(gl, 60f, (float) w / h, 10f, eyeDistance * 4f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            try {
                // A rebuild runs on the GL thread too, serialised with UI-thread calls by
                // buildItems' lock.
                if (DesktopConfig.needsRefresh || DesktopConfig.layoutDirty || DesktopConfig.reloadPending) {
                    buildItems();
                }
                // The upload comes first because it zeroes both widget textures, which
                // updateWidgetTextures then rebuilds in the same frame.
                if (texturesDirty) {
                    uploadTextures(gl);
                }
                updateWidgetTextures(gl);
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                gl.glLoadIdentity();
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, DesktopConfig.vertexBuffer);
                // The remaining eased turn plus the finger's live drag.
                float turn = angle + dragAngle;
                if (DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY && ShortCutManager.cellGrid != null) {
                    // Pushing the ring's centre back by its radius plus the eye distance puts its
                    // front face at the eye distance, where one GL unit is one pixel.
                    gl.glTranslatef(0, 0, -(ShortCutManager.cellGrid.radius + eyeDistance));
                    ShortCutManager.cellGrid.drawInner(gl, null, 0, turn);
                } else if (DesktopConfig.currentMode == DesktopConfig.MODE_EDGE && DesktopConfig.tileRing != null) {
                    gl.glTranslatef(0, 0, -(DesktopConfig.tileRing.radius + eyeDistance));
                    drawRing(gl, turn);
                    drawHotseat(gl, DesktopConfig.tileRing.radius);
                } else if (ShortCutManager.screens != null) {
                    gl.glTranslatef(0, 0, -(ShortCutManager.screens.radius + eyeDistance));
                    // The push and pop keep the carousel's transforms away from the widgets and
                    // the hotseat.
                    gl.glPushMatrix();
                    ShortCutManager.screens.drawCarousel(gl, null, 0, turn);
                    gl.glPopMatrix();
                    // Widgets show only on the home page and only while the ring is fully at rest.
                    if (ScreenCarousel.currentIndex == DesktopConfig.homeScreen && turn == 0) {
                        drawWidgets(gl, ShortCutManager.screens.radius);
                    }
                    drawHotseat(gl, ShortCutManager.screens.radius);
                }
                // Read back after drawing, before the frame is swapped.
                if (captureRequested && cachedBitmap == null) {
                    cachedBitmap = readPixels(gl);
                }
                // The turn eases out over a few frames.
                angle = Math.abs(angle) < 0.5f ? 0 : angle * 0.8f;
                if (angle != 0) {
                    requestRender();
                } else if (!DesktopConfig.touching) {
                    DesktopConfig.carouselMode = false;
                    DesktopConfig.overviewMode = false;
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        private void drawRing(GL10 gl, float turn) {
            TileRing ring = DesktopConfig.tileRing;
            // Effect types 2 and 4 share one drawing call; 6 uses the carousel renderer; unknown
            // values fall back to the default draw.
            switch (DesktopConfig.appsEffectType) {
                case 1:
                    ring.draw(gl, 0, turn);
                    break;
                case 2:
                case 4:
                    ring.drawWithOverlay(gl, null, 0, turn);
                    break;
                case 3:
                    ring.drawSpun(gl, turn);
                    break;
                case 5:
                    ring.drawScrolled(gl, turn);
                    break;
                case 6:
                    if (DesktopConfig.carouselRenderer != null) {
                        DesktopConfig.carouselRenderer.draw(gl, null, turn);
                    }
                    break;
                default:
                    ring.draw(gl, null, 0, turn);
                    break;
            }
        }

        /**
         * z moves each hotseat label forward onto the ring's front face, inside its own push and
         * pop.
         */
        private void drawHotseat(GL10 gl, float z) {
            if (ShortCutManager.hotseatItems == null) {
                return;
            }
            for (AppIconSprite sprite : ShortCutManager.hotseatItems) {
                if (sprite != null) {
                    gl.glPushMatrix();
                    gl.glTranslatef(0, 0, z);
                    sprite.drawLabel(gl);
                    gl.glPopMatrix();
                }
            }
        }

        private void drawWidgets(GL10 gl, float z) {
            for (AppIcon widget : new AppIcon[]{clockIcon, weatherIcon}) {
                // Widgets without a texture yet are skipped.
                if (widget != null && widget.frontTexture != 0) {
                    gl.glPushMatrix();
                    gl.glTranslatef(0, 0, z);
                    widget.draw(gl);
                    gl.glPopMatrix();
                }
            }
        }

        private void updateWidgetTextures(GL10 gl) {
            ClockRenderer clock = DesktopConfig.launcherActivity != null ? DesktopConfig.launcherActivity.clockRenderer : null;
            // The clock texture is rebuilt only after its id was zeroed by onRefresh or an upload;
            // the old id is freed first.
            if (clockIcon != null && clockIcon.frontTexture == 0 && clock != null && clock.timeBitmap != null) {
                clockIcon.icon = clock.timeBitmap;
                clockIcon.setSize(clockIcon.scaleX, clockIcon.scaleY);
                gl.glDeleteTextures(1, new int[]{clockTexture}, 0);
                clockIcon.frontTexture = clockTexture = texture(gl, clockIcon.icon);
            }
            WidgetWeather weather = DesktopConfig.launcherActivity != null ? DesktopConfig.launcherActivity.weatherWidget : null;
            // The weather texture is also rebuilt when the widget reports a change, and the change
            // flag is cleared as it is taken.
            if (weatherIcon != null && (weatherIcon.frontTexture == 0 || (weather != null && weather.changed))
                    && WidgetWeather.weather_icon != null) {
                if (weather != null) weather.changed = false;
                weatherIcon.icon = WidgetWeather.weather_icon;
                weatherIcon.setSize(weatherIcon.scaleX, weatherIcon.scaleY);
                gl.glDeleteTextures(1, new int[]{weatherTexture}, 0);
                weatherIcon.frontTexture = weatherTexture = texture(gl, weatherIcon.icon);
            }
        }

        private void uploadTextures(GL10 gl) {
            // Cleared first, so a flag set again by another build leads to one more upload.
            texturesDirty = false;
            // Frees every item texture of the last upload before new ids are made.
            int[] old = new int[itemTextures.size()];
            for (int i = 0; i < old.length; i++) old[i] = itemTextures.get(i);
            gl.glDeleteTextures(old.length, old, 0);
            itemTextures.clear();
            if (ShortCutManager.hotseatItems != null) {
                for (AppIconSprite sprite : ShortCutManager.hotseatItems) upload(gl, sprite);
            }
            if (ShortCutManager.screenItems != null) {
                for (AppIconSprite sprite : ShortCutManager.screenItems) upload(gl, sprite);
            }
            if (ShortCutManager.screens != null) {
                for (int i = 0; i < ShortCutManager.screens.screens.size(); i++) {
                    for (AppIcon icon : ShortCutManager.screens.screens.get(i).getItems()) {
                        icon.frontTexture = itemTexture(gl, icon.icon);
                        icon.backTexture = itemTexture(gl, icon.backIcon);
                    }
                }
            }
            if (ShortCutManager.cellGrid != null) {
                for (FolderIcon folder : ShortCutManager.cellGrid.columns) {
                    for (AppIconSprite child : folder.children) upload(gl, child);
                }
            }
            // Zeroing makes updateWidgetTextures rebuild both widget textures right after this
            // upload.
            if (clockIcon != null) clockIcon.frontTexture = 0;
            if (weatherIcon != null) weatherIcon.frontTexture = 0;
        }

        private void upload(GL10 gl, AppIconSprite sprite) {
            if (sprite != null) {
                sprite.iconTexture = itemTexture(gl, sprite.iconBitmap);
                // No badge gives -1, unlike the 0 a missing icon bitmap gives.
                sprite.badgeTexture = sprite.badgeBitmap != null ? itemTexture(gl, sprite.badgeBitmap) : -1;
            }
        }

        private int itemTexture(GL10 gl, Bitmap bitmap) {
            int id = texture(gl, bitmap);
            // Every item texture is recorded so the next upload can free it.
            itemTextures.add(id);
            return id;
        }

        private int texture(GL10 gl, Bitmap bitmap) {
            // A null or recycled bitmap gets id 0 and allocates nothing.
            if (bitmap == null || bitmap.isRecycled()) {
                return 0;
            }
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            return ids[0];
        }

        private Bitmap readPixels(GL10 gl) {
            // Four bytes per pixel; a 1080 by 1920 surface needs 8,294,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
            int[] rgba = new int[width * height];
            pixels.asIntBuffer().get(rgba);
            int[] argb = new int[width * height];
            // GL rows run bottom-up and hold RGBA bytes; a Bitmap wants top-down ARGB.
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = rgba[row * width + col];
                    // With little-endian native order an RGBA pixel reads as 0xAABBGGRR; keeping
                    // the alpha and green bytes and swapping the low and third bytes gives
                    // 0xAARRGGBB.
                    argb[(height - 1 - row) * width + col] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
