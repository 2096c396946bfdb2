/*
 * Static helpers that check whether network or GPS location is switched on, read the last known
 * fix from the best provider matching fine-accuracy, low-power criteria, and turn coordinates into
 * an English address. requestLocation stores the manager and callback of the most recent call in
 * static fields, overwriting the previous ones. The callback is invoked synchronously, and only
 * when a cached fix exists.
 */
package com.share;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.share.shareapp.log.EventReporter;

import java.util.List;
import java.util.Locale;

public class LocationHelper {

    private static LocationManager locationManager;
    private static LocationCallback listener;

    /**
     * True if either the network or the GPS provider is enabled. Any Throwable, such as a missing
     * service, is reported and treated as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            EventReporter.reportError(e);
            return false;
        }
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

    private static Criteria buildCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Returns false for a null callback or when both providers are off, and true otherwise, even
     * when there is no cached fix and the callback never runs. getLastKnownLocation throws
     * SecurityException without location permission, and that exception is not caught here.
     */
    public static boolean requestLocation(Context context, LocationCallback locationCallback) {
        if (locationCallback == null) return false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listener = locationCallback;
        if (!isLocationEnabled(context)) return false;
        String provider = locationManager.getBestProvider(buildCriteria(), true);
        Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
        if (lastKnownLocation != null) {
            locationCallback.onLocation(lastKnownLocation);
        }
        return true;
    }

    /**
     * getFromLocation is a blocking lookup limited to one result. An empty list or any error
     * yields null, with errors reported.
     */
    public static Address reverseGeocode(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            List<Address> addr = geocoder.getFromLocation(lat, lng, 1);
            if (addr.size() > 0) {
                return addr.get(0);
            }
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        return null;
    }

    /**
     * Returns "unknown" only when no address is found; an address lacking a country name still
     * passes through its own value.
     */
    public static String getCountryName(Context context, double lat, double lng) {
        Address addr = reverseGeocode(context, lat, lng);
        if (addr == null) return "unknown";
        return addr.getCountryName();
    }
    public static String getLocality(Context context, double lat, double lng) {
        Address addr = reverseGeocode(context, lat, lng);
        if (addr == null) return "unknown";
        return addr.getLocality();
    }
}
