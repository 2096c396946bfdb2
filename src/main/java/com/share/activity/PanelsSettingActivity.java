/*
 * Shows the edge panels as a drag-sortable grid sized to fit its cells, where each cell has a
 * preview image, a title, an enable checkbox and an edit button. The panel order is read from
 * SharedPreferences keys "edge_order_<i>" when the adapter is built. On each drag, reorderListener
 * hands the move to moveItem, which rewrites the whole order, refreshes the grid and may show a
 * full-screen advert. Each checkbox flips a static AppConfig flag, commits it to the same
 * preferences and logs an event. onCreate sets the window flags, builds the grid, counts visits
 * for the gift icon and finally creates fullScreenAdvert, which onResume, trackPage and onDestroy
 * all use.
 */
package com.share.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.share.AppConfig;
import com.share.ViewEffectAnimator;
import com.share.data.app.MyApplication;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.CoinsToast;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.activity.SplashMusicActivity;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.shareapp.weather.WeatherActivity;
import com.share.ui.DragSortGridView;
import com.share.ui.TextVertical;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity-level annotation; the JELLY_BEAN check in sizeGridToContent still keeps a separate path
 * for older releases.
 */
@TargetApi(16)
public class PanelsSettingActivity extends AppCompatActivity {
    /**
     * Shared preferences and editor are taken from the application object, so writes here land in
     * the same store the rest of the app reads; each write below is followed by a synchronous
     * commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Grid of panels; its adapter must be set before sizeGridToContent runs, because that method
     * reads the adapter back from the view.
     */
    private DragSortGridView edgeGrid;
    private PanelAdapter adapter;
    /**
     * Created in onCreate after setupGrid. The row listeners only read it when a touch or long
     * click arrives, so building the grid first still works.
     */
    private ViewEffectAnimator touchHelper;
    /**
     * Forwards each finished drag (from and to positions) to the adapter, which persists the new
     * order; item clicks are ignored here.
     */
    private DragSortGridView.ReorderListener reorderListener = new DragSortGridView.ReorderListener() {
        @Override
        public void onReorder(int from, int to) {
            adapter.moveItem(from, to);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    };


    /**
     * Set only for users who have not bought the app; it stays null when AppConfig.hasBought is
     * true.
     */
    public SettingsManager statusHelper;
    public TextView sortView;
    /**
     * Created at the end of onCreate; onResume, trackPage and onDestroy all dereference it.
     */
    private FullScreenAdvert fullScreenAdvert;
    @Override
    protected void onResume() {
        super.onResume();
        fullScreenAdvert.showWithDelay();
    }

    /**
     * Same delayed show as onResume, but any exception is reported instead of thrown; moveItem
     * calls this after a reorder.
     */
    public void trackPage(){
        try {

                fullScreenAdvert.showWithDelay();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        touchHelper.stopAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 19–22 use translucent status and navigation bars. API 23 and up clear those flags
        // and instead draw transparent bars themselves, with the layout extending under both.
        // Below API 19 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = null;
            try {
                window = getWindow();
                // The translucent flags are cleared first because they would override the
                // transparent colours set just below.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
        setContentView(R.layout.edge_panels_activity);
        View statusBar = findViewById(R.id.status_bar);
        // The status_bar view is shown from API 19, the same level from which both window branches
        // above let content draw under the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }
        prefs = ((MyApplication) getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) getApplicationContext()).editor;

        LinearLayout root = findViewById(R.id.root);
        // The bottom margin equals the real screen height minus the usable display height, i.e.
        // the navigation bar's height. For example, 2340 − 2214 gives a 126 px margin, keeping the
        // root above a bar the window now draws under.
        if (AppConfig.hasNavigationBar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
            params.bottomMargin = AppConfig.realScreenHeight-getResources().getDisplayMetrics().heightPixels;
            root.setLayoutParams(params);
        }

        // A failure while building or sizing the grid is reported, and the rest of onCreate still
        // runs. If AppConfig.edgePanelCount were 0, sizeGridToContent's getView(0) would call
        // order.get(0) and throw here.
        try{
        setupGrid();}catch (Exception e){
            EventReporter.reportError(e);
        }
        if (!AppConfig.hasBought) {
            statusHelper =
                    SettingsManager.getInstance(getApplicationContext());

        }
        sortView = findViewById(R.id.sort);
        // The sort button only shows a help toast built from HTML: two green lines separated by a
        // blank line. It does not change the order itself.
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinsToast toast =
                        new CoinsToast(PanelsSettingActivity.this);
                StringBuilder sb = new StringBuilder("<font color=\"#00bf12\">");
                sb.append("Drag edge panle , ^ _ ^");
                sb.append("</font>");
                sb.append("<br>");
                    sb.append("<br>");
                    sb.append("<font color=\"#00bf12\">");
                    sb.append("Then sort edges , ^ _ ^");
                    sb.append("</font>");


                toast.showHtmlMessage(sb.toString());

                // Throwable rather than Exception is caught, so even an Error raised while showing
                // the toast is reported instead of crashing the click.
                try {
                    toast.show();
                } catch (Throwable e) {
                    EventReporter.reportError(e);
                }
            }
        });



