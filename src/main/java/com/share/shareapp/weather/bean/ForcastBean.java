package com.share.shareapp.weather.bean;

import java.io.Serializable;
import java.util.List;

/**
 * OpenWeatherMap's 5-day / 3-hour forecast answer, read with Gson: one entry per 3 hours with its
 * time text ("2024-05-01 15:00:00"), temperatures in Kelvin and the condition list.
 */
public class ForcastBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        private String dt_txt;
        private CurrentWeather.Main main;
        private List<CurrentWeather.Weather> weather;

        public String getDt_txt() {
            return dt_txt;
        }

        public CurrentWeather.Main getMain() {
            return main;
        }

        public List<CurrentWeather.Weather> getWeather() {
            return weather;
        }
    }
}
