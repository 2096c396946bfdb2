/*
 * Checks that CustomToast's five factory methods give toasts with the expected background colour,
 * icon, text colour, top gravity and message. It also checks that a clickable toast closes and
 * calls its listener on click, that making a new toast cancels the previous one, and that
 * ToastPresenter shows a long, clickable toast. assertStyle reads the parts of the custom layout
 * by id.
 */
package com.solderia.lib_base.ui.toast;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solderia.lib_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void assertStyle(Toast toast, int background, int icon, int textColour) {
        View layout = toast.getView().findViewById(R.id.toastLayout);
        // The background must be a plain ColorDrawable, or the cast fails.
        assertEquals(background, ((ColorDrawable) layout.getBackground()).getColor());
        ImageView image = layout.findViewById(R.id.toastImageView);
        // Icons are compared by constant state, which drawables loaded from the same resource
        // share even when the instances differ.
        assertSame(app.getDrawable(icon).getConstantState(), image.getDrawable().getConstantState());
        assertEquals(textColour, ((TextView) layout.findViewById(R.id.toastTextView)).getCurrentTextColor());
    }

    @Test
    public void eachTypeGetsItsColourAndIconAtTheTopWithTheMessage() {
        // Succeed, general and urgent toasts use white text on a coloured background. New-message
        // and introduce toasts use grey text on white.
        int white = 0xFFFFFFFF, grey = 0xFF484848;
        Toast toast = CustomToast.makeSucceedToast(app, "saved", Toast.LENGTH_SHORT);
        assertStyle(toast, 0xFF4B87FF, R.mipmap.big_icon_succeed, white);
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.toastTextView)).getText().toString());
        assertEquals(Gravity.TOP, toast.getGravity());

        assertStyle(CustomToast.makeGeneralToast(app, "m", Toast.LENGTH_SHORT, null), 0xFFFFAA32, R.mipmap.big_icon_general, white);
        assertStyle(CustomToast.makeUrgentToast(app, "m", Toast.LENGTH_SHORT), 0xFFFF5A5F, R.mipmap.big_icon_urgent, white);
        assertStyle(CustomToast.makeNewMessageToast(app, "m", Toast.LENGTH_LONG, null), white, R.mipmap.newmessage, grey);
        assertStyle(CustomToast.makeIntroduceToast(app, "m", Toast.LENGTH_LONG, null), white, R.mipmap.introduce1, grey);
    }

    @Test
    public void clickOnAClickableToastClosesItAndCallsTheListener() {
        final int[] clicks = {0};
        Toast toast = CustomToast.makeGeneralToast(app, "m", Toast.LENGTH_SHORT, v -> clicks[0]++);
        // The toast is shown first, so the click acts on a toast that is showing.
        toast.show();

        toast.getView().findViewById(R.id.toastLayout).performClick();

        assertEquals(1, clicks[0]);
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void aNewToastCancelsThePreviousOne() {
        Toast first = CustomToast.makeSucceedToast(app, "one", Toast.LENGTH_SHORT);
        // The second toast is never shown. Creating it is enough to cancel the first.
        CustomToast.makeUrgentToast(app, "two", Toast.LENGTH_SHORT);
        assertTrue(shadowOf(first).isCancelled());
    }

    @Test
    public void presenterShowsNewMessagesLongAndClickable() {
        final int[] clicks = {0};
        // Type 3 with a click listener yields a long toast here. display(null) still shows it, and
        // ShadowToast returns it as the latest.
        new ToastPresenter(app).setType(3).setMessage("hello").setOnClickListener(v -> clicks[0]++).display(null);

        Toast shown = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, shown.getDuration());
        shown.getView().findViewById(R.id.toastLayout).performClick();
        assertEquals(1, clicks[0]);
    }
}
