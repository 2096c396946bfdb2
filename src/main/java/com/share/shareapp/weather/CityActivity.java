/*
 * Lets the user pick a city and hands it back to the caller through setResult with RESULT_CITY and
 * the extras city, key and cityeng. initView wires the views and starts two requests, one for
 * popular cities and one for the device location. Both answer through the shared mCallback, which
 * tells results apart by runtime type: a Map of search matches, a City for the located place, or
 * an ArrayList of popular cities. Typing, Enter and the done button each start an autocomplete
 * request, and only the newest is kept in mAutoCompleteHandler. onDestroy cancels the requests
 * collected in handlers.
 */
package com.share.shareapp.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.utils.DimenUtils;
import com.share.ui.FlowLayout;
import com.share.ui.MyEditText;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for clicks, keys on the input field and list taps, so onClick
 * separates sources first by view id and then by a City tag.
 */
public class CityActivity extends Activity implements View.OnClickListener,  View.OnKeyListener, AdapterView.OnItemClickListener {
    /**
     * Row height in dp. Each adapter row is converted with DimenUtils.dpToPx, because rows are
     * inflated without a parent.
     */
    final private static int ITEM_HEIGHT = 48;

    private View mStatusBar = null;
    private Button mBack = null;
    private Button mCancel = null;
    private TextView mSearch = null;
    private MyEditText mInputCity = null;
    private RelativeLayout mLocalItem = null;
    private TextView mLocalTextView = null;
    private ProgressBar mProgressBar = null;
    private ImageView mLocationIcon = null;
    private RelativeLayout mTemperatureUnitsSwitch = null;
    private TextView mCentigrade = null;
    private TextView mFahrenheit = null;
    private RelativeLayout mSearchingTipItem = null;
    private ListView mCityListView = null;
    private CitySelectAdapter mCityAdapter = null;
    private FlowLayout mTopCityLayout = null;

    /**
     * Shared by the popular-city, locate and autocomplete requests; onResult picks a branch by the
     * runtime type of the result.
     */
    private AccuWeatherMethod.Callback mCallback = null;
    /**
     * The last located city, set only from the City branch of mCallback.
     */
    private CityWeather.City mCity = null;

    EditChangedListener mListener = null;
    /**
     * The latest autocomplete result, mapping each displayed name to the key that onItemClick
     * returns.
     */
    private Map mCityList = null;
    /**
     * The keys of mCityList in iteration order; index i here is row i of the list view, and
     * onItemClick relies on that.
     */
    private List mCityNameList = null;
    private ArrayList mTopCityList = null;
    /**
     * Pending requests, cancelled in onDestroy, which also sets the list to null. Autocomplete
     * requests started from the text watcher are added here too.
     */
    private ArrayList<HttpHandler<String>> handlers = new ArrayList<>();
    /**
     * The newest autocomplete request; each new search cancels it before starting the next one.
     */
    private HttpHandler<String> mAutoCompleteHandler = null;

    /**
     * Set only when AppConfig.hasBought is false, otherwise left null.
     */
    SettingsManager gold;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * True shows Celsius in opaque white (-1 is 0xFFFFFFFF as an ARGB int) and dims Fahrenheit to
     * the translucent grey 0xAAAAAAAA; false swaps the two colours.
     */
    private  void changeUnits(boolean flag){
        getResources();
        int colorWhite = -1;
        int overLayColor = 0xAAAAAAAA;

        if(flag){
            mCentigrade.setTextColor(colorWhite);
            mFahrenheit.setTextColor(overLayColor);
        }else{
            mCentigrade.setTextColor(overLayColor);
            mFahrenheit.setTextColor(colorWhite);
        }
    }

    /**
     * Called from onCreate after setContentView, since every view is looked up in the inflated
     * layout; it also starts the popular-city and locate requests.
     */
    private void initView(){
        ImageView pic = findViewById(R.id.background_image);
        ImageLoader.getInstance().load("http://cdn.example/bg0_fine_day.png", pic);

        mStatusBar =  this.findViewById(R.id.status_bar);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mStatusBar.setVisibility(View.VISIBLE);
        }

        mBack = this.findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mCancel = this.findViewById(R.id.cancel);
        mSearch = this.findViewById(R.id.done);

        mCancel.setOnClickListener(this);
        mSearch.setOnClickListener(this);

