/*
 * Stand-in for the Crashlytics crash reporter, which no registry serves. It sends no report: once
 * Fabric has started it, a logged exception goes to the log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static boolean started;

    @Override
    protected void onStart(Context context) {
        started = true;
    }

    public static void logException(Throwable throwable) {
        if (started) {
            Log.e(TAG, "Non-fatal exception", throwable);
        } else {
            Log.w(TAG, "Crashlytics is not started, so the exception is not logged");
        }
    }
}
