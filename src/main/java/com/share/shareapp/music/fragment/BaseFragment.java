/*
 * Gives music pages a fixed setup order once their view exists: views are bound first, so init and
 * setListener can use the bound fields. It also offers a shared service lookup, which returns null
 * while PlayService is not bound.
 */
package com.share.shareapp.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.service.PlayService;
import com.share.shareapp.music.utils.annotation.ViewBinder;

/**
 * Base of the music pages: once the view exists its @ViewBind fields are set, then init and
 * setListener run.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Posts to the main thread, where views may be touched.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewBinder.bind(this, view);
        init();
        setListener();
    }

    protected abstract void init();

    protected abstract void setListener();

    public PlayService getPlayService() {
        return PlayServiceHolder.getPlayService();
    }
}
