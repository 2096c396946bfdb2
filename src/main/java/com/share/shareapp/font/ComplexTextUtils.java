/*
 * Finds the whole rendered cluster that begins with the first character of a string, for
 * characters in the Indic, Thai, Khmer and Lao ranges checked below. firstGlyph passes the first
 * character as the cluster. extractCluster checks the character's script and finds it with
 * indexOfLetters. It then measures each character's advance through a reflective call to
 * Paint.getTextRunAdvances and widens the span over zero-advance and virama-joined characters.
 * null is returned for an empty result, a character outside these ranges or any reflection
 * failure.
 */
package com.share.shareapp.font;

import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import com.share.shareapp.log.EventReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ComplexTextUtils {
    /**
     * text must be non-null and non-empty, since substring(0, 1) throws otherwise.
     */
    public static String firstGlyph(String text) {
        String shortText = text.substring(0, 1);
        TextPaint mTextPaint = new TextPaint();
        char[] textCharArray = shortText.toCharArray();
        String res = "";
        char[] result = extractCluster(mTextPaint, text, textCharArray);
        if (null != result && result.length > 0)
            res = String.valueOf(result);
        return res.isEmpty() ? null : res;
    }


    /**
     * Case-insensitive search that skips non-letter, non-digit characters before each attempt.
     * Example: text "  ab", letters "b": i skips to 2, 'a' fails, i becomes 3 and 'b' matches, so
     * 3 is returned.
     */
    private static int indexOfLetters(CharSequence text,
                                      char[] letters) {
        int first = 0;
        int max = text.length();
        int count = letters.length;

        if (count == 0 || max < count) {
            return -1;
        }

        int i = first;
        int index = 0;
        while (i < max) {
            while (i < max && !Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }

            // A match starting at i would run past the end, and later starts are no shorter, so
            // the search stops.
            if (i + count > max) return -1;

            while (index < count &&
                    Character.toUpperCase(text.charAt(i + index)) ==
                            Character.toUpperCase(letters[index])) {
                index++;
            }
            if (index == count) return i;
            i++;
            index = 0;
        }
        return -1;
    }

    private static char[] extractCluster(Paint paint, CharSequence text, char[] cluster) {
        int textLength = text.length();
        if (textLength == 0 || cluster == null) {
            return null;
        }

        float[] advances = new float[textLength];
        char[] chars = new char[textLength];
        int i = 0;

        // Find the first character of the cluster that belongs to a complex script.
        int scriptIndex = 0;
        // firstGlyph passes a one-character cluster, so scriptIndex ends at 0 or 1.
        while (scriptIndex < cluster.length && !isDevanagari(cluster[scriptIndex]) && !isThai(cluster[scriptIndex])
                && !isKhmer(cluster[scriptIndex]) && !isLao(cluster[scriptIndex])) {
            scriptIndex++;
        }
        if (scriptIndex == cluster.length) return null;

        int index = indexOfLetters(text, cluster);
        if (index < 0 || index >= textLength) return null;

        TextUtils.getChars(text, 0, textLength, chars, 0);

        Class<?> paintClazz = null;
        try {
            paintClazz = Class.forName("android.graphics.Paint");
        } catch (ClassNotFoundException e) {
            EventReporter.reportError(e);
        }
        if (paintClazz == null) return null;

        Method runAdvancesMethod = null;

        // Hidden Paint API; its sixth parameter is an int up to API 19 and a boolean afterwards.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                runAdvancesMethod = paintClazz.getMethod("getTextRunAdvances", new Class<?>[]{
                        chars.getClass(),
                        int.class,
                        int.class,
                        int.class,
                        int.class,
                        int.class,
                        advances.getClass(),
                        int.class
                });

            } else {
                runAdvancesMethod = paintClazz.getMethod("getTextRunAdvances", new Class<?>[]{
                        chars.getClass(),
                        int.class,
                        int.class,
                        int.class,
                        int.class,
                        boolean.class,
                        advances.getClass(),
                        int.class
                });
            }

        } catch (NoSuchMethodException e) {
            EventReporter.reportError(e);
        }

        if (runAdvancesMethod == null) return null;

        // If the call fails, the error is reported and null is returned, since the advances
        // would otherwise stay all zero.
        try {
            // Measures all characters with a fresh default Paint, using the whole text as context,
            // and writes one advance per character into advances.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                runAdvancesMethod.invoke(paintClazz.newInstance(), chars, 0, textLength, 0, textLength, 0, advances, 0);
            else
                runAdvancesMethod.invoke(paintClazz.newInstance(), chars, 0, textLength, 0, textLength, false, advances, 0);
        } catch (IllegalAccessException e) {
            EventReporter.reportError(e);
            return null;
        } catch (IllegalArgumentException e) {
            EventReporter.reportError(e);
            return null;
        } catch (InvocationTargetException e) {
            EventReporter.reportError(e);
            return null;
        } catch (InstantiationException e) {
            EventReporter.reportError(e);
            return null;
        }

        int start, end;
        // isDevanagari accepts U+0900 up to but not including U+0DFF, so this branch also covers
        // every script whose virama isVirama lists.
        if (isDevanagari(cluster[scriptIndex])) {
            start = index;
            // Step back over characters joined by a preceding virama.
            while (start > 0 && isVirama(chars[start - 1]))
                start -= 2;
            if (start < 0) return null;
        } else {
            // A character drawn with zero advance attaches to the base before it, so the match
            // moves back to that base. end is then measured from the moved index.
            while (index > 0 && advances[index] == 0)
                index--;
            start = index;
        }
        end = index + cluster.length;
        // Extends over following zero-advance marks and over a consonant joined by a preceding
        // virama. For क्ष from index 0, end starts at 1; if the virama's advance is 0, end moves
        // to 2, and the virama then moves it to 3, so all three characters are returned.
        while (end < textLength && (advances[end] == 0 || isVirama(chars[end - 1])))
            end++;
        int len = end - start;

        char[] result = new char[len];
        for (i = 0; i < len; i++) {
            result[i] = chars[start + i];
        }

        return result;
    }

    private static boolean isDevanagari(char ch) {
        return ch >= '\u0900' && ch < '\u0dff';
    }

    private static boolean isThai(char ch) {
        return ch >= '\u0e01' && ch < '\u0e5b';
    }

    private static boolean isKhmer(char ch) {
        return ch >= '\u1780' && ch <= '\u17f9';
    }

    private static boolean isLao(char ch) {
        return ch >= '\u0e81' && ch <= '\u0edd' ||
                ch >= '\ue001' && ch <= '\ue018';
    }

    private static boolean isVirama(char ch) {
        return ch == '\u094d' ||  // Devanagari
                ch == '\u09cd' ||  // Bangla
                ch == '\u0a4d' ||  // Gurmukhi
                ch == '\u0acd' ||  // Gujarati
                ch == '\u0bcd' ||  // Tamil
                ch == '\u0c4d' ||  // Telugu
                ch == '\u0ccd' ||  // Kannada
                ch == '\u0d4d' ||  // Malayalam
                ch == '\u0dca' ||  // Sinhala
                ch == '\u0b4d';    // Oriya
    }
}
