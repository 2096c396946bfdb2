/*
 * Shows the current weather on an edge-screen panel, drawing every value from the private
 * preferences file "weather.shared.citys" over a vertical gradient background, with an animated
 * weather overlay and two animated icons. When inflation finishes, findView binds the views and
 * opens the preferences, initLocal fills them in, and myStartAnimation starts the effects, in that
 * order. While attached to a window the panel observes the WeatherModel's observable, and each
 * notification runs initLocal again. Detaching unregisters the panel and calls onDestroy, which
 * stops the animations and cancels queued HTTP requests.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.share.ViewEffectAnimator;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.weathereffect.Cloudy;
import com.share.shareapp.weather.weathereffect.Rain;
import com.share.shareapp.weather.weathereffect.WeatherEffectView;
import com.smart.edge_screen_song.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class WeatherEdge extends RelativeLayout implements Observer {
    /**
     * Last icon code passed to addOrRemoveWeatherEffect; -1 until the first call.
     */
    public int before = -1;
    /**
     * Three parallel tables of packed ARGB ints, read with one shared index so that top, center
     * and bottom colors stay matched; each table has 14 entries.
     */
    private static final int[] topColorArray = {-15846271, -13066781, -12412748, -15249045, -10444067, -15125912, -10058602, -15322285, -9594976, -15059132, -13595168, -14065784, -10645546, -1406450};
    private static final int[] centerColroArray = {-15978635, -14838811, -13858135, -15316382, -13071410, -16637870, -12291182, -15192250, -11500400, -14536641, -13669167, -14070639, -12294689, -1410290};
    private static final int[] bottomColorArray = {-16027721, -13380390, -12269086, -12539712, -11480334, -14256708, -6707282, -10389360, -9133897, -9662816, -8950041, -10666828, -9971208, -1787114};
    View accu_weather_logo;
    /**
     * Overlay currently attached to this layout, or null; addOrRemoveWeatherEffect removes the old
     * one before adding a new one.
     */
    public WeatherEffectView effectView = null;
    private ViewEffectAnimator viewEffectAnimator = new ViewEffectAnimator();
    public SharedPreferences mSharedPreferences;
    public TextView edge_panel_weather_location, edge_panel_weather_current_temp, edge_panel_weather_description, edge_panel_weather_date;
    public TextView edge_panel_weather_high_temp, edge_panel_weather_low_temp;
    public TextView edge_panel_weather_life_left_text, edge_panel_weather_life_right_text;
    public ImageView edge_panel_weather_life_left_icon, edge_panel_weather_life_right_icon;
    public ImageView edge_panel_weather_icon;
    public CityWeather.CurrentConditions localCurrentConditions;
    /**
     * Raw map from location key to CityWeather.Forecasts, loaded from the model on first need and
     * then reused.
     */
    private HashMap mForecasts;
    public Handler handler = new Handler();
    /**
     * Pulses the left life icon once; posted with a delay by myStartAnimation and cancelled by
     * stopAnimation.
     */
    public Runnable runnable = new Runnable() {
        public void run() {
            if (edge_panel_weather_life_left_icon != null) {
                viewEffectAnimator.pulse(edge_panel_weather_life_left_icon, 6);
            }
        }
    };

    public WeatherEdge(Context context) {
        super(context);
    }

    public WeatherEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherEdge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 生成 背景 渐变
     */
    public static Drawable makeBackgroundImage(Context context) {
        // Builds the three-stop gradient from the color trio that getGradientColor returns.
        int[] greandientColor = getGradientColor();
        final int topColor = greandientColor[0];
        final int centerColor = greandientColor[1];
        final int bottomColor = greandientColor[2];
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, centerColor, bottomColor});
        // Gives the drawable an intrinsic size of 138 by 648 pixels, since a GradientDrawable has
        // none of its own.
        backgroundDrawable.setSize(138, 648);
        return backgroundDrawable;
    }

    public static final int[] getGradientColor() {
        int[] color = new int[3];
        // The index is fixed at 1, so every call returns the second entry of each color table.
        int wether_index = 1;
        color[0] = topColorArray[wether_index];
        color[1] = centerColroArray[wether_index];
        color[2] = bottomColorArray[wether_index];
        return color;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findView must run first because initLocal reads mSharedPreferences and writes to the
        // bound views; myStartAnimation comes last because it uses the icon that initLocal loads.
        findView();
        initLocal();
        myStartAnimation();
    }

    // 函数：add  观察者
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so weather updates only reach the panel while it is
        // on screen.
        mModel.getWeatherObservable().addObserver(this);
    }

    // 函数： 删除  观察者
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mModel.getWeatherObservable().deleteObserver(this);
        // onDestroy deletes the observer again; java.util.Observable ignores deleting an observer
        // it does not hold.
        onDestroy();
    }

    private void findView() {
        LinearLayout rl = findViewById(R.id.edge_panel_bottom_layout);
        // Bottom padding equal to the navigation bar height keeps the bottom row above the bar.
        if (AppConfig.hasNavigationBar) {
            rl.setPadding(0, 0, 0, AppConfig.navigationBarHeight);
        }
        ImageView bg = findViewById(R.id.edge_panel_weather_bg);
        Drawable weatherBackground = makeBackgroundImage(getContext().getApplicationContext());
        bg.setImageDrawable(weatherBackground);

        // Opened here, before initLocal reads its "current_*" keys.
        mSharedPreferences = getContext().getApplicationContext().getSharedPreferences("weather.shared.citys", Context.MODE_PRIVATE);
        edge_panel_weather_location = findViewById(R.id.edge_panel_weather_location);
        edge_panel_weather_date = findViewById(R.id.edge_panel_weather_date);
        edge_panel_weather_current_temp = findViewById(R.id.edge_panel_weather_current_temp);
        edge_panel_weather_description = findViewById(R.id.edge_panel_weather_description);
        edge_panel_weather_high_temp = findViewById(R.id.edge_panel_weather_high_temp);
        edge_panel_weather_low_temp = findViewById(R.id.edge_panel_weather_low_temp);
        edge_panel_weather_life_left_text = findViewById(R.id.edge_panel_weather_life_left_text);
        edge_panel_weather_life_right_text = findViewById(R.id.edge_panel_weather_life_right_text);
        edge_panel_weather_icon = findViewById(R.id.edge_panel_weather_icon);
        edge_panel_weather_date = findViewById(R.id.edge_panel_weather_date);
        edge_panel_weather_life_right_icon = findViewById(R.id.edge_panel_weather_life_right_icon);
        edge_panel_weather_life_left_icon = findViewById(R.id.edge_panel_weather_life_left_icon);
        accu_weather_logo = findViewById(R.id.accu_weather_logo);
        accu_weather_logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAccuWeather();
            }

        });
        edge_panel_weather_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.animateTranslateY(v);
            }
        });
        // Formats today's date with the default locale and time zone; it is set once per inflation
        // and not refreshed later.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date(Calendar.getInstance().getTimeInMillis()));
        edge_panel_weather_date.setText(date);
    }

    public void goToAccuWeather() {
        goToAccuWeather("http://m.accuweather.com/");
    }

    public void goToAccuWeather(String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that may not be an Activity; a
            // failure such as no app handling the URL is reported instead of crashing.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored; the panel always rereads everything from the preferences.
        initLocal();  // 函数：界面更新；
    }

    private void initLocal() {
        // Until "current_inited" is true nothing is written, and the views keep their layout
        // defaults.
        boolean isCurrentInited = mSharedPreferences.getBoolean("current_inited", false);
        if (isCurrentInited) {
            localCurrentConditions = new CityWeather.CurrentConditions();
            localCurrentConditions.key = mSharedPreferences.getString("current_key", "");
            localCurrentConditions.description = mSharedPreferences.getString("current_description", "");
            localCurrentConditions.icon = mSharedPreferences.getInt("current_icon", 0);
            // If the model returns null, the lookup is tried again on the next call; once it
            // returns a map, that map is kept.
            if (mForecasts == null) {
                mForecasts = mModel.getForecasts();
            }
            // 优先使用当天预报的描述和图标
            if (mForecasts != null) {
                CityWeather.Forecasts hmap = (CityWeather.Forecasts) mForecasts.get(localCurrentConditions.key);
                if (hmap != null) {
                    // The first day entry is taken as today; its description and icon replace the
                    // values read from the preferences.
                    CityWeather.Day day = (CityWeather.Day) hmap.days.get(0);
                    if (day != null) {
                        localCurrentConditions.description = day.description;
                        localCurrentConditions.icon = day.icon;
                    }
                }
            }
            localCurrentConditions.url = mSharedPreferences.getString("current_url", "");
            localCurrentConditions.wind_direction_local = mSharedPreferences.getString("current_wind_direction_local", "");
            localCurrentConditions.UVIndexText = mSharedPreferences.getString("current_UVIndexText", "");
            localCurrentConditions.temperatureC = mSharedPreferences.getInt("current_temperatureC", 0);
            localCurrentConditions.temperatureF = mSharedPreferences.getInt("current_temperatureF", 0);
            localCurrentConditions.feel_temperatureC = mSharedPreferences.getInt("current_feel_temperatureC", 0);
            localCurrentConditions.feel_temperatureF = mSharedPreferences.getInt("current_feel_temperatureF", 0);
            localCurrentConditions.relative_humidity = mSharedPreferences.getInt("current_relative_humidity", 0);
            localCurrentConditions.wind_speed_metric = mSharedPreferences.getInt("current_wind_speed_metric", 0);
            // True selects Celsius for every temperature shown below.
            boolean isCliamte = WeatherSettings.getTemperatureBoolean(getContext().getApplicationContext());
            edge_panel_weather_location.setText(mSharedPreferences.getString("current_name", "") + "");

            // 当前的天气
            if (isCliamte) {
                // Celsius carries the "°c" suffix, while Fahrenheit shows a bare "°".
                edge_panel_weather_current_temp.setText(localCurrentConditions.temperatureC + "°c");
            } else {
                edge_panel_weather_current_temp.setText(localCurrentConditions.temperatureF + "°");
            }
            edge_panel_weather_description.setText(localCurrentConditions.description + "");

            // 最高温度  最低温度
            if (isCliamte) {
                // High and low are stored in Fahrenheit, converted through f2c for Celsius, and
                // shown as stored with "°F" otherwise.
                edge_panel_weather_high_temp.setText(WeatherUtils.f2c(mSharedPreferences.getInt("current_high", 0)) + "°c");
                edge_panel_weather_low_temp.setText(WeatherUtils.f2c(mSharedPreferences.getInt("current_low", 0)) + "°c");
            } else {
                edge_panel_weather_high_temp.setText(mSharedPreferences.getInt("current_high", 0) + "°F");
                edge_panel_weather_low_temp.setText(mSharedPreferences.getInt("current_low", 0) + "°F");
            }
            edge_panel_weather_life_left_text.setText(localCurrentConditions.UVIndexText + "");
            // km/h 换算为 m/s
            edge_panel_weather_life_right_text.setText((int) (localCurrentConditions.wind_speed_metric / 3.6) + " m/s");
            // The icon code, taken from the forecast or the preferences, is mapped to a drawable
            // resource.
            edge_panel_weather_icon.setImageResource(WeatherUtils.code2resource(localCurrentConditions.icon));  // 图片；
        }
    }

    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * panel's context here.
     */
    private WeatherModel mModel = new WeatherModel(getContext().getApplicationContext());
    /**
     * Requests in this list are cancelled in onDestroy.
     */
    private ArrayList<HttpHandler<String>> handlers = new ArrayList<HttpHandler<String>>();

    public void refreshWeatherEdge() {
        // initLocal then redraws from the preferences as they stand now; data stored later is
        // picked up when the model notifies this observer.
        mModel.refreshWeather();
        initLocal();
    }

    //--- ------------- 删除 和 添加  特效 ----------------
    public void addOrRemoveWeatherEffect(int icon_num) {  // 函数：去除和加入新的动画；
        // Both branches only record icon_num.
        if (before != -1) {
            before = icon_num;
        } else {
            before = icon_num;
        }
        // When no class is mapped, or the class is Rain, the method does nothing and any current
        // overlay stays.
        Class effectClass = WeatherUtils.code2Class(icon_num);
        if (effectClass == null || effectClass.equals(Rain.class)) {
        } else {
            try {
                // The effect class needs a public constructor taking a Context; the lookup happens
                // before the old overlay is removed, so if it fails the old overlay is kept.
                Constructor cons = effectClass.getConstructor(new Class[]{Context.class});
                // The old overlay is paused, emptied and detached so that only one overlay is ever
                // attached.
                if (effectView != null) {
                    effectView.pauseWeatherEffect(); // 暂停
                    effectView.removeAllViews();
                    removeView(effectView);  // 删除
                    effectView = null;
                }

                // A cast failure, when the class is not a WeatherEffectView, falls through to the
                // final catch.
                effectView = (WeatherEffectView) cons.newInstance(getContext().getApplicationContext());
                if (effectClass.equals(Cloudy.class)) {
                    Cloudy cl = ((Cloudy) effectView);
                    // Set before addView so the Cloudy effect is configured for the edge panel
                    // before it is shown.
                    cl.isEdge = true;// 边缘
                }

                // The effect covers the whole panel.
                addView(effectView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } catch (NoSuchMethodException e) {
                EventReporter.reportError(e);
            } catch (java.lang.InstantiationException e) {
                EventReporter.reportError(e);
            } catch (IllegalAccessException e) {
                EventReporter.reportError(e);
            } catch (IllegalArgumentException e) {
                EventReporter.reportError(e);
            } catch (InvocationTargetException e) {
                // Exceptions thrown inside the effect's constructor arrive here wrapped.
                EventReporter.reportError(e);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * Pauses the overlay but leaves it attached, clears the right icon's rotation, stops the
     * animator and drops any pending pulse.
     */
    public void stopAnimation() {
        if (effectView != null) {
            effectView.pauseWeatherEffect();
        }
        if (edge_panel_weather_life_right_icon != null) {
            edge_panel_weather_life_right_icon.clearAnimation();
        }
        viewEffectAnimator.stopAll();
        handler.removeCallbacks(runnable);
    }

    public void myStartAnimation() {
        // With animations disabled, no overlay, rotation, pulse or icon click listener is
        // installed.
        if (AppConfig.animationDisabled) {
            return;
        }
        // localCurrentConditions stays null until the preferences are initialised, so no overlay
        // is added before that.
        if (localCurrentConditions != null)
            addOrRemoveWeatherEffect(localCurrentConditions.icon);
        if (edge_panel_weather_life_right_icon != null) {  // right
            if (edge_panel_weather_life_right_icon != null) {
                edge_panel_weather_life_right_icon.clearAnimation();
            }
            // The rotation is loaded from a resource with a linear interpolator so it turns at a
            // constant speed; tapping the icon runs it again.
            Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.innjoo_rotate2);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            edge_panel_weather_life_right_icon.startAnimation(anim);
            edge_panel_weather_life_right_icon.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.innjoo_rotate2);
                    LinearInterpolator lin = new LinearInterpolator();
                    anim.setInterpolator(lin);
                    edge_panel_weather_life_right_icon.startAnimation(anim);
                }
            });
        }

        if (edge_panel_weather_life_left_icon != null) {  // left
            // Removing first keeps repeated calls from queueing more than one pulse; the pulse
            // fires 600 ms later.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 600);
            if (edge_panel_weather_life_left_icon != null) {
                edge_panel_weather_life_left_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping runs the same pulse as the delayed runnable.
                        viewEffectAnimator.pulse(edge_panel_weather_life_left_icon, 6);
                    }
                });
            }
        }
    }

    /**
     * Reached through onDetachedFromWindow and callable directly; each cancel has its own try so
     * one failing request does not stop the rest.
     */
    public void onDestroy() {
        try {
            mModel.getWeatherObservable().deleteObserver(this);
            stopAnimation();
            if (handlers != null) {
                for (HttpHandler<String> ch : handlers) {
                    try {
                        ch.cancel();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }
            // With the list null, the null check above lets a later onDestroy skip the loop.
            handlers = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
