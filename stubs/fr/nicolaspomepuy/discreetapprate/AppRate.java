// Replacement for DiscreetAppRate (fr.nicolaspomepuy.discreetapprate), not served by Maven Central;
// written from its callers. A discreet bar at the bottom of the activity asks for a rating (five
// stars when showStars is on); a rating is remembered so the bar is not offered again. Five stars
// go to onRateHigh, fewer to onRateLow; the close button dismisses it.
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppRate {
    private static final String PREFS = "discreet_app_rate";
    private static final String KEY_FIRST_USE = "first_use";
    private static final String KEY_RATED = "rated";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public interface OnRatingListener {
        void onRateHigh(int rating);

        void onRateLow(int rating, AppRate appRate);
    }

    public interface OnShowListener {
        void onRateAppShowing(AppRate appRate, View view);

        void onRateAppDismissed();

        void onRateAppClicked();
    }

    private final Activity activity;
    private final SharedPreferences prefs;
    private int minDaysUntilPrompt;
    private boolean showStars;
    private OnRatingListener ratingListener;
    private OnShowListener showListener;
    private View bar;

    private AppRate(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getLong(KEY_FIRST_USE, 0) == 0) {
            prefs.edit().putLong(KEY_FIRST_USE, System.currentTimeMillis()).apply();
        }
    }

    public static AppRate with(Activity activity) {
        return new AppRate(activity);
    }

    public AppRate minDaysUntilPrompt(int days) {
        minDaysUntilPrompt = days;
        return this;
    }

    public AppRate showStars(boolean show) {
        showStars = show;
        return this;
    }

    public AppRate setOnRatingListener(OnRatingListener listener) {
        ratingListener = listener;
        return this;
    }

    public AppRate setOnShowListener(OnShowListener listener) {
        showListener = listener;
        return this;
    }

    /** Shows the bar unless the app was rated, once minDaysUntilPrompt days have passed since first use (or when forced). */
    public void checkAndShow(boolean force) {
        if (isRated()) {
            return;
        }
        long since = System.currentTimeMillis() - prefs.getLong(KEY_FIRST_USE, System.currentTimeMillis());
        if (force || since >= minDaysUntilPrompt * DAY_MS) {
            forceShow();
        }
    }

    public void checkAndShow() {
        checkAndShow(false);
    }

    public void forceShow() {
        if (bar != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.argb(230, 30, 30, 30));
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView label = new TextView(activity);
        label.setText("Rate this app");
        label.setTextColor(Color.WHITE);
        layout.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // A tap on the label only tells the show listener here; DiscreetAppRate itself also opens
        // the app's page in the store when the bar is tapped.
        label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (showListener != null) {
                    showListener.onRateAppClicked();
                }
            }
        });
        if (showStars) {
            RatingBar stars = new RatingBar(activity);
            stars.setNumStars(5);
            stars.setStepSize(1f);
            stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser && rating > 0) {
                        rate((int) rating);
                    }
                }
            });
            layout.addView(stars, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setPadding(pad, 0, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
                if (showListener != null) {
                    showListener.onRateAppDismissed();
                }
            }
        });
        layout.addView(close);
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar = layout;
        if (showListener != null) {
            showListener.onRateAppShowing(this, layout);
        }
    }

    /** Records a rating of 1 to 5 stars and tells the rating listener. */
    public void rate(int rating) {
        prefs.edit().putBoolean(KEY_RATED, true).apply();
        if (ratingListener == null) {
            hide();
        } else if (rating >= 5) {
            ratingListener.onRateHigh(rating);
            hide();
        } else {
            ratingListener.onRateLow(rating, this);
        }
    }

    public boolean isShowing() {
        return bar != null;
    }

    public boolean isRated() {
        return prefs.getBoolean(KEY_RATED, false);
    }

    public void hide() {
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }
}
