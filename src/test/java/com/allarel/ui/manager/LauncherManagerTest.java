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
import com.allarel.model.AppInfo;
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LauncherManagerActivity openFromTheMenu() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        launcher.showMainPopupWithLayout();
        launcher.primaryPopup.contentView.findViewById(R.id.rl_reorder).performClick();
        Intent reorder = shadowOf(launcher).getNextStartedActivity();
        LauncherManagerActivity manager = Robolectric.buildActivity(LauncherManagerActivity.class, reorder).setup().get();
        idle();
        return manager;
    }

    private static View cell(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static List<AppInfo> items(RecyclerView grid) {
        return ((BaseRecyclerViewAdapter<AppInfo>) grid.getAdapter()).getItems();
    }

    @Test
    public void aHotseatAppIsDeletedAndAnotherAddedThroughTheAppPicker() {
        LauncherManagerActivity manager = openFromTheMenu();
        RecyclerView hotseat = manager.findViewById(R.id.hotseat_recycler_view);
        int filled = -1;
        for (int i = 0; i < 4 && filled < 0; i++) {
            if (items(hotseat).get(i) != null) filled = i;
        }
        assertTrue("the launcher loaded a hotseat", filled >= 0);
        cell(hotseat, filled).performClick(); // edit mode
        idle();
        cell(hotseat, filled).findViewById(R.id.delete).performClick();
        idle();
        assertNull(CollectionUtils.toAppList(4, AppDataManager.hotseatApps).get(filled));

        ShadowActivity shadow = shadowOf(manager);
        cell(hotseat, filled).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(OtherAppsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(filled, pick.intent.getIntExtra("EditPosition", -1));

        Activity picker = Robolectric.buildActivity(OtherAppsActivity.class, pick.intent).setup().get();
        ListView apps = picker.findViewById(R.id.list_hide);
        apps.getAdapter().getView(0, null, apps).findViewById(R.id.group_layout_1122).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, result);
        idle();
        AppInfo added = CollectionUtils.toAppList(4, AppDataManager.hotseatApps).get(filled);
        assertNotNull(added);
        assertEquals(result.getStringExtra("packageName"), added.getPackageName());
    }

    @Test
    public void aFolderIsRenamedAndTheNameKeptOnBack() {
        LauncherManagerActivity manager = openFromTheMenu();
        FolderIcon folder = ShortCutManager.folderIcons.get(0);
        ViewPager pager = manager.findViewById(R.id.view_pager);
        View folderCell = null;
        for (int i = 0; i < pager.getChildCount() && folderCell == null; i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            int at = items(page).indexOf(folder.appInfo2);
            if (at >= 0) folderCell = cell(page, at);
        }
        folderCell.performClick();
        idle();
        EditText name = manager.findViewById(R.id.folder_name_edit);
        name.setText("Games");
        manager.findViewById(R.id.folder_back).performClick();
        idle();
        assertEquals("Games", folder.folderName);
        assertEquals("Games", folder.appInfo2.getAppName());
    }
}
