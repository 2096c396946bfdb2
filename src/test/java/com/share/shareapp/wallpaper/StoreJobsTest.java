/*
 * Drives the wallpaper, ringtone and theme store screens end to end under Robolectric. Each test
 * first seeds the app's own stores: cache databases, preferences cleared in setUp, static
 * ThemeSelection and AppConfig fields, and files in app storage. It then builds the activity or
 * hosts the fragment, lays out its list so rows exist, clicks, and reads the started intent, a
 * preference or a shadow. Downloads come from ReplacementServer, which serves files under
 * src/test/resources/images. Media and contact writes land in FakeMediaStore. Work that finishes
 * later is awaited by polling loops that idle the main looper.
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.wallpaper.ring.Ring_Fragment;
import com.smart.edge_screen_song.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Settings;
import android.widget.GridView;

import com.share.shareapp.wallpaper.notification.Notification_Fragment;
import com.share.shareapp.wallpaper.ring.Ring_Each_Type_Fragment;
import com.video.ui.VideoRingWallpaperTabActivity;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import servers.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store jobs on the app's own cache (the server URLs are hidden strings, so no refresh
 * reaches a server): the store opens on the page its starter asks for, the latest wallpapers
 * come from WallpaperStore and open the detail screen, the detail screen's star keeps a
 * favourite, share hands the image downloaded from the loopback server to the chooser, set as
 * wallpaper crops that image on the crop screen and sets it, and an applied theme writes its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears every key in the app's preferences and commits synchronously, so refresh times
        // and wallpaper settings left by an earlier test cannot change which path a screen takes.
        MyApplication.getInstance().editor.clear().commit();
    }

    @Test
    public void storeOpensOnTheRingtonePageItsStarterAsks() {
        // The store reads this static flag when it starts, so it is set before the build; the
        // store resets it to false once used, which the last assertion checks.
        ThemeSelection.openRingtones = true;
        AppCompatActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        // Runs posted work so the store's fragment transaction has completed before the container
        // is inspected.
        ShadowLooper.idleMainLooper();
        Fragment shown = store.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof Ring_Fragment);
        assertEquals(false, ThemeSelection.openRingtones);
    }

    @Test
    public void latestWallpapersComeFromTheCacheAndOpenTheDetailScreen() {
        // Seeds two cached wallpapers in insertion order and stamps the latest-list refresh time
        // as now, unlike the five-hour-old stamp in the category test that sends a grid to the
        // server.
        WallpaperStore store = new WallpaperStore(context);
        store.addWallpaper(new KeyValue("Nature", "n1.jpg"));
        store.addWallpaper(new KeyValue("Car", "c1.jpg"));
        store.close();
        MyApplication.getInstance().editor.putLong("refreshTimeWallpaperLatest", System.currentTimeMillis()).commit();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Activity_Latest latest = new Activity_Latest();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, latest).commitNow();
        RecyclerView grid = latest.getView().findViewById(R.id.recycler_view);
        // An unspecified measure followed by a fixed 480×800 layout makes the RecyclerView bind
        // its visible rows; before layout, findViewHolderForAdapterPosition returns null. The same
        // pair is used for every grid below.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Tapping row 1, the Car wallpaper, starts the detail screen at position 1 with the full
        // image and category arrays in the order they were stored.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("POSITION_ID", -1));
        assertArrayEquals(new String[]{"n1.jpg", "c1.jpg"}, started.getStringArrayExtra("IMAGE_ARRAY"));
        assertArrayEquals(new String[]{"Nature", "Car"}, started.getStringArrayExtra("IMAGE_CATNAME"));
    }

    @Test
    public void theStarKeepsAFavouriteAndTheFavouritesPageListsIt() {
        // Opens the detail screen on the second image, so the star acts on b.jpg with its category
        // Love.
        Intent intent = new Intent(context, WallpaperDetailActivity.class)
                .putExtra("POSITION_ID", 1)
                .putExtra("IMAGE_ARRAY", new String[]{"http://images.example/a.jpg", "http://images.example/b.jpg"})
                .putExtra("IMAGE_CATNAME", new String[]{"Sea", "Love"});
        Activity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        MenuItem star = new RoboMenuItem(R.id.menu_fav);
        // The star toggles: this first selection stores the favourite, and the second selection
        // near the end removes it again, leaving no rows for that image.
        detail.onOptionsItemSelected(star);

        FavoriteDbHelper favorites = new FavoriteDbHelper(context);
        List<LabeledValue> kept = favorites.getFavoritesByUrl("http://images.example/b.jpg");
        assertEquals(1, kept.size());
        assertEquals("Love", kept.get(0).getLabel());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Activity_Favorite page = new Activity_Favorite();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // The favourites page lists only this image, so row 0's click passes a one-element image
        // array.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertArrayEquals(new String[]{"http://images.example/b.jpg"},
                shadowOf(host).getNextStartedActivity().getStringArrayExtra("IMAGE_ARRAY"));

        detail.onOptionsItemSelected(star);
        assertEquals(0, favorites.getFavoritesByUrl("http://images.example/b.jpg").size());
        favorites.closeDatabase();
    }

    /** The detail screen opened on the served sea.png, the second of two images. */
    private Intent seaDetail() {
        return new Intent(context, WallpaperDetailActivity.class)
                .putExtra("POSITION_ID", 1)
                .putExtra("IMAGE_ARRAY", new String[]{"http://images.example/a.jpg", "http://images.example/sea.png"})
                .putExtra("IMAGE_CATNAME", new String[]{"Nature", "Sea"});
    }

    /**
     * Native graphics mode makes bitmaps and canvas drawing produce real pixels, which the
     * centre-pixel check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoomFitsTheServedImageInItsView() throws Exception {
        // Serves files from this folder; the share test's size check shows that a requested host
        // maps to a subfolder of the same name.
        ReplacementServer server = ReplacementServer.start(new File("src/test/resources/images"));
        try {
            Intent intent = seaDetail();
            Activity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
            detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_zoom));
            Intent zoom = shadowOf(detail).getNextStartedActivity();
            assertEquals(PinchZoom.class.getName(), zoom.getComponent().getClassName());
            Activity pinch = Robolectric.buildActivity(PinchZoom.class, zoom).setup().get();
            ZoomableImageView image = pinch.findViewById(R.id.IMAGEID);
            // The image arrives later, so this waits up to 400 × 25 ms, 10 seconds. It idles the
            // main looper on each pass so posted results are delivered, and stops as soon as a
            // drawable is set.
            for (int i = 0; i < 400 && image.getDrawable() == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
            float[] values = new float[9];
            image.getImageMatrix().getValues(values);
            // Every matrix entry must be a real number; a fit scaled from a zero size would give
            // infinity or NaN.
            for (float value : values) assertTrue(Float.isFinite(value));
            // The image (one colour, 0x2080c0) fills the middle of the view.
            Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.draw(new Canvas(shot));
            assertEquals(0xff2080c0, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void arrangeItemsAddsOneFeaturedCopyPerSevenRowsUnlessBought() {
        List<Category2> rows = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            rows.add(new Category2("" + i, "ring#Pop#" + i, i + ".png"));
        }
        // Groups of seven: 14 rows give 14 + 2 = 16 entries, with the featured copies at indices 6
        // and 14, one per group.
        List<Category2> arranged = ThemeStoreActivity.arrangeItems(rows, 7);
        assertEquals(16, arranged.size());
        assertTrue(arranged.get(6).isFeatured());
        assertTrue(arranged.get(14).isFeatured());
    }

    @Test
    public void setAsWallpaperDownloadsCropsAndSetsTheSystemAndEdgeWallpaper() throws Exception {
        // Storage permissions are granted so that the download and the saved crop are not blocked
        // by permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReplacementServer server = ReplacementServer.start(new File("src/test/resources/images"));
        try {
            // No POSITION_ID extra is given; the screen is opened on a one-image array holding
            // sea.png.
            Intent intent = new Intent(context, WallpaperDetailActivity.class)
                    .putExtra("IMAGE_ARRAY", new String[]{"http://images.example/sea.png"})
                    .putExtra("IMAGE_CATNAME", new String[]{"Sea"});
            WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
            detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setaswallaper));
            ShadowActivity.IntentForResult crop = null;
            // Waits up to 10 seconds for the download to finish and for the detail screen to ask
            // for the crop screen with a result.
            for (int i = 0; i < 400 && crop == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                crop = shadowOf(detail).getNextStartedActivityForResult();
            }
            // The crop screen the detail screen asked for runs, finishes, and its result goes back.
            Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
            // Hands the crop screen's own result code and data back to the detail screen as if the
            // crop had finished, which leads to the wallpaper being set.
            shadowOf(detail).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                    shadowOf(cropScreen).getResultIntent());
        } finally {
            server.stop();
        }
        // Checked after the server stops. The system wallpaper must hold a bitmap, and the edge
        // wallpaper preference must point at the cropped copy tmpsea.png in the Android Wallpaper3
        // folder. The web wallpaper must be switched on and the local one off.
        assertNotNull(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        File cropped = new File(MyApplication.getInstance().getStorageDirectory(), "Android Wallpaper3/tmpsea.png");
        assertEquals(cropped.getAbsolutePath(), MyApplication.getInstance().preferences.getString("edge_wallpaper_web", ""));
        assertTrue(MyApplication.getInstance().preferences.getBoolean("edge_wallpaper_web_enable", false));
        assertEquals(false, MyApplication.getInstance().preferences.getBoolean("local_wallpaper_enable", true));
    }

    @Test
    public void anAppliedThemeStoresItsIconTypeAndResetsTheWallpaperChoice() throws Exception {
        // Non-zero starting values in both the AppConfig statics and the stored keys, so each
        // reset to 0 is observable.
        AppConfig.iconType = 3;
        AppConfig.localWallpaperEnable = false;
        AppConfig.edgeWallpaperWebEnable = false;
        AppConfig.wallpaperId = 4;
        MyApplication.getInstance().editor.putInt("type_icon", 3).putInt("theme", 2).putInt("wallpaper_id", 4).commit();

        // onSuccess is invoked directly on a new listener, without any theme actually loading.
        new Activity_CategoryItem_Theme.ThemeLoadListener(context).onSuccess();
        // The write may land later, so this polls up to 200 × 25 ms, 5 seconds, until wallpaper_id
        // leaves 4. A missing key also reads as 4 and keeps the wait going.
        for (int i = 0; i < 200 && MyApplication.getInstance().preferences.getInt("wallpaper_id", 4) != 0; i++) {
            Thread.sleep(25);
        }

        assertEquals(0, MyApplication.getInstance().preferences.getInt("type_icon", -1));
        assertEquals(0, MyApplication.getInstance().preferences.getInt("theme", -1));
        assertEquals(0, MyApplication.getInstance().preferences.getInt("wallpaper_id", -1));
    }

    @Test
    public void theDrawerSwitchesPagesAndVideoOpensTheHub() {
        // With these two preferences set, the store starts on the latest-category page with a
        // five-entry drawer.
        MyApplication.getInstance().editor.putBoolean("show_live_wallpaper", true).commit();
        MyApplication.getInstance().editor.putString("EntertainmentData", "[]").commit();
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(page(store) instanceof Activity_Latest_Category_Fragment);
        RecyclerView drawer = store.findViewById(R.id.fragment_drawer);
        drawer.measure(0, 0);
        // A height of 1600 px lets all five drawer rows be laid out and get view holders.
        drawer.layout(0, 0, 480, 1600);
        assertEquals(5, drawer.getAdapter().getItemCount());

        // Rows 1 and 3 swap the fragment in the container once the looper runs; row 4 starts the
        // video hub activity instead of changing the page.
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(store) instanceof Activity_Theme_Fragment);
        drawer.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(store) instanceof Notification_Fragment);
        drawer.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(VideoRingWallpaperTabActivity.class.getName(),
                shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The fragment the store currently shows in its container.
     */
    private static Fragment page(AppCompatActivity store) {
        return store.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aCategoryOpensItsGridFromTheCacheAndAStaleGridMeetsTheMissingAddress() {
        // Two categories are stored, and only one is listed, as the count of 1 shows. The two
        // Nature wallpapers carry category id 5, matching the Nature row.
        CategoryDatabase categories = new CategoryDatabase(context);
        categories.insertCategory(new Category2("5", "Nature", "n.png"));
        categories.insertCategory(new Category2("6", "Theme#1#Blue", "t.png"));
        categories.closeDatabase();
        WallpaperDatabase wallpapers = new WallpaperDatabase(context);
        wallpapers.addItem(new StringTriple("Nature", "n1.jpg", "5"));
        wallpapers.addItem(new StringTriple("Nature", "n2.jpg", "5"));
        wallpapers.close();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Activity_Category list = new Activity_Category();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Row 0 is Nature; its click opens the category grid, and that intent is reused below to
        // start a second copy of the grid.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_CategoryItem.class.getName(), opened.getComponent().getClassName());

        AppCompatActivity item = Robolectric.buildActivity(Activity_CategoryItem.class, opened).setup().get();
        RecyclerView grid = item.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Cell 1 opens the detail screen at position 1 with both wallpapers of the category in
        // stored order.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(item).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("POSITION_ID", -1));
        assertArrayEquals(new String[]{"n1.jpg", "n2.jpg"}, detail.getStringArrayExtra("IMAGE_ARRAY"));

        // after four hours the grid asks the server, whose address is a hidden string (null), and
        // keeps showing the cache
        MyApplication.getInstance().editor.putLong("refreshTimeWallpaperId5",
                System.currentTimeMillis() - 5 * 3600 * 1000L).commit();
        // The refresh stamp above is 5 × 3,600,000 = 18,000,000 ms old, so this second copy of the
        // grid asks the server when it starts.
        AppCompatActivity stale = Robolectric.buildActivity(Activity_CategoryItem.class, opened).setup().get();
        // Waits for the toast, up to 200 passes of idling the main looper and yielding, then
        // checks that the two cached wallpapers still show.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertEquals("No data found from web!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) stale.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** MediaStore's audio table (keeps the inserted rows) and the contacts (one, id 5; keeps updates). */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so the recorded rows outlive any provider instance and can be read by the test;
         * the ringtone test clears both lists before use.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        static final List<Uri> updated = new ArrayList<>();
        public boolean onCreate() { return true; }
        /**
         * Returns an empty cursor with _id and _data columns for media queries, and a single
         * contact row with id 5 for the contacts authority.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            if (uri.getAuthority().equals("com.android.contacts")) {
                cursor.addRow(new Object[]{"5", null});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        /**
         * Records the values and returns the URI with the running row count appended, so the first
         * insert gives /1 and the second /2, which the ringtone assertions rely on.
         */
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, "" + rows.size());
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Records the updated URI with the custom_ringtone value added as a ringtone query
         * parameter, so the test can read both from one entry.
         */
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            updated.add(uri.buildUpon().appendQueryParameter("ringtone", v.getAsString("custom_ringtone")).build());
            return 1;
        }
    }

    @Test
    public void aCachedRingtoneIsSetAsTheRingtoneFromItsGridCell() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        // The same fake class is registered under both authorities, so media and contacts reads
        // and writes all go through its static lists.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Robolectric.setupContentProvider(FakeMediaStore.class, "com.android.contacts");
        FakeMediaStore.rows.clear();
        FakeMediaStore.updated.clear();
        CategoryDatabase categories = new CategoryDatabase(context);
        // The Locked title plays the paid ring. Row 8's cached file name is its title with each #
        // replaced by +, ring+Pop+Song+pkg+true.mp3, and the empty file created under SmartMusic
        // stands as that cached song.
        categories.insertCategory(new Category2("7", "ring#Pop#Locked", "l.png"));
        categories.insertCategory(new Category2("8", "ring#Pop#Song#pkg#true", "s.png"));
        categories.closeDatabase();
        File song = new File(MyApplication.getInstance().getStorageDirectory(), "SmartMusic/ring+Pop+Song+pkg+true.mp3");
        song.getParentFile().mkdirs();
        new FileOutputStream(song).close();

        ThemeSelection.openRingtones = true;
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Ring_Each_Type_Fragment latest = null;
        // Takes the first ringtone-type child fragment that has a view, which is the page showing
        // the grid.
        for (Fragment f : page(store).getChildFragmentManager().getFragments()) {
            if (f instanceof Ring_Each_Type_Fragment && f.getView() != null && latest == null) {
                latest = (Ring_Each_Type_Fragment) f;
            }
        }
        GridView grid = latest.getView().findViewById(R.id.latest_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // a paid ring stays locked while SettingsManager gives no rewarded slot
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.set_rl).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowDialog.getLatestDialog());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.set_rl).performClick();
        ShadowLooper.idleMainLooper();
        // Picks the all-ringtones button, then waits up to 200 × 25 ms, 5 seconds, for the alarm
        // setting to be written, since that write may land later.
        ShadowDialog.getLatestDialog().findViewById(R.id.all_ring_bnt).performClick();
        for (int i = 0; i < 200 && Settings.System.getString(context.getContentResolver(), Settings.System.ALARM_ALERT) == null; i++) {
            Thread.sleep(25);
        }
        // The first insert into the fake store is the cached song with its file name as title, so
        // the ringtone setting ends with /1.
        assertEquals("ring+Pop+Song+pkg+true.mp3", FakeMediaStore.rows.get(0).getAsString("title"));
        assertEquals(song.getAbsolutePath(), FakeMediaStore.rows.get(0).getAsString("_data"));
        assertTrue(Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE).endsWith("/1"));

        // contact ringtone: the picked contact gets the same cached file
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.set_rl).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_bnt).performClick();
        // The contact button asks for a pick; the result returned here names contact 5, which the
        // fake contacts query also returns.
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        ShadowLooper.idleMainLooper();
        // The second insert is the same file, and the contact update carries that insert's URI,
        // which ends /audio/media/2.
        assertEquals(song.getAbsolutePath(), FakeMediaStore.rows.get(1).getAsString("_data"));
        assertEquals("/contacts/5", FakeMediaStore.updated.get(0).getPath());
        assertTrue(FakeMediaStore.updated.get(0).getQueryParameter("ringtone").endsWith("/audio/media/2"));
    }

    @Test
    public void aPaidThemeStaysLockedAndAFreeOneSwitchesTheLiveWallpaperOffBeforeItsSkinLoads() {
        // Live wallpaper starts on, so the test can see whether a theme's preview switches it off.
        MyApplication.getInstance().editor.putBoolean("LiveWallpaperEnable", true).commit();
        // The screen reads its theme string from this static field when built. The trailing true
        // marks the theme the test treats as paid, and that theme's preview leaves the live
        // wallpaper on.
        ThemeSelection.currentTheme = "newTheme#Nature#1#Gold#true";
        Activity paid = Robolectric.buildActivity(Activity_CategoryItem_Theme.class).setup().get();
        paid.findViewById(R.id.preview_button).performClick();
        assertTrue(MyApplication.getInstance().preferences.getBoolean("LiveWallpaperEnable", false));

        ThemeSelection.currentTheme = "newTheme#Nature#2#Blue";
        Activity free = Robolectric.buildActivity(Activity_CategoryItem_Theme.class).setup().get();
        free.findViewById(R.id.preview_button).performClick();
        assertEquals(false, MyApplication.getInstance().preferences.getBoolean("LiveWallpaperEnable", true));
        assertTrue(MyApplication.getInstance().preferences.getBoolean("have_water", false));
    }

    @Test
    public void theLocalPageListsSavedPicturesAndSetsTheOneTapped() throws Exception {
        // Writes a real 20×30 PNG and a text file into the local wallpaper folder. Only the
        // picture is listed, and tapping it sets a system wallpaper whose width of 20 shows it
        // came from that file.
        File dir = com.share.shareapp.wallpaper.localwallpaper.LocalWallpaperFragment.getWallpaperDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new FileOutputStream(new File(dir, "notes.txt")).close();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment page = new com.share.shareapp.wallpaper.localwallpaper.LocalWallpaperFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(20, shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void shareDownloadsTheImageAndOffersItToTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReplacementServer server = ReplacementServer.start(new File("src/test/resources/images"));
        try {
            Intent intent = seaDetail();
            WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
            detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
            Intent chooser = null;
            // Polls up to 10 seconds for the chooser, which starts only once the image has been
            // downloaded and saved.
            for (int i = 0; i < 400 && chooser == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                chooser = shadowOf(detail).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getType().startsWith("image/"));
            // The download is saved as sea.png in the Android Wallpaper3 folder and shared through
            // the app's FileProvider authority, the package name plus .fileProvider.
            File saved = new File(MyApplication.getInstance().getStorageDirectory(), "Android Wallpaper3/sea.png");
            assertEquals(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", saved),
                    share.getParcelableExtra(Intent.EXTRA_STREAM));
            // The saved copy must match the served file's length; the served file sits in a
            // subfolder named for the host in the image URL.
            assertEquals(new File("src/test/resources/images/images.example/sea.png").length(), saved.length());
        } finally {
            server.stop();
        }
    }
}
