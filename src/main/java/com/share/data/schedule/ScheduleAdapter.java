/*
 * Feeds a list view with schedule events, one row per event showing "start - stop" and its title.
 * The constructor captures the current hour and minute and, through compareTime and
 * findCurrentIndex, records the id of the event to mark; getView then stores the list position of
 * that event's row in selectedPosition while binding rows. When the event list is empty, getCount
 * reports one row and getView fills it with placeholder text and a click handler that asks the
 * hosting LauncherActivity for calendar permission before opening the calendar's new-event screen.
 */
package com.share.data.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.LauncherActivity;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ScheduleAdapter extends BaseAdapter {
    /**
     * Static, so one value is shared by every adapter instance; the constructor consults it only
     * when fixedTime is true.
     */
    private static int sRefreshState;
    private int[] colorPalette = {Color.rgb(159, 182, 205), Color.rgb(121, 205, 205), Color.rgb(250, 250, 210),
            Color.rgb(255, 228, 181), Color.rgb(244, 164, 96), Color.rgb(238, 207, 161), Color.rgb(193, 205, 193),
            Color.rgb(193, 205, 205), Color.rgb(72, 118, 255), Color.rgb(79, 148, 205), Color.rgb(108, 166, 205),
            Color.rgb(180, 205, 205), Color.rgb(155, 205, 155), Color.rgb(67, 205, 128), Color.rgb(0, 205, 102),
            Color.rgb(238, 220, 130), Color.rgb(255, 193, 193), Color.rgb(238, 99, 99), Color.rgb(255, 127, 36),
            Color.rgb(255, 48, 48), Color.rgb(238, 106, 80), Color.rgb(238, 122, 233)};
    private LayoutInflater inflater;
    private Context context;
    private Random random;
    private Calendar calendar;
    private ArrayList<ScheduleEvent> events;
    private boolean fixedTime = false;
    private String currentTime = "";
    /**
     * Holds an event id, not a list position; -1 means no event qualified.
     */
    private int currentIndex = -1;
    private DisplayMetrics displayMetrics;
    private int selectedPosition = -1;
    private boolean use24HourFormat = true;

    public ScheduleAdapter(Context context, ArrayList<ScheduleEvent> events) {
        this.context = context;
        this.events = events;
        this.random = new Random();
        this.inflater = (LayoutInflater) this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        if (!this.fixedTime) {
            this.calendar = Calendar.getInstance();
        }
        // Not zero-padded: 9:05 gives "9:5".
        // compareTime parses numbers, so this still compares correctly.
        this.currentTime = this.calendar.get(Calendar.HOUR_OF_DAY) + ":" + this.calendar.get(Calendar.MINUTE);
        if (!this.fixedTime || sRefreshState == 0) {
            this.currentIndex = findCurrentIndex(events, this.currentTime);
        }
        // Read once here from the preferences file named after the package, defaulting to true, so
        // a later change is seen only by a newly built adapter.
        this.use24HourFormat = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("time_format", true);
    }

    /**
     * Returns 1, 0 or -1 as userTime is later than, equal to or earlier than standardTime,
     * comparing hours first and minutes only on a tie; for example "14:20" against "14:5" gives 1
     * and "9:50" against "10:0" gives -1.
     */
    private int compareTime(String userTime, String standardTime) {
        int userTimeH = 0;
        int userTimeM = 0;
        int standTimeH = 0;
        int standTimeM = 0;
        try {
            userTimeH = Integer.parseInt(userTime.split(":")[0]);
            userTimeM = Integer.parseInt(userTime.split(":")[1]);
            standTimeH = Integer.parseInt(standardTime.split(":")[0]);
            standTimeM = Integer.parseInt(standardTime.split(":")[1]);
        } catch (Exception e) {
            EventReporter.reportError(e);
            // Any parse failure, such as a missing colon or a non-numeric part, is reported and
            // treated as later, so findCurrentIndex counts such an event as upcoming.
            return 1;
        }
        if (userTimeH > standTimeH) {
            return 1;
        }
        if (userTimeH != standTimeH) {
            return -1;
        }
        if (userTimeM == standTimeM) {
            return 0;
        }
        return userTimeM > standTimeM ? 1 : -1;
    }

    // Id of the last event starting after the given time, or -1.
    private int findCurrentIndex(ArrayList<ScheduleEvent> eventList, String time) {
        // Scans from the end, so the first hit is the last qualifying event in list order: with
        // start times 8:00, 12:00, 18:00 and now 10:0, 18:00 is checked first and its id returned.
        for (int i = eventList.size() - 1; i >= 0; i--) {
            if (compareTime(eventList.get(i).getStartTime(), time) == 1) {
                return eventList.get(i).getId();
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // An empty list still yields one row, which getView fills with the placeholder entry.
        return this.events.size() == 0 ? 1 : this.events.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        ViewHolder holder;
        View view;
        // Inflates and caches child views only when no recycled row is offered; a recycled row
        // reuses the ViewHolder stored in its tag.
        if (v == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.event_item, null);
            holder.time = view.findViewById(R.id.item_time);
            holder.background = view.findViewById(R.id.item_bg);
            // The tag keeps the position at inflation time; it is not updated when the row is
            // recycled for another position.
            holder.background.setTag(Integer.valueOf(position));
            holder.title = view.findViewById(R.id.item_title);
            // End truncation or an endlessly repeating marquee, chosen once per inflated row from
            // AppConfig.
            if (AppConfig.ellipsizeLabels) {
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.title.setMarqueeRepeatLimit(-1);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            view = v;
        }
        if (this.events.size() != 0) {
            ScheduleEvent event = this.events.get(position);
            holder.time.setText(event.getStartTime() + " - " + event.getStopTime());
            holder.title.setText(event.getTitle());
            // A recycled row may have been the placeholder row, so its calendar click handler is
            // removed.
            view.setOnClickListener(null);
            // The -1 check keeps an event whose own id is -1 from matching when no event
            // qualified.
            if (this.currentIndex == -1 || event.getId() != this.currentIndex) {
                holder.background.setBackgroundResource(R.drawable.event_item_bg_normal_xml);
            } else {
                holder.background.setBackgroundResource(R.drawable.event_item_bg_normal_xml);
                this.selectedPosition = position;
            }
        } else {
            holder.time.setText("08:00 - 17:00");
            holder.title.setText("Today Is A Beautiful Day !");
            holder.background.setBackgroundResource(R.drawable.event_item_bg_normal_xml);
            final ScheduleAdapter scheduleAdapter = this;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LauncherActivity) scheduleAdapter.context).requestCalendarPermission(new Runnable() {
                        @Override
                        public void run() {
                            // CalendarContract exists from API 14, so older systems get a bare
                            // ACTION_EDIT intent instead; failures of the insert intent, such as
                            // no activity to handle it, are reported rather than thrown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                try {
                                    ScheduleAdapter.this.context.startActivity(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }
                            } else {
                                Intent i = new Intent(Intent.ACTION_EDIT);
                                ScheduleAdapter.this.context.startActivity(i);
                            }
                        }
                    }, false, true);
                }
            });
        }
        return view;
    }

    /**
     * Caches the three child views of an inflated row so rebinding skips findViewById.
     */
    class ViewHolder {
        RelativeLayout background;
        TextView title;
        TextView time;

        ViewHolder() {
        }
    }
}
