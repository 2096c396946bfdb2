package com.share.shareapp.weather.bean;

import java.io.Serializable;
import java.util.List;

/**
 * OpenWeatherMap's current-weather answer, read with Gson: temperatures in Kelvin, wind in m/s
 * and degrees, and the condition list whose first entry names the weather.
 */
public class CurrentWeather implements Serializable {
    private static final long serialVersionUID = 1L;
    private Main main;
    private Wind wind;
    private List<Weather> weather;

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static class Main implements Serializable {
        private static final long serialVersionUID = 1L;
        private double temp;
        private double humidity;
        private double pressure;

        public double getTemp() {
            return temp;
        }

        public double getHumidity() {
            return humidity;
        }

        public double getPressure() {
            return pressure;
        }
    }

    public static class Wind implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        private double speed;
        private double deg;

        public double getSpeed() {
            return speed;
        }

        /**
         * The compass point of the wind's direction in the 16-point form AccuWeather reports,
         * e.g. 220 degrees gives "SW".
         */
        public String getDegStr() {
            int index = (int) Math.floor(((deg % 360 + 360) % 360 + 11.25) / 22.5) % 16;
            return DIRECTIONS[index];
        }
    }

    public static class Weather implements Serializable {
        private static final long serialVersionUID = 1L;
        private String description;
        private String icon;

        public String getDescription() {
            return description;
        }

        /**
         * The AccuWeather icon number for the OpenWeatherMap icon ("01d", "10n", ...), so the
         * code's icon, colour and effect tables apply to both sources. Unknown icons give 0.
         */
        public int getIconInt() {
            if (icon == null || icon.length() < 3) {
                return 0;
            }
            boolean night = icon.charAt(2) == 'n';
            switch (icon.substring(0, 2)) {
                case "01":
                    return night ? 33 : 1;
                case "02":
                    return night ? 35 : 3;
                case "03":
                    return night ? 38 : 6;
                case "04":
                    return 7;
                case "09":
                    return 12;
                case "10":
                    return night ? 39 : 14;
                case "11":
                    return night ? 41 : 15;
                case "13":
                    return 22;
                case "50":
                    return 11;
                default:
                    return 0;
            }
        }
    }
}
