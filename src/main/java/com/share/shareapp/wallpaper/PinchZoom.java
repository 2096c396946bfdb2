/*
 * Shows one image, chosen by index from an array of image paths passed in the launching intent, in
 * a zoomable view under a toolbar titled with the zoom string. It also logs the screen's class
 * name.
 */
package com.share.shareapp.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.talvator.JniUtils;

public class PinchZoom extends AppCompatActivity {
    String[] imageUrls;
    String[] imageCategories;
    int position;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinch_zoom);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ZoomableImageView imageView = findViewById(R.id.IMAGEID);

        Intent i = getIntent();
        imageUrls = i.getStringArrayExtra("ZOOM_IMAGE_URL");
        imageCategories = i.getStringArrayExtra("ZOOM_IMAGE_CATEGORY");
        // Defaults to index 0. An index outside the array throws inside the try, which is caught,
        // so no image is loaded.
        position = i.getIntExtra("POSITION_ID", 0);
        try {
            if (imageUrls != null) {
                // A path starting with "http" is loaded as it is; any other path is put after the
                // server base that JniUtils returns.
                if (imageUrls[position].startsWith("http")) {
                    ImageLoader.getInstance().load(imageUrls[position], imageView);
                } else {
                    ImageLoader.getInstance().load(JniUtils.getSERVERIMAGEDETAILS() + imageUrls[position], imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(R.string.menu_zoom);
        try {
            // Logging failures are caught so they cannot stop the screen from opening.
            EventReporter.logInfo("" + getLocalClassName());
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button is consumed here and does nothing else.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




}
