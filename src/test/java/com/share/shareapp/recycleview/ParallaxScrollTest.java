/*
 * Checks the parallax list inside a Robolectric activity. A 20-row adapter binds one shared
 * 100×400 bitmap to every row's ParallaxImageView, and the list is measured and laid out at
 * 400×600. The second row's image translation is then read before and after a 100 px scroll. The
 * same run confirms that a listener set on the list still receives that scroll's dy, and that
 * position 1 is held by the same image view afterwards.
 */
package com.share.shareapp.recycleview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The entertainment list's parallax rows: scrolling moves each row's picture and still reaches the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class ParallaxScrollTest {

    /**
     * Reads the picture's vertical offset by copying the image matrix, unpacking its nine values
     * and returning entry MTRANS_Y, the y translation.
     */
    private static float translateY(ParallaxImageView image) {
        float[] values = new float[9];
        new Matrix(image.getImageMatrix()).getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void scrollingShiftsTheRowPictureAndForwardsToTheCallersListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Bitmap picture = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        final List<MyViewHolder> holders = new ArrayList<>();
        ParallaxRecyclerView list = new ParallaxRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<MyViewHolder>() {
            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MyViewHolder holder = new MyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_view_recycle, parent, false));
                holders.add(holder);
                return holder;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                holder.image.setImageBitmap(picture);
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        final List<Integer> scrolled = new ArrayList<>();
        // Registered through setOnScrollListener, the single-listener setter; the later check that
        // dy 100 arrives is what shows the list still forwards scroll events to it.
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled.add(dy);
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 600));
        // Measuring and laying out by hand at exactly 400×600 makes the list create its rows now;
        // without a layout pass findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);

        ParallaxImageView secondRow = ((MyViewHolder) list.findViewHolderForAdapterPosition(1)).image;
        float before = translateY(secondRow);
        list.scrollBy(0, 100);
        float after = translateY(secondRow);

        assertTrue("row picture moves with the row: " + before + " -> " + after, after != before);
        assertTrue(scrolled.contains(100));
        // Position 1 must still map to the same view, so the before and after offsets were both
        // read from one row that stayed on screen.
        assertEquals(secondRow, ((MyViewHolder) list.findViewHolderForAdapterPosition(1)).image);
    }
}
