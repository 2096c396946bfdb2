package com.mopub.common;

/** Stand-in for MoPub's SDK configuration (ads are not served in this build). */
public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
