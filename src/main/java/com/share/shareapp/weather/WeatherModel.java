/*
 * Keeps the weather city list and the latest current conditions, daily forecasts and hourly
 * forecasts for each city, and saves the list plus a snapshot of the selected city's weather in a
 * private SharedPreferences file. The constructor rebuilds the list from stored keys, with the
 * located city always at index 0, then creates four result callbacks and starts a location lookup.
 * Requests go out through AccuWeatherMethod with one of these callbacks. The callbacks for
 * conditions, daily forecasts and hourly forecasts store successful results in maps keyed by city
 * key and notify observers with the whole map. addCity, deleteCity and sortCity keep the stored
 * dash-joined key list in list order.
 */
package com.share.shareapp.weather;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.share.AppConfig;
import com.share.shareapp.weather.AccuWeatherMethod.Callback;
import com.share.shareapp.weather.CityWeather.City;
import com.share.shareapp.weather.CityWeather.CurrentConditions;
import com.share.shareapp.weather.CityWeather.Forecasts;
import com.share.shareapp.weather.CityWeather.HourForecasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

@TargetApi(9)
public class WeatherModel {
	private static final String SHARED_CITYS = "weather.shared.citys";
	/**
	 * Holds the keys of added cities joined by "-", never the located city's key; each added
	 * city's name is stored under a preference named by its own key.
	 */
	private static final String KEYS = "weather.keys";
	/**
	 * Index 0 is always the located city, since deleteCity and sortCity refuse index 0; later
	 * entries follow the KEYS order.
	 */
	private ArrayList<City> mCities = null;
	private HashMap<String, CurrentConditions> mConditions = null;
	private Callback mConditionsCallback = null;

	private HashMap<String, Forecasts> mForecasts = null;
	private HashMap<String, HourForecasts> mHourForecasts = null;
	private Callback mForecastsCallback = null;
	private Callback mHourForecastsCallback = null;

	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;

	private Callback mLocalCallback;

