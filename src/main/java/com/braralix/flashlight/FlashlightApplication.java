/*
 * Application subclass whose onCreate runs once per process before any activity starts. It first
 * turns on Crashlytics crash reporting through Fabric, then configures the AppRate rating prompt
 * and calls monitor() so that launches are counted. The prompt's button choices are only logged,
 * under HomeActivity's class name as the tag.
 */
package com.braralix.flashlight;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.braralix.flashlight.activity.HomeActivity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.fabric.sdk.android.Fabric;

public class FlashlightApplication extends Application {

    /**
     * Preference key that both home activities check with hasState; when the key is present the
     * user counts as premium and the ads are hidden.
     */
    public static final String IS_PREMIUM = "ispremium";

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The prompt appears after 2 days since install and 3 launches, and comes back 2 days
        // after Later is pressed; monitor() records this launch.
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(true)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(HomeActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();
    }
}
