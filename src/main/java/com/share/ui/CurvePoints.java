package com.share.ui;

/**
 * The three points (start, control, end) of BazierView's upper and lower curves, shared by every
 * BazierView.
 */
public class CurvePoints {
    public static int[][] upperCurve = new int[3][2];
    public static int[][] lowerCurve = new int[3][2];
}
