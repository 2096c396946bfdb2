/*
 * Converts temperatures between Celsius and Fahrenheit, formats a temperature label, and maps an
 * integer weather code to a color resource, a background number, a drawable resource or an effect
 * view class. Several mappings check the local hour and treat 06:00 up to but not including 19:00
 * as day, so the same code can give different results at different times. Codes with no case label
 * fall to the switch's default branch, so any int is accepted.
 */
package com.share.shareapp.weather;

import com.share.shareapp.weather.weathereffect.Cloudy;
import com.share.shareapp.weather.weathereffect.Rain;
import com.share.shareapp.weather.weathereffect.Snow;
import com.smart.edge_screen_song.R;

import java.util.Calendar;

public class WeatherUtils {

    /**
     * Computes 32 + 1.8·C in float and truncates toward zero, e.g. 20 → 68, 1 → 33.8 → 33, -10 →
     * 14.
     */
    public static int c2f(int temperatureC) {
        return (int) (32f + 1.8f * temperatureC);
    }

    /**
     * Subtracts 32 in int, divides in float and truncates toward zero, so 100 → 37.77 → 37 and 0 →
     * -17.77 → -17. A round trip can lose a degree: c2f(1) = 33, and f2c(33) = 0.55 → 0.
     */
    public static int f2c(int temperatureF) {
        return (int) ((temperatureF - 32) / 1.8f);
    }

