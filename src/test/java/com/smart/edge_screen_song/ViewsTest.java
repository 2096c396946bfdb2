/*
 * Robolectric checks of custom views and dialogs: a bottom-sheet dialog, a fading layout, a title
 * bar, vertical text, a zoomable image, a hide-on-scroll bottom bar behaviour and a frame that
 * paints a scrim over window insets. Each test builds its view on the fresh Activity from setUp.
 * It drives the view by measure and layout, touch events, nested-scroll callbacks or inset
 * dispatch, then reads back visibility, matrix values, pixels or dialog attributes. The main
 * looper is idled where the code under test animates or posts.
 */
package com.smart.edge_screen_song;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.share.shareapp.ControlCode.customui.FadeConstraintLayout;
import com.share.shareapp.wallpaper.Fragment_ScrimInsetsFrameLayout;
import com.share.shareapp.wallpaper.ZoomableImageView;
import com.share.ui.BottomBarBehavior;
import com.share.ui.TextVertical;
import com.share.ui.dialog.LayoutBottomSheet;
import com.solderia.lib_base.ui.view.AppTitleView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A new, fully started Activity for each test gives the views a themed context and a
        // window for dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bottomSheetOpensAsACancelableBottomDialogWithTheSlideAnimationAndCloses() {
        // The sheet is built from a layout resource. Calling show creates the Dialog that
        // ShadowDialog then reports as the latest.
        LayoutBottomSheet sheet = new LayoutBottomSheet.Builder(activity).setLayoutRes(R.layout.list_item).build();
        sheet.show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Gravity and animation style are read from the window attributes after show, so they must
        // be set on the window by then.
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(R.style.BottomToTopAnim, params.windowAnimations);
        // The inflated list_item content is inside the dialog and is found by its text view id.
        assertTrue(dialog.findViewById(R.id.content_text) != null);

        sheet.dismiss();
        assertFalse(dialog.isShowing());
    }

    /** Each show builds a new dialog around the same content view, which leaves the old one. */
    @Test
    public void bottomSheetOpensAgainAfterItWasClosed() {
        LayoutBottomSheet sheet = new LayoutBottomSheet.Builder(activity).setLayoutRes(R.layout.list_item).build();
        sheet.show();
        sheet.dismiss();
        sheet.show();
        // The latest dialog is the one made by this second show.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fadeLayoutTakesNoInputWhileHiddenAndBuzzesWhenShownAgain() throws InterruptedException {
        FadeConstraintLayout layout = new FadeConstraintLayout(activity);
        // Going GONE also disables the layout, so it takes no input while hidden.
        layout.setVisibility(View.GONE);
        assertFalse(layout.isEnabled());
        assertEquals(View.GONE, layout.getVisibility());

        layout.setVisibility(View.VISIBLE);
        assertTrue(layout.isEnabled());
        // The test polls for vibration up to 250 × 20 ms, about 5 s, so it does not depend on when
        // the buzz starts after the layout is shown.
        for (int i = 0; i < 250 && !shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating(); i++) {
            Thread.sleep(20);
        }
        // The buzz lasts 38 ms.
        assertEquals(38, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void titleViewShowsBackOnlyWithAListener() {
        AppTitleView title = new AppTitleView(activity);
        View back = title.findViewById(R.id.iv_back);
        // A null listener hides the back icon. Setting a listener shows the icon again and wires
        // its click.
        title.setBackClickListener(null);
        assertEquals(View.GONE, back.getVisibility());

        final int[] clicks = {0};
        title.setBackClickListener(v -> clicks[0]++);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verticalTextTakesTheTextLengthAsItsHeight() {
        // NATIVE graphics mode gives real text measurement, which the height needs in order to
        // follow the string length.
        TextVertical text = new TextVertical(activity);
        text.setText("Weather forecast");
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For these 16 characters laid out vertically, the measured height is more than three
        // times the width.
        assertTrue(text.getMeasuredHeight() > 3 * text.getMeasuredWidth());
    }

    @Test
    public void verticalTextMadeInCodeMeasuresEmptyBeforeItsTextIsSet() {
        // Made without text, the view measures 0 high under UNSPECIFIED specs.
        TextVertical text = new TextVertical(activity);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, text.getMeasuredHeight());
    }

    /**
     * Builds a one-pointer event at (x, y) with both down time and event time set to now and no
     * meta state. Each caller dispatches it straight to the view.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void zoomableImageFitsCentredAndTreatsASmallTouchAsATapButDoesNotPanUnzoomed() {
        ZoomableImageView image = new ZoomableImageView(activity, Robolectric.buildAttributeSet().build());
        // A 200×100 bitmap in a 100×200 view fits at scale min(100/200, 200/100) = 0.5. That gives
        // a 100×50 image, centred vertically at (200 − 50) / 2 = 75.
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 100, 200);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(0.5f, m[Matrix.MSCALE_X], 0f);
        assertEquals(75f, m[Matrix.MTRANS_Y], 0f);

        final int[] clicks = {0};
        image.setOnClickListener(v -> clicks[0]++);
        // A down and an up 2 px apart count as a tap, so the click listener fires once.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 52, 52));
        assertEquals(1, clicks[0]);

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A 40 px drag is not a tap, so the click count stays 1. At the fitted scale the image is
        // not panned, so the Y translation stays 75.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 90));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 90));
        assertEquals(1, clicks[0]);
        image.getImageMatrix().getValues(m);
        assertEquals(75f, m[Matrix.MTRANS_Y], 0f);
    }

    @Test
    public void bottomBarHidesOnATouchScrollUpAndReturnsOnAScrollBack() {
        // The bar is laid out in a 480×800 coordinator, so its top and the parent height set how
        // far it slides out.
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        View bar = new View(activity);
        parent.addView(bar);
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        // The behaviour is built with null attributes and accepts a vertical nested scroll of
        // touch type.
        BottomBarBehavior behavior = new BottomBarBehavior(activity, null);
        int[] consumed = new int[2];
        assertTrue(behavior.onStartNestedScroll(parent, bar, bar, bar, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));

        // A non-touch pre-scroll of 30 px is ignored: after a second of idling the bar is still
        // visible.
        behavior.onNestedPreScroll(parent, bar, bar, 0, 30, consumed, ViewCompat.TYPE_NON_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A touch pre-scroll of +30 px hides the bar. Once the animation ends it is invisible and
        // translated by 800 − top, which puts it fully below the parent.
        behavior.onNestedPreScroll(parent, bar, bar, 0, 30, consumed, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(800f - bar.getTop(), bar.getTranslationY(), 0.5f);

        // A further +10 px in the same direction leaves it hidden.
        behavior.onNestedPreScroll(parent, bar, bar, 0, 10, consumed, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Scrolling back by −10 px shows it again with translation 0.
        behavior.onNestedPreScroll(parent, bar, bar, 0, -10, consumed, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scrimPaintsOnlyTheInsetBandsOnceInsetsArrive() {
        // The insetForeground attribute makes the scrim colour opaque red.
        Fragment_ScrimInsetsFrameLayout frame = new Fragment_ScrimInsetsFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#FFFF0000").build());
        final Rect[] told = new Rect[1];
        frame.setOnInsetsCallback(r -> told[0] = r);
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);
        // Before any insets arrive nothing is painted, so the top-left area stays transparent.
        assertEquals(0, draw(frame).getPixel(5, 5));

        // System insets are top 10 and bottom 20. The callback receives them as a Rect in left,
        // top, right, bottom order.
        frame.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 10, 0, 20)).build());
        Bitmap shot = draw(frame);
        assertEquals(new Rect(0, 10, 0, 20), told[0]);
        // y 5 lies in the top band and y 90 in the bottom band (80–100). y 50 lies between them
        // and stays transparent.
        assertEquals(0xFFFF0000, shot.getPixel(50, 5));
        assertEquals(0xFFFF0000, shot.getPixel(50, 90));
        assertEquals(0, shot.getPixel(50, 50));
    }

    private static Bitmap draw(View view) {
        // The bitmap is 100×100 to match the frame's layout size.
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }
}
