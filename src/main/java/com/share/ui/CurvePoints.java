package com.share.ui;

/**
 * The three points (start, control, end) of BazierView's upper (isReadyA) and lower (isFlagB)
 * curves, shared by every BazierView.
 */
public class CurvePoints {
    public static int[][] isReadyA = new int[3][2];
    public static int[][] isFlagB = new int[3][2];
}
