/*
 * Lists the image files of the wallpaper folder in a two-column grid and sets a tapped one as the
 * system wallpaper. showFiles rebuilds the grid from the folder in every onResume, so files added
 * while another screen was shown appear on return. onCreateView must run first, because showFiles
 * uses the recycler view and the column width that it sets.
 */
package com.share.shareapp.wallpaper.localwallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.StringTriple;
import com.share.shareapp.wallpaper.WallpaperEachCategoryRecycleAdapater;
import com.smart.edge_screen_song.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wallpapers saved on this device: the files WallpaperDetailActivity downloads and crops into
 * "Android Wallpaper3" under the app's storage folder. A tap sets that file as the wallpaper.
 */
public class LocalWallpaperFragment extends Fragment {

    private RecyclerView recyclerView;
    private int columnWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recent_wallpaper, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Screen width less three 1 dp widths, split over two columns; e.g. 1080 px wide at
        // density 3 gives (1080 - 9) / 2 = 535 px.
        columnWidth = (int) ((getResources().getDisplayMetrics().widthPixels - 3 * px) / 2);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showFiles();
    }

    public static File getWallpaperDir() {
        return new File(MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/Android Wallpaper3/");
    }

    public void showFiles() {
        final List<StringTriple> cells = new ArrayList<>();
        // Null when the folder is missing or is not a directory; the grid then gets an adapter
        // with no cells.
        File[] files = getWallpaperDir().listFiles();
        if (files != null) {
            // Files sort by path name, so the grid keeps the same order between resumes.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // The extension is matched on the lower-cased name, so "A.JPG" counts; subfolders
                // are skipped.
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))) {
                    cells.add(new StringTriple(file.getName(), file.getAbsolutePath(), ""));
                }
            }
        }
        recyclerView.setAdapter(new WallpaperEachCategoryRecycleAdapater(cells, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped cell's tag is read as its index in cells, and the second value of
                // that entry is the file's absolute path.
                setWallpaper(cells.get((Integer) v.getTag()).getSecond());
            }
        }, columnWidth));
    }

    private void setWallpaper(String path) {
        // A tap that arrives after the fragment is detached does nothing.
        if (getActivity() == null) {
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // decodeFile gives null for a file it cannot read as an image; the wallpaper is then
            // not set and no toast shows.
            if (bitmap != null) {
                WallpaperManager.getInstance(getActivity().getApplicationContext()).setBitmap(bitmap);
                Toast.makeText(getActivity(), R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A failure while decoding or setting the wallpaper is reported and not shown to the
            // user.
            EventReporter.reportError(e);
        }
    }
}
