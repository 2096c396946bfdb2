/*
 * Builds the swipeable edge panels inside the launcher's popup container. The constructor reads
 * the enabled panel ids once through enabledPanels, and PanelAdapter builds each page on demand
 * through createPanel. Each page change goes through showIndicators, which updates the indicator
 * icons and the title. On the people page, tapping a contact slides in an action panel whose
 * channel intents come from contactActions. The static panelShown flag, the actionPanel field and
 * the createdViews list hold what is open. release must run when the popup closes so that weather
 * pages are destroyed and the container is emptied.
 */
package com.allarel.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allarel.LauncherActivity;
import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.share.AppConfig;
import com.share.ControlCenterEdge;
import com.share.activity.AppSettingsActivity;
import com.share.data.app.MyApplication;
import com.share.data.contacts.Contact;
import com.share.data.contacts.PeopleProvider;
import com.share.data.schedule.ScheduleAdapter;
import com.share.data.schedule.ScheduleEvent;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.WeatherEdge;
import com.share.ui.DraggableFlagView;
import com.smart.edge_screen_song.R;
import com.talvator.ToolEdgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The edge panels in LauncherActivity's edge popup. The panels PanelsSettingActivity switched on
 * are shown in its saved order ("edge_order_<position>" holds a panel id, "support_*_edge" its
 * on/off state), one page each, switched by swipe or by the indicator icons; the title shows the
 * current panel. Panel ids: 0 people, 1 apps, 2 tools, 3 weather, 4 planner, 5 music,
 * 6 entertainment, 7 control centre.
 */
public class ContactEdgePopup {

    /**
     * These ids are indexes into SUPPORT_KEYS, TITLES and ICONS, so all three arrays must keep
     * this order. Id 7 is built by the default branch of createPanel.
     */
    public static final int PANEL_PEOPLE = 0;
    public static final int PANEL_APPS = 1;
    public static final int PANEL_TOOLS = 2;
    public static final int PANEL_WEATHER = 3;
    public static final int PANEL_PLANNER = 4;
    public static final int PANEL_MUSIC = 5;
    public static final int PANEL_ENTERTAINMENT = 6;
    public static final int PANEL_CONTROL = 7;

    /**
     * Indexed by panel id. enabledPanels reads each key with the matching AppConfig default when
     * the key has no saved value.
     */
    static final String[] SUPPORT_KEYS = {"support_people_edge", "support_app_edge", "support_tool_edge",
            "support_weather_edge", "support_splanner_edge", "support_music_edge",
            "support_entertainment_edge", "support_control_edge"};
    /**
     * Indexed by panel id. showIndicators sets the title of the current page from this array.
     */
    private static final int[] TITLES = {R.string.settings_people_stripe, R.string.settings_apps_edge,
            R.string.quick_tools, R.string.widget_app_name, R.string.application_name_splanner,
            R.string.application_name_music, R.string.a4_, R.string.app_name_control_center};
    private static final int[] ICONS = {R.drawable.edge_indicator_people, R.drawable.edge_indicator_apps,
            R.drawable.edge_indicator_tools, R.drawable.edge_indicator_weather,
            R.drawable.edge_indicator_planner, R.drawable.edge_indicator_music,
            R.drawable.edge_indicator_entertainment, R.drawable.edge_indicator_control};

    /** True while a contact's action panel is shown; back then closes that panel first. */
    public static boolean panelShown = false;

    private final LauncherActivity activity;
    private final FrameLayout container;
    /**
     * Panel ids in page order, so page position p shows panel panels.get(p). It is filled only in
     * the constructor, and the adapter count and the indicators both read it.
     */
    final ArrayList<Integer> panels = new ArrayList<Integer>();
    final ViewPager pager;
    /**
     * Pages the pager has instantiated and not yet destroyed, kept so release can pass each one to
     * releaseView.
     */
    private final ArrayList<View> createdViews = new ArrayList<View>();
    /**
     * The contact action panel currently in the container, or null. Only showContactActions sets
     * it and only animateOutCurrent clears it.
     */
    private View actionPanel;

