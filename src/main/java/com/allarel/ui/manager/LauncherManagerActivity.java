/*
 * Full-screen host activity for the launcher manager. It opens the main fragment for the screen
 * index passed in the "WhichScreen" extra, then forwards activity results, permission results and
 * back presses to whichever fragment is current.
 */
package com.allarel.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solderia.lib_base.ui.qmui.QMUIFragmentActivity;
import com.smart.edge_screen_song.R;

public class LauncherManagerActivity extends QMUIFragmentActivity {
    /**
     * Refreshed from getCurrentFragment before each forwarded event; after recreation it stays
     * null until one of those handlers runs.
     */
    public Fragment currentFragment;
    public int whichScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whichScreen = getIntent().getIntExtra("WhichScreen",0);
        // Only on first creation: after recreation the fragment manager restores its own back
        // stack, and adding the main fragment again would stack a second copy.
        if (savedInstanceState == null) {
            currentFragment = LauncherManangerMainFragment.newInstance(whichScreen);
            getSupportFragmentManager().beginTransaction().replace(getFragmentContainerId(),
                    currentFragment, currentFragment.getClass().getSimpleName()).addToBackStack(currentFragment.getClass().getSimpleName()).commit();
        }

    }

    @Override
    public void setupWindow() {
        // Called as a window setup hook; the title feature must be requested before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.activity_launcher_manager;
    }

    /**
     * Hands the result to the current fragment after the default handling, so the fragment shown
     * at that moment can act on its own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The main fragment can claim the back press through handleBackPress returning true; otherwise
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof LauncherManangerMainFragment
                && ((LauncherManangerMainFragment) currentFragment).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
