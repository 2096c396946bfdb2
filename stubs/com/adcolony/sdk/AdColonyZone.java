package com.adcolony.sdk;

/** Stand-in for an AdColony zone (ads are not served in this build); callers read nothing from it. */
public class AdColonyZone {
}
