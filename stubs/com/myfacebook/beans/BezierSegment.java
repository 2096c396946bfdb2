package com.myfacebook.beans;

/**
 * Stand-in for the ad module's bean that PlaylistFragment keeps as its ad configuration (ads are
 * not served in this build); nothing reads a member of it.
 */
public class BezierSegment {
}