    public static int code2Color(int code) {
        // Day means hours 6 through 18 of Calendar.getInstance(); at 19:00 the flag turns false.
        boolean day = (6 <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 19);
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
                return R.color.weather_sun;
            // Although it sits mid-switch, default still catches only codes that no label lists:
            // they get the sun color by day and the night color otherwise.
            default:
                if (day) {
                    return R.color.weather_sun;
                }
                return R.color.weather_night;
            case 30:
            case 31:
            case 32:
                if (day) {
                    return R.color.weather_sun;
                }
                return R.color.weather_night;
            // Codes 5, 37 and 11 give the hazy color at any hour.
            case 5:
            case 37:
            case 11:
                if (day) {
                    return R.color.weather_hazy;
                }
                return R.color.weather_hazy;
            // Codes 33–36 give the night color even during the day window.
            case 33:
            case 34:
            case 35:
            case 36:
                return R.color.weather_night;
            // Every code in this group and in 22–25 gives the rain color whatever the hour.
            case 6:
            case 7:
            case 8:
            case 38:
            case 29:
            case 20:
            case 21:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 26:
                if (day) {
                    return R.color.weather_rain;
                }
                return R.color.weather_rain;
            case 22:
            case 23:
            case 24:
            case 25:
                if (day) {
                    return R.color.weather_rain;
                }
                return R.color.weather_rain;
        }

    }

    /**
     * Uses the same window as the mapping methods, e.g. 18:59 is day and 19:00 is not.
     */
    public static boolean isDay() {
        return (6 <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 19);

    }

    /**
     * Appends the number, then one of two fixed suffixes chosen by isC; e.g. t2s(21, true) yields
     * "21" followed by the first suffix.
     */
    public static String t2s(int temperature, boolean isC) {
        StringBuilder builder = new StringBuilder();
        builder.append(temperature);
        if (isC) {
            builder.append("??");
        } else {
            builder.append("?H");
        }
        return builder.toString();
    }

    /**
     * Returns a small int rather than a resource id; codes 1–4, 30–36 and any unlisted code break
     * out of the switch and reach the final return of 0.
     */
    public static int code2background(int code) {
        boolean day = (6 <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 19);
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                break;
            case 30:
            case 31:
            case 32:
                if (day) {
                }
                break;
            // Codes 5 and 37 give 1; code 7 gives 6, 38 gives 7 and 11 gives 8.
            case 5:
            case 37:
                return 1;
            case 33:
            case 34:
            case 35:
            case 36:
                break;
            case 6:
                return 6;
            case 7:
            case 8:
                return 6;
            case 38:
                return 7;
            case 11:
                return 8;
            case 29:
                return 4;
            // The rain-type codes here and at the next group, including 19 and 43, all give 2.
            case 19:
            case 20:
            case 21:
            case 43:
                return 2;
            case 12:
            case 13:
            case 14:
            case 18:
            case 39:
            case 40:
            case 26:
                return 2;
            // Codes 15–17, 41 and 42 give 10, while 22–25, 44 and 29 give 4.
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return 10;
            case 22:
            case 23:
            case 24:
            case 25:
            case 44:
                return 4;
        }
        return 0;
    }

    /**
     * Every path returns a drawable id; codes 1–4 and any unlisted code get weather_sunny.
     */
    public static int code2resource(int code) {
        boolean day = (6 <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 19);
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                return R.drawable.weather_sunny;
            case 30:
            case 31:
            case 32:
                // Only codes 30–32 depend on the hour: code 31 at 21:00 gives weather_sunny_night,
                // at 10:00 weather_sunny.
                if (!day) {
                    return R.drawable.weather_sunny_night;

                } else {
                    return R.drawable.weather_sunny;

                }
            case 33:
            case 34:
            case 35:
            case 36:
                return R.drawable.weather_sunny_night;
            case 5:
                return R.drawable.weather_hazy_sunshine;
            case 37:
                return R.drawable.weather_haze;
            case 6:
                return R.drawable.weather_partly_cloudy_day;
            case 7:
            case 8:
                return R.drawable.weather_cloudy;
            case 38:
                return R.drawable.weather_partly_cloudy_night;
            case 11:
                return R.drawable.weather_fog;
            case 29:
                return R.drawable.weather_snow_rain_mix;
            case 20:
            case 21:
            case 43:
                return R.drawable.weather_snow_rain_mix;
            // Codes 12, 13, 14 and 18 have no return of their own and fall through to the 39/40
            // return, so they also yield weather_rain.
            case 12:
            case 13:
            case 14:
            case 18:

            case 39:
            case 40:
                return R.drawable.weather_rain;
            case 26:
                return R.drawable.weather_mixed_rain_and_sleet;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return R.drawable.weather_thunderstorm;
            case 19:

                return R.drawable.weather_snow_rain_mix;
            case 25:
                return R.drawable.weather_mixed_snow_and_sleet;
            case 44:
            case 24:
                return R.drawable.weather_snow;
            case 22:
            case 23:
                return R.drawable.weather_snow;
        }

    }

    /**
     * Picks the effect view class for a code; codes 1–11, 30–38 and any unlisted code give Cloudy
     * whatever the hour.
     */
    public static Class<?> code2Class(int code) {
        boolean day = (6 <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 19);
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                return Cloudy.class;
            case 30:
            case 31:
            case 32:
                if (day) {
                    return Cloudy.class;
                }
                return Cloudy.class;
            case 5:
            case 37:
                return Cloudy.class;
            case 33:
            case 34:
            case 35:
            case 36:
                return Cloudy.class;
            case 6:
                return Cloudy.class;
            case 7:
            case 8:
                return Cloudy.class;
            case 38:
                return Cloudy.class;
            case 11:
                return Cloudy.class;
            // Codes 19 through 25, 29, 43 and 44 give Snow.
            case 29:
                return Snow.class;
            case 20:
            case 21:
            case 43:
                return Snow.class;
            // Codes 12–14 and 18 return Rain directly; 39 and 40 fall through to the 26 label and
            // also return Rain, as do 15–17, 41 and 42.
            case 12:
            case 13:
            case 14:
            case 18:
                return Rain.class;

            case 39:
            case 40:

            case 26:
                return Rain.class;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return Rain.class;
            case 19:
                return Snow.class;
            case 25:
                return Snow.class;
            case 44:
            case 24:
                return Snow.class;
            case 22:
            case 23:
                return Snow.class;
        }

    }

}
