package com.mopub.mobileads;

/** Stand-in for MoPub's error codes (ads are not served in this build): the one a load reports. */
public enum MoPubErrorCode {
    NO_FILL(1);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
