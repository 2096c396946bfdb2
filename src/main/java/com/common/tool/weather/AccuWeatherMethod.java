/*
 * Fetches weather data for the app: a top-city list, name autocomplete, a city key from
 * coordinates, current conditions, and daily and hourly forecasts. Each parsed result goes to a
 * Callback. Five of the six lookups first look in the preferences held by EasyController for a
 * stored JSON response under a fixed name, with the location key appended for per-city data. When
 * that entry is present (and, for all but the top-city list, still inside its refresh window),
 * they parse it on the spot and return null. Otherwise they issue a GET through http.a with a
 * listener that stores the raw body, records the time, parses it the same way and reports the
 * result. The refresh window comes from the "weather_refresh_time" preference, which each timed
 * lookup copies into the shared AppConfig.weatherRefreshTime before testing age, and locate feeds
 * AppConfig's stored coordinates into the city lookup.
 */
package com.common.tool.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.a.a_2;
import com.b.a.c.a.d_2;
import com.b.a.c.b_2;
import com.common.AppConfig;
import com.common.data.app.EasyController;
import com.common.tool.weather.CityWeather.City;
import com.common.tool.weather.CityWeather.CurrentConditions;
import com.common.tool.weather.CityWeather.Day;
import com.common.tool.weather.CityWeather.Forecasts;
import com.common.tool.weather.CityWeather.Hour;
import com.common.tool.weather.CityWeather.HourForecasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every stored response and timestamp lives in EasyController's
 * preferences under names built from the method name, so the name read on the cached path and the
 * name written in onSuccess must stay identical for each method.
 */
public class AccuWeatherMethod {
	
	/**
	 * The runtime type of obj depends on the caller: a List of City, a Map from display name to
	 * key, a City, CurrentConditions, Forecasts or HourForecasts. The list and autocomplete calls
	 * pass null on error while the others pass an object with success false, so implementations
	 * need to check before casting.
	 */
	public interface Callback{
		public void onResult(Object obj);
	}
	
	/**
	 * Serves the list from the stored "getTopCityList" entry whenever one exists; that entry has
	 * no timestamp, so it never ages out and only an empty array removes it. Returns null when
	 * answered from storage, otherwise the value of http.a.
	 */
	public static b_2 getTopCityList(final Context context,final Callback callback) {
		b_2 returnhttp=null;
		// This empty branch is the miss case: no preferences object, or no or an empty stored
		// entry. Control drops out of the if to the request below.
		if(EasyController.getInstance().preferences==null
				||EasyController.getInstance().preferences.getString("getTopCityList", null)==null
				||EasyController.getInstance().preferences.getString("getTopCityList", null).isEmpty()
				){
		}else{
			try {
				// Every element needs both "Key" and "LocalizedName"; one missing field throws,
				// and the catch reports null rather than a partial list.
				JSONArray array = new JSONArray(EasyController.getInstance().preferences.getString("getTopCityList", null));
				if (array == null || array.length() <= 0) {
					// An empty cached array is dropped from the cache and reports an empty list.
					EasyController.getInstance().editor.remove("getTopCityList");
					EasyController.getInstance().editor.commit();
					if(callback!=null){
						callback.onResult(new ArrayList<City>());
					}
					return null;
				}
				// 50 is only the starting capacity; a longer array still adds every entry.
				List<City> list = new ArrayList<CityWeather.City>(50);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String key = obj.getString("Key");
					String name = obj.getString("LocalizedName");
					City d = new City();
					d.success = true;
					d.key = key;
					d.name = name;
					list.add(d);
				}
				if(callback!=null){
					callback.onResult(list);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				callback.onResult(null);
			}
			return null;
		}
		// Reached only on a miss.
		String url=AccuWeatherUrl.getTopCityListUrl(context);
		a_2 http=new a_2();
		http.a("UTF-8");
		returnhttp=http.a(com.b.a.c.b.b_2.a_2.GET, url, null, new d_2(){

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(com.b.a.c.d_2 response) {
				// The body is stored before it is parsed, so whatever arrives here is exactly what
				// the next call reads back on the cached path.
				String responseInfo = (String)response.a;
				EasyController.getInstance().editor.putString("getTopCityList", responseInfo);
				EasyController.getInstance().editor.commit();
				try {
					JSONArray array = new JSONArray(responseInfo);
					if (array == null || array.length() <= 0) {
						// An empty response array is not kept in the cache and reports an empty
						// list.
						EasyController.getInstance().editor.remove("getTopCityList");
						EasyController.getInstance().editor.commit();
						if(callback!=null){
							callback.onResult(new ArrayList<City>());
						}
						return;
					}
					List<City> list = new ArrayList<CityWeather.City>(50);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String key = obj.getString("Key");
						String name = obj.getString("LocalizedName");
						City d = new City();
						d.success = true;
						d.key = key;
						d.name = name;
						list.add(d);
					}
					if(callback!=null){
						callback.onResult(list);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					callback.onResult(null);
				}
			}

			@Override
			public void onFailure(com.b.a.b.b_2 error, String msg) {
				// A failed request reports null, the same value as a parse error, so the caller
				// cannot tell the two apart.
				callback.onResult(null);
			}
			
		});
		return returnhttp;
	}
	
