package com.ixdator.yellochat.data;

import android.util.Log;

/**
 * Logging front for the whole app. The tag is a String or any object, whose class name is used.
 */
public class LogManager {

    private LogManager() {
    }

    private static String getTag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag == null ? "null" : tag.getClass().getName();
    }

    public static void e(Object tag, String msg) {
        Log.e(getTag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(getTag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(getTag(tag), String.valueOf(msg));
    }
}
