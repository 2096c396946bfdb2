package com.video.utils;

/**
 * The app keeps its server names, video ids and some titles encrypted, and this class turned them
 * back into text and URLs. This project may not decode its hidden strings, so nothing here decodes
 * or encodes: each method hands back what it is given. A value stored as plain text (an id or a
 * full URL) passes through unchanged; an encrypted one stays unreadable, and the caller meets the
 * path it has for a value it cannot use.
 */
public class AesEncodeUtil {

    public static String testDecrypt(String value) {
        return value;
    }

    public static String testEncrypt(String value) {
        return value;
    }

    /** The cover image of a video item: the item itself when it is a URL. */
    public static String getUrlFromId(String id) {
        return id;
    }

    /** The video file of a video item: the item itself when it is a URL. */
    public static String getVideoUrlFromId(String id) {
        return id;
    }

    /** The thumbnail of a video item: the item itself when it is a URL. */
    public static String getThumbUrl(String id) {
        return id;
    }
}