	/**
	 * Always goes to the network; autocomplete results are never cached. The result maps each
	 * localized name (a repeated one with its area) to its location key.
	 */
	public static b_2 getAutoComplete(final Context context,String searchkey
			,final Callback callback){
		String url=AccuWeatherUrl.getAutoCompleteUrl(context,searchkey);
		a_2 http=new a_2();
		http.a("UTF-8");
		b_2 returnhttp=http.a(com.b.a.c.b.b_2.a_2.GET, url, null, new d_2(){

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(com.b.a.c.d_2 response) {
				String responseInfo = (String)response.a;
				try {
					JSONArray array = new JSONArray(responseInfo);
					// An empty result array returns here without a callback.
					if (array == null || array.length() <= 0) {
						return;
					}
					// HashMap keeps no order, so the caller sees names in no particular sequence
					// rather than the response order.
					Map<String,String> map=new HashMap<String, String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String key = obj.getString("Key");
						String name = obj.getString("LocalizedName");
						// The map is keyed by display name. A name already in it gets ", " and the
						// result's area (its key when the area is missing), so both keep a key.
						if(map.containsKey(name)){
							JSONObject area = obj.optJSONObject("AdministrativeArea");
							// Example: a second "Newtown" whose area is "North" is stored as
							// "Newtown, North". A third "Newtown" from the same area builds the
							// same text, and put replaces the earlier key.
							name += ", " + (area != null ? area.optString("LocalizedName") : key);
						}
						map.put(name, key);
					}
					if(callback!=null){
						callback.onResult(map);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					callback.onResult(null);
				}
			}

			@Override
			public void onFailure(com.b.a.b.b_2 error, String msg) {
				callback.onResult(null);
			}
			
		});
		return returnhttp;
	}
	
