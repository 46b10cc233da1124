/*
 * Wraps android.util.Log so every message goes out under one fixed tag, with the text built as
 * device model, caller tag and message joined by "|". For example, i("Net", "ok") on a device
 * whose model is X logs "X|Net|ok". Verbose and info output happen only when ENABLE_LOG_OUTPUT is
 * true, while warnings and errors are always written. The one-argument variants pass an empty
 * caller tag, which gives "X||ok".
 */
package com.cydazo.scoresamurai.android.api.helper;

import android.os.Build;
import android.util.Log;

public final class L {

    private static final String TAG = "ScoreSamurai";

    // /////////////////////////////////
    // //// COMPACT LOG METHODS //////
    // /////////////////////////////////

    public static void v(String sTag, String sMsg) {
        // This check reads a compile-time constant, so with the switch set to false the call
        // writes nothing.
        if (ScoreSamuraiAndroidConstants.ENABLE_LOG_OUTPUT) {
            Log.v(TAG, Build.MODEL + "|" + sTag + "|" + sMsg);
        }
    }

    public static void i(String sTag, String sMsg) {
        if (ScoreSamuraiAndroidConstants.ENABLE_LOG_OUTPUT) {
            Log.i(TAG, Build.MODEL + "|" + sTag + "|" + sMsg);
        }
    }

    /**
     * Warnings are not gated by the switch, so they are logged even when verbose and info output
     * are off.
     */
    public static void w(String sTag, String sMsg) {
        Log.w(TAG, Build.MODEL + "|" + sTag + "|" + sMsg);
    }

    public static void w(String sTag, String sMsg, Throwable hThrowable) {
        Log.w(TAG, Build.MODEL + "|" + sTag + "|" + sMsg, hThrowable);
    }

    public static void e(String sTag, String sMsg) {
        Log.e(TAG, Build.MODEL + "|" + sTag + "|" + sMsg);
    }

    public static void e(String sTag, String sMsg, Throwable hThrowable) {
        Log.e(TAG, Build.MODEL + "|" + sTag + "|" + sMsg, hThrowable);
    }

    // /////////////////////////////////
    // //// SIMPLIFIED LOG METHODS //////
    // /////////////////////////////////

    public static void v(String sMsg) {
        // The empty tag still adds its separator, so the text keeps the model||message shape.
        v("", sMsg);
    }

    public static void i(String sMsg) {
        i("", sMsg);
    }

    public static void w(String sMsg) {
        w("", sMsg);
    }

    public static void w(String sMsg, Throwable hThrowable) {
        w("", sMsg, hThrowable);
    }

    public static void e(String sMsg) {
        e("", sMsg);
    }

    public static void e(String sMsg, Throwable hThrowable) {
        e("", sMsg, hThrowable);
    }
}

// EOF
