/*
 * Lists the stored favourite wallpapers in a two-column grid and opens the detail screen for a
 * tapped cell. onCreateView builds the grid, computes the cell width and opens the favourites
 * store. showFavorites runs on every resume: it reads the stored label/value pairs into parallel
 * arrays and sets a fresh adapter. onDestroy closes the store and drops it.
 */
package com.share.shareapp.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers starred in WallpaperDetailActivity (FavoriteDbHelper), in a two-column grid. The
 * list is read again on each resume, so a star set or cleared in the detail screen shows on return.
 */
public class Activity_Favorite extends Fragment {

    private RecyclerView recyclerView;
    private FavoriteDbHelper favorites;
    private int columnWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recent_wallpaper, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Takes the screen width minus three 1dp gaps (the two edges and the middle) and halves
        // it. On a 1080px screen at density 3, (1080 - 9) / 2 gives 535px per column.
        columnWidth = (int) ((getResources().getDisplayMetrics().widthPixels - 3 * px) / 2);
        favorites = new FavoriteDbHelper(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showFavorites();
    }

    public void showFavorites() {
        // Does nothing before onCreateView, after onDestroy, or while the fragment is detached
        // from its activity.
        if (favorites == null || getActivity() == null) {
            return;
        }
        final List<LabeledValue> items = favorites.getFavorites();
        final String[] imageArray = new String[items.size()];
        final String[] catNameArray = new String[items.size()];
        List<StringTriple> cells = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            imageArray[i] = items.get(i).getValue();
            catNameArray[i] = items.get(i).getLabel();
            // The arrays keep the same order as the cells, so the index sent as POSITION_ID picks
            // the matching image and name in the detail screen.
            cells.add(new StringTriple(catNameArray[i], imageArray[i], ""));
        }
        recyclerView.setAdapter(new WallpaperEachCategoryRecycleAdapater(cells, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    // The view's tag is cast to Integer. A missing tag or one of another type
                    // throws here, and the catch reports it instead of letting it crash.
                    intent.putExtra("POSITION_ID", (Integer) v.getTag());
                    intent.putExtra("IMAGE_ARRAY", imageArray);
                    intent.putExtra("IMAGE_CATNAME", catNameArray);
                    startActivity(intent);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }, columnWidth));
    }

    @Override
    public void onDestroy() {
        if (favorites != null && !favorites.isClosed()) {
            favorites.closeDatabase();
        }
        favorites = null;
        super.onDestroy();
    }
}
