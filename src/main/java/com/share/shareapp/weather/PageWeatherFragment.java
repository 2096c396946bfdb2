/*
 * Shows weather for a list of cities as swipeable pages, one page per city, with current
 * conditions, an hourly row and daily forecasts. onCreateView takes the city list and three maps
 * keyed by city key (current conditions, daily forecasts, hourly forecasts) from the activity's
 * WeatherModel, adds one page indicator marker per city and installs CitiesPagerAdapter. The
 * adapter inflates or reuses page views and fills them from those shared maps. The fragment
 * observes the model's weather observable, and each update rebinds every page. Selecting a page
 * saves the chosen city through WeatherSettings and asks the activity to switch its weather
 * effect, while a switcher button on each page flips between a list view and a line view with a
 * two-stage rotation.
 */
package com.share.shareapp.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.utils.DimenUtils;
import com.share.ui.PageIndicator;
import com.smart.edge_screen_song.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@TargetApi(11)
public class PageWeatherFragment extends Fragment implements View.OnClickListener, Observer {
    /**
     * Pager with one page per city. The adapter's own mPages field shadows this name, so adapter
     * code reaches the pager as PageWeatherFragment.this.mPages.
     */
    private ViewPager mPages = null;
    private CitiesPagerAdapter mAdapter = null;
    /**
     * Holds the status bar view of the page generated last; each generatePage call overwrites it.
     */
    private View mStatusBar = null;
    private WeatherModel mModel = null;
    private PageIndicator mIndicator;
    /**
     * Set in onCreateView from mModel.getCities(); getCount, instantiateItem and the page listener
     * all index it by pager position.
     */
    private ArrayList mCities = null;
    /**
     * Maps city key to CityWeather.CurrentConditions; when a city has no entry, the
     * current-condition fields of its page are blanked.
     */
    private HashMap mConditions = null;
    /**
     * Maps city key to CityWeather.Forecasts, which feed the daily list, the line view and the
     * broken line chart.
     */
    private HashMap mForecasts = null;
    /**
     * Maps city key to CityWeather.HourForecasts; a city's hourly row is shown only when its entry
     * holds at least CityWeather.hour_number hours.
     */
    private HashMap mHourForecasts = null;
    /**
     * Used for the outgoing half of the switcher flip, so the view speeds up as it turns away;
     * mDecelerator eases the incoming half.
     */
    private Interpolator mAccelerator = new AccelerateInterpolator();
    private Interpolator mDecelerator = new DecelerateInterpolator();
    public static int show_gift_advert_time = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps every page view it has inflated as a RecyclePage record and rebinds a free record
     * before inflating a new page.
     */
    private class CitiesPagerAdapter extends PagerAdapter {
        private Context mContext = null;
        /**
         * RecyclePage records. A record whose position is NO_USE_PAGE is free for instantiateItem
         * to take; records are not removed, so the list only grows.
         */
        private ArrayList mPages = null;

        public CitiesPagerAdapter(Context context) {
            mContext = context;
            mPages = new ArrayList();
        }

