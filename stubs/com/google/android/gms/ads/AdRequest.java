package com.google.android.gms.ads;

/** Stand-in for AdMob's ad request (ads are not served in this build). */
public class AdRequest {
    /** The error code a request that finds no ad reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
