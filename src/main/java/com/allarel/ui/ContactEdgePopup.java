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
import android.widget.AdapterView;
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
import com.allarel.util.AppUtils;
import com.share.AppConfig;
import com.share.ControlCenterEdge;
import com.share.activity.AppSettingsActivity;
import com.share.activity.ContactSettingActivity;
import com.share.data.app.MyApplication;
import com.share.data.contacts.Contact;
import com.share.data.contacts.PeopleProvider;
import com.share.data.schedule.ScheduleAdapter;
import com.share.data.schedule.ScheduleEvent;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.WeatherEdge;
import com.smart.edge_screen_song.R;
import com.talvator.ToolEdgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The edge panels in LauncherActivity's edge popup. The panels PanelsSettingActivity switched on
 * are shown in its saved order ("edge_order_<position>" holds a panel id, "support_*_edge" its
 * on/off state), one page each, switched by swipe or by the indicator icons; the title shows the
 * current panel. Panel ids: 0 people, 1 apps, 2 tools, 3 weather, 4 planner, 5 music,
 * 6 entertainment, 7 control centre.
 */
public class ContactEdgePopup {

    public static final int PANEL_PEOPLE = 0;
    public static final int PANEL_APPS = 1;
    public static final int PANEL_TOOLS = 2;
    public static final int PANEL_WEATHER = 3;
    public static final int PANEL_PLANNER = 4;
    public static final int PANEL_MUSIC = 5;
    public static final int PANEL_ENTERTAINMENT = 6;
    public static final int PANEL_CONTROL = 7;

    static final String[] SUPPORT_KEYS = {"support_people_edge", "support_app_edge", "support_tool_edge",
            "support_weather_edge", "support_splanner_edge", "support_music_edge",
            "support_entertainment_edge", "support_control_edge"};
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
    final ArrayList<Integer> panels = new ArrayList<Integer>();
    final ViewPager pager;
    private final ArrayList<View> createdViews = new ArrayList<View>();
    private View actionPanel;

