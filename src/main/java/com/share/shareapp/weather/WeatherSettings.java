/*
 * Static helpers that read and write weather settings (temperature unit, automatic positioning,
 * selected city key and name) in one private SharedPreferences file, opening it by name on every
 * call. Each setter commits synchronously, and all but setSelectedCityName copy their savechange
 * argument into the shared isSettingsChange flag.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.share.shareapp.log.EventReporter;

public class WeatherSettings {
	private static final String TEMPERATURE_UNITS = "temperature.units";
	private static final String WEATHER_SETTING = "weather.setting";
	private static final String SELECTED_CITY = "accu.selected.city";
	private static final String SELECTED_CITY_NAME = "accu.selected.city.name";
	private static final String AUTO_POSITION = "accu.auto.position";

	/**
	 * Process-wide and overwritten, not combined: a later setter call with savechange false clears
	 * an earlier true.
	 */
	public static boolean isSettingsChange = false;
	
	/**
	 * Returns null when no city has been selected yet.
	 */
	public static String getCurrentCityKey(Context context) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);
		return mSettings.getString(SELECTED_CITY, null);
	}
	
	public static String getCurrentCityName(Context context) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);
		return mSettings.getString(SELECTED_CITY_NAME, null);
	}
	
	/**
	 * Defaults to true when the unit was never stored.
	 */
	public static boolean getTemperatureBoolean(Context context) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);
		
		return mSettings.getBoolean(TEMPERATURE_UNITS, true);
	}

	/**
	 * Defaults to true when never stored.
	 */
	public static boolean isAutomaticPositioning(Context context) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);
		
		return mSettings.getBoolean(AUTO_POSITION, true);
	}
	
	public static void setAutomaticPositioning(Context context, boolean set, boolean savechange) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);

		mSettings.edit().putBoolean(AUTO_POSITION, set).commit();
		
		WeatherSettings.isSettingsChange = savechange;
	}
	
	public static void setSelectCityKey(Context context, String key, boolean savechange) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);

		mSettings.edit().putString(SELECTED_CITY, key).commit();
		
		WeatherSettings.isSettingsChange = savechange;
	}
	
	/**
	 * The parameter named key holds the city name.
	 */
	public static void setSelectedCityName(Context context, String key) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);
		
		mSettings.edit().putString(SELECTED_CITY_NAME, key).commit();
	}
	
	/**
	 * Passes a null source, so no event is reported.
	 */
	public static void setTemperatureBoolean(Context context, boolean set, boolean savechange) {
		setTemperatureBoolean(context, set, savechange, null);
	}
	
	public static void setTemperatureBoolean(Context context, boolean set, boolean savechange, String from) {
		SharedPreferences mSettings = context.getSharedPreferences(WEATHER_SETTING, Context.MODE_PRIVATE);
		
		mSettings.edit().putBoolean(TEMPERATURE_UNITS, set).commit();
		
		// Report the unit change only when the caller names its source
		if (!TextUtils.isEmpty(from)) {
			try {
				// The value joins the flag and source, so set true from "menu" logs "true menu"; a
				// reporting failure is caught so the flag below is still updated.
				EventReporter.logEventWithValue("Temperature", "Unit is C", set + " "+ from);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		WeatherSettings.isSettingsChange = savechange;
	}

}
