package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the AdMob SDK entry point (ads are not served in this build): setup does nothing. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
