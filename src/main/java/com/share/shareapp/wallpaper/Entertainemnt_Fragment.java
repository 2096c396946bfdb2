/*
 * Fragment that only inflates the entertrainment_layout layout and adds no behaviour.
 */
package com.share.shareapp.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.smart.edge_screen_song.R;

public class Entertainemnt_Fragment extends Fragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public Entertainemnt_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.entertrainment_layout,
                container, false);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
