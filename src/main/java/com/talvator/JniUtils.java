/*
 * Loads a native library when the class is first used and exposes string getters implemented in
 * it. A load failure is reported through EventReporter instead of being thrown, so class
 * initialization still completes. Any later native call then fails with UnsatisfiedLinkError. The
 * Java methods encrypt and decrypt only join their arguments and never call the native code.
 */
package com.talvator;

import com.share.shareapp.log.EventReporter;

public class JniUtils {
    static {
        try {
            // This runs once, in the static initializer, before any native method can be called.
            // Throwable is caught because a failed load surfaces as UnsatisfiedLinkError, which is
            // an Error and not an Exception.
            System.loadLibrary("secretSo");
        }catch (Throwable e){
            EventReporter.reportError(e);
        }
    }
    /**
     * The result comes from the native library, and nothing on the Java side checks or caches it.
     */
    public static native String myEncrypt(String input);

    public static native String myDecrypt(String input);

    public static String encrypt(String AppPackageName, String AppGuid) {
        // For example, encrypt("a.b", "42") returns "a.b encrypt 42". decrypt builds the same
        // shape with " decrypt " in the middle.
        return AppPackageName + " encrypt " + AppGuid;
    }

    public static String decrypt(String AppPackageName, String AppGuid) {
        return AppPackageName + " decrypt " + AppGuid;
    }

    /**
     * Each getter from here on takes no arguments and returns whatever the native library
     * produces. There is no Java fallback if the library failed to load.
     */
    public static native String getStringCodeType();

    public static native String getStringAesType();

    public static native String getStringAesKey();

    public static native String getStringVipara();

    public static native String getStringC();

    public static native String getDefaultServer();

    public static native String getDefaultServerPro();

    public static native String getCATEGORYURL();

    public static native String getCATEGORYITEMURL();

    public static native String getLATESTURL();

    public static native String getMusicURL();

    public static native String getMp4UrlEnd();

    public static native String getGifUrlEnd();

    public static native String getHotVideo();

public static native String getMiniUrlEnd();

    public static native String getMiniUrlBegin();

    public static native String getSERVERIMAGEUPFOLDERCATEGORY();

    public static native String getSERVERIMAGEUPFOLDERCATEGORYPRO();

    public static native String getSplashUrl();

public static native String getMusicLocal();

    public static native String getUhdURL();

    public static native String getUhdServer();

public static native String getNotificationURL();

    public static native String getNotificationLocal();

    public static native String getEntertainmentXML();

    public static native String getRingRawURL();

    public static native String getVideoURL();

    public static native String getNotificationRawURL();

public static native String getCountryServer();

    public static native String getCountryServersURL();

    public static native String getSERVERIMAGEDETAILS();

    public static native String getSERVERIMAGEUPFOLDERTHUMB();

    public static native String getRingURL();

    public static native String getRingLocal();

    public static native String getSplashServer();

    public static native String getUhdLocal();

    public static native String getUhd();

    public static native String getUhdCover();

    public static native String getUhdSmall();

    public static native String getUhdThumb();

    public static native String getCoffee();

    public static native String getCategory();

    public static native String getThemeUrl();

    public static native String getInitUrl();

    public static native String getLiveWallpaperURL();

    public static native String getLiveWallpaperLocal();

    public static native String getEntertainmentLocal();

    public static native String getSuggestUrl();
}
