/*
 * Keeps a date bitmap and a combined date-and-time bitmap current. The constructor and register()
 * both call refreshBitmaps(). Once registered, a broadcast receiver re-renders on each minute
 * tick, clock or time-zone change, configuration change and screen-on. Each refresh runs on its
 * own thread under a shared lock, recycles the previous bitmaps, renders new ones through
 * DesktopConfig and may notify DesktopConfig.refreshListener. The Calendar is static, so every
 * instance and the static formatters share it, and a time-zone broadcast replaces it for all of
 * them.
 */
package com.allarel.opengl;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;

import com.allarel.opengl.item.AppIcon;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public class ClockRenderer {
    /**
     * Null until the first constructor runs; the receiver replaces it when the time zone changes.
     */
    private static Calendar calendar;
    public AppIcon renderer;
    public Bitmap dateBitmap;
    public Bitmap timeBitmap;
    /**
     * Tracks whether timeReceiver is registered, so unregister() only calls unregisterReceiver
     * after a successful register().
     */
    public boolean registered;
    /**
     * Set true once a refresh has built both bitmaps; nothing here sets it back to false.
     */
    public boolean dateReady;
    /**
     * Serialises refresh threads so one does not recycle bitmaps while another is building them.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private Context context;

    public ClockRenderer(Context context) {
        try {
            this.context = context;
            calendar = Calendar.getInstance();
            // Renders the first bitmaps at once, before any broadcast arrives.
            refreshBitmaps();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatDate() {
        try {
            final Locale localeDefault = Locale.getDefault();
            String pattern;
            SimpleDateFormat simpleDateFormat;
            // A language code ending in "ko" gets a fixed pattern; every other locale gets the
            // skeleton "eeeMMMMd" (abbreviated weekday, full month name, day).
            if ((Locale.getDefault()).getLanguage().endsWith("ko"))
                pattern = "EEEE, d MMM";
            else
                pattern = "eeeMMMMd";
            // getBestDateTimePattern exists from API 18 and turns the skeleton into the locale's
            // preferred pattern; older devices and a NoSuchMethodError fall back to numeric
            // yyyy-MM-dd.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    pattern = android.text.format.DateFormat.getBestDateTimePattern(localeDefault, pattern);
                    simpleDateFormat = new SimpleDateFormat(pattern, localeDefault);
                } catch (NoSuchMethodError e) {
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                }
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            // Throws a NullPointerException if no instance has created the calendar yet; the catch
            // below then returns an empty string.
            calendar.setTimeInMillis(System.currentTimeMillis());
            return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
        } catch (Exception e) {
            EventReporter.reportError(e);
            return "";
        }
    }

    public static String getDateText() {
        return formatDate();
    }

    public static String getTimeText() {
        try {
            Date date = new Date();
            // 24-hour clock with leading zeros, so 9:05 in the evening gives "21:05".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return "";
    }

    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime, so the per-minute update
     * depends on this call.
     */
    public void register() {
        try {
            IntentFilter waitingFilter = new IntentFilter();
            waitingFilter.addAction(Intent.ACTION_TIME_TICK);
            waitingFilter.addAction(Intent.ACTION_TIME_CHANGED);
            waitingFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            waitingFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            waitingFilter.addAction(Intent.ACTION_SCREEN_ON);

            // No broadcaster permission is required, and with a null handler onReceive runs on the
            // main thread.
            context.registerReceiver(timeReceiver, waitingFilter, null, null);
            registered = true;
            // Redraws right away so the bitmaps are current without waiting for the next tick.
            refreshBitmaps();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void unregister() {
        try {
            if (registered) {
                context.unregisterReceiver(timeReceiver);
            }
            // Also cleared when nothing was registered; if unregisterReceiver throws, this line is
            // skipped and the flag stays true.
            registered = false;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only a time-zone change carries data used here: the "time-zone" extra replaces the
            // shared calendar, and a missing or empty id keeps the old one.
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String timeZone = intent.getStringExtra("time-zone");
                if (timeZone != null && !timeZone.isEmpty()) {
                    try {
                        calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
                    } catch (NullPointerException e) {
                        EventReporter.reportError(e);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }

            } else if (action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIME_CHANGED)) {

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {

            }
            // Every action received ends in a refresh, including the tick, time-change and
            // screen-on branches that do nothing themselves.
            refreshBitmaps();
        }

    };

    public void refreshBitmaps() {
        // Each call starts a new thread; the lock makes overlapping calls run one after another.
        new Thread() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    // The isRecycled checks keep a bitmap from being recycled a second time.
                    if (dateBitmap != null && !dateBitmap.isRecycled()) {
                        dateBitmap.recycle();
                    }
                    if (timeBitmap != null && !timeBitmap.isRecycled()) {
                        timeBitmap.recycle();
                    }
                    try {
                        dateBitmap = DesktopConfig.createTextBitmap(formatDate());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        dateBitmap = DesktopConfig.createTextBitmap("");
                    }
                    timeBitmap = DesktopConfig.createWeatherBitmap(getDateText(), getTimeText());
                    dateReady = true;
                    if (!DesktopConfig.textCached && DesktopConfig.refreshListener != null) {
                        DesktopConfig.refreshListener.onRefresh();
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                } finally {
                    // Released in finally so a failed refresh does not block later ones.
                    lock.unlock();
                }
            }
        }.start();
    }
}
