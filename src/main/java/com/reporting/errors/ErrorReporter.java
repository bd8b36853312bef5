/*
 * Writes a throwable to the Android log at error level under the tag ErrorReporter, with its stack
 * trace.
 */
package com.reporting.errors;

import android.util.Log;

/**
 * The app's error report. There is no crash service, so reports go to the log.
 */
public final class ErrorReporter {

    public static void report(Throwable t) {
        Log.e("ErrorReporter", "reported", t);
    }
}
