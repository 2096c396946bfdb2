/*
 * Starts four ad SDKs from one static call: Google Mobile Ads and Audience Network with only the
 * context, MoPub with the given ad unit id, and AdColony with the zone and app ids.
 */
package com.solderia.advertlib;

import android.app.Application;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

public class AdvertInitializer {

    public static void initialize(Context context, String mopubId, String firstExtraId, String secondExtraId, String bgId, String zoneId, String appId) {
        MobileAds.initialize(context);

        AudienceNetworkAds.initialize(context);

        // The completion listener is empty, so callers get no signal when MoPub finishes starting.
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(mopubId).build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
            }
        });

        // AdColony needs the Application, so it is taken from the given context.
        AdColony.configure((Application) context.getApplicationContext(), zoneId, appId);
    }

}