    public ContactEdgePopup(LauncherActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        // The flag is static and outlives earlier popups, so each new popup starts with no action
        // panel marked as shown.
        panelShown = false;
        panels.addAll(enabledPanels(MyApplication.getInstance().preferences));

        pager = new ViewPager(activity);
        pager.setAdapter(new PanelAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator alpha and the title in step with swipes and indicator taps.
                showIndicators(position);
            }
        });
        container.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // ViewPager does not report the initial page through onPageSelected, so the first page's
        // indicators and title are set here.
        showIndicators(0);
    }

    /** The panel ids in the saved order, only those switched on. */
    static ArrayList<Integer> enabledPanels(SharedPreferences prefs) {
        // Fallback on/off state per panel id, used when the preferences hold no value for that
        // panel's support key.
        boolean[] defaults = {AppConfig.supportPeopleEdge, AppConfig.supportAppEdge, AppConfig.supportToolEdge,
                AppConfig.supportWeatherEdge, AppConfig.supportSplannerEdge, AppConfig.supportMusicEdge,
                AppConfig.supportEntertainmentEdge, AppConfig.supportControlEdge};
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Each saved position i holds a panel id and defaults to id i, so with nothing saved the
        // order is 0, 1, 2 and so on. For example, if edge_order_0 is 3 and edge_order_1 is also
        // 3, only the first 3 is kept; a saved id of 9 fails the range check and is skipped.
        for (int i = 0; i < AppConfig.edgePanelCount; i++) {
            int id = prefs.getInt("edge_order_" + i, i);
            // The range check must come before SUPPORT_KEYS[id] and defaults[id], and contains
            // stops a duplicated id from becoming two pages.
            if (id >= 0 && id < SUPPORT_KEYS.length && !result.contains(id)
                    && prefs.getBoolean(SUPPORT_KEYS[id], defaults[id])) {
                result.add(id);
            }
        }
        return result;
    }

    private void showIndicators(int current) {
        // The activity's icon array may be null, may contain null slots, and may be longer than
        // the panel list.
        ImageView[] icons = activity.indicatorIcons;
        for (int i = 0; icons != null && i < icons.length; i++) {
            if (icons[i] == null) continue;
            // Icon i stands for page i. Icons with no matching panel are hidden.
            if (i < panels.size()) {
                // The anonymous listener needs a final copy of the loop index.
                final int page = i;
                icons[i].setVisibility(View.VISIBLE);
                icons[i].setImageResource(ICONS[panels.get(i)]);
                // The current page's icon is fully opaque and the others are at 0.4.
                icons[i].setAlpha(i == current ? 1f : 0.4f);
                // The listener is replaced on every call. Tapping an icon moves the pager, which
                // calls onPageSelected and then this method again.
                icons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(page);
                    }
                });
            } else {
                icons[i].setVisibility(View.GONE);
            }
        }
        // With no enabled panels, current 0 is not below size 0, so TITLES is never indexed and
        // the title is left as it was.
        if (activity.edgeTitleText != null && current < panels.size()) {
            activity.edgeTitleText.setText(TITLES[panels.get(current)]);
        }
    }

    /**
     * Each page object is its own view, which is why isViewFromObject compares by identity.
     */
    private class PanelAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return panels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // Pages are rebuilt each time the pager instantiates them; ViewPager destroys pages
            // that leave its offscreen range, one on each side by default.
            View v = createPanel(panels.get(position), parent);
            parent.addView(v);
            createdViews.add(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            // The view is released before it is removed, so a weather page gets onDestroy while it
            // is still attached.
            releaseView((View) object);
            parent.removeView((View) object);
            createdViews.remove(object);
        }
    }

    /**
     * Maps a panel id to a new page view. Any id without its own case, control centre included,
     * gets the control layout.
     */
    View createPanel(int id, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (id) {
            case PANEL_PEOPLE:
                return createPeoplePanel(inflater, parent);
            case PANEL_APPS:
                return createAppsPanel(inflater, parent);
            case PANEL_TOOLS: {
                ToolEdgeView tools = new ToolEdgeView(activity);
                tools.setActivity(activity);
                tools.init();
                return tools;
            }
            case PANEL_WEATHER:
                return inflater.inflate(R.layout.edge_panel_weather, parent, false);
            case PANEL_PLANNER: {
                ListView list = (ListView) inflater.inflate(R.layout.edge_panel_list, parent, false);
                // Today's events are queried on the calling thread each time the planner page is
                // built.
                list.setAdapter(new ScheduleAdapter(activity, loadTodayEvents(activity)));
                return list;
            }
            case PANEL_MUSIC:
                return inflater.inflate(R.layout.edge_panel_music, parent, false);
            case PANEL_ENTERTAINMENT:
                return inflater.inflate(R.layout.edge_panel_entertainment, parent, false);
            default: {
                ControlCenterEdge control = (ControlCenterEdge) inflater.inflate(R.layout.control_layout, parent, false);
                control.setIsMainScreen(false);
                return control;
            }
        }
    }

    // ---- People ----

    private View createPeoplePanel(LayoutInflater inflater, ViewGroup parent) {
        // Contacts are reloaded from the provider each time the people page is built, before the
        // grid binds its slots.
        loadContacts();
        GridView grid = (GridView) inflater.inflate(R.layout.edge_panel_grid, parent, false);
        grid.setNumColumns(2);
        grid.setAdapter(new SlotAdapter(AppConfig.appItems.length) {
            @Override
            void bind(int position, DraggableFlagView flag, TextView label, int size) {
                // Slot positions index the shared static AppConfig.appItems array, which
                // loadContacts fills.
                Contact contact = AppConfig.appItems[position];
                // A photo is drawn only when the contact has both a photo and a non-empty name.
                if (contact != null && contact.photo != null && !TextUtils.isEmpty(contact.name)) {
                    flag.setPeopleFlag(2, position, contact.photo, size);
                } else {
                    // Type 2 draws the name's first letter, or "+" for an empty slot.
                    flag.setFlagType(2, position, size);
                }
                label.setText(contact == null || contact.name == null ? "" : contact.name);
            }

            @Override
            void onTap(int position, DraggableFlagView flag) {
                Contact contact = AppConfig.appItems[position];
                // A slot counts as empty when it has no name, even if it has a photo.
                if (contact == null || TextUtils.isEmpty(contact.name)) {
                    // An empty slot goes through the launcher's contact pick path into this slot.
                    activity.handleContactResult(position, flag);
                } else {
                    showContactActions(contact);
                }
            }
        });
        return grid;
    }

    /** Fills AppConfig.appItems from the saved edge contacts, each into its line. */
    private void loadContacts() {
        try {
            // A contact whose line is outside the slot array is skipped. A later contact with the
            // same line replaces an earlier one.
            for (Contact c : new PeopleProvider(activity).getAllContacts()) {
                if (c.line >= 0 && c.line < AppConfig.appItems.length) {
                    AppConfig.appItems[c.line] = c;
                }
            }
        } catch (Exception e) {
            // On any failure the error is reported and the grid binds whatever the slots already
            // hold.
            EventReporter.reportError(e);
        }
    }

    /** DraggableFlagView's icon types of the channels, in the order contactActions offers them. */
    static final int TYPE_CALL = 0, TYPE_MESSAGE = 1, TYPE_EMAIL = -2, TYPE_WHATSAPP = -1,
            TYPE_VIBER = -4, TYPE_TELEGRAM = -5, TYPE_SKYPE = -3;

    /**
     * The channels of a contact, keyed by icon type: call, message, e-mail and the hot channels
     * switched on (SettingForSupportActivity), each only with its number or address.
     */
    static LinkedHashMap<Integer, Intent> contactActions(Contact c) {
        // LinkedHashMap keeps insertion order, so the channel grid shows the channels in the order
        // of the checks below. Each type appears at most once.
        LinkedHashMap<Integer, Intent> actions = new LinkedHashMap<Integer, Intent>();
        // A number of "-1" is treated the same as no number.
        if (AppConfig.phoneHot && !TextUtils.isEmpty(c.number) && !"-1".equals(c.number)) {
            actions.put(TYPE_CALL, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + c.number)));
        }
        if (AppConfig.messageHot && !TextUtils.isEmpty(c.numMessage)) {
            actions.put(TYPE_MESSAGE, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + c.numMessage)));
        }
        if (AppConfig.emailHot && !TextUtils.isEmpty(c.email)) {
            actions.put(TYPE_EMAIL, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + c.email)));
        }
        if (AppConfig.whatsappHot && !TextUtils.isEmpty(c.numWhatsapp)) {
            actions.put(TYPE_WHATSAPP, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=" + c.numWhatsapp)).setPackage("com.whatsapp"));
        }
        if (AppConfig.viberHot && !TextUtils.isEmpty(c.numViber)) {
            actions.put(TYPE_VIBER, new Intent(Intent.ACTION_VIEW, Uri.parse("viber://chat?number=" + c.numViber)));
        }
        if (AppConfig.teleHot && !TextUtils.isEmpty(c.numTele)) {
            actions.put(TYPE_TELEGRAM, new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?phone=" + c.numTele)));
        }
        if (AppConfig.skypeHot && !TextUtils.isEmpty(c.skype)) {
            actions.put(TYPE_SKYPE, new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + c.skype + "?call")));
        }
        return actions;
    }

    private void showContactActions(Contact contact) {
        // Any open action panel is closed first, so the container holds at most one.
        animateOutCurrent();
        LinearLayout panel = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.edge_contact_actions, container, false);
        ((TextView) panel.findViewById(R.id.edge_contact_name)).setText(contact.name);
        GridView grid = panel.findViewById(R.id.edge_contact_channels);
        final LinkedHashMap<Integer, Intent> actions = contactActions(contact);
        // The keys are copied into a list so a grid position maps to a type, and the type maps
        // back to its intent.
        final ArrayList<Integer> types = new ArrayList<Integer>(actions.keySet());
        grid.setAdapter(new SlotAdapter(types.size()) {
            @Override
            void bind(int position, DraggableFlagView flag, TextView label, int size) {
                // The icon type selects the channel's icon. Channel cells have no label.
                flag.setFlagType(types.get(position), position, size);
                label.setText("");
            }

            @Override
            void onTap(int position, DraggableFlagView flag) {
                try {
                    // NEW_TASK is added to every channel intent. A failure such as having no app
                    // for the intent is reported rather than thrown, and the panel closes in both
                    // cases.
                    activity.startActivity(actions.get(types.get(position)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                animateOutCurrent();
            }
        });
        actionPanel = panel;
        container.addView(panel);
        // The panel slides from the container's bottom edge to its place over 300 ms. If the
        // container has not been laid out, its height is 0 and the panel does not move.
        TranslateAnimation in = new TranslateAnimation(0, 0, container.getHeight(), 0);
        in.setDuration(300);
        panel.startAnimation(in);
        panelShown = true;
    }

    /** Slides the open contact action panel out and removes it. */
    public void animateOutCurrent() {
        // The field and the flag are cleared before the null check, so a call with no panel open
        // only resets the state.
        final View panel = actionPanel;
        actionPanel = null;
        panelShown = false;
        if (panel == null) return;
        // The panel slides toward the container's bottom edge, the reverse of the slide-in.
        TranslateAnimation out = new TranslateAnimation(0, 0, 0, container.getHeight());
        out.setDuration(300);
        panel.startAnimation(out);
        container.removeView(panel);
    }

    // ---- Apps ----

    private View createAppsPanel(LayoutInflater inflater, ViewGroup parent) {
        GridView grid = (GridView) inflater.inflate(R.layout.edge_panel_grid, parent, false);
        grid.setNumColumns(3);
        // A null edgeApps gives an empty grid. Otherwise the shared list is used directly, and the
        // cell count is fixed at its current size.
        final ArrayList<AppInfo> apps = AppDataManager.edgeApps == null ? new ArrayList<AppInfo>() : AppDataManager.edgeApps;
        grid.setAdapter(new SlotAdapter(apps.size()) {
            @Override
            void bind(int position, DraggableFlagView flag, TextView label, int size) {
                AppInfo app = apps.get(position);
                // appInfo is set before the empty check, so every flag carries its slot's entry,
                // null included.
                flag.appInfo = app;
                if (isEmptySlot(app)) {
                    flag.setBitmapWithSize(null, R.drawable.add_new, position, size);
                    label.setText("");
                    return;
                }
                label.setText(app.getAppName());
                try {
                    // getActivityIcon throws when the component is not installed. The add icon is
                    // then shown, but the label still shows the app name.
                    flag.setDrawable(activity.getPackageManager().getActivityIcon(
                            new ComponentName(app.getPackageName(), app.getClassName())), 0, position, size);
                } catch (Exception e) {
                    flag.setBitmapWithSize(null, R.drawable.add_new, position, size);
                }
            }

            @Override
            void onTap(int position, DraggableFlagView flag) {
                // An empty slot opens the app settings screen. A filled slot is launched by its
                // flag.
                if (isEmptySlot(apps.get(position))) {
                    activity.startActivity(new Intent(activity, AppSettingsActivity.class));
                } else {
                    flag.launchApp();
                }
            }
        });
        return grid;
    }

    private static boolean isEmptySlot(AppInfo app) {
        // A slot is empty when the entry is null or when its package or class name is empty.
        return app == null || TextUtils.isEmpty(app.getPackageName()) || TextUtils.isEmpty(app.getClassName());
    }

    // ---- Planner ----

    /** Today's calendar events, by start time; an empty list without calendar access. */
    static ArrayList<ScheduleEvent> loadTodayEvents(Context context) {
        ArrayList<ScheduleEvent> events = new ArrayList<ScheduleEvent>();
        // Midnight at the start of today, in the default time zone.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        android.content.ContentUris.appendId(uri, start);
        // Calendar Instances queries take the range's begin and end as appended path ids; here the
        // end is start plus 24 hours. Instances that overlap the range are returned, so an event
        // that began yesterday and runs into today is listed.
        android.content.ContentUris.appendId(uri, start + 24L * 60 * 60 * 1000);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Cursor c = null;
        try {
            // Without calendar permission the query throws. The catch reports the error and the
            // method returns the events read so far, which is an empty list.
            c = context.getContentResolver().query(uri.build(), new String[]{CalendarContract.Instances.EVENT_ID,
                            CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END},
                    null, null, CalendarContract.Instances.BEGIN + " ASC");
            while (c != null && c.moveToNext()) {
                ScheduleEvent event = new ScheduleEvent();
                event.setId(c.getInt(0));
                event.setTitle(c.getString(1));
                // BEGIN and END are epoch milliseconds shown as HH:mm. For example, an event from
                // 23:00 to 01:00 reads "23:00" and "01:00".
                event.setStartTime(format.format(c.getLong(2)));
                event.setStopTime(format.format(c.getLong(3)));
                events.add(event);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        } finally {
            // The cursor is closed on both success and failure.
            if (c != null) c.close();
        }
        return events;
    }

    // ---- Shared ----

    /**
     * Cells of DraggableFlagView icons with a label. A tap (the flag's return to its place) calls
     * onTap; a drag away or a long press goes to the launcher, the flags' listener.
     */
    private abstract class SlotAdapter extends BaseAdapter {
        /**
         * The cell count is fixed when the adapter is created. Subclasses read their data by
         * position in bind.
         */
        private final int count;

        SlotAdapter(int count) {
            this.count = count;
        }

        abstract void bind(int position, DraggableFlagView flag, TextView label, int size);

        abstract void onTap(int position, DraggableFlagView flag);

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // The adapter holds no item objects; bind reads the data by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView may have belonged to another position, so both listeners are
            // set again and bind runs on every call.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.edge_panel_item, parent, false);
            DraggableFlagView flag = v.findViewById(R.id.edge_item_icon);
            flag.setOnDraggableFlagViewListener(activity);
            // A tap arrives as the flag returning to its place. The listener captures this cell's
            // position and passes it to onTap.
            flag.setOnReturnListener(new DraggableFlagView.OnReturnListener() {
                @Override
                public void onReturn(DraggableFlagView fv) {
                    onTap(position, fv);
                }
            });
            // Icons are bound at 56 dp, converted to pixels for this screen.
            bind(position, flag, (TextView) v.findViewById(R.id.edge_item_label), AppConfig.dpToPx(activity, 56));
            return v;
        }
    }

    private void releaseView(View v) {
        // Weather pages are the only views given extra cleanup; other pages are only removed from
        // their parent.
        if (v instanceof WeatherEdge) {
            ((WeatherEdge) v).onDestroy();
        }
    }

    /** Called when the popup closes: drops the panels and the contact action panel. */
    public void release() {
        // The contact action panel is closed before the pages are released.
        animateOutCurrent();
        // The loop runs over a copy of the list of created pages.
        for (View v : new ArrayList<View>(createdViews)) {
            releaseView(v);
        }
        createdViews.clear();
        // Removes the pager, and anything else left in the container, from the container.
        container.removeAllViews();
    }
}
