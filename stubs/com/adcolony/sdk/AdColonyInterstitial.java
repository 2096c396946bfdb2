package com.adcolony.sdk;

/** Stand-in for an AdColony interstitial (ads are not served in this build): none is ever filled. */
public abstract class AdColonyInterstitial {
    public abstract boolean isExpired();

    public abstract boolean show();

    public abstract boolean destroy();
}
