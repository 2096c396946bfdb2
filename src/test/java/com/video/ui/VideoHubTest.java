/*
 * Robolectric tests that start VideoRingWallpaperTabActivity on category lists written into the
 * application's SharedPreferences. They click through its pager pages, tab strip, drawer and
 * dialogs, then check the intents it starts, its page counts and titles, the preferences it writes
 * and whether it finishes. setUp seeds a fresh video and live wallpaper cache before each test,
 * and some tests add ring, notification or 4K lists before starting. Most hubs are built through
 * start(), which drains the main looper after setup. Rows are reached through currentList(), which
 * forces a layout so view holders exist before a click.
 */
package com.video.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allarel.LauncherActivity;
import com.share.data.app.MyApplication;
import com.smart.edge_screen_song.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** The video, live wallpaper, 4K and ringtone hub, run on the lists cached in prefs. */
@RunWith(RobolectricTestRunner.class)
public class VideoHubTest {
    private static final String VIDEO = "{\"type\":2,\"video\":\"http://v.test/%d.mp4\",\"thumb\":\"http://v.test/%d.jpg\"}";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = MyApplication.getInstance().preferences;
        StringBuilder videos = new StringBuilder();
        // Sixty space-separated entries make two pages of 30, which the paging test needs: one
        // page gives 32 rows and loading the second gives 64.
        for (int i = 0; i < 60; i++) {
            videos.append(String.format(VIDEO, i, i)).append(' ');
        }
        // The category's items string sits inside a JSON string, so every quote in it is escaped
        // first; without the replace, the outer JSON would end at the first inner quote. videoTime
        // is set to now so the cache counts as fresh. commit() writes synchronously, so the values
        // are in place before any activity starts.
        prefs.edit()
                .putString("COUNTRY", "US")
                .putString("SLMap", "{\"items\":[{\"name\":\"US\",\"server\":\"http://server.test/\"}]}")
                .putString("VideoCategorys", "{\"items\":[{\"name\":\"Nature\",\"icon\":\"n.png\",\"items\":\"" + videos.toString().replace("\"", "\\\"") + "\"}]}")
                .putString("LiveWallpapers", "[{\"title\":\"Sea\",\"icon\":\"http://v.test/sea.png\",\"type\":\"live\",\"items\":[\"http://v.test/s1.mp4\",\"http://v.test/s2.mp4\"]}]")
                .putLong("videoTime", System.currentTimeMillis())
                .commit();
    }

    /**
     * Points the given intent at the hub, so a caller can pass extras or an intent taken from a
     * notification. setup() runs create through resume, and the main looper is then advanced by
     * two seconds so posted and delayed work has run before the test inspects views.
     */
    private VideoRingWallpaperTabActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), VideoRingWallpaperTabActivity.class);
        VideoRingWallpaperTabActivity hub = Robolectric.buildActivity(VideoRingWallpaperTabActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return hub;
    }

    /**
     * Finds the list through the adapter's fragment for the current item. The explicit 480 by 4000
     * measure and layout make the RecyclerView bind rows; without them
     * findViewHolderForAdapterPosition finds no holder. The tall height keeps the clicked
     * positions inside the laid-out area.
     */
    private static RecyclerView currentList(VideoRingWallpaperTabActivity hub) {
        ViewPager pager = hub.findViewById(R.id.view_pager);
        View page = ((com.video.fragment.BaseViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void videoCategoryOpensThePlayer() {
        // The home's video cell resolves to the hub
        assertEquals(VideoRingWallpaperTabActivity.class.getName(),
                com.allarel.model.factory.ActivityResolver.resolveActivity(1).activityInfo.name);
        // In video mode the pager holds three pages and opens on page 1, the first category, with
        // the live wallpaper category Sea after it.
        VideoRingWallpaperTabActivity hub = start(new Intent());
        ViewPager pager = hub.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Nature", pager.getAdapter().getPageTitle(1));
        assertEquals("Sea", pager.getAdapter().getPageTitle(2));
        assertEquals(1, pager.getCurrentItem());

        RecyclerView list = currentList(hub);
        // Adverts come only after every 15 videos, so adapter position 2 is still video index 2.
        // The started intent carries 2.mp4 and position 2, and its URL array holds only the 30
        // videos of the loaded page, not all 60.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.content_container).performClick();
        Intent play = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v.test/2.mp4", play.getStringExtra("url"));
        assertEquals(2, play.getIntExtra("POSITION_ID", -1));
        assertEquals(30, play.getStringArrayExtra("URLS_ARRAY").length);
        // An image-host thumbnail loses its "l" size suffix along with the image extension
        assertEquals("https://i.imgur.com/abcd.mp4", hub.resolveVideoUrl("https://i.imgur.com/abcdl.jpg"));
    }

    /** Pages of 30: load-more appends the next page, a pull prepends the previous one (wrapping). */
    @Test
    public void categoryPagesLoadMoreAndRefresh() {
        VideoRingWallpaperTabActivity hub = start(new Intent());
        ViewPager pager = hub.findViewById(R.id.view_pager);
        com.video.fragment.CategoryFragment page = (com.video.fragment.CategoryFragment)
                ((com.video.fragment.BaseViewPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView list = currentList(hub);
        // 30 videos and an advert row after each 15
        assertEquals(32, list.getAdapter().getItemCount());
        // loadMore appends the second page with its own two advert rows, 32 + 32 = 64, and stores
        // page index 1 under a key built from the category name.
        page.loadMore();
        assertEquals(64, list.getAdapter().getItemCount());
        assertEquals(1, prefs.getInt("livewallpaperNature_pageVideo", -1));
        // refreshList steps back from page 1 to page 0 and adds that page's 32 rows, giving 96,
        // and stores 0. The pull adds rows rather than replacing the list.
        page.refreshList();
        assertEquals(96, list.getAdapter().getItemCount());
        assertEquals(0, prefs.getInt("livewallpaperNature_pageVideo", -1));
    }

    /** The tab strip switches to ringtones: rows name each ring, the search dialog finds rings by name. */
    private VideoRingWallpaperTabActivity startOnRings() {
        // Ring entries are '#'-separated fields, and the test reads the second as a download count
        // and the third as a file name. A fresh EdgeRingTime keeps this cache in use. Tapping
        // position 1 of the tab strip switches the hub to ring mode, and the idle drains what the
        // tap posted.
        prefs.edit().putString("EdgeRings", "{\"items\":[{\"items\":\"r1#12345#Happy_Bell.mp3 r2#500#Sad_Horn.mp3\"}]}")
                .putLong("EdgeRingTime", System.currentTimeMillis()).commit();
        VideoRingWallpaperTabActivity hub = start(new Intent());
        RecyclerView tabs = hub.findViewById(R.id.recyclerview_desired);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    @Test
    public void ringTabListsAndSearchesRings() {
        VideoRingWallpaperTabActivity hub = startOnRings();
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // Ring mode has two pages: page 0 lists tags, and page 1, shown first, lists all rings
        // under the ringall title. The first row shows Happy_Bell.mp3 as Happy Bell, with the
        // underscore turned into a space and the extension dropped, and 12345 downloads as 12 K.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(hub.getString(R.string.ringall), pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem());
        View row = currentList(hub).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Happy Bell", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("12 K", ((TextView) row.findViewById(R.id.downloads)).getText().toString());
        // Page 0's first tag, also titled ringall, must bring the pager back to the all-rings
        // page.
        pager.setCurrentItem(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView tag = currentList(hub).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_name);
        assertEquals(hub.getString(R.string.ringall), tag.getText().toString());
        tag.performClick();
        assertEquals(1, pager.getCurrentItem());

        // The lowercase query matches only Sad_Horn.mp3, so the single expected result shows that
        // the search ignores case.
        hub.findViewById(R.id.search_image).performClick();
        hub.searchInput.setText("horn");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hub.searchRecyclerView.getVisibility());
        assertEquals(1, hub.searchRecyclerView.getAdapter().getItemCount());
    }

    /** Back on the first page of the video mode asks before quitting when ShowDialogWhenBack is set. */
    @Test
    public void backAsksBeforeQuitting() {
        prefs.edit().putBoolean("ShowDialogWhenBack", true).commit();
        VideoRingWallpaperTabActivity hub = start(new Intent());
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // On a first start the drawer opens by itself; here it is closed at once, as Robolectric
        // runs no drawer animation.
        NavigationDrawerFragmentWallpaper drawer = (NavigationDrawerFragmentWallpaper) hub.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        assertEquals(true, drawer.isDrawerOpen());
        ((androidx.drawerlayout.widget.DrawerLayout) hub.findViewById(R.id.drawer)).closeDrawer(androidx.core.view.GravityCompat.START, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The first back press only moves from page 1 to page 0. The second, on page 0 with
        // ShowDialogWhenBack set, shows the quit dialog, and the activity keeps running until the
        // positive button is pressed.
        hub.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        hub.onBackPressed();
        android.app.AlertDialog quit = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(false, hub.isFinishing());
        quit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, hub.isFinishing());
    }

    /** A cache older than a day refetches; the hidden server URL fails and the cached list stays. */
    @Test
    public void staleCacheStaysWhenTheRefetchFails() {
        String cached = prefs.getString("VideoCategorys", null);
        // Two days back, 172,800,000 ms before now, is past the one-day limit. The 1000L makes the
        // last multiplication long.
        long stale = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        prefs.edit().putLong("videoTime", stale).commit();
        VideoRingWallpaperTabActivity hub = start(new Intent());
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // The hub still builds all three pages from the cache, and neither the cached JSON nor its
        // timestamp is overwritten, so the cache stays stale.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(cached, prefs.getString("VideoCategorys", null));
        assertEquals(stale, prefs.getLong("videoTime", 0));
    }

    /** EffectSettingactivity opens the 4K mode by extra; the drawer switches to notification sounds. */
    @Test
    public void uhdByExtraAndNotificationsByDrawer() {
        // The 4K entries name thumbnails ending in mini. The two notification groups are cached
        // with a fresh time so that the drawer switch later in this test has data.
        prefs.edit().putString("UHDWallpapers", "{\"items\":[{\"icon\":\"http://u.test/c.jpg\",\"items\":\"http://u.test/1mini.jpg http://u.test/2mini.jpg\"}]}")
                .putLong("UHDTime", System.currentTimeMillis())
                .putString("EdgeNotifications", "{\"items\":[{\"items\":\"n1#20#Ding.mp3\"},{\"items\":\"n2#30#Dong.mp3\"}]}")
                .putLong("EdgeNotificationTime", System.currentTimeMillis()).commit();
        // The is4KWallpaper extra starts the hub in 4K mode with two pages, the image list on page
        // 1.
        VideoRingWallpaperTabActivity hub = start(new Intent().putExtra("is4KWallpaper", true));
        ViewPager pager = hub.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        currentList(hub).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_container).performClick();
        Intent detail = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals("http://u.test/2.jpg", detail.getStringArrayExtra("IMAGE_UHD")[1]);

        // The drawer fragment's root view is itself the RecyclerView of drawer items, so it is
        // laid out by hand like the page lists to give position 3 a holder. Clicking that position
        // switches to notification sounds, shown as three pages opened on page 1.
        RecyclerView drawer = (RecyclerView) hub.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 2000);
        drawer.findViewHolderForAdapterPosition(3).itemView.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** The drawer's unlock item offers the purchase; billing answers unpaid and the screen says so. */
    @Test
    public void purchaseStaysUnpaid() {
        VideoRingWallpaperTabActivity hub = start(new Intent());
        // onResult(4) is called directly to show the purchase offer without clicking through the
        // drawer.
        hub.onResult(4);
        android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The purchase answer arrives through the main looper, so the idle must run before the
        // checks. have_buy_static is read with default true, so the check passes only if the hub
        // actually wrote false.
        offer.findViewById(R.id.time_limit_bnt).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, offer.isShowing());
        assertEquals(false, prefs.getBoolean("have_buy_static", true));
        assertEquals(false, com.share.AppConfig.hasBought);
    }

    /** Setting a ring (storage and write-settings allowed) offers its targets: alarm, notification, contact, ringtone. */
    @Test
    public void ringSetOffersTargets() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoRingWallpaperTabActivity hub = startOnRings();
        currentList(hub).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.set_rl).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog targets = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, targets.isShowing());
        // Set on the first ring must show the target dialog with the contact button visible, and
        // pressing all_ring_bnt must dismiss it.
        assertEquals(View.VISIBLE, targets.findViewById(R.id.contact_bnt).getVisibility());
        targets.findViewById(R.id.all_ring_bnt).performClick();
        assertEquals(false, targets.isShowing());
    }

    /** Tapping a ring's play button marks it playing; a second tap stops the preview. */
    @Test
    public void ringPlayTogglesThePreview() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoRingWallpaperTabActivity hub = startOnRings();
        View play = currentList(hub).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play);
        // The first tap must select the play view and the second must clear it. The change is not
        // immediate, so the inner loop sleeps 50 ms and drains the main looper up to 100 times,
        // about five seconds, stopping early once the state matches.
        for (boolean expected : new boolean[]{true, false}) {
            play.performClick();
            for (int i = 0; i < 100 && play.isSelected() != expected; i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expected, play.isSelected());
        }
    }

    /** A "video" push posts a notification that opens the hub, or the player when it names a video. */
    @Test
    public void videoPushOpensHubOrPlayer() {
        // The service is created through Robolectric so onMessageReceived can be called directly
        // with a data map. The notification it posts is read back from the shadow
        // NotificationManager under id 0.
        com.share.shareapp.firebase.MyFirebaseMessagingService push =
                Robolectric.setupService(com.share.shareapp.firebase.MyFirebaseMessagingService.class);
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("type", "video");
        data.put("title", "New videos");
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("fcm", data, null));
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which then
        // starts a real hub.
        Intent open = Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(VideoRingWallpaperTabActivity.class.getName(), open.getComponent().getClassName());
        VideoRingWallpaperTabActivity hub = start(open);
        assertEquals(3, ((ViewPager) hub.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Adding an id sends the next notification to the player, with the id as its url. It
        // reuses id 0, so the lookup below reads the new notification.
        data.put("id", "http://v.test/fcm.mp4");
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("fcm", data, null));
        open = Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://v.test/fcm.mp4", open.getStringExtra("url"));
    }

    /** A rotation rebuilds the hub: the page shown is the hub's own, still lists its videos and a tap still plays one. */
    @Test
    public void recreatedHubStillPlaysItsVideos() {
        // Built through a controller so that recreate() can destroy and rebuild the activity as a
        // configuration change does. Two seconds of queued work are drained after each step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRingWallpaperTabActivity.class);
        org.robolectric.android.controller.ActivityController<VideoRingWallpaperTabActivity> controller =
                Robolectric.buildActivity(VideoRingWallpaperTabActivity.class, intent).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VideoRingWallpaperTabActivity hub = controller.get();
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // After recreation the pager must open on page 1 with the adapter's fragment attached.
        // Exactly three CategoryFragments means no second set of pages was created alongside the
        // restored ones.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(true, ((com.video.fragment.BaseViewPagerAdapter) pager.getAdapter()).getItem(1).isAdded());
        int pages = 0;
        for (androidx.fragment.app.Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.video.fragment.CategoryFragment) pages++;
        }
        assertEquals(3, pages);

        RecyclerView list = currentList(hub);
        // The rebuilt page still lists 30 videos with two advert rows, and position 2 still plays
        // 2.mp4.
        assertEquals(32, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.content_container).performClick();
        Intent play = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v.test/2.mp4", play.getStringExtra("url"));
    }
}
