/*
 * Thin Gson helpers that share one Gson instance: serialize, parse into a class or a generic type,
 * and re-indent JSON text.
 */
package com.share.shareapp;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.share.shareapp.log.EventReporter;

import java.lang.reflect.Type;
import java.util.List;

public final class JsonUtil {

    private static Gson gson = new Gson();

    public static String toJson2(Object obj) {

        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json,
                                 Class<T> classOfT) {
        T obj = null;
        try {
            obj = gson.fromJson(json, classOfT);
        } catch (Exception ex) {
            // On malformed input the error is reported and null is returned instead of an
            // exception.
            EventReporter.reportError(ex);
            Log.i("parseJsonToBean", "Error " + ex);
        }


        return obj;

    }

    public static List<?> fromJsonList(String json, Type type) {
        return gson.fromJson(json, type);
    }

    //对json格式化
    public static String toPrettyJson(String json) {
        // Parses the text into a tree and reserializes it with a new pretty-printing Gson on each
        // call.
        return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(json));
    }

}