	private Observable mWeatherObserverable = null;
	/**
	 * Observable only notifies when its changed flag is set, so both overrides set it first and
	 * every notifyObservers call reaches the observers.
	 */
	public static class WeatherObservable extends Observable {
		@Override
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}

		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}

	/**
	 * An empty result means either no preferences or that the located city is current, so callers
	 * can't tell an unset choice from the located city.
	 */
	public String getCurrentKey() {
		if(mSharedPreferences != null) {
			return mSharedPreferences.getString("current_key", "");
		} else {
			return "";
		}
	}

	/**
	 * Only the conditions part of the snapshot is written here, and only if conditions for this
	 * key have already arrived; otherwise the snapshot is marked not inited and the daily fields
	 * are dropped until mForecastsCallback writes new ones. For the located city, current_key
	 * becomes "" but conditions are still looked up by its real key.
	 */
	public void setCurrentKey(City city) {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
    	CurrentConditions current = mConditions.get(city.key);
    	editor.putBoolean("current_inited", true);
    	// The located city is stored as an empty key
    	editor.putString("current_key", city.local ? "" : "" + city.key);
    	editor.putString("current_name", city.name + "");
		if(current != null) {
			editor.putString("current_url", "" + current.url);
			editor.putString("current_wind_direction_local", "" + current.wind_direction_local);
			editor.putString("current_UVIndexText", "" + current.UVIndexText);
	    	editor.putInt("current_temperatureC", current.temperatureC);
	    	editor.putInt("current_temperatureF", current.temperatureF);
	    	editor.putInt("current_feel_temperatureC", current.feel_temperatureC);
	    	editor.putInt("current_feel_temperatureF", current.feel_temperatureF);
	    	editor.putInt("current_relative_humidity", current.relative_humidity);
	    	editor.putInt("current_wind_speed_metric", current.wind_speed_metric);
		} else {
			editor.putBoolean("current_inited", false);
			editor.remove("current_description");
			editor.remove("current_icon");
			editor.remove("current_low");
			editor.remove("current_high");
		}
		editor.commit();

		refreshWeather();
	}

	/**
	 * Restores cached conditions only when a snapshot exists and the stored current key equals
	 * this city's non-empty key. Since the located city is saved with an empty current key, it
	 * never passes, so only an added city chosen as current gets its cache back. When called from
	 * the constructor no observer can be registered yet, so the notification has no listener; the
	 * entry is read later through getCurrentCitiesConditions.
	 */
	private void initLocal(City local) {
		boolean current_inited = mSharedPreferences.getBoolean("current_inited", false);
		String currentKey = mSharedPreferences.getString("current_key", "");
		if(current_inited && currentKey != null && !currentKey.isEmpty() && local.key != null && !local.key.isEmpty() && local.key.equals(currentKey)) {
	    	CurrentConditions current = new CurrentConditions();
	    	current.description = mSharedPreferences.getString("current_description", "");
	    	current.key = mSharedPreferences.getString("current_key", "");
	    	// The cached name replaces the one read from the city list.
	    	local.name = mSharedPreferences.getString("current_name", "");
	    	local.key = current.key;
	    	current.url = mSharedPreferences.getString("current_url", "");
	    	current.wind_direction_local = mSharedPreferences.getString("current_wind_direction_local", "");
	    	current.UVIndexText = mSharedPreferences.getString("current_UVIndexText", "");
	    	// Missing int values fall back to 0, so a partial snapshot shows zeros, not an error.
	    	current.icon = mSharedPreferences.getInt("current_icon", 0);
	    	current.temperatureC = mSharedPreferences.getInt("current_temperatureC", 0);
	    	current.temperatureF = mSharedPreferences.getInt("current_temperatureF", 0);
	    	current.feel_temperatureC = mSharedPreferences.getInt("current_feel_temperatureC", 0);
	    	current.feel_temperatureF = mSharedPreferences.getInt("current_feel_temperatureF", 0);
	    	current.relative_humidity = mSharedPreferences.getInt("current_relative_humidity", 0);
	    	current.wind_speed_metric = mSharedPreferences.getInt("current_wind_speed_metric", 0);
	    	mConditions.put(current.key, current);
			mWeatherObserverable.notifyObservers(mConditions);
		}
	}

	public WeatherModel(Context context) {
		mContext = context;
		mCities = new ArrayList<City>();
		mWeatherObserverable = new WeatherObservable();
		mConditions = new HashMap<String, CurrentConditions>();
		mSharedPreferences = mContext.getSharedPreferences(SHARED_CITYS, Context.MODE_PRIVATE);

		String keys = mSharedPreferences.getString(KEYS, null);

		// The first entry is always the located city
		City local = new City();
		local.local = true;
		local.key = mSharedPreferences.getString("city0_key", "");
		local.name = mSharedPreferences.getString("city0_name", "");

		initLocal(local);

		mCities.add(local);

		if (!TextUtils.isEmpty(keys)) {
			// Each name is read from the preference named by the key and is null if that
			// preference is absent.
			String[] cityKeys = keys.split("-");

			for (int i = 0; i < cityKeys.length; i++) {
				String key = cityKeys[i];
				String name = mSharedPreferences.getString(key, null);
				City city = new City();
				city.local = false;
				city.key = key;
				city.name = name;

				initLocal(city);

				mCities.add(city);
			}
		}

		// Handles a conditions result: failures and non-conditions objects are ignored. currentKey
		// is read once, so both checks below see the same value.
		mConditionsCallback = new Callback() {
			@Override
			public void onResult(Object object) {
				if (object instanceof CurrentConditions) {
					CurrentConditions current = (CurrentConditions) object;
					
					if(current.success) {
						String currentKey = mSharedPreferences.getString("current_key", "");
						// Empty current key means the located city is selected; the snapshot is
						// saved only if this result is for the key held by list index 0.
						if(currentKey.isEmpty() && current.key != null && !current.key.isEmpty()) {
							if(current.key.equals(getCities().get(0).key)) {
					        	SharedPreferences.Editor editor = mSharedPreferences.edit();

					        	editor.putBoolean("current_inited", true);
					        	editor.putString("current_url", "" + current.url);
					        	editor.putString("current_wind_direction_local", "" + current.wind_direction_local);
					        	editor.putString("current_UVIndexText", "" + current.UVIndexText);
					        	editor.putInt("current_temperatureC", current.temperatureC);
					        	editor.putInt("current_temperatureF", current.temperatureF);
					        	editor.putInt("current_feel_temperatureC", current.feel_temperatureC);
					        	editor.putInt("current_feel_temperatureF", current.feel_temperatureF);
					        	editor.putInt("current_relative_humidity", current.relative_humidity);
					        	editor.putInt("current_wind_speed_metric", current.wind_speed_metric);

					        	editor.commit();
							}
						}
						// Covers an added city chosen as current: its key is stored verbatim in
						// current_key.
						if(current.key != null && !current.key.isEmpty() && 
								currentKey != null && !currentKey.isEmpty() && current.key.equals(currentKey)) {
				        	SharedPreferences.Editor editor = mSharedPreferences.edit();

				        	editor.putBoolean("current_inited", true);
				        	editor.putString("current_url", "" + current.url);
				        	editor.putString("current_wind_direction_local", "" + current.wind_direction_local);
				        	editor.putString("current_UVIndexText", "" + current.UVIndexText);
				        	editor.putInt("current_temperatureC", current.temperatureC);
				        	editor.putInt("current_temperatureF", current.temperatureF);
				        	editor.putInt("current_feel_temperatureC", current.feel_temperatureC);
				        	editor.putInt("current_feel_temperatureF", current.feel_temperatureF);
				        	editor.putInt("current_relative_humidity", current.relative_humidity);
				        	editor.putInt("current_wind_speed_metric", current.wind_speed_metric);

				        	editor.commit();
						}
						mConditions.put(current.key, current);

						mWeatherObserverable.notifyObservers(mConditions);
					}
				}
			}
		};

		mForecasts = new HashMap<String, Forecasts>();

		// Copies the first day's description, icon, low and high into the snapshot, so a
		// successful result needs at least one day. The same two cases as the conditions callback
		// decide whether the snapshot is written.
		mForecastsCallback = new Callback() {
			@Override
			public void onResult(Object object) {
				if (object instanceof Forecasts) {
					Forecasts forecasts = (Forecasts) object;
					String currentKey = mSharedPreferences.getString("current_key", "");
					if (forecasts.success) {
						if(currentKey.isEmpty() && forecasts.key != null && !forecasts.key.isEmpty()) {
							if(forecasts.key.equals(getCities().get(0).key)) {
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								CityWeather.Day day = (CityWeather.Day) forecasts.days.get(0);
								editor.putString("current_description", "" + day.description);
								editor.putInt("current_icon", day.icon);
								editor.putInt("current_low", day.low);
								editor.putInt("current_high", day.high);
								editor.commit();
							}
						}
						if(forecasts.key != null && !forecasts.key.isEmpty() && 
								currentKey != null && !currentKey.isEmpty() && forecasts.key.equals(currentKey)) {
					    	SharedPreferences.Editor editor = mSharedPreferences.edit();
		
							// The snapshot is written only if the result key also belongs to a
							// city still in the list.
							for (int i = 0; i < mCities.size(); i++) {
								if (forecasts.key != null && !forecasts.key.isEmpty()
						        		 && mCities.get(i).key != null && !mCities.get(i).key.isEmpty()
						        		 && forecasts.key.equals(mCities.get(i).key)) {
									CityWeather.Day day = (CityWeather.Day) forecasts.days.get(0);
									editor.putString("current_description", "" + day.description);
									editor.putInt("current_icon", day.icon);
									editor.putInt("current_low", day.low);
									editor.putInt("current_high", day.high);
									editor.commit();
									break;
								}
							}
						}
						mForecasts.put(forecasts.key, forecasts);
						
						mWeatherObserverable.notifyObservers(mForecasts);
					}
				}
			}
		};

		mHourForecasts = new HashMap<String, HourForecasts>();

		// Hourly results are only cached and broadcast; nothing of them is saved to preferences.
		mHourForecastsCallback = new Callback() {
			@Override
			public void onResult(Object object) {
				if (object instanceof HourForecasts) {
					HourForecasts hourForecasts = (HourForecasts) object;
					if (hourForecasts.success) {
						mHourForecasts.put(hourForecasts.key, hourForecasts);
						
						mWeatherObserverable.notifyObservers(mHourForecasts);
					}
				}
			}
		};

		// Handles the location lookup: on a successful City it requests conditions for the located
		// key, moves that key and name into list index 0 and the city0 preferences, then refreshes
		// every city.
		mLocalCallback = new Callback() {
			@Override
			public void onResult(Object object) {
				if (object != null) {
					if (object instanceof String) {
						String name = (String) object;
					} else if (object instanceof City) {
						City city = (City) object;
						if (city.success) {

							AccuWeatherMethod.getCurrentConditions(mContext.getApplicationContext(), AppConfig.fallbackLocationLabel, city.key, mConditionsCallback);

							city = (City) object;
							if (city.success) {
								mCities.get(0).key = city.key;
								mCities.get(0).name = city.name;

					        	SharedPreferences.Editor editor = mSharedPreferences.edit();
						 
					        	editor.putString("city0_name", "" + city.name);
					        	editor.putString("city0_key", "" + city.key);
					        	editor.commit();

					        	// The selected name follows the located city when it is current,
					        	// either stored as the empty key or matching its new key.
					        	String currentKey = mSharedPreferences.getString("current_key", "");
					        	if(currentKey != null && !currentKey.isEmpty() && city.key.equals(currentKey)) {
									editor.putString("current_name", "" + city.name);
									editor.commit();
								} else if(currentKey != null && currentKey.isEmpty()) {
									editor.putString("current_name", "" + city.name);
									editor.commit();
								}
							}

							refreshWeather();
							
							// A non-empty key here means an added city is current, so its
							// conditions are requested once more without the stored label.
							String countryCode = getCurrentKey();
							if(countryCode != null && !TextUtils.isEmpty(countryCode)) {
								AccuWeatherMethod.getCurrentConditions(mContext.getApplicationContext(), "", countryCode, mConditionsCallback);
							}
						}
					}
				}
			}
		};

        // Started last so mLocalCallback and mConditionsCallback already exist when the lookup
        // replies.
        AccuWeatherMethod.locate(mContext, mLocalCallback);
	}
	
	/**
	 * No data changes; each of the three maps is sent again so observers can redraw in the new
	 * unit.
	 */
	public void changeTemperatureUnit() {
		mWeatherObserverable.notifyObservers(mConditions);
		mWeatherObserverable.notifyObservers(mForecasts);
		mWeatherObserverable.notifyObservers(mHourForecasts);
	}

	/**
	 * Rejects a key already in the list; a null key never matches, so such cities are not treated
	 * as duplicates. With KEYS "A-B", adding C stores "A-B-C" and the name under "C", then every
	 * city is refetched.
	 */
	public boolean addCity(City city) {
		for (City _city : mCities) {
			if(_city.key != null && city.key != null && _city.key.equals(city.key)) {
				return false;
			}
		}

		mCities.add(city);

		String keys = mSharedPreferences.getString(KEYS, null);
	
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		if (TextUtils.isEmpty(keys)) {
			editor.putString(KEYS, city.key);
			editor.putString(city.key, city.name);
			editor.commit();
		} else {
			editor.putString(KEYS, keys + "-" + city.key);
			editor.putString(city.key, city.name);
			editor.commit();
		}

		refreshWeather();
		
		return true;
	}

	/**
	 * Index 0 and out-of-range indexes return false. Cached weather and the stored name for the
	 * key are removed, and KEYS is rebuilt from index 1: deleting index 2 from [located, A, B, C]
	 * stores "A-C"; removing the last added city stores "".
	 */
	public boolean deleteCity(int index) {
		if (mCities.size() > 1 && index > 0 && index < mCities.size()) {
			City city = mCities.get(index);
			mConditions.remove(city.key);
			mForecasts.remove(city.key);
			mHourForecasts.remove(city.key);
			mCities.remove(index);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.remove(city.key);
			editor.commit();

			String keys = "";
			for (int i = 1; i < mCities.size(); i++) {
				city = mCities.get(i);
				if (i == 1) {
					keys = city.key;
				} else {
					keys += "-" + city.key;
				}
			}

			editor.putString(KEYS, keys);
			editor.commit();
			
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs at least two added cities and both indexes at 1 or more, so the located city never
	 * moves. From [L, A, B, C], moving 3 to 1 inserts C at 1 then removes index 4, giving [L, C,
	 * A, B]; moving 1 to 3 inserts A at 4 then removes index 1, giving [L, B, C, A].
	 */
	public boolean sortCity(int oldIndex, int newIndex) {
		if (mCities.size() > 2 && oldIndex > 0 && oldIndex < mCities.size() && newIndex > 0 && newIndex < mCities.size() && oldIndex != newIndex) {
			City city = mCities.get(oldIndex);
			if (oldIndex > newIndex) {
				mCities.add(newIndex, city);
				mCities.remove(oldIndex + 1);
			} else {
				mCities.add(newIndex + 1, city);
				mCities.remove(oldIndex);
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();

			String keys = "";
			for (int i = 1; i < mCities.size(); i++) {
				city = mCities.get(i);
				if (i == 1) {
					keys = city.key;
				} else {
					keys += "-" + city.key;
				}
			}

			editor.putString(KEYS, keys);
			editor.commit();

			return true;
		}
		return false;
	}
	
	/**
	 * A located city with no key starts a new lookup; each city with a key gets conditions, daily
	 * and hourly requests. Any exception ends the loop silently, so later cities get no requests
	 * that round.
	 */
	public void refreshWeather() {
		try {
			for (City city : mCities) {
				if (city.local && TextUtils.isEmpty(city.key)) {
					AccuWeatherMethod.locate(mContext, mLocalCallback);
				}	
				if (!TextUtils.isEmpty(city.key)) {
		
					// Only the located city goes by the stored admin name (OpenWeatherMap first); an added
					// city is asked by its own key.
					String admin = city.local ? AppConfig.fallbackLocationLabel : "";
					AccuWeatherMethod.getCurrentConditions(mContext, admin, city.key, mConditionsCallback);
					
					AccuWeatherMethod.getForecasts(mContext, city.key, mForecastsCallback);
					
					AccuWeatherMethod.getHourForecasts(mContext, admin, city.key, mHourForecastsCallback);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live list, so callers' changes alter the model without being saved to
	 * preferences.
	 */
	public ArrayList<City> getCities() {
		return mCities;
	}

	public HashMap<String, CurrentConditions> getCurrentCitiesConditions() {
		return mConditions;
	}
	
	public HashMap<String, Forecasts> getForecasts() {
		return mForecasts;
	}
	
	public HashMap<String, HourForecasts> getHourForecasts() {
		return mHourForecasts;
	}
	
	/**
	 * Creates an observable only if none exists; the constructor already sets one.
	 */
	public Observable getWeatherObservable() {
		if(mWeatherObserverable == null) {
			mWeatherObserverable = new WeatherObservable();
		}
		return mWeatherObserverable;
	}
	

}
