package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store jobs on the app's own cache (the server URLs are hidden strings, so no refresh
 * reaches a server): the store opens on the page its starter asks for, the latest wallpapers
 * come from WallpaperStore and open the detail screen, the detail screen's star keeps a
 * favourite, a cropped wallpaper is set, and an applied theme writes its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().editor.clear().commit();
    }

    @Test
    public void storeOpensOnTheRingtonePageItsStarterAsks() {
        ThemeSelection.openRingtones = true;
        AppCompatActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = store.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof Ring_Fragment);
        assertEquals(false, ThemeSelection.openRingtones);
    }

    @Test
    public void latestWallpapersComeFromTheCacheAndOpenTheDetailScreen() {
        WallpaperStore store = new WallpaperStore(context);
        store.addWallpaper(new KeyValue("Nature", "n1.jpg"));
        store.addWallpaper(new KeyValue("Car", "c1.jpg"));
        store.close();
        MyApplication.getInstance().editor.putLong("refreshTimeWallpaperLatest", System.currentTimeMillis()).commit();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Activity_Latest latest = new Activity_Latest();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, latest).commitNow();
        RecyclerView grid = latest.getView().findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("POSITION_ID", -1));
        assertArrayEquals(new String[]{"n1.jpg", "c1.jpg"}, started.getStringArrayExtra("IMAGE_ARRAY"));
        assertArrayEquals(new String[]{"Nature", "Car"}, started.getStringArrayExtra("IMAGE_CATNAME"));
    }

    @Test
    public void theStarKeepsAFavouriteAndTheFavouritesPageListsIt() {
        Intent intent = new Intent(context, WallpaperDetailActivity.class)
                .putExtra("POSITION_ID", 1)
                .putExtra("IMAGE_ARRAY", new String[]{"http://images.example/a.jpg", "http://images.example/b.jpg"})
                .putExtra("IMAGE_CATNAME", new String[]{"Sea", "Love"});
        Activity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        MenuItem star = new RoboMenuItem(R.id.menu_fav);
        detail.onOptionsItemSelected(star);

        FavoriteDbHelper favorites = new FavoriteDbHelper(context);
        List<LabeledValue> kept = favorites.getFavoritesByUrl("http://images.example/b.jpg");
        assertEquals(1, kept.size());
        assertEquals("Love", kept.get(0).getLabel());

        detail.onOptionsItemSelected(star);
        assertEquals(0, favorites.getFavoritesByUrl("http://images.example/b.jpg").size());
        favorites.closeDatabase();
    }

    @Test
    public void arrangeItemsAddsOneFeaturedCopyPerSevenRowsUnlessBought() {
        List<Category2> rows = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            rows.add(new Category2("" + i, "ring#Pop#" + i, i + ".png"));
        }
        List<Category2> arranged = ThemeStoreActivity.arrangeItems(rows, 7);
        assertEquals(16, arranged.size());
        assertTrue(arranged.get(6).isFeatured());
        assertTrue(arranged.get(14).isFeatured());
    }

    @Test
    public void aCroppedWallpaperBecomesTheSystemAndEdgeWallpaper() throws Exception {
        File cropped = new File(context.getCacheDir(), "tmpa.jpg");
        Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, WallpaperDetailActivity.class)
                .putExtra("IMAGE_ARRAY", new String[]{"http://images.example/a.jpg"})
                .putExtra("IMAGE_CATNAME", new String[]{"Sea"});
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();

        detail.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));

        assertNotNull(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(cropped.getAbsolutePath(), MyApplication.getInstance().preferences.getString("edge_wallpaper_web", ""));
        assertTrue(MyApplication.getInstance().preferences.getBoolean("edge_wallpaper_web_enable", false));
        assertEquals(false, MyApplication.getInstance().preferences.getBoolean("local_wallpaper_enable", true));
    }

    @Test
    public void anAppliedThemeStoresItsIconTypeAndResetsTheWallpaperChoice() throws Exception {
        AppConfig.iconType = 3;
        AppConfig.localWallpaperEnable = false;
        AppConfig.edgeWallpaperWebEnable = false;
        AppConfig.wallpaperId = 4;
        MyApplication.getInstance().editor.putInt("type_icon", 3).putInt("theme", 2).putInt("wallpaper_id", 4).commit();

        new Activity_CategoryItem_Theme.ThemeLoadListener(context).onSuccess();
        for (int i = 0; i < 200 && MyApplication.getInstance().preferences.getInt("wallpaper_id", 4) != 0; i++) {
            Thread.sleep(25);
        }

        assertEquals(0, MyApplication.getInstance().preferences.getInt("type_icon", -1));
        assertEquals(0, MyApplication.getInstance().preferences.getInt("theme", -1));
        assertEquals(0, MyApplication.getInstance().preferences.getInt("wallpaper_id", -1));
    }
}
