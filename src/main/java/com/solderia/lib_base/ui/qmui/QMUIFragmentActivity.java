package com.solderia.lib_base.ui.qmui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Hosts {@link QMUIFragment} pages in one container view whose id the subclass names. Back goes
 * to the current page's popBackStack.
 */
public abstract class QMUIFragmentActivity extends FragmentActivity {

    protected abstract int getFragmentContainerId();

    /**
     * Window features and flags; runs before any content view is set.
     */
    public void setupWindow() {
    }

    /**
     * Runs once the container is in place.
     */
    public void onInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindow();
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getFragmentContainerId());
        setContentView(container);
        onInit();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    public void startFragment(QMUIFragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof QMUIFragment) {
            ((QMUIFragment) fragment).popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
