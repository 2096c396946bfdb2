package com.facebook.ads;

/** Stand-in for Audience Network's ad type (ads are not served in this build). */
public interface Ad {
    void destroy();
}
