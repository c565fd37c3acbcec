/*
 * Stand-in for Fabric, the host of the Crashlytics crash reporter, which no registry serves. It sends
 * nothing anywhere: it starts the kits it is given, which report to the log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
            Log.i("Fabric", "Started " + kit.getClass().getName());
        }
    }
}
