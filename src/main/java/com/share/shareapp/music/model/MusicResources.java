/*
 * Holds one static mutable string shared across the whole process.
 */
package com.share.shareapp.music.model;

public class MusicResources
{
    public static String resources = "";

}
