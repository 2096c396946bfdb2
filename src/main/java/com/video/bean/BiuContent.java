/*
 * Two process-wide mutable strings, both empty until assigned.
 */
package com.video.bean;

public class BiuContent {

    public static String content3 = "";
    public static String content4 = "";

}
