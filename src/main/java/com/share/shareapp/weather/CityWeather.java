/*
 * Serializable value holders for weather data: a city, current conditions, one forecast day, one
 * forecast hour, and containers for lists of hours and days. Each nested class is a set of public
 * mutable fields with a fixed serialVersionUID and a static accessor for it. Only
 * CurrentConditions and Hour add behaviour, a toString.
 */
package com.share.shareapp.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityWeather implements Serializable {
    /**
     * Fixed at 1 so serialized objects stay readable after compatible changes to the class;
     * changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public static and not final, so any code may reassign these shared counts.
     */
    public static int day_number = 5;
    public static int hour_number = 12;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * In CityActivity, name is shown and returned as the city extra, key as the key extra and
     * englishName as cityeng; when success is false, the located name is not shown.
     */
    public static class City implements Serializable{
        private static final long serialVersionUID = 1L;
        public String name;
        public boolean local;
        public String key;
        public boolean success;
        public String englishName;

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    public static class CurrentConditions implements Serializable {
        private static final long serialVersionUID = 1L;
        public String description;
        public int icon;
        public String key;
        public boolean success;
        public int temperatureC;
        public int temperatureF;
        public String url;
        public int feel_temperatureC;
        public int feel_temperatureF;
        public int relative_humidity;
        public String wind_direction_local;
        public String wind_direction_english;
        public int wind_speed_metric;
        public int wind_speed_imperial;
        public String wind_type1;
        public int pressure;

        public String UVIndexText;
        public int UVIndex;

        public int past24HMiniWeatherC;
        public int past24HMaxWeatherC;

        public int past24HMiniWeatherF;
        public int past24HMaxWeatherF;

        public int Pressure_value_metric;
        public int Pressure_value_imperial;

        /**
         * Lists every field except the four past-24-hour extremes.
         */
        @Override
        public String toString() {
            return "CurrentConditions{" +
                    "description='" + description + '\'' +
                    ", icon=" + icon +
                    ", key='" + key + '\'' +
                    ", success=" + success +
                    ", temperatureC=" + temperatureC +
                    ", temperatureF=" + temperatureF +
                    ", url='" + url + '\'' +
                    ", feel_temperatureC=" + feel_temperatureC +
                    ", feel_temperatureF=" + feel_temperatureF +
                    ", relative_humidity=" + relative_humidity +
                    ", wind_direction_local='" + wind_direction_local + '\'' +
                    ", wind_direction_english='" + wind_direction_english + '\'' +
                    ", wind_speed_metric=" + wind_speed_metric +
                    ", wind_speed_imperial=" + wind_speed_imperial +
                    ", wind_type1='" + wind_type1 + '\'' +
                    ", pressure=" + pressure +
                    ", UVIndexText='" + UVIndexText + '\'' +
                    ", UVIndex=" + UVIndex +
                    ", Pressure_value_metric=" + Pressure_value_metric +
                    ", Pressure_value_imperial=" + Pressure_value_imperial +
                    '}';
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    public static class Day implements Serializable {
        private static final long serialVersionUID = 1L;
        public String description;
        public int high;
        public int icon;
        public int low;
        public String units;
        public String url;

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    public static class Hour implements Serializable{
        private static final long serialVersionUID = 1L;
        public String DateTime;
        public int WeatherIcon;
        public int TemperatureF;
        public int TemperatureC;
        public String url;

        @Override
        public String toString() {
            return "Hour{" +
                    "DateTime='" + DateTime + '\'' +
                    ", WeatherIcon=" + WeatherIcon +
                    ", TemperatureF=" + TemperatureF +
                    ", TemperatureC=" + TemperatureC +
                    ", url='" + url + '\'' +
                    '}';
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    public static class HourForecasts implements Serializable{
        private static final long serialVersionUID = 1L;
        /**
         * Null until assigned; unlike Forecasts.days it has no initial list.
         */
        public List<Hour> hours;
        public String key;
        public boolean success;

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    public static class Forecasts implements Serializable{
        private static final long serialVersionUID = 1L;
        /**
         * Holds no elements at first, since 5 is only the initial capacity; as a raw list, its
         * elements come back as Object and callers cast them.
         */
        public ArrayList days = new ArrayList(5);
        public String key;
        public boolean success;

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }
}
