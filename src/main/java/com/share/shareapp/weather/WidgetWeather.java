/*
 * Builds a 310×310 transparent bitmap holding a weather icon and temperature text, then asks the
 * home view to redraw. The object observes a WeatherModel. Each notification rebuilds the bitmap
 * from the current conditions cached in the "weather.shared.citys" preferences, and so does each
 * onResume that does not start a new fetch; the first forecast day overrides the cached icon when
 * the model has one. The bitmap sits in a static field, so all instances share it and destroy()
 * recycles it for every one of them. Redraws go through a Handler bound to the creating thread.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;

import com.allarel.util.DesktopConfig;
import com.smart.edge_screen_song.R;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class WidgetWeather implements Observer {
    /**
     * The no-arg Handler takes the constructing thread's Looper, so the widget must be created on
     * a thread that has one, and mRefresh runs there.
     */
    public final Handler mHandler = new Handler();
    public static Bitmap weather_icon = null;
    public Context mContext;
    /**
     * Set true before every posted redraw; nothing in this class sets it back to false.
     */
    public boolean changed = false;
    public WeatherModel mModel;
    /**
     * Raw map from a city key to CityWeather.Forecasts, fetched from the model the first time
     * initLocal finds it null and kept afterwards.
     */
    public HashMap mForecasts;

    public final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            try {
                if (DesktopConfig.homeView != null) {
                    // The flag is set before the redraw call, so it is already true when the
                    // home redraws.
                    changed = true;
                    DesktopConfig.homeView.redraw();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public SharedPreferences mSharedPreferences;

    /**
     * Returns null when context is null or any step throws. Text is centered on x = 190: a
     * measured width of 61.3 px gives ceil 62, halved to 31, so drawing starts at 159 on baseline
     * 162. The icon is scaled to 90×90 and drawn into 145..235 × 30..120, whose center is also x =
     * 190, so it sits above the text.
     */
    public static Bitmap getWeather(Context context, String s, int iconID) {
        Bitmap bmp = null;
        if (context != null) {
            try {
                Typeface typeface = Typeface.create("楷体", Typeface.NORMAL);
                Paint paint = new Paint();
                paint.setColor(0xffffffff);
                paint.setTypeface(typeface);
                paint.setTextSize(26);
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                float width = paint.measureText(s);
                paint.getFontMetrics();
                bmp = Bitmap.createBitmap(310, 310, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                // Sets every pixel to fully transparent, so only the text and icon are visible.
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawText(s, 190 - (int) Math.ceil(width) / 2, 162, paint);
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconID);
                icon = Bitmap.createScaledBitmap(icon, 90, 90, true);
                paint.setTextSize(60);
                Rect rect2 = new Rect(145, 30, 235, 120);
                canvas.drawBitmap(icon, null, rect2, paint);

            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            }
        }
        return bmp;

    }


    /**
     * Order matters: initLocal reads mSharedPreferences, so preferences must be opened first. An
     * exception at any step leaves the later fields null and is only printed.
     */
    public WidgetWeather(Context context) {
        try {
            mContext = context;
            mModel = new WeatherModel(getContext());
            mModel.getWeatherObservable().addObserver(this);
            mSharedPreferences = getContext().getSharedPreferences("weather.shared.citys", android.content.Context.MODE_PRIVATE);
            refreshWeather();
            initLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recycling the static bitmap affects every instance; nulling it keeps later code from seeing
     * a recycled bitmap.
     */
    public void destroy() {
        try {
            mModel.getWeatherObservable().deleteObserver(this);
            if (weather_icon != null && !weather_icon.isRecycled()) {
                weather_icon.recycle();
                weather_icon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Becomes true once a bitmap has been drawn from cached conditions; nothing in this class
     * reads it.
     */
    boolean initGetImaged = false;

    public void refreshWeather() {
        try {
            mModel.refreshWeather();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLocal() {
        try {
            // If "current_inited" is false or absent, the branch below draws the ic_cloudy_big
            // placeholder with empty text.
            boolean init = mSharedPreferences.getBoolean("current_inited", false);
            // The old bitmap is recycled before the new one is made, so the static field is null
            // between these steps.
            if (weather_icon != null && !weather_icon.isRecycled()) {
                weather_icon.recycle();
                weather_icon = null;
            }
            if (init) {
                CityWeather.CurrentConditions current = new CityWeather.CurrentConditions();
                current.key = mSharedPreferences.getString("current_key", "");
                current.icon = mSharedPreferences.getInt("current_icon", 0);
                current.temperatureC = mSharedPreferences.getInt("current_temperatureC", 0);
                current.temperatureF = mSharedPreferences.getInt("current_temperatureF", 0);

                if (mForecasts == null) {
                    mForecasts = mModel.getForecasts();
                }
                // When the model has forecasts for the cached key, the first day's description and
                // icon replace the cached icon; otherwise the stored "current_icon" is used.
                if (mForecasts != null) {
                    CityWeather.Forecasts forecasts = (CityWeather.Forecasts) mForecasts.get(current.key);
                    if (forecasts != null) {
                        CityWeather.Day day = (CityWeather.Day) forecasts.days.get(0);
                        if (day != null) {
                            current.description = day.description;
                            current.icon = day.icon;
                        }
                    }
                }
                String str;
                // e.g. 21 °C gives "21°c" when getTemperatureBoolean is true; otherwise the
                // Fahrenheit value gets only "°", like "70°".
                boolean c = WeatherSettings.getTemperatureBoolean(getContext());
                if (c) {
                    str = current.temperatureC + "°c";
                } else {
                    str = current.temperatureF + "°";
                }
                weather_icon = getWeather(mContext, str, WeatherUtils.code2resource(current.icon));
                initGetImaged = true;
            } else {
                weather_icon = getWeather(mContext, "", R.drawable.ic_cloudy_big);
            }

            changed = true;
            // Removing before posting merges bursts: three updates within 600 ms produce a single
            // redraw 600 ms after the last one.
            mHandler.removeCallbacks(mRefresh);
            mHandler.postDelayed(mRefresh, 600);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void update(Observable observable, Object obj) {
        initLocal();

    }



    /**
     * Uses "weather_refresh_time" to fetch at most every 30 minutes (1 800 000 ms). On first run
     * the key is absent and the default equals now, so now is stored, the difference is 0 and
     * initLocal runs. Because of Math.abs, a stored time 40 minutes in the future also counts as
     * stale.
     */
    public void onResume() {
        try {
            Long t = System.currentTimeMillis();
            long last_weather_refresh = mSharedPreferences.getLong("weather_refresh_time", t);
            if (last_weather_refresh == t) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putLong("weather_refresh_time", t);
                editor.commit();
            }
            if (Math.abs(last_weather_refresh - t) > 1000 * 60 * 30) {
                // This branch does not call initLocal; the bitmap changes here only if update() is
                // later invoked through the model's observable.
                refreshWeather();
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putLong("weather_refresh_time", t);
                editor.commit();
            } else {
                initLocal();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
