/*
 * Stand-in for the native library "secretSo" that com.talvator.JniUtils loads. The real library
 * holds the app's hidden strings; this project may not decode or restore them, so every
 * function (one per native method, JNI-named) returns NULL: no string. The callers then
 * take the paths they already have for a missing value.
 */
#include <jni.h>

#define NO_STRING(name) \
    JNIEXPORT jstring JNICALL Java_com_talvator_JniUtils_##name(JNIEnv *env, jclass cls) { return NULL; }
#define NO_STRING_1(name) \
    JNIEXPORT jstring JNICALL Java_com_talvator_JniUtils_##name(JNIEnv *env, jclass cls, jstring input) { return NULL; }

NO_STRING_1(myEncrypt)
NO_STRING_1(myDecrypt)
NO_STRING(getStringCodeType)
NO_STRING(getStringAesType)
NO_STRING(getStringAesKey)
NO_STRING(getStringVipara)
NO_STRING(getStringC)
NO_STRING(getDefaultServer)
NO_STRING(getDefaultServerPro)
NO_STRING(getCATEGORYURL)
NO_STRING(getCATEGORYITEMURL)
NO_STRING(getLATESTURL)
NO_STRING(getMusicURL)
NO_STRING(getMp4UrlEnd)
NO_STRING(getGifUrlEnd)
NO_STRING(getHotVideo)
NO_STRING(getMiniUrlEnd)
NO_STRING(getMiniUrlBegin)
NO_STRING(getSERVERIMAGEUPFOLDERCATEGORY)
NO_STRING(getSERVERIMAGEUPFOLDERCATEGORYPRO)
NO_STRING(getSplashUrl)
NO_STRING(getMusicLocal)
NO_STRING(getUhdURL)
NO_STRING(getUhdServer)
NO_STRING(getNotificationURL)
NO_STRING(getNotificationLocal)
NO_STRING(getEntertainmentXML)
NO_STRING(getRingRawURL)
NO_STRING(getVideoURL)
NO_STRING(getNotificationRawURL)
NO_STRING(getCountryServer)
NO_STRING(getCountryServersURL)
NO_STRING(getSERVERIMAGEDETAILS)
NO_STRING(getSERVERIMAGEUPFOLDERTHUMB)
NO_STRING(getRingURL)
NO_STRING(getRingLocal)
NO_STRING(getSplashServer)
NO_STRING(getUhdLocal)
NO_STRING(getUhd)
NO_STRING(getUhdCover)
NO_STRING(getUhdSmall)
NO_STRING(getUhdThumb)
NO_STRING(getCoffee)
NO_STRING(getCategory)
NO_STRING(getThemeUrl)
NO_STRING(getInitUrl)
NO_STRING(getLiveWallpaperURL)
NO_STRING(getLiveWallpaperLocal)
NO_STRING(getEntertainmentLocal)
NO_STRING(getSuggestUrl)