        mInputCity = this.findViewById(R.id.city_input);
        mInputCity.setFocusable(true);
        mInputCity.setFocusableInTouchMode(true);
        mInputCity.requestFocus();

        // consume every editor action; searching is triggered via onKey and the text watcher
        mInputCity.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                return true;
            }
        });


        // The watcher holds the activity only through a weak reference; see EditChangedListener.
        mListener = new EditChangedListener(this);
        mInputCity.addTextChangedListener(mListener);
        // Enter is handled and consumed in onKey.
        mInputCity.setOnKeyListener(this);

        mLocationIcon = this.findViewById(R.id.location_icon);
        mLocationIcon.setVisibility(View.GONE);

        mLocalTextView = this.findViewById(R.id.location_city);
        mLocalItem = this.findViewById(R.id.location_item);

        mLocalItem.setOnClickListener(this);
        // The location row starts unclickable until the city is located.
        mLocalItem.setClickable(false);

        mProgressBar = this.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mLocalTextView.setVisibility(View.GONE);

        //摄氏度和华氏度切换
        mTemperatureUnitsSwitch = this.findViewById(R.id.temperature_units_switch);
        mTemperatureUnitsSwitch.setOnClickListener(this);
        mCentigrade = this.findViewById(R.id.centigrade);
        mFahrenheit = this.findViewById(R.id.fahrenheit);

        // True means Celsius, matching changeUnits and the toggle in onClick.
        boolean statu = WeatherSettings.getTemperatureBoolean(this);
        changeUnits(statu);

        mSearchingTipItem = this.findViewById(R.id.searching_places_item);

        mCityListView = this.findViewById(R.id.search_result_list);
        // ALWAYS_SCROLL makes the list jump to its last row whenever the adapter's data changes.
        mCityListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mCityAdapter = new CitySelectAdapter(this);

        mCityListView.setAdapter(mCityAdapter);
        mCityListView.setOnItemClickListener(this);
        // The searching tip and the result list both stay hidden until a search starts.
        mSearchingTipItem.setVisibility(View.GONE);
        mCityListView.setVisibility(View.GONE);

        mTopCityLayout = this.findViewById(R.id.hot_city_container);

        mCallback = new AccuWeatherMethod.Callback(){
            @Override
            public void onResult(Object result) {
                // A Map comes from autocomplete; its keys are display names and its values the
                // city keys.
                if(null != result && result instanceof Map){
                    //更新城市列表
                    Map cityList = (Map) result;
                    mCityList = cityList;
                    List cityNames = map2list(cityList);
                    mCityNameList = cityNames;
                    mSearchingTipItem.setVisibility(View.GONE);
                    // An empty match set only removes the searching tip and leaves the list
                    // hidden.
                    if(cityNames != null && cityNames.size() > 0)
                    {
                        mCityListView.setVisibility(View.VISIBLE);
                        mCityAdapter.setCityNameList(cityNames);
                    }
                }else if(null !=result && result instanceof CityWeather.City){
                    CityWeather.City city = (CityWeather.City) result;
                    mCity = city;
                    // The spinner is replaced even when locating failed; the text view then shows
                    // without the located name and the row stays unclickable.
                    mProgressBar.setVisibility(View.GONE);
                    mLocationIcon.setVisibility(View.VISIBLE);
                    mLocalTextView.setVisibility(View.VISIBLE);
                    if(mCity.success)
                    {
                        mLocalTextView.setText(mCity.name);
                        // The tag lets the default branch of onClick return this city, just as it
                        // does for a popular-city tag.
                        mLocalItem.setTag(mCity);
                        mLocalItem.setClickable(true);
                    }
                }
                // Checked with a separate if rather than else; an ArrayList is neither a Map nor a
                // City, so at most one branch runs.
                if(null !=result && result instanceof ArrayList ){
                    ArrayList topCity = (ArrayList) result;
                    mTopCityList = topCity;
                    // Each City becomes a tag view inflated with the FlowLayout as parent for its
                    // layout params but not attached, then added by hand.
                    for (int i = 0; i < mTopCityList.size(); i++) {
                        CityWeather.City city = (CityWeather.City) mTopCityList.get(i);
                        TextView cityText = (TextView) LayoutInflater.from(CityActivity.this).inflate(
                                R.layout.item_hot_city_tag, mTopCityLayout, false);
                        cityText.setText(city.name);
                        cityText.setTag(city);
                        cityText.setOnClickListener(CityActivity.this);
                        mTopCityLayout.addView(cityText);
                    }
                }
            }
        };
        // May return null, in which case nothing is tracked for cancellation.
        HttpHandler<String> promise = AccuWeatherMethod.getTopCityList(this, mCallback);
        if(promise != null)
        {
            handlers.add(promise);
        }
        // The located city fills the location row (the City branch of mCallback).
        AccuWeatherMethod.locate(this, mCallback);
    }

    //将map中的city名放到list中
    public List map2list(Map map){
        // Collects the map's keys as strings in keySet iteration order, and that order fixes the
        // row positions; an empty map gives an empty list.
        List nameList = new ArrayList();
        Iterator names = map.keySet().iterator();
        while (names.hasNext()) {
            Object key = names.next();
            CharSequence value = key.toString();
            nameList.add(value);
        }
        return nameList;
    }

    @Override
    public void onClick(View view) {
        // Fixed controls are matched by id; any other view lands in default.
        switch (view.getId())
        {
            case R.id.back:
            {
                this.finish();
            }
            break;
            case R.id.cancel:
            {
                // Clearing the text fires the watcher, whose afterTextChanged cancels the pending
                // autocomplete and hides the tip and the list.
                Editable editable = mInputCity.getEditableText();
                editable.clear();
            }
            break;
            case R.id.done:
            {
                // Same search as onKey, except the text is not trimmed, so spaces count as input.
                try {
                    Editable editable = mInputCity.getEditableText();
                    String city = editable.toString();
                    mCityListView.setVisibility(View.GONE);
                    if(city.length() > 0)
                    {
                        mSearchingTipItem.setVisibility(View.VISIBLE);
                        if(mAutoCompleteHandler != null)
                        {
                            mAutoCompleteHandler.cancel();
                        }
                        HttpHandler<String> promise = AccuWeatherMethod.getAutoComplete(getApplicationContext(), city, mCallback);
                        mAutoCompleteHandler = promise;
                        // Tracked so that onDestroy can cancel it.
                        handlers.add(promise);
                    }else{
                        mSearchingTipItem.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;
            case R.id.temperature_units_switch:
            {
                // Reads the stored unit rather than the view colours, so the toggle flips whatever
                // was last saved.
                boolean isCentigrade = WeatherSettings.getTemperatureBoolean(this);
                boolean result_statu = !isCentigrade;
                changeUnits(result_statu);

                WeatherSettings.setTemperatureBoolean(this, result_statu, true);
            }
            break;
            default:{
                // Only the popular-city tag views and the location row carry a City tag. Clicks on any other view fall
                // through and do nothing.
                Object object = view.getTag();
                // The extras are city for the display name, key for the city key and cityeng for
                // the englishName field.
                if(object instanceof CityWeather.City)
                {
                    CityWeather.City city = (CityWeather.City) object;
                    Intent i = new Intent();
                    i.putExtra("city", city.name);
                    i.putExtra("key", city.key);
                    i.putExtra("cityeng", city.englishName);
                    setResult(WeatherActivity.RESULT_CITY, i);
                    finish();
                }
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 19 to 22 the bars are made translucent by flag; from API 23 those flags are
        // cleared and the bars are drawn transparent over a fullscreen, stable layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                int flag= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(flag);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
        setContentView(R.layout.activity_select_city);
        // The status_bar view is shown from API 19 up, and initView does the same again.
        View statusBar = findViewById(R.id.status_bar);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            statusBar.setVisibility(View.VISIBLE);
        }
        initView();

        preferences = ((MyApplication) getApplicationContext()).preferences;
        editor = ((MyApplication) getApplicationContext()).editor;

        if (!AppConfig.hasBought) {
            gold = SettingsManager.getInstance(getApplicationContext());
        }

        try {
            EventReporter.logInfo(getLocalClassName() + "");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The position is bounded by the name list; the key comes from mCityList under the same
        // name, and cityeng repeats the display name.
        if(i >= 0 && i < mCityNameList.size()){
            String cityName = (String) mCityNameList.get(i);
            String key = (String) mCityList.get(cityName);

            Intent result = new Intent();
            result.putExtra("city", cityName);
            result.putExtra("key", key);
            result.putExtra("cityeng", cityName);
            setResult(WeatherActivity.RESULT_CITY, result);
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Shows mCityNames as one text row each; with no list it reports zero rows.
     */
    private class CitySelectAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List mCityNames = null;

        public CitySelectAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return mCityNames != null ? mCityNames.size() : 0;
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

            // New rows get a ViewHolder tag and full-width, ITEM_HEIGHT-tall params; recycled
            // convertViews already have both, so only the text is set on them.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.city_selected_item, null);
                ViewHolder holder = new ViewHolder();
                holder.city = convertView.findViewById(R.id.city_item_name);
                convertView.setTag(holder);

                AbsListView.LayoutParams rl = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DimenUtils.dpToPx(ITEM_HEIGHT)
                );
                convertView.setLayoutParams(rl);
            }

            // A row outside the current list keeps its old text.
            if(mCityNames != null && position < mCityNames.size()) {
                String cityName = (String) mCityNames.get(position);
                Object tag = convertView.getTag();
                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) tag;
                    holder.city.setText(cityName);
                }
            }

            return convertView;
        }

        /**
         * Stores the reference without copying and redraws; the activity keeps the same list in
         * mCityNameList, so both index the same rows.
         */
        public void setCityNameList(List cityNames)
        {
            this.mCityNames = cityNames;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each cancel is wrapped on its own, so a failing one is reported and the rest are still
        // cancelled.
        for(HttpHandler<String> promise : handlers)
        {
            try {
                promise.cancel();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
        // Null from here on, which is why afterTextChanged checks handlers before adding.
        handlers = null;
        try {
            // Detaching the watcher stops late text events from starting new requests.
            mInputCity.removeTextChangedListener(mListener);
            mInputCity.setOnEditorActionListener(null);
            mListener = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    static class ViewHolder{
        public TextView city;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed even when the text is empty; other keys return false and reach the
        // field as usual.
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            String city = mInputCity.getText().toString();
            if (TextUtils.isEmpty(city)) {
                return true;
            }
            // Because of trimming, input of only spaces such as "   " hides the tip instead of
            // searching.
            city = city.trim();
            try {
                mCityListView.setVisibility(View.GONE);
                if (city.length() > 0) {
                    mSearchingTipItem.setVisibility(View.VISIBLE);
                    if(mAutoCompleteHandler != null)
                    {
                        mAutoCompleteHandler.cancel();
                    }
                    HttpHandler<String> promise = AccuWeatherMethod.getAutoComplete(getApplicationContext(), city, mCallback);
                    mAutoCompleteHandler = promise;
                    handlers.add(promise);

                } else {
                    mSearchingTipItem.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            return true;
        }
        return false;
    }

    /**
     * Static and holding the activity through a weak reference, so the field's listener list does
     * not keep a destroyed activity reachable; each callback does nothing once the activity has
     * been collected.
     */
    private static class EditChangedListener implements TextWatcher{

        private WeakReference<CityActivity> weakReference;

        public EditChangedListener(CityActivity activity)
        {
            super();

            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CityActivity activity = weakReference.get();
            if(activity != null)
            {
                // The cancel button is shown only while there is text to clear.
                if(s.length() > 0){
                    activity.mCancel.setVisibility(View.VISIBLE);
                }
                else{
                    activity.mCancel.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            CityActivity activity = weakReference.get();
            if(activity != null)
            {
                // Every edit cancels the previous query before starting another, so typing "Par"
                // fires three requests and cancels the first two.
                if(activity.mAutoCompleteHandler != null)
                {
                    activity.mAutoCompleteHandler.cancel();
                    activity.mAutoCompleteHandler = null;
                }
                String city = s.toString();
                activity.mCityListView.setVisibility(View.GONE);
                if(city.length() > 0)
                {
                    activity.mSearchingTipItem.setVisibility(View.VISIBLE);
                    // Passes the activity itself as context, unlike the Enter and done paths,
                    // which pass the application context.
                    HttpHandler<String> promise = AccuWeatherMethod.getAutoComplete(activity, city, activity.mCallback);
                    activity.mAutoCompleteHandler = promise;
                    if(promise != null && activity.handlers != null)
                    {
                        activity.handlers.add(promise);
                    }
                }else{
                    activity.mSearchingTipItem.setVisibility(View.GONE);
                }
            }
        }
    }
}
