package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Audience Network entry point (ads are not served in this build): setup does nothing. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
