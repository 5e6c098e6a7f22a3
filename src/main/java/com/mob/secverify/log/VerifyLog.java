/*
 * Lazily created singleton that formats printf-style messages and forwards them to
 * android.util.Log at debug, info or warn level. Each level has message-only, throwable-only and
 * message-plus-throwable forms.
 */
package com.mob.secverify.log;

import android.util.Log;

import java.util.Arrays;

/**
 * The SDK's log, through android.util.Log under the tag "SecVerify". A format whose arguments do not
 * match is logged as it stands, followed by the arguments.
 */
public class VerifyLog {
    private static final String TAG = "SecVerify";
    private static VerifyLog instance;

    private VerifyLog() {
    }

    /**
     * Synchronized so that concurrent first calls create just one instance. getInstance passes
     * through here on every call.
     */
    public static synchronized void prepare() {
        if (instance == null) {
            instance = new VerifyLog();
        }
    }

    public static VerifyLog getInstance() {
        prepare();
        return instance;
    }

    public void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public void d(Throwable t) {
        // Uses an empty message, because Log.d has no throwable-only form, unlike Log.w.
        Log.d(TAG, "", t);
    }

    public void d(Throwable t, String format, Object... args) {
        Log.d(TAG, format(format, args), t);
    }

    public void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public void i(Throwable t) {
        Log.i(TAG, "", t);
    }

    public void i(Throwable t, String format, Object... args) {
        Log.i(TAG, format(format, args), t);
    }

    public void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }

    public void w(Throwable t, String format, Object... args) {
        Log.w(TAG, format(format, args), t);
    }

    private static String format(String format, Object[] args) {
        try {
            return String.format(format, args);
        } catch (Throwable t) {
            // A mismatch such as "%d" with a String, or a null format, throws. Then the raw format
            // plus the argument list is logged instead, e.g. "n=%d [abc]".
            return format + " " + Arrays.toString(args);
        }
    }
}
