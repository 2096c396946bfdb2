/*
 * Shows the wallpapers of one category. onCreate reads the category id and name that were left in
 * ThemeSelection and sets the name as the title. On a fresh start it puts a wallpaper fragment
 * into the container, passing the id and name as arguments. The toolbar's up arrow finishes the
 * activity.
 */
package com.share.shareapp.wallpaper;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.smart.edge_screen_song.R;

/**
 * The wallpapers of the category chosen in Activity_Category, which hands it over in
 * ThemeSelection.selectedCatId and selectedCatName.
 */
public class Activity_CategoryItem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(WallpaperCategoryRecycleAdapater.displayName(ThemeSelection.selectedCatName));

        // Runs only on a fresh start. After recreation, the fragment manager restores the earlier
        // fragment with its arguments, so no new one is built.
        if (savedInstanceState == null) {
            int categoryId = 0;
            try {
                // A null or non-numeric id throws NumberFormatException, which leaves categoryId
                // at 0.
                categoryId = Integer.parseInt(ThemeSelection.selectedCatId);
            } catch (NumberFormatException e) {
                // An unknown id shows an empty category.
            }
            Activity_category_wallpaper_fragment fragment = new Activity_category_wallpaper_fragment();
            Bundle args = new Bundle();
            args.putInt("id", categoryId);
            args.putString("message", ThemeSelection.selectedCatName);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