    public ContactEdgePopup(LauncherActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        panelShown = false;
        panels.addAll(enabledPanels(MyApplication.getInstance().preferences));

        pager = new ViewPager(activity);
        pager.setAdapter(new PanelAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicators(position);
            }
        });
        container.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        showIndicators(0);
    }

    /** The panel ids in the saved order, only those switched on. */
    static ArrayList<Integer> enabledPanels(SharedPreferences prefs) {
        boolean[] defaults = {AppConfig.supportPeopleEdge, AppConfig.supportAppEdge, AppConfig.supportToolEdge,
                AppConfig.supportWeatherEdge, AppConfig.supportSplannerEdge, AppConfig.supportMusicEdge,
                AppConfig.supportEntertainmentEdge, AppConfig.supportControlEdge};
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < AppConfig.edgePanelCount; i++) {
            int id = prefs.getInt("edge_order_" + i, i);
            if (id >= 0 && id < SUPPORT_KEYS.length && !result.contains(id)
                    && prefs.getBoolean(SUPPORT_KEYS[id], defaults[id])) {
                result.add(id);
            }
        }
        return result;
    }

    private void showIndicators(int current) {
        ImageView[] icons = activity.indicatorIcons;
        for (int i = 0; icons != null && i < icons.length; i++) {
            if (icons[i] == null) continue;
            if (i < panels.size()) {
                final int page = i;
                icons[i].setVisibility(View.VISIBLE);
                icons[i].setImageResource(ICONS[panels.get(i)]);
                icons[i].setAlpha(i == current ? 1f : 0.4f);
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
        if (activity.edgeTitleText != null && current < panels.size()) {
            activity.edgeTitleText.setText(TITLES[panels.get(current)]);
        }
    }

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
            View v = createPanel(panels.get(position), parent);
            parent.addView(v);
            createdViews.add(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            releaseView((View) object);
            parent.removeView((View) object);
            createdViews.remove(object);
        }
    }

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
        loadContacts();
        GridView grid = (GridView) inflater.inflate(R.layout.edge_panel_grid, parent, false);
        grid.setNumColumns(2);
        grid.setAdapter(new SlotAdapter(AppConfig.appItems.length) {
            @Override
            void bind(int position, ImageView icon, TextView label) {
                Contact contact = AppConfig.appItems[position];
                if (contact == null || TextUtils.isEmpty(contact.name)) {
                    icon.setImageResource(R.drawable.edge_slot_add);
                    label.setText("");
                } else if (contact.photo != null) {
                    icon.setImageBitmap(contact.photo);
                    label.setText(contact.name);
                } else {
                    ContactSettingActivity.drawColorIcon(false, position, activity, icon,
                            contact.name.substring(0, 1), 96);
                    label.setText(contact.name);
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                Contact contact = AppConfig.appItems[position];
                if (contact == null || TextUtils.isEmpty(contact.name)) {
                    // An empty slot goes through the launcher's contact pick path into this slot.
                    activity.handleContactResult(position, view);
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
            for (Contact c : new PeopleProvider(activity).getAllContacts()) {
                if (c.line >= 0 && c.line < AppConfig.appItems.length) {
                    AppConfig.appItems[c.line] = c;
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /** The channels of a contact: call, message, e-mail and the hot channels switched on. */
    static ArrayList<Intent> contactActions(Contact c) {
        ArrayList<Intent> actions = new ArrayList<Intent>();
        if (AppConfig.phoneHot && !TextUtils.isEmpty(c.number) && !"-1".equals(c.number)) {
            actions.add(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + c.number)));
        }
        if (AppConfig.messageHot && !TextUtils.isEmpty(c.numMessage)) {
            actions.add(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + c.numMessage)));
        }
        if (AppConfig.emailHot && !TextUtils.isEmpty(c.email)) {
            actions.add(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + c.email)));
        }
        if (AppConfig.whatsappHot && !TextUtils.isEmpty(c.numWhatsapp)) {
            actions.add(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=" + c.numWhatsapp)).setPackage("com.whatsapp"));
        }
        if (AppConfig.viberHot && !TextUtils.isEmpty(c.numViber)) {
            actions.add(new Intent(Intent.ACTION_VIEW, Uri.parse("viber://chat?number=" + c.numViber)));
        }
        if (AppConfig.teleHot && !TextUtils.isEmpty(c.numTele)) {
            actions.add(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?phone=" + c.numTele)));
        }
        if (AppConfig.skypeHot && !TextUtils.isEmpty(c.skype)) {
            actions.add(new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + c.skype + "?call")));
        }
        return actions;
    }

    private static final int[] ACTION_LABELS = {R.string.edge_action_call, R.string.edge_action_message,
            R.string.edge_action_email, R.string.edge_action_whatsapp, R.string.edge_action_viber,
            R.string.edge_action_telegram, R.string.edge_action_skype};

    private static int labelOf(Intent intent) {
        String scheme = intent.getData() == null ? "" : intent.getData().getScheme();
        if ("tel".equals(scheme)) return ACTION_LABELS[0];
        if ("smsto".equals(scheme)) return ACTION_LABELS[1];
        if ("mailto".equals(scheme)) return ACTION_LABELS[2];
        if ("https".equals(scheme)) return ACTION_LABELS[3];
        if ("viber".equals(scheme)) return ACTION_LABELS[4];
        if ("tg".equals(scheme)) return ACTION_LABELS[5];
        return ACTION_LABELS[6];
    }

    private void showContactActions(Contact contact) {
        animateOutCurrent();
        LinearLayout panel = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.edge_contact_actions, container, false);
        ((TextView) panel.findViewById(R.id.edge_contact_name)).setText(contact.name);
        for (final Intent intent : contactActions(contact)) {
            TextView row = (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.edge_contact_action_row, panel, false);
            row.setText(labelOf(intent));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    animateOutCurrent();
                }
            });
            panel.addView(row);
        }
        actionPanel = panel;
        container.addView(panel);
        TranslateAnimation in = new TranslateAnimation(0, 0, container.getHeight(), 0);
        in.setDuration(300);
        panel.startAnimation(in);
        panelShown = true;
    }

    /** Slides the open contact action panel out and removes it. */
    public void animateOutCurrent() {
        final View panel = actionPanel;
        actionPanel = null;
        panelShown = false;
        if (panel == null) return;
        TranslateAnimation out = new TranslateAnimation(0, 0, 0, container.getHeight());
        out.setDuration(300);
        panel.startAnimation(out);
        container.removeView(panel);
    }

    // ---- Apps ----

    private View createAppsPanel(LayoutInflater inflater, ViewGroup parent) {
        GridView grid = (GridView) inflater.inflate(R.layout.edge_panel_grid, parent, false);
        grid.setNumColumns(3);
        final ArrayList<AppInfo> apps = AppDataManager.edgeApps == null ? new ArrayList<AppInfo>() : AppDataManager.edgeApps;
        grid.setAdapter(new SlotAdapter(apps.size()) {
            @Override
            void bind(int position, ImageView icon, TextView label) {
                AppInfo app = apps.get(position);
                if (isEmpty(app)) {
                    icon.setImageResource(R.drawable.edge_slot_add);
                    label.setText("");
                    return;
                }
                label.setText(app.getAppName());
                try {
                    icon.setImageDrawable(activity.getPackageManager().getActivityIcon(
                            new ComponentName(app.getPackageName(), app.getClassName())));
                } catch (Exception e) {
                    icon.setImageResource(R.drawable.edge_slot_add);
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                AppInfo app = apps.get(position);
                if (isEmpty(app)) {
                    activity.startActivity(new Intent(activity, AppSettingsActivity.class));
                } else {
                    AppUtils.launchComponent(app.getPackageName(), app.getClassName(), false);
                }
            }
        });
        return grid;
    }

    private static boolean isEmpty(AppInfo app) {
        return app == null || TextUtils.isEmpty(app.getPackageName()) || TextUtils.isEmpty(app.getClassName());
    }

    // ---- Planner ----

    /** Today's calendar events, by start time; an empty list without calendar access. */
    static ArrayList<ScheduleEvent> loadTodayEvents(Context context) {
        ArrayList<ScheduleEvent> events = new ArrayList<ScheduleEvent>();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        android.content.ContentUris.appendId(uri, start);
        android.content.ContentUris.appendId(uri, start + 24L * 60 * 60 * 1000);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri.build(), new String[]{CalendarContract.Instances.EVENT_ID,
                            CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END},
                    null, null, CalendarContract.Instances.BEGIN + " ASC");
            while (c != null && c.moveToNext()) {
                ScheduleEvent event = new ScheduleEvent();
                event.setId(c.getInt(0));
                event.setTitle(c.getString(1));
                event.setStartTime(format.format(c.getLong(2)));
                event.setStopTime(format.format(c.getLong(3)));
                events.add(event);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        } finally {
            if (c != null) c.close();
        }
        return events;
    }

    // ---- Shared ----

    private abstract class SlotAdapter extends BaseAdapter {
        private final int count;

        SlotAdapter(int count) {
            this.count = count;
        }

        abstract void bind(int position, ImageView icon, TextView label);

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.edge_panel_item, parent, false);
            bind(position, (ImageView) v.findViewById(R.id.edge_item_icon), (TextView) v.findViewById(R.id.edge_item_label));
            return v;
        }
    }

    private void releaseView(View v) {
        if (v instanceof WeatherEdge) {
            ((WeatherEdge) v).onDestroy();
        }
    }

    /** Called when the popup closes: drops the panels and the contact action panel. */
    public void release() {
        animateOutCurrent();
        for (View v : new ArrayList<View>(createdViews)) {
            releaseView(v);
        }
        createdViews.clear();
        container.removeAllViews();
    }
}
