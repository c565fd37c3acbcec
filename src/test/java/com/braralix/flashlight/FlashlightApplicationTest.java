/*
 * Checks that Robolectric started FlashlightApplication, whose first Fabric log entry names
 * Crashlytics, and that one more onCreate raises AppRate's launch counter by exactly one. The
 * counter is read before the call instead of being assumed zero, because the preferences may
 * already hold the launch from the application's own start.
 */
package com.braralix.flashlight;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import hotchemi.android.rate.AppRate;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlashlightApplicationTest {

    @Test
    public void startSetsUpCrashReportingAndCountsTheLaunchForTheRatingPrompt() {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(FlashlightApplication.class, application.getClass());
        assertEquals("Started com.crashlytics.android.Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);

        // AppRate keeps the context of its process's first start, and earlier tests shared this JVM.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        SharedPreferences rating = application.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        int launches = rating.getInt("android_rate_launch_times", 0);
        application.onCreate();
        assertEquals(launches + 1, rating.getInt("android_rate_launch_times", 0));
    }
}
