/*
 * Routes tagged messages through a static LogSink to android.util.Log, filtered by a numeric level
 * where lower values let more through: debug needs 1 or less, info 2 or less and error 4 or less.
 * The static methods check the level and the default sink checks it again. Messages are run
 * through String.format when args are non-null, prefixed with "[tag] " and written under the fixed
 * Android tag "Wavely" rather than the caller's tag.
 */
package com.solderia.logging;

import android.util.Log;

/**
 * Centralized logging utility for Android.
 * Provides tagged logging with multiple log levels and formatted output.
 */
public final class Logger {

    /**
     * Starts at 0, which passes every level check.
     */
    private static int level;

    public interface LogSink {

        void info(String tag, String message);

        void debug(String tag, String message);

        void error(String tag, String message);

        int getLevel();
    }

    private static LogSink sink = new LogSink() {

        @Override
        public void info(String tag, String message) {
            if (level <= 2) {
                Log.i(tag, message);
            }
        }

        @Override
        public void debug(String tag, String message) {
            if (level <= 1) {
                Log.d(tag, message);
            }
        }

        @Override
        public void error(String tag, String message) {
            if (level <= 4) {
                Log.e(tag, message);
            }
        }

        @Override
        public int getLevel() {
            return level;
        }

    };

    // Active sink
    private static LogSink activeSink;

    static {
        activeSink = sink;
    }

    /**
     * 6 is above every threshold, so nothing is logged without a sink.
     */
    public static int getLevel() {
        if (activeSink != null)
            return activeSink.getLevel();
        else
            return 6;
    }

    public static void error(String tag, String message) {
        // The null array skips String.format, so a '%' in the message is logged literally.
        error(tag, message, (Object[]) null);
    }

    public static void info(String tag, String message) {
        info(tag, message, (Object[]) null);
    }

    public static void error(String tag, String message, Object... args) {
        if (activeSink != null && getLevel() <= 4) {
            if (args != null) {
                message = String.format(message, args);
            }
            // A null message is logged as just the bracketed tag.
            String fmt = formatMessage(tag, message != null ? message : "");
            activeSink.error("Wavely", fmt);
        }
    }

    public static void info(String tag, String message, Object... args) {
        if (activeSink != null && getLevel() <= 2) {
            if (args != null) {
                message = String.format(message, args);
            }
            String fmt = formatMessage(tag, message != null ? message : "");
            activeSink.info("Wavely", fmt);
        }
    }

    public static void debug(String tag, String message, Object... args) {
        if (activeSink != null && getLevel() <= 1) {
            if (args != null) {
                message = String.format(message, args);
            }
            String fmt = formatMessage(tag, message != null ? message : "");
            activeSink.debug("Wavely", fmt);
        }
    }

    private static String formatMessage(String tag, String message) {
        return "[" + tag + "] " + message;
    }

}