	/**
	 * Only one cache entry exists. A call with different coordinates goes to the network and
	 * replaces the stored city.
	 */
	public static b_2 getCityKeyUseTitude(final Context context,
			double latitude,
			double longitude,
			final Callback callback) {
		b_2 returnhttp=null;
		// pref and editor are final so the listener below can still use them after this method has
		// returned.
		final SharedPreferences pref=EasyController.getInstance().preferences;
        final SharedPreferences.Editor editor=EasyController.getInstance().editor;
        // The doubles are joined in their default string form, so 31.2 and 121.5 give
        // "31.2,121.5". A hit needs this exact text, so any change in a coordinate's digits counts
        // as a new location.
        final String titude=latitude+","+longitude;
	    // Overwrites the shared AppConfig field with the stored setting; the other timed lookups
	    // do the same, so AppConfig holds whatever the latest call read.
	    AppConfig.weatherRefreshTime=pref.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
        // The window never drops below 24 hours: a setting of 6 still gives 24*3,600,000 =
        // 86,400,000 ms, and 30 gives 108,000,000 ms. A missing timestamp defaults to now, giving
        // an age near zero, so a stored city with matching coordinates but no time counts as
        // fresh.
        if(pref.getString("getCityKeyUseTitude", null)!=null
		&&!pref.getString("getCityKeyUseTitude", null).isEmpty()
		&&titude.equals(pref.getString("getCityKeyUseTitudeTitude", null))
		&&(System.currentTimeMillis()-pref.getLong("getCityKeyUseTitudeTime", System.currentTimeMillis())
				<(AppConfig.weatherRefreshTime<24?24:AppConfig.weatherRefreshTime)*60*60*1000)
		){//请求过了
        	// On this path the City is built and delivered on the calling thread before the method
        	// returns null.
        	City city=new City();
        	try {
				// The stored body is a single JSON object, unlike the arrays the other lookups
				// store. A missing field yields a City with success false rather than null.
				JSONObject jsonObject=new JSONObject(pref.getString("getCityKeyUseTitude", null));
				String key = jsonObject.getString("Key");
				String name = jsonObject.getString("LocalizedName");
				city.success = true;
				city.key = key;
				city.name = name;
				callback.onResult(city);
			} catch (Exception e) {
				city.success = false;
				callback.onResult(city);
			}
		}else{//没有或者要刷新
			String url=AccuWeatherUrl.getJingWei(context, latitude, longitude);
			a_2 http=new a_2();
			http.a("UTF-8");
		    returnhttp=http.a(com.b.a.c.b.b_2.a_2.GET, 
					url, null, new d_2(){
	
				@Override
				public void onStart() {
				}
	
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}
	
				@Override
				public void onSuccess(com.b.a.c.d_2 response) {
					String responseInfo = (String)response.a;
					// The next call hits storage only if both the body and these exact coordinates
					// are stored; the time written alongside then limits for how long.
					editor.putString("getCityKeyUseTitude", responseInfo);
					editor.commit();
					editor.putString("getCityKeyUseTitudeTitude", titude);
					editor.putLong("getCityKeyUseTitudeTime", System.currentTimeMillis());
					editor.commit();
					
					City city=new City();
					try {
						JSONObject jsonObject=new JSONObject(responseInfo);
						String key = jsonObject.getString("Key");
						String name = jsonObject.getString("LocalizedName");
						city.success = true;
						city.key = key;
						city.name = name;
						callback.onResult(city);
					} catch (Exception e) {
						city.success = false;
						callback.onResult(city);
					}
				}
	
				@Override
				public void onFailure(com.b.a.b.b_2 error, String msg) {
					// A network failure reports the same shape as a parse failure: a fresh City
					// with success false.
					City city=new City();
					city.success = false;
					callback.onResult(city);
				}
			});
		}
        return returnhttp;
	}

	/**
	 * Keeps one stored body and one timestamp per location key, under "getCurrentConditions"+key
	 * and "getCurrentConditionsTime"+key. The window here has no floor: it is exactly
	 * weatherRefreshTime hours, so a setting of 3 gives 3*3,600,000 = 10,800,000 ms, and with 0
	 * any timestamped entry is stale.
	 */
	public static b_2 getCurrentConditions(final Context context,final String key, 
			final Callback callback) {
		b_2 returnhttp=null;
		final SharedPreferences pref=EasyController.getInstance().preferences;
        final SharedPreferences.Editor editor=EasyController.getInstance().editor;
	    AppConfig.weatherRefreshTime=pref.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
        // As in the city lookup, a missing timestamp defaults to now and so reads as fresh.
        if(pref.getString("getCurrentConditions"+key, null)!=null
				&&!pref.getString("getCurrentConditions"+key, null).isEmpty()
				&&(System.currentTimeMillis()-pref.getLong("getCurrentConditionsTime"+key
						, System.currentTimeMillis())<1000*3600*AppConfig.weatherRefreshTime)){
        	// On this path the callback runs before the method returns, on the calling thread.
        	CurrentConditions conditions = new CurrentConditions();
        	try {
				JSONArray array=new JSONArray(pref.getString("getCurrentConditions"+key, null));
				if (array == null || array.length() <= 0) {
					// An empty cached array reports a failed result.
					conditions.success = false;
					if(callback!=null){
						callback.onResult(conditions);
					}
					return null;
				}
				// Only the first element is read; any further elements are ignored.
				JSONObject jsonObject = array.getJSONObject(0);

				// Every field from here through Pressure is required. getString, getInt and
				// getDouble throw on a missing key, and the outer catch then reports success false
				// with none of the fields below set.
				String WeatherText = jsonObject.getString("WeatherText");
				int WeatherIcon = jsonObject.getInt("WeatherIcon");
				JSONObject objTemperature = jsonObject
						.getJSONObject("Temperature");
				JSONObject objTemperatureMetric = objTemperature.getJSONObject("Metric");
				JSONObject objTemperatureImperial = objTemperature.getJSONObject("Imperial");
				double temperatureC = objTemperatureMetric.getDouble("Value");
				double temperatureF = objTemperatureImperial.getDouble("Value");

				String url = jsonObject.getString("MobileLink");
				
				JSONObject objfeelDreema = jsonObject.getJSONObject("RealFeelTemperatureShade");
				JSONObject objfeelDreemaMetric = objfeelDreema.getJSONObject("Metric");
				JSONObject objfeelDreemaImperial = objfeelDreema.getJSONObject("Imperial");
				double feel_temperatureC = objfeelDreemaMetric.getDouble("Value");
				double feel_temperatureF = objfeelDreemaImperial.getDouble("Value");
				
				int RelativeHumidity = jsonObject.getInt("RelativeHumidity");
				String UVIndexText = jsonObject.getString("UVIndexText");
				int UVIndex = jsonObject.getInt("UVIndex");
				
				JSONObject objWind = jsonObject.getJSONObject("Wind");
				JSONObject objWindDirection = objWind.getJSONObject("Direction");
				String wind_direction_local = objWindDirection.getString("Localized");
				String wind_direction_english = objWindDirection.getString("English");
				JSONObject objWindSpeed = objWind.getJSONObject("Speed");
				JSONObject objWindSpeedMetric = objWindSpeed.getJSONObject("Metric");
				JSONObject objWindSpeedImperial = objWindSpeed.getJSONObject("Imperial");
				// getInt truncates a fractional number, so a speed of 12.8 is stored as 12.
				int wind_speed_metric = objWindSpeedMetric.getInt("Value");
				int wind_speed_imperial = objWindSpeedImperial.getInt("Value");
				
				JSONObject objPressure = jsonObject.getJSONObject("Pressure");
				JSONObject objPressureMetric = objPressure.getJSONObject("Metric");
				JSONObject objPressureImperial = objPressure.getJSONObject("Imperial");
				double Pressure_value_metric = objPressureMetric.getDouble("Value");
				double Pressure_value_imperial = objPressureImperial.getDouble("Value");
				
				// success is set before the optional block below, so a missing 24-hour range still
				// leaves a successful result.
				conditions.success = true;

				// The past 24 hour range is optional; a missing entry only skips these fields
				try {
					JSONObject objPast24HourRange = jsonObject.getJSONObject("TemperatureSummary")
							.getJSONObject("Past24HourRange");
					JSONObject objMinimum = objPast24HourRange.getJSONObject("Minimum");
					JSONObject objMinimumMetric = objMinimum.getJSONObject("Metric");
					JSONObject objMinimumImperial = objMinimum.getJSONObject("Imperial");
					JSONObject objMaximum = objPast24HourRange.getJSONObject("Maximum");
					JSONObject objMaximumMetric = objMaximum.getJSONObject("Metric");
					JSONObject objMaximumImperial = objMaximum.getJSONObject("Imperial");
					double miniC = objMinimumMetric.getDouble("Value");
					double miniF = objMinimumImperial.getDouble("Value");
					double maxC = objMaximumMetric.getDouble("Value");
					double maxF = objMaximumImperial.getDouble("Value");
					// These casts truncate toward zero: 21.9 gives 21 and -2.7 gives -2, unlike
					// the Math.round used for the current and feel temperatures.
					conditions.past24HMiniWeatherC = (int) miniC;
					conditions.past24HMiniWeatherF = (int) miniF;
					conditions.past24HMaxWeatherC = (int) maxC;
					conditions.past24HMaxWeatherF = (int) maxF;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Math.round rounds half up (21.5 becomes 22) and also rounds negative values to
				// the nearest integer, so -2.7 gives -3.
				conditions.feel_temperatureC=(int)Math.round(feel_temperatureC);
				conditions.feel_temperatureF=(int)Math.round(feel_temperatureF);
				conditions.relative_humidity=RelativeHumidity;
				conditions.UVIndex=UVIndex;
				conditions.UVIndexText=UVIndexText;
				conditions.wind_direction_local=wind_direction_local;
				conditions.wind_direction_english=wind_direction_english;
				conditions.wind_speed_metric=wind_speed_metric;
				conditions.wind_speed_imperial=wind_speed_imperial;
				// Pressure is truncated the same way, so 1013.9 becomes 1013.
				conditions.Pressure_value_metric=(int)Pressure_value_metric;
				conditions.Pressure_value_imperial=(int)Pressure_value_imperial;
				conditions.key = key;
				conditions.description = WeatherText;
				conditions.icon = WeatherIcon;
				conditions.temperatureC = (int)Math.round(temperatureC);
				conditions.temperatureF = (int)Math.round(temperatureF);
				conditions.url = url;

				if(callback!=null){
					callback.onResult(conditions);
				}
				
			} catch (Exception e) {
				conditions.success = false;

				if(callback!=null){
					callback.onResult(conditions);
				}
			}
        	// The cached path returns null because no request was issued.
        	return null;
        }
		// Reached when nothing is stored, the entry is empty, or its age has reached the window.
		String requestUrl=AccuWeatherUrl.getLocationConditionsUrl(context,key);
		a_2 http=new a_2();
		http.a("UTF-8");
		returnhttp=http.a(com.b.a.c.b.b_2.a_2.GET, requestUrl, null, new d_2(){

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(com.b.a.c.d_2 response) {
				String responseInfo = (String)response.a;
				editor.putString("getCurrentConditions"+key, responseInfo);
				editor.commit();
				// The time is written after the body, so the next age check measures from this
				// response.
				editor.putLong("getCurrentConditionsTime"+key, System.currentTimeMillis());
				editor.commit();
				
				CurrentConditions conditions = new CurrentConditions();
				try {
					JSONArray array = new JSONArray(responseInfo);
					if (array == null || array.length() <= 0) {
						conditions.success = false;
						if(callback!=null){
							callback.onResult(conditions);
						}
						return;
					}
					JSONObject jsonObject = array.getJSONObject(0);

					String WeatherText = jsonObject.getString("WeatherText");
					int WeatherIcon = jsonObject.getInt("WeatherIcon");
					JSONObject objTemperature = jsonObject
							.getJSONObject("Temperature");
					JSONObject objTemperatureMetric = objTemperature.getJSONObject("Metric");
					JSONObject objTemperatureImperial = objTemperature.getJSONObject("Imperial");
					double temperatureC = objTemperatureMetric.getDouble("Value");
					double temperatureF = objTemperatureImperial.getDouble("Value");

					String url = jsonObject.getString("MobileLink");
					
					JSONObject objfeelDreema = jsonObject.getJSONObject("RealFeelTemperatureShade");
					JSONObject objfeelDreemaMetric = objfeelDreema.getJSONObject("Metric");
					JSONObject objfeelDreemaImperial = objfeelDreema.getJSONObject("Imperial");
					double feel_temperatureC = objfeelDreemaMetric.getDouble("Value");
					double feel_temperatureF = objfeelDreemaImperial.getDouble("Value");
					
					int RelativeHumidity = jsonObject.getInt("RelativeHumidity");
					String UVIndexText = jsonObject.getString("UVIndexText");
					int UVIndex = jsonObject.getInt("UVIndex");
					
					JSONObject objWind = jsonObject.getJSONObject("Wind");
					JSONObject objWindDirection = objWind.getJSONObject("Direction");
					String wind_direction_local = objWindDirection.getString("Localized");
					String wind_direction_english = objWindDirection.getString("English");
					JSONObject objWindSpeed = objWind.getJSONObject("Speed");
					JSONObject objWindSpeedMetric = objWindSpeed.getJSONObject("Metric");
					JSONObject objWindSpeedImperial = objWindSpeed.getJSONObject("Imperial");
					int wind_speed_metric = objWindSpeedMetric.getInt("Value");
					int wind_speed_imperial = objWindSpeedImperial.getInt("Value");
					
					JSONObject objPressure = jsonObject.getJSONObject("Pressure");
					JSONObject objPressureMetric = objPressure.getJSONObject("Metric");
					JSONObject objPressureImperial = objPressure.getJSONObject("Imperial");
					double Pressure_value_metric = objPressureMetric.getDouble("Value");
					double Pressure_value_imperial = objPressureImperial.getDouble("Value");
					
					conditions.success = true;

					// The past 24 hour range is optional; a missing entry only skips these fields
					try {
						JSONObject objPast24HourRange = jsonObject.getJSONObject("TemperatureSummary")
								.getJSONObject("Past24HourRange");
						JSONObject objMinimum = objPast24HourRange.getJSONObject("Minimum");
						JSONObject objMinimumMetric = objMinimum.getJSONObject("Metric");
						JSONObject objMinimumImperial = objMinimum.getJSONObject("Imperial");
						JSONObject objMaximum = objPast24HourRange.getJSONObject("Maximum");
						JSONObject objMaximumMetric = objMaximum.getJSONObject("Metric");
						JSONObject objMaximumImperial = objMaximum.getJSONObject("Imperial");
						double miniC = objMinimumMetric.getDouble("Value");
						double miniF = objMinimumImperial.getDouble("Value");
						double maxC = objMaximumMetric.getDouble("Value");
						double maxF = objMaximumImperial.getDouble("Value");
						conditions.past24HMiniWeatherC = (int) miniC;
						conditions.past24HMiniWeatherF = (int) miniF;
						conditions.past24HMaxWeatherC = (int) maxC;
						conditions.past24HMaxWeatherF = (int) maxF;
					} catch (Exception e) {
						e.printStackTrace();
					}

					conditions.feel_temperatureC=(int)Math.round(feel_temperatureC);
					conditions.feel_temperatureF=(int)Math.round(feel_temperatureF);
					conditions.relative_humidity=RelativeHumidity;
					conditions.UVIndex=UVIndex;
					conditions.UVIndexText=UVIndexText;
					conditions.wind_direction_local=wind_direction_local;
					conditions.wind_direction_english=wind_direction_english;
					conditions.wind_speed_metric=wind_speed_metric;
					conditions.wind_speed_imperial=wind_speed_imperial;
					conditions.Pressure_value_metric=(int)Pressure_value_metric;
					conditions.Pressure_value_imperial=(int)Pressure_value_imperial;
					conditions.key = key;
					conditions.description = WeatherText;
					conditions.icon = WeatherIcon;
					conditions.temperatureC = (int)Math.round(temperatureC);
					conditions.temperatureF = (int)Math.round(temperatureF);
					conditions.url = url;

					if(callback!=null){
						callback.onResult(conditions);
					}
					
				} catch (Exception e) {
					conditions.success = false;

					if(callback!=null){
						callback.onResult(conditions);
					}
				}
			}

			@Override
			public void onFailure(com.b.a.b.b_2 error, String msg) {
				// A failed request still yields a CurrentConditions object, with success false and
				// every other field left at its default.
				CurrentConditions conditions = new CurrentConditions();
				conditions.success = false;

				if(callback!=null){
					callback.onResult(conditions);
				}
			}
			
		});
		return returnhttp;
	}

	/**
	 * Follows the same per-key storage pattern, but the body is an object whose "DailyForecasts"
	 * array holds one entry per day. The window never drops below 48 hours: a setting of 12 still
	 * gives 48*3,600,000 = 172,800,000 ms, and 60 gives 216,000,000 ms.
	 */
	public static b_2 getForecasts(final Context context,final String key, 
			final Callback callback) {
		b_2 returnhttp=null;
		final SharedPreferences pref=EasyController.getInstance().preferences;
        final SharedPreferences.Editor editor=EasyController.getInstance().editor;
	    AppConfig.weatherRefreshTime=pref.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
		if(pref.getString("getForecasts"+key, null)!=null
				&&!pref.getString("getForecasts"+key, null).isEmpty()
				&&(System.currentTimeMillis()-pref.getLong("getForecastsTime"+key, System.currentTimeMillis())
						<(AppConfig.weatherRefreshTime<48?48:AppConfig.weatherRefreshTime)*60*60*1000)){
			Forecasts forecasts = new Forecasts();
			// key is set before parsing, so a parse failure on this path still names its location.
			forecasts.key = key;
			try {
				JSONObject jsonObject=new JSONObject(pref.getString("getForecasts"+key, null));

				JSONArray array = jsonObject.getJSONArray("DailyForecasts");
				// An empty array returns null from the method without reaching the callback.
				if (array == null || array.length() <= 0) {
					return null;
				}
				// isDay is read once before the loop, so every day in the list takes the same
				// half: "Day" while WeatherUtils.isDay() is true, "Night" otherwise.
				boolean isDay=WeatherUtils.isDay();
				for (int i = 0; i < array.length(); i++) {

					JSONObject object = array.getJSONObject(i);
					JSONObject objTemperature = object.getJSONObject("Temperature");
					JSONObject objHigh = objTemperature.getJSONObject("Maximum");
					JSONObject objLow = objTemperature.getJSONObject("Minimum");
					// day.units is taken from the maximum alone; the minimum's unit is never read.
					String units = objHigh.getString("Unit");
					double high = objHigh.getDouble("Value");
					double low = objLow.getDouble("Value");
					Day day = new Day();
					day.units = units;
					// Adding 0.5 and casting rounds halves up for positive values (21.5 gives 22,
					// 21.4 gives 21). Because the cast truncates toward zero, -2.7 gives -2 where
					// Math.round would give -3.
					day.high = (int) (high + 0.5);
					day.low = (int) (low + 0.5);
					JSONObject obj = object.getJSONObject(isDay?"Day":"Night");
					int icon = obj.getInt("Icon");
					String description = obj.getString("IconPhrase");
					day.icon = icon;
					day.description = description;
					// Each day keeps its own MobileLink from the response.
					day.url = object.getString("MobileLink");
					forecasts.days.add(day);
				}
				
				forecasts.success = true;
				if(callback!=null){
					callback.onResult(forecasts);
				}
				
			} catch (Exception e) {
				forecasts.success = false;
				if(callback!=null){
					callback.onResult(forecasts);
				}
			}
			
			return null;
		}
		String url=AccuWeatherUrl.getForecastsUrl(context,key);
		a_2 http=new a_2();
		http.a("UTF-8");
		returnhttp=http.a(com.b.a.c.b.b_2.a_2.GET, url, null, new d_2(){

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(com.b.a.c.d_2 response) {
				String responseInfo = (String)response.a;
				// Stored before parsing, with the timestamp in a second write under
				// "getForecastsTime"+key.
				editor.putString("getForecasts"+key, responseInfo);
				editor.commit();
				editor.putLong("getForecastsTime"+key, System.currentTimeMillis());
				editor.commit();
				
				Forecasts forecasts = new Forecasts();
				forecasts.key = key;
				try {
					JSONObject jsonObject=new JSONObject(responseInfo);

					JSONArray array = jsonObject.getJSONArray("DailyForecasts");
					if (array == null || array.length() <= 0) {
						return;
					}
					boolean isDay=WeatherUtils.isDay();
					for (int i = 0; i < array.length(); i++) {

						JSONObject object = array.getJSONObject(i);
						JSONObject objTemperature = object.getJSONObject("Temperature");
						JSONObject objHigh = objTemperature.getJSONObject("Maximum");
						JSONObject objLow = objTemperature.getJSONObject("Minimum");
						String units = objHigh.getString("Unit");
						double high = objHigh.getDouble("Value");
						double low = objLow.getDouble("Value");
						Day day = new Day();
						day.units = units;
						day.high = (int) (high + 0.5);
						day.low = (int) (low + 0.5);
						JSONObject obj = object.getJSONObject(isDay?"Day":"Night");
						int icon = obj.getInt("Icon");
						String description = obj.getString("IconPhrase");
						day.icon = icon;
						day.description = description;
						day.url = object.getString("MobileLink");
						forecasts.days.add(day);
					}
					
					forecasts.success = true;
					if(callback!=null){
						callback.onResult(forecasts);
					}
					
				} catch (Exception e) {
					forecasts.success = false;
					if(callback!=null){
						callback.onResult(forecasts);
					}
				}
			}

			@Override
			public void onFailure(com.b.a.b.b_2 error, String msg) {
				// This failure result carries neither the key nor any days.
				Forecasts forecasts = new Forecasts();
				forecasts.success = false;
				if(callback!=null){
					callback.onResult(forecasts);
				}
			}
			
		});
		return returnhttp;
	}
	
	/**
	 * Uses the same per-key storage as the daily forecasts, but the body is a top-level array with
	 * one entry per hour. The window is exactly weatherRefreshTime hours with no floor, so a
	 * setting of 2 keeps the stored hours for 7,200,000 ms.
	 */
	public static b_2 getHourForecasts(final Context context,final String key, 
			final Callback callback) {
		b_2 returnhttp=null;
		final SharedPreferences pref=EasyController.getInstance().preferences;
        final SharedPreferences.Editor editor=EasyController.getInstance().editor;
	    AppConfig.weatherRefreshTime=pref.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
		if(pref.getString("getHourForecasts"+key, null)!=null
				&&!pref.getString("getHourForecasts"+key, null).isEmpty()
				&&(System.currentTimeMillis()-pref.getLong("getHourForecastsTime"+key, System.currentTimeMillis())
						<AppConfig.weatherRefreshTime*60*60*1000)
				){
			HourForecasts forecasts = new HourForecasts();
			forecasts.key = key;
			try {
				JSONArray array=new JSONArray(pref.getString("getHourForecasts"+key, null));
				// An empty stored array returns null without reaching the callback.
				if (array == null || array.length() <= 0) {
					return null;
				}
				boolean isDay=WeatherUtils.isDay();
				for (int i = 0; i < array.length(); i++) {

					JSONObject object = array.getJSONObject(i);
					JSONObject objTemperature = object.getJSONObject("Temperature");
					Hour day = new Hour();
					// DateTime is kept as the raw response text; nothing here parses it.
					day.DateTime = object.getString("DateTime");
					day.WeatherIcon = object.getInt("WeatherIcon");
					// The value is read as Fahrenheit; Celsius is derived from the unrounded value
					// and both are rounded to the nearest integer.
					double temperatureF = objTemperature.getDouble("Value");
					day.TemperatureF = (int) Math.round(temperatureF);
					// Example: 32.6 gives TemperatureF 33 but TemperatureC 0, since (32.6-32)/1.8
					// is about 0.33, whereas converting the rounded 33 would give 1.
					day.TemperatureC=(int) Math.round((temperatureF-32)/1.8);
					day.url = object.getString("MobileLink");
					forecasts.hours.add(day);
				}
				
				forecasts.success = true;
				if(callback!=null){
					callback.onResult(forecasts);
				}
				
			} catch (Exception e) {
				forecasts.success = false;
				if(callback!=null){
					callback.onResult(forecasts);
				}
			}
			return null;
		}
		String url=AccuWeatherUrl.getHourForecastsUrl(context,key);
		a_2 http=new a_2();
		http.a("UTF-8");
		returnhttp=http.a(com.b.a.c.b.b_2.a_2.GET, url, null, new d_2(){

				@Override
				public void onStart() {
				}
	
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}

				@Override
				public void onSuccess(com.b.a.c.d_2 response) {
					String responseInfo = (String)response.a;
					// Stored before parsing; the timestamp goes in a second write under
					// "getHourForecastsTime"+key.
					editor.putString("getHourForecasts"+key, responseInfo);
					editor.commit();
					editor.putLong("getHourForecastsTime"+key, System.currentTimeMillis());
					editor.commit();
					
					HourForecasts forecasts = new HourForecasts();
					forecasts.key = key;
					try {
						JSONArray array = new JSONArray(responseInfo);
						// An empty response array returns without a callback, though the body has
						// already been stored above.
						if (array == null || array.length() <= 0) {
							return;
						}
						boolean isDay=WeatherUtils.isDay();
						for (int i = 0; i < array.length(); i++) {

							JSONObject object = array.getJSONObject(i);
							JSONObject objTemperature = object.getJSONObject("Temperature");
							Hour day = new Hour();
							day.DateTime = object.getString("DateTime");
							day.WeatherIcon = object.getInt("WeatherIcon");
							double temperatureF = objTemperature.getDouble("Value");
							day.TemperatureF = (int) Math.round(temperatureF);
							day.TemperatureC=(int) Math.round((temperatureF-32)/1.8);
							day.url = object.getString("MobileLink");
							forecasts.hours.add(day);
						}
						
						forecasts.success = true;
						if(callback!=null){
							callback.onResult(forecasts);
						}
						
					} catch (Exception e) {
						forecasts.success = false;
						if(callback!=null){
							callback.onResult(forecasts);
						}
					}
				}
	
				@Override
				public void onFailure(com.b.a.b.b_2 error, String msg) {
					// This failure result carries neither the key nor any hours.
					HourForecasts forecasts = new HourForecasts();
					forecasts.success = false;
					if(callback!=null){
						callback.onResult(forecasts);
					}
				}
				
		});
		return returnhttp;
	}
	
	/**
	 * Acts only when both AppConfig coordinate strings are non-null and non-empty; otherwise it
	 * returns without invoking the callback. The parsed values go to getCityKeyUseTitude, so that
	 * method's stored-city check applies, and the value it returns is dropped.
	 */
	public static void locate(final Context context, final Callback callback) {
		if (AppConfig.latitude != null && AppConfig.longitude != null
				&& !AppConfig.latitude.isEmpty()
				&& !AppConfig.longitude.isEmpty()) {
			try {
				// A string Double.parseDouble rejects throws NumberFormatException, and the empty
				// catch ends the call with no callback. The catch also takes anything
				// getCityKeyUseTitude throws while answering from storage.
				double latitude = Double.parseDouble(AppConfig.latitude);
				double longitude = Double.parseDouble(AppConfig.longitude);
				getCityKeyUseTitude(context, latitude, longitude, callback);
			} catch (Exception e) {
			}
		}
	}

}