        /**
         * Inflates the native ad layout into adContainer, fills the title, body, social context,
         * call-to-action and sponsored label from nativeAd, and registers six child views as click
         * targets. unregisterView runs first so the ad is released from any earlier view before
         * being bound here. An exception at any step hides the container and is reported, so a
         * failed bind leaves no half-filled block on screen.
         */
        public void bindAdDataToContainer(FrameLayout adContainer, Context context, NativeAd nativeAd) {
            try {
                adContainer.setVisibility(View.VISIBLE);
                nativeAd.unregisterView();
                View adView = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(com.myfacebook.advertlib.R.layout.fb_test_native_layout_font_white_weather_99version,
                                adContainer, false);
                adContainer.addView(adView);
                ((LinearLayout) adView.findViewById(com.myfacebook.advertlib.R.id.ad_choices_container))
                        .addView(new AdChoicesView(getActivity(), nativeAd, true), 0);

                AdIconView nativeAdIcon = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(!nativeAd.hasCallToAction() ? View.INVISIBLE : View.VISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdSocialContext);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdIcon);
                // The media view and icon are passed separately from the clickable list; the list
                // decides which child views respond to taps.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            } catch (Exception exp) {
                adContainer.setVisibility(View.GONE);
                EventReporter.reportError(exp);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and re-instantiate every live
            // page, which is how model updates, unit changes and edge-city changes reach pages
            // already on screen.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Frees every record bound to this position and takes its view out of the container;
            // the record keeps the view so instantiateItem can reuse it.
            View page = null;
            for (Iterator it = mPages.iterator(); it.hasNext(); ) {
                RecyclePage recyclePage = (RecyclePage) it.next();

                if (recyclePage.position == position) {
                    page = recyclePage.page;
                    recyclePage.position = RecyclePage.NO_USE_PAGE;
                }
            }
            container.removeView(page);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Picks a view, reused or new, binds mCities.get(position) into it through its
            // PageHolder and adds it to the container. The returned view is the key that
            // isViewFromObject compares against.
            View page = null;
            // reuse a page that is no longer bound to a position
            for (Iterator it = mPages.iterator(); it.hasNext(); ) {
                RecyclePage recyclePage = (RecyclePage) it.next();

                if (recyclePage.position == RecyclePage.NO_USE_PAGE) {
                    page = recyclePage.page;
                    recyclePage.position = position;
                    break;
                }
            }

            // No free record: inflate a fresh page and record it as bound to this position. The
            // pool therefore grows to the largest number of pages alive at once.
            if (page == null) {
                page = generatePage();
                RecyclePage recyclePage = new RecyclePage();
                recyclePage.page = page;
                recyclePage.position = position;
                mPages.add(recyclePage);
            }
            // generatePage stores the PageHolder as the root view's tag; every bind below goes
            // through it.
            PageHolder holder = (PageHolder) page.getTag();
            final CityWeather.City city = (CityWeather.City) mCities.get(position);

            // The "show on edge" label is full white (0xffffffff) for the city chosen for the edge
            // and 60% white (0x99ffffff) for the rest. The chosen city is the model's current key
            // when it is set, otherwise the first city in the model's list; when neither key is
            // usable every page gets the dimmed colour.
            if(city.key != null && !city.key.isEmpty() && mModel.getCurrentKey() != null && !mModel.getCurrentKey().isEmpty()){
                if(city.key.equals(mModel.getCurrentKey())) {
                    holder.show_on_edge.setTextColor(0xffffffff);
                } else {
                    holder.show_on_edge.setTextColor(0x99ffffff);
                }
            } else if(city.key != null && !city.key.isEmpty() && mModel.getCities().get(0).key != null && !mModel.getCities().get(0).key.isEmpty()){
                if(city.key.equals(mModel.getCities().get(0).key)) {
                    holder.show_on_edge.setTextColor(0xffffffff);
                } else {
                    holder.show_on_edge.setTextColor(0x99ffffff);
                }
            } else {
                holder.show_on_edge.setTextColor(0x99ffffff);
            }
            holder.show_on_edge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores this city as the current key, then rebinds every page so only this
                    // page's label ends up bright.
                    mModel.setCurrentKey(city);
                    PageWeatherFragment.this.mPages.getAdapter().notifyDataSetChanged();
                }
            });
            holder.city.setText(city.name);
            // The location sign appears only on cities flagged local, matching the locate marker
            // given to them in onCreateView.
            if (city.local) {
                holder.location.setVisibility(View.VISIBLE);
            } else {
                holder.location.setVisibility(View.GONE);
            }
            final CityWeather.CurrentConditions conditions = (CityWeather.CurrentConditions) mConditions.get(city.key);
            // Read once per bind. The unit toggle flips this setting and calls
            // notifyDataSetChanged, so every page rebinds in the new unit.
            final boolean celsius = WeatherSettings.getTemperatureBoolean(getActivity());

            if (conditions != null) {
                WeatherUtils.code2Color(conditions.icon);
                if (celsius) {
                    // The main and feels-like temperatures are taken from the model already in the
                    // chosen unit; nothing is converted here.
                    holder.templature.setText(conditions.temperatureC + "°");
                    holder.feelsTemp_tv.setText(conditions.feel_temperatureC + "°");
                } else {
                    holder.templature.setText(conditions.temperatureF + "°");
                    holder.feelsTemp_tv.setText(conditions.feel_temperatureF + "°");
                }
                // jumpListener acts only on a String tag, so this URL makes the temperature
                // tappable, and the null tag set in the empty branch turns the tap off.
                holder.templature.setTag(conditions.url);
                holder.description.setText(conditions.description);
                holder.weather_name_tv.setText(conditions.description);
                holder.humidity_tv.setText(conditions.relative_humidity + "%");
                holder.wind_desc.setText(conditions.wind_direction_local);
                // Dividing by 3.6 turns km/h into m/s, and the int cast truncates: 20 km/h gives
                // 5.55 and shows "5 m/s".
                holder.wind_tv.setText(((int) (conditions.wind_speed_metric / 3.6)) + " m/s");
                holder.uv_index_tv.setText(conditions.UVIndexText);

            } else {
                // A reused page may still hold another city's values, so every field is cleared
                // when this city has no conditions.
                holder.templature.setText("");
                holder.templature.setTag(null);
                holder.feelsTemp_tv.setText("");
                holder.description.setText("");
                holder.weather_name_tv.setText("");
                holder.humidity_tv.setText("");
                holder.wind_desc.setText("");
                holder.wind_tv.setText("");
                holder.uv_index_tv.setText("");
            }
            if (celsius) {
                holder.mCentigrade.setTextColor(0xffffffff);
                holder.mFahrenheit.setTextColor(0x99ffffff);
            } else {
                holder.mCentigrade.setTextColor(0x99ffffff);
                holder.mFahrenheit.setTextColor(0xffffffff);
            }

            final CityWeather.Forecasts forecasts = (CityWeather.Forecasts) mForecasts.get(city.key);
            final CityWeather.HourForecasts hourForecasts = (CityWeather.HourForecasts) mHourForecasts.get(city.key);
            // The row has exactly hour_number cells, built in generatePage, so fewer hours than
            // that hide the whole row instead of filling it partly.
            if (hourForecasts != null && hourForecasts.hours != null && hourForecasts.hours.size() >= CityWeather.hour_number) {
                holder.hour_ll.setVisibility(View.VISIBLE);
                for (int i = 0; i < CityWeather.hour_number; ++i) {
                    final CityWeather.Hour hour = hourForecasts.hours.get(i);
                    ForecastLineHolder forecastHolder = (ForecastLineHolder) holder.forecastsHourLineList.get(i);

                    forecastHolder.iconImageView.setImageResource(WeatherUtils.code2resource(hour.WeatherIcon));
                    String dateTime = hour.DateTime;

                    // Keeps the text between 'T' and the second colon, so a value ending in
                    // "T13:00:00" shows "13:00". Without a 'T' the raw string is shown. With a 'T'
                    // but only one colon, substring throws, the error is reported and the raw
                    // string stays.
                    try {
                        int nIndex = hour.DateTime.indexOf('T');
                        int nIndex_first_colon = hour.DateTime.indexOf(':');
                        int nIndex_second_colon = hour.DateTime.indexOf(":", nIndex_first_colon + 1);
                        if (nIndex != -1) {
                            dateTime = hour.DateTime.substring(nIndex + 1, nIndex_second_colon);
                        }
                    } catch (Exception exp) {
                        EventReporter.reportError(exp);
                    }
                    forecastHolder.weekTextView.setText(dateTime);
                    forecastHolder.hourTemputreView.setText(celsius ? (hour.TemperatureC + "") + "°" : (hour.TemperatureF + "") + "°");
                }
            } else {
                holder.hour_ll.setVisibility(View.GONE);
            }

            if (forecasts != null) {
                holder.forecasts.setVisibility(View.VISIBLE);
                holder.forecastsLine.setVisibility(View.VISIBLE);
                holder.brokenLineView.setVisibility(View.VISIBLE);
                int this_day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                ArrayList temperatures = new ArrayList();
                // Index i also picks rows from forecastList and forecastsLineList, which
                // generatePage builds with CityWeather.day_number entries each, so days must not
                // hold more than that.
                for (int i = 0; i < forecasts.days.size(); i++) {
                    final CityWeather.Day day = (CityWeather.Day) forecasts.days.get(i);
                    ForecastHolder forecastHolder = (ForecastHolder) holder.forecastList.get(i);
                    forecastHolder.item.setTag(day.url);
                    forecastHolder.iconImageView.setImageResource(WeatherUtils.code2resource(day.icon));

                    if (i == 0) {
                        // The first day also supplies the header icon and overrides the
                        // description set from current conditions.
                        holder.details_icon.setImageResource(WeatherUtils.code2resource(day.icon));
                        holder.description.setText(day.description);
                        holder.weather_name_tv.setText(day.description);

                        // Only the page on screen drives the activity's weather effect;
                        // neighbouring pages that the pager binds off screen must not change it.
                        if (day != null && position == PageWeatherFragment.this.mPages.getCurrentItem()) {
                            ((WeatherActivity) getActivity()).addOrRemoveWeatherEffect(day.icon);

                        }

                    }
                    // Converts the day's high and low to the display unit. Units "F" (any case)
                    // marks Fahrenheit values and anything else is treated as Celsius;
                    // WeatherUtils.f2c or c2f runs only when the source unit and the display unit
                    // differ.
                    int low, high;
                    if (celsius) {
                        if (day.units.equalsIgnoreCase("F")) {
                            high = WeatherUtils.f2c(day.high);
                            low = WeatherUtils.f2c(day.low);
                        } else {
                            high = day.high;
                            low = day.low;
                        }
                    } else if (day.units.equalsIgnoreCase("F")) {
                        high = day.high;
                        low = day.low;
                    } else {
                        high = WeatherUtils.c2f(day.high);
                        low = WeatherUtils.c2f(day.low);
                    }

                    // Collected in day order and handed to brokenLineView after the loop, which
                    // draws the high and low curves from them.
                    BrokenLineView.TemperatureWrap temperatureWrap = new BrokenLineView.TemperatureWrap();
                    temperatureWrap.high = high;
                    temperatureWrap.low = low;
                    temperatures.add(temperatureWrap);

                    forecastHolder.highTextView.setText(String.valueOf(high));
                    forecastHolder.lowTextView.setText(String.valueOf(low));

                    if (i == 0) {
                        // A low of 12 and a high of 20 gives "12°~20°".
                        String scope = low + "°~" + high + "°";
                        holder.scope.setText(scope);
                    }

                    // Maps forecast index i to a slot of shortWeekDayFromSun, which holds Sunday
                    // to Saturday at 0 to 6 and the "today" string at 7. DAY_OF_WEEK runs from 1
                    // (Sunday) to 7, so (day + i - 1) % 7 is the 0-based weekday i days ahead: on
                    // a Tuesday (3), i = 1 gives slot 3, Wednesday. For i = 0 the slot is forced
                    // to 7 so the first cell reads "today".
                    int sunToSatudayWeekDay=(this_day_of_week + i - 1) % 7 ;
                    if(i == 0){
                        sunToSatudayWeekDay = 7;
                    }
                    // getShortWeekdays is indexed by Calendar.SUNDAY to SATURDAY (1 to 7), so the
                    // copy below shifts each name down by one slot.
                    String[] shortWeekDayFromSun = new String[8];
                    String[] shortWeekDayFromSun_origin = new DateFormatSymbols().getShortWeekdays();
                    for (String item:shortWeekDayFromSun_origin){
                    }
                    for (int s=1;s<=7;s++){
                        shortWeekDayFromSun [s-1] = shortWeekDayFromSun_origin[s];
                    }
                    shortWeekDayFromSun [7] = getActivity().getResources().getString(R.string.today);
                    ForecastLineHolder forecastLineHolder = (ForecastLineHolder) holder.forecastsLineList.get(i);
                    forecastLineHolder.iconImageView.setImageResource(WeatherUtils.code2resource(day.icon));
                    forecastLineHolder.weekTextView.setText(shortWeekDayFromSun[sunToSatudayWeekDay]);


                }
                holder.brokenLineView.setData(temperatures);
            } else {
                // Also clears the header range and icon set from day 0, so a reused page keeps
                // nothing from another city.
                holder.forecasts.setVisibility(View.GONE);
                holder.forecastsLine.setVisibility(View.GONE);
                holder.brokenLineView.setVisibility(View.GONE);
                holder.scope.setText("");
                holder.details_icon.setImageDrawable(null);
            }

            container.addView(page);
            return page;
        }

        /**
         * Inflates one city page and builds its PageHolder: finds the views, wires click
         * listeners, and adds the daily list rows, the daily line cells and the hourly cells,
         * whose holders instantiateItem fills by index. It also runs the heart counter, so each
         * new page advances that preference.
         */
        private View generatePage() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with no parent; instantiateItem adds the view to the pager container later.
            final View root = inflater.inflate(R.layout.page_cities_weather, null);

            ImageView bg = root.findViewById(R.id.background_image);
            ImageLoader.getInstance().load("http://images.example/bg0_fine_day.png",bg);
            mStatusBar = root.findViewById(R.id.status_bar);
            // The status bar placeholder is made visible from KitKat (API 19) on; on older
            // versions it keeps the visibility set in the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mStatusBar.setVisibility(View.VISIBLE);
            }

            // Shared by the temperature view and every daily row. A tap opens the activity's
            // detail page only when the tapped view's tag is a String, which instantiateItem sets
            // from conditions.url or day.url.
            final View.OnClickListener jumpListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof String) {
                        final String weatherUrl = (String) tag;
                        ((WeatherActivity) getActivity()).goToAccuWeather(weatherUrl);
                    }
                }
            };

            try {
                View myHeart = root.findViewById(R.id.heart);
                // The two gift advert settings in AppConfig are refreshed from the activity's
                // preferences, with their current values as defaults, before the heart's
                // visibility is decided.
                AppConfig.showWeatherGiftAdvert = ((WeatherActivity) getActivity()).preferences.getBoolean("show_weather_gift_advert",
                        AppConfig.showWeatherGiftAdvert);
                AppConfig.weatherGiftAdvertFrequency = ((WeatherActivity) getActivity()).preferences.getInt("show_weather_gift_advert_frequent",
                        AppConfig.weatherGiftAdvertFrequency);
                // The counter starts at 1 when the preference has never been written.
                int show = ((WeatherActivity) getActivity()).preferences.getInt("show_gift_advert_time_weather", 1);
                // The heart shows on every weatherGiftAdvertFrequency-th page generated, counted across launches
                // in preferences. With a frequency of 3, counts 1 and 2 hide it and 3 shows it. A
                // frequency of 0 throws here; the catch reports it, and the counter is then not
                // advanced.
                if(!AppConfig.hasBought && AppConfig.showWeatherGiftAdvert && show % AppConfig.weatherGiftAdvertFrequency == 0) {
                    myHeart.setVisibility(View.VISIBLE);
                } else {
                    myHeart.setVisibility(View.GONE);
                }
                // Advanced for every generated page, whether or not the heart was shown.
                show++;
                ((WeatherActivity) getActivity()).editor.putInt("show_gift_advert_time_weather", show);
                ((WeatherActivity) getActivity()).editor.commit();
            } catch (Exception exp) {
                EventReporter.reportError(exp);
            }
            PageHolder pageHolder = new PageHolder();
            pageHolder.page = root;

            pageHolder.city = root.findViewById(R.id.city_name);
            pageHolder.location = root.findViewById(R.id.location_sign);

            pageHolder.templature = root.findViewById(R.id.temperature);
            pageHolder.templature.setOnClickListener(jumpListener);

            pageHolder.description = root.findViewById(R.id.weather_decription);
            pageHolder.scope = root.findViewById(R.id.temperature_scope);
            pageHolder.switcher = root.findViewById(R.id.list_line_switcher);
            // The switcher's tag is its own PageHolder, so the fragment-level onClick can find the
            // list and line views of the page the button belongs to.
            pageHolder.switcher.setTag(pageHolder);
            pageHolder.switcher.setOnClickListener(PageWeatherFragment.this);
            pageHolder.listView = root.findViewById(R.id.scroll_view);
            pageHolder.forecasts = root.findViewById(R.id.forecasts_day);
            pageHolder.forecastList = new ArrayList();

            pageHolder.weather_name_tv = root.findViewById(R.id.weather_name_tv);
            pageHolder.feelsTemp_tv = root.findViewById(R.id.feelsTemp_tv);
            pageHolder.humidity_tv = root.findViewById(R.id.humidity_tv);
            pageHolder.wind_tv = root.findViewById(R.id.wind_tv);
            pageHolder.wind_desc = root.findViewById(R.id.wind_desc);
            pageHolder.weather_details_foot_tv = root.findViewById(R.id.weather_details_foot_tv);
            pageHolder.details_icon = root.findViewById(R.id.details_icon);
            pageHolder.details_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.animateTranslateY(view);
                }
            });
            pageHolder.uv_index_tv = root.findViewById(R.id.uv_index_tv);
            pageHolder.mCentigrade = root.findViewById(R.id.centigrade);
            pageHolder.mFahrenheit = root.findViewById(R.id.fahrenheit);

            pageHolder.unit_change = root.findViewById(R.id.unit_change);
            pageHolder.show_on_edge = root.findViewById(R.id.show_on_edge);

            // Flips the stored Celsius flag, passing the saved COUNTRY preference along, and
            // rebinds every page so all temperatures and the unit labels change together.
            final View.OnClickListener unitChangeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isCelsius = !WeatherSettings.getTemperatureBoolean(mContext);
                    String  country_str = MyApplication.getInstance().preferences.getString("COUNTRY","");
                    WeatherSettings.setTemperatureBoolean(mContext,isCelsius,true,country_str);
                    PageWeatherFragment.this.mPages.getAdapter().notifyDataSetChanged();
                }
            };
            pageHolder.unit_change.setOnClickListener(unitChangeListener);

            // One 42dp row per forecast day. Their holders go into forecastList in day order,
            // which is the index instantiateItem uses.
            for (int i = 0; i < CityWeather.day_number; i++ ) {
                View item = inflater.inflate(R.layout.item_weather_forecasts_list, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(42));

                ForecastHolder forecastHolder = new ForecastHolder();
                forecastHolder.item = item;
                forecastHolder.item.setOnClickListener(jumpListener);
                forecastHolder.weekTextView = item.findViewById(R.id.week);
                forecastHolder.iconImageView = item.findViewById(R.id.day_icon);
                forecastHolder.highTextView = item.findViewById(R.id.day_high_temperature);
                forecastHolder.lowTextView = item.findViewById(R.id.day_low_temperature);
                pageHolder.forecastList.add(forecastHolder);

                pageHolder.forecasts.addView(item, layoutParams);

            }

            pageHolder.lineView = root.findViewById(R.id.broken_line_layout);
            pageHolder.forecastsLine = root.findViewById(R.id.table_layout);
            pageHolder.forecastsLineList = new ArrayList();

            // Line and hour cells are each a fifth of the screen width, so five cells fill it: on
            // a 1080px wide screen each cell is 216px.
            int dayItemWidth = DimenUtils.getScreenWidth() / 5;

            // Cells of the line view go into table_layout; the index in forecastsLineList matches
            // the day index used when binding.
            for (int i = 0; i < CityWeather.day_number; i++) {
                View item = inflater.inflate(R.layout.item_weather_forecasts_line, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        dayItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                ForecastLineHolder forecastLineHolder = new ForecastLineHolder();
                forecastLineHolder.weekTextView = item.findViewById(R.id.week);
                forecastLineHolder.iconImageView = item.findViewById(R.id.day_icon);
                pageHolder.forecastsLineList.add(forecastLineHolder);

                pageHolder.forecastsLine.addView(item, layoutParams);

            }

            pageHolder.hour_ll = root.findViewById(R.id.hour_ll);
            pageHolder.hour_layout = root.findViewById(R.id.hour_layout);

            pageHolder.forecastsHourLineList = new ArrayList();
            // Hourly cells reuse ForecastLineHolder, adding hourTemputreView for the temperature,
            // while weekTextView receives the time.
            for (int i = 0; i < CityWeather.hour_number; i++) {
                View item = inflater.inflate(R.layout.item_weather_hour_forecasts_line, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        dayItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                ForecastLineHolder forecastLineHolder = new ForecastLineHolder();
                forecastLineHolder.weekTextView = item.findViewById(R.id.week);
                forecastLineHolder.iconImageView = item.findViewById(R.id.day_icon);
                forecastLineHolder.hourTemputreView = item.findViewById(R.id.hour);

                pageHolder.forecastsHourLineList.add(forecastLineHolder);
                pageHolder.hour_layout.addView(item, layoutParams);

            }

            pageHolder.brokenLineView = root.findViewById(R.id.broken_line_view);
            // Read back in instantiateItem to bind this page.
            root.setTag(pageHolder);
            return root;
        }

        @Override
        public int getCount() {
            // Follows mCities. Because getItemPosition returns POSITION_NONE, a change to the list
            // shows after the next notifyDataSetChanged.
            return mCities.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return v == obj;
        }
    }

    /**
     * Pool entry pairing an inflated page with the pager position it is bound to. NO_USE_PAGE is
     * negative, so no pager position can equal it and it marks the entry as free.
     */
    public class RecyclePage {
        public static final int NO_USE_PAGE = -17;
        public View page = null;
        public int position = NO_USE_PAGE;
    }

    /**
     * View references for one city page, found once in generatePage and reused on each bind.
     */
    public class PageHolder {
        public View page;

        public TextView city;
        public ImageView location;

        public TextView templature,feelsTemp_tv;
        public TextView description;
        public TextView scope;
        public Button switcher;
        public View listView;
        public View lineView;

        public LinearLayout forecasts;
        public ArrayList forecastList;

        public LinearLayout forecastsLine;
        public ArrayList forecastsLineList;

        public LinearLayout hour_ll;
        public LinearLayout hour_layout;
        public ArrayList forecastsHourLineList;


        public BrokenLineView brokenLineView;

        public TextView weather_name_tv;
        public TextView humidity_tv,wind_tv,wind_desc,uv_index_tv;
        public TextView weather_details_foot_tv;
        public ImageView details_icon;

        private TextView mCentigrade;
        private TextView mFahrenheit;

        public View unit_change;
        public TextView show_on_edge;

    }

    /**
     * One daily list row. Its item view carries the day's URL tag for jumpListener.
     */
    public class ForecastHolder {
        public View item;
        public TextView weekTextView;
        public ImageView iconImageView;
        public TextView highTextView;
        public TextView lowTextView;
    }

    /**
     * Used both by daily line cells (weekday label and icon) and by hourly cells (time in
     * weekTextView plus the temperature).
     */
    public class ForecastLineHolder {
        public TextView weekTextView;
        public ImageView iconImageView;
        public TextView hourTemputreView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers as an observer before building views, reads the model's cities and maps, adds
        // one indicator marker per city (a locate marker for local ones), installs the adapter and
        // page listener, then selects the starting page.
        mModel = ((WeatherActivity) getActivity()).getModel();
        mModel.getWeatherObservable().addObserver(this);

        View root = inflater.inflate(R.layout.fragment_page_weather_view, container, false);
        mPages = root.findViewById(R.id.view_pager);
        mIndicator = root.findViewById(R.id.page_indicator);

        mModel = ((WeatherActivity) getActivity()).getModel();
        mConditions = mModel.getCurrentCitiesConditions();
        mForecasts = mModel.getForecasts();
        mHourForecasts = mModel.getHourForecasts();
        mCities = mModel.getCities();
        if (mCities != null) {
            for (int i = 0; i < mCities.size(); i++) {
                if (((CityWeather.City) mCities.get(i)).local) {
                    mIndicator.addMarker(i,
                            new PageIndicator.IndicatorMarker(R.drawable.weather_pageindicator_locate,
                                    R.drawable.weather_pageindicator_default),
                            true, false);
                } else {
                    mIndicator.addMarker(i,
                            new PageIndicator.IndicatorMarker(R.drawable.weather_pageindicator_current,
                                    R.drawable.weather_pageindicator_default),
                            true, false);
                }
            }
        }
        mIndicator.setActiveMarker(0);
        mAdapter = new CitiesPagerAdapter(getActivity());
        mPages.setAdapter(mAdapter);
        mPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Page 0 turns automatic positioning on. Any other page turns it off and saves that
            // city's key and name as the selection, which onCreateView reads to reopen on it. Then
            // the activity gets the first forecast day's icon to set its weather effect.
            @Override
            public void onPageSelected(int position) {
                mIndicator.setActiveMarker(position);
                if (position == 0) {
                    WeatherSettings.setAutomaticPositioning(getActivity(), true, true);
                } else {
                    WeatherSettings.setAutomaticPositioning(getActivity(), false, true);
                    CityWeather.City cityer = mModel.getCities().get(position);
                    WeatherSettings.setSelectCityKey(getActivity(),
                            cityer.key, true);
                    WeatherSettings.setSelectedCityName(getActivity(),cityer.name);
                }
                if (mCities != null) {
                    CityWeather.City city = (CityWeather.City) mCities.get(position);
                    if (city != null && mForecasts != null) {
                        CityWeather.Forecasts forecasts = (CityWeather.Forecasts)
                                mForecasts.get(city.key);
                        if (forecasts != null) {
                            CityWeather.Day day = (CityWeather.Day) forecasts.days.get(0);
                            if (day != null) {
                                ((WeatherActivity) getActivity()).addOrRemoveWeatherEffect(day.icon);
                            }
                        }

                    }
                }
            }
        });
        // With automatic positioning the first page opens. Otherwise the saved city key is looked
        // up in the model's list and its index opened; with no match it falls back to 0, and with
        // several matches the last one wins.
        if (WeatherSettings.isAutomaticPositioning(getActivity())) {
            mPages.setCurrentItem(0);
        } else {
            String lastSelectedCityKey = WeatherSettings.getCurrentCityKey(getActivity());
            int selectedIndex = 0;
            ArrayList list = mModel.getCities();
            for (int i = 0; i < list.size(); i ++) {
                if ((i < list.size()) && lastSelectedCityKey.equals(((CityWeather.City)list.get(i)).key)) {
                    selectedIndex = i;
                }
            }
            mPages.setCurrentItem(selectedIndex);
        }
        return root;
    }

    /**
     * Removes the observer added in onCreateView, so model updates stop reaching the fragment once
     * it is detached.
     */
    @Override
    public void onDetach() {
        mModel = ((WeatherActivity) getActivity()).getModel();
        mModel.getWeatherObservable().deleteObserver(this);
        super.onDetach();
    }

    /**
     * Rebinds every page, so the pages show whatever order mCities holds at the time of the call.
     */
    public void sortCity(int fromPosition, int toPosition) {
        mPages.getAdapter().notifyDataSetChanged();
    }

    /**
     * The marker goes at mCities.size() - 1, the last index, so the city must already be in the
     * model's list: with four cities after adding, the marker lands at index 3.
     */
    public void addCity(CityWeather.City city) {
        mIndicator.addMarker(mCities.size() - 1,
                new PageIndicator.IndicatorMarker(R.drawable.weather_pageindicator_current,
                        R.drawable.weather_pageindicator_default),
                true, false);
        mPages.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the marker at the same index; the city should already be gone from mCities when the
     * pages rebind.
     */
    public void deleteCity(int deletePosition) {
        mIndicator.removeMarker(deletePosition, false);
        mPages.getAdapter().notifyDataSetChanged();
    }

    public int getPageIndex() {
        return mPages.getCurrentItem();
    }

    /**
     * Ignores indexes outside 0 to getCount() - 1. Otherwise it jumps without a smooth scroll and
     * applies that city's weather effect from its first forecast day.
     */
    public void goToPage(int index) {
        if ((index < 0) || (index >= mAdapter.getCount())) {
            return;
        }
        mPages.setCurrentItem(index, false);
        if (mCities != null) {
            CityWeather.City city = (CityWeather.City) mCities.get(index);
            if (city != null && mForecasts != null) {
                CityWeather.Forecasts forecasts = (CityWeather.Forecasts)
                        mForecasts.get(city.key);
                if (forecasts != null) {
                    CityWeather.Day day = (CityWeather.Day) forecasts.days.get(0);
                    if (day != null) {
                        ((WeatherActivity) getActivity()).addOrRemoveWeatherEffect(day.icon);
                    }
                }

            }
        }
    }

    /**
     * Runs on whichever thread notified the observable. Posting to mPages moves
     * notifyDataSetChanged onto the pager's UI thread.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        mPages.post(new Runnable() {
            public void run() {
                mPages.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles a tap on a page's list/line switcher, whose tag is that page's PageHolder. The view
     * on show turns from 0 to 90 degrees around Y over 500 ms and is hidden, then the other turns
     * in from -90 to 0 over another 500 ms.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ((tag != null) && (tag instanceof PageHolder)) {
            PageHolder holder = (PageHolder) tag;

            final View visibleView;
            final View inivisbleView;
            // A GONE lineView means the list is showing, so the list turns out and the line view
            // turns in. The button's background is swapped at once, before the animation runs.
            if (holder.lineView.getVisibility() == View.GONE) {
                visibleView = holder.listView;
                inivisbleView = holder.lineView;
                view.setBackgroundResource(R.drawable.weather_list_view_btn);
            } else {
                visibleView = holder.lineView;
                inivisbleView = holder.listView;
                view.setBackgroundResource(R.drawable.weather_line_view_btn);
            }

            final ObjectAnimator rotationY = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, 90);
            rotationY.setDuration(500);
            rotationY.setInterpolator(mAccelerator);

            final View checkView = view;
            // The button stays unclickable until the first half ends, so a second tap cannot start
            // overlapping flips; it is clickable again while the second half is still running.
            checkView.setClickable(false);
            final ObjectAnimator rotationY2 = ObjectAnimator.ofFloat(inivisbleView, "rotationY", -90, 0);
            rotationY2.setDuration(500);
            rotationY2.setInterpolator(mDecelerator);

            rotationY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the outgoing view, then starts the incoming one at -90 degrees,
                    // edge-on, before making it visible, so it appears already turned away and
                    // rotates into place.
                    visibleView.setVisibility(View.GONE);
                    rotationY2.start();
                    inivisbleView.setVisibility(View.VISIBLE);
                    checkView.setClickable(true);
                }
            });

            rotationY.start();
        }
    }
}
