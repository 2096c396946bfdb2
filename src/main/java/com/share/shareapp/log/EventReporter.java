/*
 * Static wrappers around Umeng's MobclickAgent for analytics events and error reports, using the
 * MyApplication instance as the context. Each event method catches its own exceptions and passes
 * them to reportError, which catches its own failures in turn, so exceptions from reporting do not
 * reach the caller.
 */
package com.share.shareapp.log;

import android.util.Log;

import com.share.data.app.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventReporter {

    /**
     * The message is discarded.
     */
    public static void logInfo(String message) {
    }

    public static void logEvent(String event, String value) {
        try {
            logEventWithValue(event,value,null);
        } catch (Exception e) {
            reportError(e);
        }
    }

    public static void logEventWithValue(String event,String key,String value) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put(key, value);
            // Spaces in event names become underscores, for example "ad shown" becomes "ad_shown".
            MobclickAgent.onEvent(MyApplication.getInstance(), event.replace(" ", "_"), param);
        } catch (Exception e) {
            reportError(e);
        }
    }

    public static void logEventWithParams(String event, HashMap<String, String> params) {
        try {
            MobclickAgent.onEvent(MyApplication.getInstance(), event.replace(" ", "_"), params);
        } catch (Exception e) {
            reportError(e);
        }
    }



    public static void reportError(Throwable e) {
        try {
            // The log line is written even for a null throwable; only a non-null one is sent to
            // Umeng and printed.
            Log.i("reportError","reportError "+e);
            if(e!=null){
                MobclickAgent.reportError(MyApplication.getInstance(), e);
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
