package com.share.activity;

import android.app.Activity;
import android.widget.TextView;

import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The privacy screen (feedback rows of SettingActivityForCubeEffects) and the help screen
 * (SettingForEdge, PanelsSettingActivity, the theme category screen) show their text and close
 * from the back arrow.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndHelpTest {

    private void showsTextAndClosesFromBack(Class<? extends Activity> screen, int text) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.content)).getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyAndHelpShowTheirTextAndCloseFromBack() {
        showsTextAndClosesFromBack(PrivacyActivity.class, R.string.privacy_policy_text);
        showsTextAndClosesFromBack(HelpForYourActivity.class, R.string.help_for_your_text);
    }
}
