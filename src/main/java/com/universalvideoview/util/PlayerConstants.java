/*
 * Holds one mutable static flag, true by default, shared across the process.
 */
package com.universalvideoview.util;

public class PlayerConstants {
    public static boolean IS_PLAY_ON_MOBILE_NETWORK = true;
}
