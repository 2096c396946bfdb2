/*
 * Tests LauncherManagerActivity under Robolectric, opened from the launcher's menu.
 * openFromTheMenu() reloads the app data, starts the launcher, taps the reorder item and builds
 * the manager from the intent that tap started. cell() lays out a grid so its cells exist to be
 * tapped, and pickAnApp() runs the app picker and returns its result to the manager. The tests
 * cover adding and deleting a hotseat app, renaming a folder, restoring an open folder after the
 * manager is recreated, and creating a folder from the slot's choice dialog.
 */
package com.allarel.ui.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allarel.LauncherActivity;
import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.CollectionUtils;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;
import com.share.data.app.OtherAppsActivity;
import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen manager as the launcher menu's reorder item opens it, over the launcher's
 * loaded hotseat, screens and folders.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherManagerTest {

    /**
     * Runs the main looper's pending tasks, so work posted by a click is done before the test
     * asserts on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the controller rather than the activity, so a test can recreate the manager.
     */
    private static ActivityController<LauncherManagerActivity> openFromTheMenu() throws Exception {
        // AppDataManager is a process-wide singleton that Robolectric keeps from earlier tests,
        // bound to their application: this test's process loads a fresh one, as MyApplication does.
        java.lang.reflect.Field holder = AppDataManager.class.getDeclaredField("instanceHolder");
        java.lang.reflect.Field value = com.share.LazyValue.class.getDeclaredField("value");
        holder.setAccessible(true);
        value.setAccessible(true);
        // Clearing the cached value in the static holder makes the next getInstance() build a new
        // AppDataManager. setAccessible lets reflection read and write the fields whatever their
        // access.
        value.set(holder.get(null), null);
        // Loading from the database before the launcher starts gives it the hotseat, screens and
        // folders that the tests look up.
        AppDataManager.getInstance().appLoadFromDb();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        launcher.showMainPopupWithLayout();
        // The reorder item has to be tapped after the main popup is shown, because the item is
        // found in that popup's content view.
        launcher.primaryPopup.contentView.findViewById(R.id.rl_reorder).performClick();
        Intent reorder = shadowOf(launcher).getNextStartedActivity();
        ActivityController<LauncherManagerActivity> manager =
                Robolectric.buildActivity(LauncherManagerActivity.class, reorder).setup();
        idle();
        return manager;
    }

    private static View cell(RecyclerView grid, int position) {
        // A RecyclerView creates view holders only after measure and layout. The grid is measured
        // at an exact width of 1080 and at most 1920 high. A position that does not fit in that
        // height has no holder, and the call would then fail.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static List<AppInfo> items(RecyclerView grid) {
        // The adapter's backing list. Null entries are empty slots, which the tests find with
        // indexOf and lastIndexOf.
        return ((BaseRecyclerViewAdapter<AppInfo>) grid.getAdapter()).getItems();
    }

    /** Picks the first app the picker takes and hands its result back to the manager. */
    private static Intent pickAnApp(ShadowActivity manager, ShadowActivity.IntentForResult pick) {
        Activity picker = Robolectric.buildActivity(OtherAppsActivity.class, pick.intent).setup().get();
        ListView apps = picker.findViewById(R.id.list_hide);
        // Rows are clicked in order until one click finishes the picker, so the first app it
        // accepts is the one picked. The assertion below fails if no row finishes it.
        for (int row = 0; row < apps.getAdapter().getCount() && !picker.isFinishing(); row++) {
            apps.getAdapter().getView(row, null, apps).findViewById(R.id.group_layout_1122).performClick();
        }
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result intent is handed to the manager as the reply to the request it made.
        manager.receiveResult(pick.intent, Activity.RESULT_OK, result);
        idle();
        return result;
    }

    @Test
    public void anAppIsAddedToTheHotseatThroughThePickerAndDeleted() throws Exception {
        LauncherManagerActivity manager = openFromTheMenu().get();
        RecyclerView hotseat = manager.findViewById(R.id.hotseat_recycler_view);
        // The first empty hotseat slot. The test needs at least one.
        int slot = items(hotseat).indexOf(null);
        assertTrue("the hotseat has an empty slot", slot >= 0);
        ShadowActivity shadow = shadowOf(manager);
        cell(hotseat, slot).performClick(); // edit mode
        idle();
        // In edit mode a second tap on an empty slot starts the picker for a result, with the slot
        // index in EditPosition.
        cell(hotseat, slot).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(OtherAppsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(slot, pick.intent.getIntExtra("EditPosition", -1));

        Intent result = pickAnApp(shadow, pick);
        // The saved hotseat is read back as a slot-indexed list, where null means an empty slot.
        // The picked package now sits in the chosen slot.
        AppInfo added = CollectionUtils.toAppList(4, AppDataManager.hotseatApps).get(slot);
        assertNotNull(added);
        assertEquals(result.getStringExtra("packageName"), added.getPackageName());

        // The cell's delete button empties the slot again.
        cell(hotseat, slot).findViewById(R.id.delete).performClick();
        idle();
        assertNull(CollectionUtils.toAppList(4, AppDataManager.hotseatApps).get(slot));
    }

    /** Taps the folder's cell on the manager's screen pages, which opens the folder screen. */
    private static void openTheFolder(LauncherManagerActivity manager, FolderIcon folder) {
        ViewPager pager = manager.findViewById(R.id.view_pager);
        View folderCell = null;
        for (int i = 0; i < pager.getChildCount() && folderCell == null; i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            List<AppInfo> onPage = items(page);
            for (int at = 0; at < onPage.size() && folderCell == null; at++) {
                // A folder's cell is matched by the container value it shares with the folder
                // icon's AppInfo. The null checks in both loop conditions stop the search at the
                // first match.
                if (onPage.get(at) != null && onPage.get(at).getContainer() == folder.appInfo2.getContainer()) {
                    folderCell = cell(page, at);
                }
            }
        }
        // If the cell is not found, the message gives the folder's screen and the page count.
        assertNotNull("folder on screen " + folder.appInfo2.getScreen() + ", pages " + pager.getChildCount(), folderCell);
        folderCell.performClick();
        idle();
    }

    @Test
    public void aFolderIsRenamedAndTheNameKeptOnBack() throws Exception {
        LauncherManagerActivity manager = openFromTheMenu().get();
        // Takes the first folder the launcher loaded. The tests need at least one folder saved in
        // the database.
        FolderIcon folder = ShortCutManager.folderIcons.get(0);
        openTheFolder(manager, folder);
        EditText name = manager.findViewById(R.id.folder_name_edit);
        name.setText("Games");
        manager.findViewById(R.id.folder_back).performClick();
        idle();
        // Going back keeps the typed name both on the folder icon and in its AppInfo.
        assertEquals("Games", folder.folderName);
        assertEquals("Games", folder.appInfo2.getAppName());
    }

    @Test
    public void anOpenFolderComesBackWithItsAppsWhenTheManagerIsRecreated() throws Exception {
        ActivityController<LauncherManagerActivity> controller = openFromTheMenu();
        FolderIcon folder = ShortCutManager.folderIcons.get(0);
        openTheFolder(controller.get(), folder);
        // The back-stack depth with the folder open. After recreation it has to be the same, so
        // the folder fragment comes back without an extra stack entry.
        int depth = controller.get().getSupportFragmentManager().getBackStackEntryCount();
        controller.recreate();
        idle();
        LauncherManagerActivity manager = controller.get();
        assertTrue(manager.getCurrentFragment() instanceof LauncherFolderFragment);
        List<AppInfo> shown = items(manager.findViewById(R.id.folder_recycler_view));
        // Every app in the folder reappears. Null entries are empty cells, so they are not
        // counted.
        assertEquals(folder.apps.size(), shown.size() - java.util.Collections.frequency(shown, null));
        assertEquals(depth, manager.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFolderIsCreatedFromTheChoiceDialogAndFilledThroughThePicker() throws Exception {
        LauncherManagerActivity manager = openFromTheMenu().get();
        ViewPager pager = manager.findViewById(R.id.view_pager);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        // The last empty cell on the first screen page.
        int slot = items(page).lastIndexOf(null);
        cell(page, slot).performClick(); // edit mode
        idle();
        cell(page, slot).performClick();
        idle();
        android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The choice dialog's buttons are found by position: the content view's first child, then
        // its third child, then that row's second button. The text check guards against a layout
        // change.
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup)
                ((android.view.ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        android.widget.Button folderButton = (android.widget.Button) buttons.getChildAt(1);
        assertEquals(manager.getString(R.string.menu_item_folder), folderButton.getText().toString());
        folderButton.performClick();
        idle();

        EditText name = manager.findViewById(R.id.folder_name_edit);
        // A new folder starts with no name.
        assertEquals("", name.getText().toString());
        RecyclerView folder = manager.findViewById(R.id.folder_recycler_view);
        cell(folder, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(OtherAppsActivity.class.getName(), pick.intent.getComponent().getClassName());
        int container = pick.intent.getIntExtra("EditScreen", -1);
        // Values above 101 are folder containers rather than screens, as the assertion message
        // says, and the folder's first cell is position 0.
        assertTrue("a folder container, not a screen: " + container, container > 101);
        assertEquals(0, pick.intent.getIntExtra("EditPosition", -1));

        // named "Work" and given an app, the folder shows on the page the back arrow returns to
        name.setText("Work");
        pickAnApp(shadowOf(manager), pick);
        manager.findViewById(R.id.folder_back).performClick();
        idle();
        // The first page is looked up again after going back, because the pager may have rebuilt
        // its children.
        page = (RecyclerView) ((ViewPager) manager.findViewById(R.id.view_pager)).getChildAt(0);
        assertEquals("Work", items(page).get(slot).getAppName());
    }
}