        touchHelper = new ViewEffectAnimator();

        try {
            EventReporter.logInfo(getLocalClassName() + " 1100");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        View menu_top_lay =
                findViewById(R.id.menu_for_theme_store);
        // The theme-store menu area in this layout is hidden on this screen.
        menu_top_lay.setVisibility(View.GONE);

        try {
            View v_heart = findViewById(R.id.heart);
            // Stored values override the static gift-advert settings. The current static values
            // serve as defaults when nothing is stored.
            AppConfig.showEdgePanelsGiftAdvert = prefs.getBoolean("show_edge_panels_gift_advert", AppConfig.showEdgePanelsGiftAdvert);
            AppConfig.edgePanelsGiftAdvertFrequency = prefs.getInt("show_edge_panels_gift_advert_frequent", AppConfig.edgePanelsGiftAdvertFrequency);
            // The visit counter defaults to 1. With a frequency of 3, the heart appears when the
            // counter reads 3, 6, 9 and so on. A frequency of 0 would throw ArithmeticException in
            // the modulo; the catch reports it and the counter is not advanced.
            int time_for_enter_privacy_activit = prefs.getInt("edge_panels_activity_enter_time", 1);

            // The gift icon shows only on every n-th visit
            if (!AppConfig.hasBought&&AppConfig.showEdgePanelsGiftAdvert && (time_for_enter_privacy_activit % AppConfig.edgePanelsGiftAdvertFrequency == 0)) {
                v_heart.setVisibility(View.VISIBLE);
            } else {
                v_heart.setVisibility(View.GONE);
            }
            // The counter is advanced only after the check and is committed synchronously, so the
            // next visit is tested against the next value.
            time_for_enter_privacy_activit++;
            prefsEditor.putInt("edge_panels_activity_enter_time", time_for_enter_privacy_activit);
            prefsEditor.commit();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // Built last in onCreate; onResume depends on it being non-null.
        fullScreenAdvert
                =new FullScreenAdvert(PanelsSettingActivity.this, "PanelsSettingActivity");
    }

    /**
     * Order matters here. The adapter must be attached before sizeGridToContent, which returns
     * early when the grid has no adapter, and the reorder listener is what routes drags into
     * moveItem.
     */
    public void setupGrid() {
        edgeGrid = findViewById(R.id.my_edges);
        adapter = new PanelAdapter();
        edgeGrid.setAdapter(adapter);
        edgeGrid.setOnReorderingListener(reorderListener);
        sizeGridToContent(edgeGrid);
    }

    /**
     * Maps each grid position to a panel id. getView turns ids 0 through 7 into specific panels,
     * and any other id leaves the row as it was.
     */
    private class PanelAdapter extends BaseAdapter {
        /**
         * order.get(position) is the panel id shown at that position, e.g. [1, 2, 0, 3, …] shows
         * panel 1 first.
         */
        private List<Integer> order;
        /**
         * Read once from AppConfig.edgePanelCount at construction; it bounds both getCount and the
         * preference keys that are read and written.
         */
        private int edgeCount;

        @Override
        public Object getItem(int position) {
            // Returns the panel id (an Integer) at this position, not a view or a label.
            return getOrderAt(position);
        }

        /**
         * For each index i, the constructor reads "edge_order_<i>" with default i. Before any drag
         * the order is therefore the identity 0, 1, 2, … up to edgeCount − 1.
         */
        public PanelAdapter() {
            super();
            order = new ArrayList<Integer>();
            edgeCount = AppConfig.edgePanelCount;
            // Default order if it's never been modified yet
            for (int i = 0; i < edgeCount; i++) {
                order.add(prefs.getInt("edge_order_" + i, i));
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * A same-position drop returns at once: nothing is saved, nothing is logged, and no advert
         * is shown.
         */
        public void moveItem(int from, int to) {
            if (from == to) {
                return;
            }

            // The insert index applies to the already shortened list. For example, [0,1,2,3]
            // moving 0 to 2 first removes it to give [1,2,3], then inserts it to give [1,2,0,3].
            Integer item = order.get(from);
            order.remove(from);
            order.add(to, item);

            String tagEdgeOrders = "";
            // Save new panel order to prefs
            for (int i = 0; i < edgeCount; i++) {
                // Every position is rewritten, each with its own synchronous commit, so the stored
                // keys always hold a full permutation matching the list. The logged string for
                // [1,2,0,3] is " 1 2 0 3".
                prefsEditor.putInt("edge_order_" + i, order.get(i)).commit();
                tagEdgeOrders += " " + String.valueOf(order.get(i));
            }

            try {
                String label = "Edge Panel";
                EventReporter.logEventWithValue(label,
                        "edge_order", "" + tagEdgeOrders);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }


            // Rebinds the rows so each cell shows its new panel's title, preview and checkbox
            // state.
            notifyDataSetChanged();


            // The advert is considered only when adverts are enabled and the app was not bought.
            // The show flag is re-read from preferences on every move.
            if (AppConfig.advertEnabled && !AppConfig.hasBought) {
                AppConfig.showEdgePanelsAdvert = prefs.getBoolean("show_edge_panels_advert", AppConfig.showEdgePanelsAdvert);
                if (AppConfig.showEdgePanelsAdvert) {
                    trackPage();


                }
            }
        }

        @Override
        public int getCount() {
            return edgeCount;
        }

        public Integer getOrderAt(int index) {
            return order.get(index);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(PanelsSettingActivity.this);
                v = inflater.inflate(R.layout.panel_item, null);
            }

            // Returns false, leaving the long click unconsumed after touchHelper.cancelFade()
            // runs.
            v.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    touchHelper.cancelFade();
                    return false;
                }
            });

            // Child views are looked up again on every bind; no holder is cached on the row.
            ImageView hdImg = v.findViewById(R.id.preview_image);
            ImageView txtImg = v.findViewById(R.id.edit_image);
            ImageView checkImg = v.findViewById(R.id.enable_image);
            FrameLayout checkBoxLay = v.findViewById(R.id.enable_fl);
            FrameLayout onOffLay = v.findViewById(R.id.preview_fl);
            FrameLayout editLay = v.findViewById(R.id.edit_fl);
            TextVertical hdTxt = v.findViewById(R.id.preview_text);
            TextVertical hdTxtBack = v.findViewById(R.id.preview_text_back);

            // The checkbox image gets the shared enable listener, and both frames get the edit
            // listener. Each listener only animates a press and returns false, so click listeners
            // set below still fire.
            checkImg.setOnTouchListener(enableTouchListener);
            hdImg.setOnTouchListener(new View.OnTouchListener() {

                // On ACTION_DOWN, the preview frame gets a press animation and the title gets
                // fadeInAndOut. Every action returns false, so the touch is never consumed here.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                touchHelper.animatePress(onOffLay);
                                touchHelper.fadeInAndOut(hdTxt);
                            }
                            return false;

                        case MotionEvent.ACTION_MOVE:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            }
                            return false;

                        case MotionEvent.ACTION_UP:
                        default:
                            return false;
                    }
                }
            });


            editLay.setOnTouchListener(editTouchListener);
            checkBoxLay.setOnTouchListener(editTouchListener);


            // The switch is on the panel id at this position, not on the position, so a reordered
            // panel keeps its own title, preview and toggle. In cases 0–5 any exception is
            // swallowed silently, leaving the row partly bound.
            switch (getOrderAt(position)) {
                case 0:
                    try {
                    hdTxt.setText(R.string.settings_people_stripe);
                    hdTxtBack.setText(R.string.settings_people_stripe);
                    loadPreview(hdImg, "peoples_edge");
                    // The static flag is refreshed from preferences on each bind, so the icon
                    // shows the stored state even if another screen changed it.
                    AppConfig.supportPeopleEdge = prefs.getBoolean("support_people_edge", AppConfig.supportPeopleEdge);
                    if (AppConfig.supportPeopleEdge) {
                        checkImg.setImageResource(R.drawable.checkbox_ok);
                    } else {
                        checkImg.setImageResource(R.drawable.checkbox_no);
                    }
                    // The edit frame opens ContactSettingActivity for this panel.
                    editLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent tmpIntent = new Intent(PanelsSettingActivity.this, ContactSettingActivity.class);

                            startActivity(tmpIntent);

                        }
                    });
                    checkBoxLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // The flag is flipped first and then committed, and the icon and
                            // logged value both use the new value. For example, true becomes
                            // false, gets stored, shows checkbox_no and logs "false".
                            AppConfig.supportPeopleEdge = !AppConfig.supportPeopleEdge;
                            prefsEditor.putBoolean("support_people_edge", AppConfig.supportPeopleEdge).commit();
                            if (AppConfig.supportPeopleEdge) {
                                checkImg.setImageResource(R.drawable.checkbox_ok);
                            } else {
                                checkImg.setImageResource(R.drawable.checkbox_no);
                            }

                            try {
                                String label = "Edge Panel";
                                EventReporter.logEventWithValue(label,
                                        "support_people_edge", "" + AppConfig.supportPeopleEdge);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }

                        }
                    });
                    } catch (Exception e) {
                    }
                    break;
                // The apps panel follows the same read, toggle, commit and log pattern under key
                // "support_app_edge"; its edit frame opens AppSettingsActivity.
                case 1:
                    try {
                    hdTxt.setText(R.string.settings_apps_edge);
                    hdTxtBack.setText(R.string.settings_apps_edge);
                    loadPreview(hdImg, "apps_edge");
                    AppConfig.supportAppEdge = prefs.getBoolean("support_app_edge", AppConfig.supportAppEdge);
                    if (AppConfig.supportAppEdge) {
                        checkImg.setImageResource(R.drawable.checkbox_ok);
                    } else {
                        checkImg.setImageResource(R.drawable.checkbox_no);
                    }
                    checkBoxLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.i("0621", "onClick");
                            AppConfig.supportAppEdge = !AppConfig.supportAppEdge;
                            prefsEditor.putBoolean("support_app_edge", AppConfig.supportAppEdge).commit();
                            if (AppConfig.supportAppEdge) {
                                checkImg.setImageResource(R.drawable.checkbox_ok);
                            } else {
                                checkImg.setImageResource(R.drawable.checkbox_no);
                            }
                            try {
                                String label = "Edge Panel";
                                EventReporter.logEventWithValue(label,
                                        "support_app_edge", "" + AppConfig.supportAppEdge);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }

                        }
                    });
                    editLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent tmpIntent = new Intent(PanelsSettingActivity.this, AppSettingsActivity.class);
                            startActivity(tmpIntent);

                        }
                    });
                    } catch (Exception e) {
                    }
                    break;
                // The tools panel uses key "support_tool_edge". Its edit frame opens
                // HelpForYourActivity, as case 4 does.
                case 2:
                    try {
                    hdTxt.setText(R.string.quick_tools);
                    hdTxtBack.setText(R.string.quick_tools);
                    loadPreview(hdImg, "tool_edge");
                    AppConfig.supportToolEdge = prefs.getBoolean("support_tool_edge", AppConfig.supportToolEdge);
                    if (AppConfig.supportToolEdge) {
                        checkImg.setImageResource(R.drawable.checkbox_ok);
                    } else {
                        checkImg.setImageResource(R.drawable.checkbox_no);
                    }
                    checkBoxLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.i("0621", "onClick");
                            AppConfig.supportToolEdge = !AppConfig.supportToolEdge;
                            prefsEditor.putBoolean("support_tool_edge", AppConfig.supportToolEdge).commit();
                            if (AppConfig.supportToolEdge) {
                                checkImg.setImageResource(R.drawable.checkbox_ok);
                            } else {
                                checkImg.setImageResource(R.drawable.checkbox_no);
                            }
                            try {
                                String label = "Edge Panel";
                                EventReporter.logEventWithValue(label,
                                        "support_tool_edge", "" + AppConfig.supportToolEdge);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }

                        }
                    });
                    editLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent tmpIntent = new Intent(PanelsSettingActivity.this, HelpForYourActivity.class);
                            startActivity(tmpIntent);

                        }
                    });
                    } catch (Exception e) {
                    }
                    break;
                // The weather panel uses key "support_weather_edge"; its edit frame opens
                // WeatherActivity.
                case 3:
                    try {
                    hdTxt.setText(R.string.widget_app_name);
                    hdTxtBack.setText(R.string.widget_app_name);
                    loadPreview(hdImg, "weather_edge");
                    AppConfig.supportWeatherEdge = prefs.getBoolean("support_weather_edge", AppConfig.supportWeatherEdge);
                    if (AppConfig.supportWeatherEdge) {
                        checkImg.setImageResource(R.drawable.checkbox_ok);
                    } else {
                        checkImg.setImageResource(R.drawable.checkbox_no);
                    }
                    editLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(PanelsSettingActivity
                                    .this, WeatherActivity.class);
                            startActivity(browserIntent);
                        }
                    });

                    checkBoxLay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            AppConfig.supportWeatherEdge = !AppConfig.supportWeatherEdge;
                            prefsEditor.putBoolean("support_weather_edge", AppConfig.supportWeatherEdge).commit();
                            if (AppConfig.supportWeatherEdge) {
                                checkImg.setImageResource(R.drawable.checkbox_ok);
                            } else {
                                checkImg.setImageResource(R.drawable.checkbox_no);
                            }
                            try {
                                String label = "Edge Panel";
                                EventReporter.logEventWithValue(label,
                                        "support_weather_edge", "" + AppConfig.supportWeatherEdge);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }


                        }
                    });
                    } catch (Exception e) {
                    }
                    break;

                // This panel uses key "support_splanner_edge"; its edit frame opens
                // HelpForYourActivity.
                case 4:
                    try {
                        hdTxt.setText(R.string.application_name_splanner);
                        hdTxtBack.setText(R.string.application_name_splanner);
                        loadPreview(hdImg, "splanner");
                        AppConfig.supportSplannerEdge = prefs.getBoolean("support_splanner_edge", AppConfig.supportSplannerEdge);
                        if (AppConfig.supportSplannerEdge) {
                            checkImg.setImageResource(R.drawable.checkbox_ok);
                        } else {
                            checkImg.setImageResource(R.drawable.checkbox_no);
                        }
                        checkBoxLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("0621", "onClick");
                                AppConfig.supportSplannerEdge = !AppConfig.supportSplannerEdge;
                                prefsEditor.putBoolean("support_splanner_edge", AppConfig.supportSplannerEdge).commit();
                                if (AppConfig.supportSplannerEdge) {
                                    checkImg.setImageResource(R.drawable.checkbox_ok);
                                } else {
                                    checkImg.setImageResource(R.drawable.checkbox_no);
                                }
                                try {
                                    String label = "Edge Panel";
                                    EventReporter.logEventWithValue(label,
                                            "support_splanner_edge", "" + AppConfig.supportSplannerEdge);
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }

                            }
                        });
                        editLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent tmpIntent = new Intent(PanelsSettingActivity.this, HelpForYourActivity.class);
                                startActivity(tmpIntent);

                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                // The music panel uses key "support_music_edge"; its edit frame opens
                // SplashMusicActivity.
                case 5:
                    try {
                        hdTxt.setText(R.string.application_name_music);
                        hdTxtBack.setText(R.string.application_name_music);
                        loadPreview(hdImg, "music_edge");
                        AppConfig.supportMusicEdge = prefs.getBoolean("support_music_edge", AppConfig.supportMusicEdge);
                        if (AppConfig.supportMusicEdge) {
                            checkImg.setImageResource(R.drawable.checkbox_ok);
                        } else {
                            checkImg.setImageResource(R.drawable.checkbox_no);
                        }
                        checkBoxLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("0621", "onClick");
                                AppConfig.supportMusicEdge = !AppConfig.supportMusicEdge;
                                prefsEditor.putBoolean("support_music_edge", AppConfig.supportMusicEdge).commit();
                                if (AppConfig.supportMusicEdge) {
                                    checkImg.setImageResource(R.drawable.checkbox_ok);
                                } else {
                                    checkImg.setImageResource(R.drawable.checkbox_no);
                                }
                                try {
                                    String label = "Edge Panel";
                                    EventReporter.logEventWithValue(label,
                                            "support_music_edge", "" + AppConfig.supportMusicEdge);
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }

                            }
                        });
                        editLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent tmpIntent = new Intent(PanelsSettingActivity.this, SplashMusicActivity.class);
                                startActivity(tmpIntent);
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                case 6:
                    // Unlike cases 0–5, a failure while setting the title, preview or icon is
                    // reported, and binding goes on to the listeners below. The case breaks early
                    // only if reporting itself throws.
                    try {
                        hdTxt.setText(R.string.a4_);
                        hdTxtBack.setText(R.string.a4_);
                        loadPreview(hdImg, "entertainment");
                        AppConfig.supportEntertainmentEdge = prefs.getBoolean("support_entertainment_edge", AppConfig.supportEntertainmentEdge);
                        if (AppConfig.supportEntertainmentEdge) {
                            checkImg.setImageResource(R.drawable.checkbox_ok);
                        } else {
                            checkImg.setImageResource(R.drawable.checkbox_no);
                        }
                    } catch (Exception e) {

                        try {
                            EventReporter.reportError(e);
                        } catch (Exception reportError) {
                            break;
                        }
                    }
                    // If attaching these listeners throws, getView returns the view at once,
                    // keeping whatever listeners the recycled row had before.
                    try {
                        checkBoxLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                try {
                                    // The flip, commit and icon update share one guard. The event
                                    // below is still logged, with the flag's current value, even
                                    // if that part fails.
                                    AppConfig.supportEntertainmentEdge = !AppConfig.supportEntertainmentEdge;
                                    prefsEditor.putBoolean("support_entertainment_edge", AppConfig.supportEntertainmentEdge).commit();
                                    if (AppConfig.supportEntertainmentEdge) {
                                        checkImg.setImageResource(R.drawable.checkbox_ok);
                                    } else {
                                        checkImg.setImageResource(R.drawable.checkbox_no);
                                    }
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }

                                try {
                                    String label = "Edge Panel";
                                    EventReporter.logEventWithValue(label,
                                            "support_entertainment_edge", "" + AppConfig.supportEntertainmentEdge);
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }
                            }
                        });
                        editLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The other entry-source flags are cleared so that only
                                    // openEdgeThemes is true, with startTab 2, when the store
                                    // opens.
                                    ThemeSelection.openThemes = false;
                                    ThemeSelection.openRingtones = false;
                                    ThemeSelection.openWallpapers = false;
                                    ThemeSelection.openNotificationSounds = false;
                                    ThemeSelection.startTab = 2;
                                    ThemeSelection.openEdgeThemes = true;
                                    Intent intent = new Intent(PanelsSettingActivity.this, ThemeStoreActivity.class);
                                    // The extra is added to the store intent; the flag fields
                                    // above are the other inputs the store sees.
                                    intent.putExtra("need_just_return", true);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }

                            }
                        });
                    } catch (Exception e) {
                        return v;
                    }

                    break;
                // The control panel reads and toggles key "support_control_edge" with the same
                // error handling as case 6.
                case 7:
                    try {
                        hdTxt.setText(R.string.app_name_control_center);
                        hdTxtBack.setText(R.string.app_name_control_center);
                        loadPreview(hdImg, "app_name_control_center");
                        AppConfig.supportControlEdge = prefs.getBoolean("support_control_edge", AppConfig.supportControlEdge);
                        if (AppConfig.supportControlEdge) {
                            checkImg.setImageResource(R.drawable.checkbox_ok);
                        } else {
                            checkImg.setImageResource(R.drawable.checkbox_no);
                        }
                    } catch (Exception e) {
                        try {
                            EventReporter.reportError(e);
                        } catch (Exception reportError) {
                            break;
                        }
                    }
                    try {
                        checkBoxLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                try {
                                    AppConfig.supportControlEdge = !AppConfig.supportControlEdge;
                                    prefsEditor.putBoolean("support_control_edge", AppConfig.supportControlEdge).commit();
                                    if (AppConfig.supportControlEdge) {
                                        checkImg.setImageResource(R.drawable.checkbox_ok);
                                    } else {
                                        checkImg.setImageResource(R.drawable.checkbox_no);
                                    }
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }

                                try {
                                    String label = "Edge Panel";
                                    EventReporter.logEventWithValue(label,
                                            "support_control_edge", "" + AppConfig.supportControlEdge);
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }
                            }
                        });
                        // The edit frame gets a listener that does nothing. It still replaces any
                        // click listener a recycled row carried from another panel.
                        editLay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                            }
                        });

                    } catch (Exception e) {
                        return v;
                    }



                    break;

                // For an id outside 0–7, texts, images and click listeners remain from the row's
                // previous binding; only the long-click and touch listeners set above are new.
                default:
                    break;
            }
            return v;
        }
    }

    /**
     * Appends the key and ".jpg" to a fixed base address and asks ImageLoader to load that image
     * into the given view; for example, "tool_edge" becomes ".../tool_edge.jpg".
     */
    void loadPreview(ImageView hdImg, String url) {
        ImageLoader.getInstance().load("http://edge-preview.example/" + url + ".jpg", hdImg);
    }

    /**
     * Sets the grid's width so every cell fits side by side; only the width changes, and the
     * height is left as the layout set it.
     */
    public void sizeGridToContent(GridView gv) {

        ListAdapter adapter = gv.getAdapter();
        if (adapter == null) {
            return;
        }
        // Inflates and binds a throwaway cell for position 0, which also starts a preview load and
        // sets listeners on it, then measures it with MeasureSpec 0, i.e. UNSPECIFIED with no size
        // limit.
        View child = adapter.getView(0, null, gv);
        child.measure(0, 0);
        int actualWidth = (child.getMeasuredWidth()) * adapter.getCount() + 0;

        ViewGroup.LayoutParams params = gv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Width is the cell width times the count plus count − 1 spacings. For example, 120 px
            // cells × 8 panels = 960, plus 7 × 6 px spacing = 1002 px.
            params.width = actualWidth + (gv.getHorizontalSpacing() * (adapter.getCount() - 1));
        } else {
            // Before JELLY_BEAN, getHorizontalSpacing cannot be read, so a fixed 2 dp per gap is
            // assumed in its place.
            params.width = actualWidth + (AppConfig.dpToPx(this, 2.0F) * (adapter.getCount() - 1));
        }
        gv.setLayoutParams(params);
    }

    /**
     * Press feedback for the checkbox image. Only ACTION_DOWN on API 11 and up does anything; the
     * MOVE and UP branches are empty. It returns false every time, so the click still reaches the
     * checkbox frame's handler.
     */
    public View.OnTouchListener enableTouchListener =

            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {


                    if (event.getAction() == MotionEvent.ACTION_DOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        touchHelper.animatePress(view);
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    }

                    return false;
                }
            };
    /**
     * Press feedback for the edit and checkbox frames, with the same rules as enableTouchListener.
     * Returning false lets each frame's OnClickListener from getView run.
     */
    public View.OnTouchListener editTouchListener =

            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {


                    if (event.getAction() == MotionEvent.ACTION_DOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        touchHelper.animatePress(view);
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    }

                    return false;
                }
            };


    @Override
    protected void onDestroy() {

        fullScreenAdvert.destroy();
        super.onDestroy();
    }


}
