package com.share.shareapp.weather;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.share.BaseActivity;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.weathereffect.WeatherEffectView;
import com.smart.edge_screen_song.R;

/**
 * The weather screen: a PageWeatherFragment showing one page per saved city (the located city
 * first), the weather effect of the shown city over it, and the button that adds a city through
 * CityActivity. It hosts the model the fragment reads and its links to AccuWeather.
 */
public class WeatherActivity extends BaseActivity implements View.OnClickListener {
    /** CityActivity's result code for a chosen city; also the request code. */
    public static final int RESULT_CITY = 4113;

    private WeatherModel mModel;
    private PageWeatherFragment mFragment;
    private FrameLayout mEffectLayout;
    private WeatherEffectView mEffectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        mModel = new WeatherModel(this);
        mEffectLayout = findViewById(R.id.weather_effect_layout);
        findViewById(R.id.add_city).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mFragment = (PageWeatherFragment) getFragmentManager().findFragmentById(R.id.weather_fragment);
        if (mFragment == null) {
            mFragment = new PageWeatherFragment();
            getFragmentManager().beginTransaction().add(R.id.weather_fragment, mFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each request answers from its cache while it is younger than weather_refresh_time.
        mModel.refreshWeather();
        if (mEffectView != null) {
            mEffectView.resumeWeatherEffect();
        }
    }

    @Override
    protected void onPause() {
        if (mEffectView != null) {
            mEffectView.pauseWeatherEffect();
        }
        super.onPause();
    }

    public WeatherModel getModel() {
        return mModel;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_city) {
            startActivityForResult(new Intent(this, CityActivity.class), RESULT_CITY);
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CITY || data == null || data.getStringExtra("key") == null) {
            return;
        }
        CityWeather.City city = new CityWeather.City();
        city.success = true;
        city.name = data.getStringExtra("city");
        city.key = data.getStringExtra("key");
        city.englishName = data.getStringExtra("cityeng");
        if (mModel.addCity(city)) {
            mFragment.addCity(city);
        }
        for (int i = 0; i < mModel.getCities().size(); i++) {
            if (city.key.equals(mModel.getCities().get(i).key)) {
                mFragment.goToPage(i);
            }
        }
    }

    /**
     * Plays the effect of a weather icon code over the pages; the same effect keeps running, and
     * a code with no effect removes the one shown.
     */
    public void addOrRemoveWeatherEffect(int icon) {
        Class effectClass = WeatherUtils.code2Class(icon);
        if (mEffectView != null && mEffectView.getClass().equals(effectClass)) {
            return;
        }
        if (mEffectView != null) {
            mEffectView.pauseWeatherEffect();
            mEffectLayout.removeView(mEffectView);
            mEffectView = null;
        }
        if (effectClass == null) {
            return;
        }
        try {
            mEffectView = (WeatherEffectView) effectClass.getConstructor(Context.class).newInstance(this);
            mEffectLayout.addView(mEffectView, -1, -1);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void goToAccuWeather(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
