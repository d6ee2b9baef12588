/*
 * Sends error-level lines to the Android log under the fixed tag ReadCard.
 */
package com.pritator.readic.utils;

import android.util.Log;

/**
 * Log lines of the card reading code.
 */
public class LogUntil {

    private static final String TAG = "ReadCard";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
