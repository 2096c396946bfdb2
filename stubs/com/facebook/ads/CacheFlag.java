package com.facebook.ads;

/** Stand-in for Audience Network's cache flags (ads are not served in this build). */
public enum CacheFlag {
    ALL
}
