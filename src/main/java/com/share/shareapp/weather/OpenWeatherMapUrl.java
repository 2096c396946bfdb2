package com.share.shareapp.weather;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds OpenWeatherMap request URLs by city name ("q=city" or "q=city,country"). Answers come in
 * the service's default units (Kelvin), which AccuWeatherMethod converts. The code holds no
 * OpenWeatherMap key, so none is sent; a service that needs one refuses, and the callers fall
 * back to AccuWeather.
 */
public class OpenWeatherMapUrl {
    private final static String HEADER = "http://api.openweathermap.org/data/2.5/";

    public static String getCurrentWeatherUrlByCityName(String cityName, String countryCode) {
        return HEADER + "weather?q=" + query(cityName, countryCode);
    }

    public static String getForecastUrlByCityName(String cityName, String countryCode) {
        return HEADER + "forecast?q=" + query(cityName, countryCode);
    }

    private static String query(String cityName, String countryCode) {
        String q = TextUtils.isEmpty(countryCode) ? cityName : cityName + "," + countryCode;
        return Uri.encode(q, ",");
    }
}
