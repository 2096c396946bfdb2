/*
 * Checks the two location lookup URLs that AccuWeatherUrl builds, by parsing each into a Uri and
 * comparing host, path and query parameters rather than whole strings, so parameter order does not
 * matter.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.net.Uri;

import com.share.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccuWeatherUrlTest {

    @Test
    public void locateAsksGeopositionLatitudeFirstAndIpLookupByAddress() {
        Context context = RuntimeEnvironment.getApplication();
        // apiKey is a static field shared by every caller, so setting it here decides the apikey
        // parameter both URLs below must carry.
        AppConfig.apiKey = "k1";
        Uri geo = Uri.parse(AccuWeatherUrl.getJingWei(context, 51.5, -0.12));
        assertEquals("dataservice.accuweather.com", geo.getHost());
        assertEquals("/locations/v1/cities/geoposition/search.json", geo.getPath());
        assertEquals("51.5,-0.12", geo.getQueryParameter("q"));
        assertEquals("k1", geo.getQueryParameter("apikey"));
        assertEquals("en", geo.getQueryParameter("language"));

        // The IP lookup URL is expected to pass the address unchanged as q and to reuse the same
        // key.
        Uri ip = Uri.parse(AccuWeatherUrl.getIpToCityUrl(context, "203.0.113.9"));
        assertEquals("/locations/v1/cities/ipaddress", ip.getPath());
        assertEquals("203.0.113.9", ip.getQueryParameter("q"));
        assertEquals("k1", ip.getQueryParameter("apikey"));
    }
}
