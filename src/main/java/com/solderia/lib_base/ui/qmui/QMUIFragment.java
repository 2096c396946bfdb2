package com.solderia.lib_base.ui.qmui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A page shown in a {@link QMUIFragmentActivity}'s container: the page builds its view in
 * onCreateView(), opens the next page with startFragment and leaves with popBackStack (the last page
 * closes the activity).
 */
public abstract class QMUIFragment extends Fragment {

    /**
     * Builds this page's view.
     */
    protected abstract View onCreateView();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    /**
     * The activity hosting this page.
     */
    public QMUIFragmentActivity getBaseFragmentActivity() {
        return (QMUIFragmentActivity) getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void startFragment(QMUIFragment fragment) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.startFragment(fragment);
        }
    }

    public void popBackStack() {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
