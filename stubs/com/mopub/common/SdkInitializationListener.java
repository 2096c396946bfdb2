package com.mopub.common;

/** Stand-in for MoPub's setup listener (ads are not served in this build). */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
