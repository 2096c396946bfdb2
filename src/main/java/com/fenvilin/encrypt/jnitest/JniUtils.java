/*
 * Declares string-returning entry points implemented in the native library jniEncryptSo, which the
 * static block loads when the class is first initialized. The video tab activity reads its bundled
 * category JSON, its country server list and a default server through these getters. The two
 * pure-Java helpers, encrypt and decrypt, only join their arguments into one string.
 */
package com.fenvilin.encrypt.jnitest;

public class JniUtils {

    static {
        // A load failure is caught and printed, so the class still initializes, but each later
        // native call would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("jniEncryptSo");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static native String myEncrypt(String str);

    public static native String myDecrypt(String str);

    /**
     * Returns the three parts joined by spaces, for example encrypt("a", "k") gives "a encrypt k";
     * no native code is involved.
     */
    public static String encrypt(String msg, String key) {
        return msg + " encrypt " + key;
    }

    public static String decrypt(String msg, String key) {
        return msg + " decrypt " + key;
    }

    public static native String getStringCodeType();

    public static native String getStringAesType();

    public static native String getStringAesKey();

    public static native String getStringVipara();

    public static native String getStringC();

    public static native String getCountryServer();

    public static native String getCountryServersURL();

    public static native String getLATESTURL();

    public static native String getMiniUrlBegin();

    public static native String getMiniUrlEnd();

    public static native String getGifUrlEnd();

    public static native String getMp4UrlEnd();

    public static native String getCATEGORYURL();

    public static native String getCATEGORYITEMURL();

    public static native String getDefaultServer();

    public static native String getCategory();

    public static native String getSERVERIMAGEUPFOLDERCATEGORY();

    public static native String getSERVERIMAGEUPFOLDERCATEGORYPRO();

    public static native String getSERVERIMAGEDETAILS();

    public static native String getSERVERIMAGEUPFOLDERTHUMB();

    public static native String getVideoURL();

    public static native String getCoffee();

    public static native String getEntertainmentXML();

    public static native String getThemeUrl();
}
