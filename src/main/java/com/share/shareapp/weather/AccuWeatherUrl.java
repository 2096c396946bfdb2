package com.share.shareapp.weather;

import android.content.Context;

import com.share.AppConfig;

public class AccuWeatherUrl {
    private final static String HEADER = "http://api.";
    private final static String LANGUAGE = "language=";
    private final static boolean DEV = false;
    private final static boolean LOC = true;
    private final static String TOP_CITY_LIST_URL = "accuweather.com/locations/v1/topcities/50.json?";
    private final static String IP_ADDRESS_TO_CITY_URL = "accuweather.com/locations/v1/cities/ipaddress?";
    private final static String KEY_TO_CURRENT_CONDITION_URL = "accuweather.com/currentconditions/v1/KEY.json?";
    private final static String DAY_FORECASTS_URL = "accuweather.com/forecasts/v1/daily/5day/KEY.json?";
    private final static String AUTO_COMPLETE_URL = "accuweather.com/locations/v1/cities/autocomplete?";

    /**
     * Appends the query text as given after q=, then the API key and language. For example, query
     * "Lon" with an English locale gives ...autocomplete?q=Lon&apikey=...&language=en.
     */
    public static String getAutoCompleteUrl(Context context, String query) {
        String tmp = "q=" + query;
        tmp = "http://dataservice." + AUTO_COMPLETE_URL + tmp + "&apikey=" + AppConfig.apiKey;
        tmp += "&" + LANGUAGE + context.getResources().getConfiguration().locale.getLanguage();
        return tmp;
    }

    /**
     * Looks up the city of a public IP address.
     */
    public static String getIpToCityUrl(Context context, String ip) {
        String tmp = "q=" + ip;
        tmp = "http://dataservice." + IP_ADDRESS_TO_CITY_URL + tmp + "&apikey=" + AppConfig.apiKey;
        tmp += "&" + LANGUAGE + context.getResources().getConfiguration().locale.getLanguage();
        return tmp;
    }

    /**
     * Builds a geoposition search URL from the default double-to-string form, so lat 39.9 and lng
     * 116.4 give q=39.9,116.4.
     */
    public static String getJingWei(Context context, double lat,double lng){
        // The q value is latitude first, then longitude, joined by a comma.
        String tmp = "q=" + lat+","+lng;
        tmp = "http://dataservice.accuweather.com/locations/v1/cities/geoposition/search.json?"+ tmp + "&apikey=" + AppConfig.apiKey;
        tmp += "&" + LANGUAGE + context.getResources().getConfiguration().locale.getLanguage();
        return tmp;
    }

    public static String getHourForecastsUrl(Context context, String key) {
        // The hour count is read from CityWeather.hour_number on each call, so 12 yields
        // hourly/12hour/KEY.json? before KEY is replaced.
        String tmp = "accuweather.com/forecasts/v1/hourly/" + CityWeather.hour_number + "hour/KEY.json?";
        tmp = tmp.replace("KEY", key);
        // The template already ends in "?", so apikey follows directly with no "&".
        tmp = "http://dataservice." + tmp + "apikey=" + AppConfig.apiKey;
        tmp += "&" + LANGUAGE + context.getResources().getConfiguration().locale.getLanguage();
        return tmp;
    }

    public static String getForecastsUrl(Context context, String key) {
        // The day count comes from CityWeather.day_number at call time, so 5 yields
        // daily/5day/<key>.json?.
        String tmp = "accuweather.com/forecasts/v1/daily/" + CityWeather.day_number + "day/KEY.json?";
        tmp = tmp.replace("KEY", key);
        tmp = "http://dataservice." + tmp + "apikey=" + AppConfig.apiKey;
        tmp += "&" + LANGUAGE + context.getResources().getConfiguration().locale.getLanguage();
        return tmp;
    }

    public static String getLocationConditionsUrl(Context context, String key) {
        String tmp = KEY_TO_CURRENT_CONDITION_URL.replace("KEY", key);
        tmp = "http://dataservice." + tmp + "apikey=" + AppConfig.apiKey;
        tmp += "&" + LANGUAGE + context.getResources().getConfiguration().locale.getLanguage();
        // Only the current-conditions URL adds details=true.
        tmp += "&details=true";
        return tmp;
    }

    /**
     * 获取前50城市列表
     */
    public static String getTopCityListUrl(Context context) {
        // The top-city list takes no location key, only the API key and language.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String tmp = "http://dataservice." + TOP_CITY_LIST_URL;
        tmp += "apikey=" + AppConfig.apiKey + "&language=" + language;
        return tmp;
    }
}
