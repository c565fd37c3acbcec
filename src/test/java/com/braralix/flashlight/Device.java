package com.braralix.flashlight;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app meets under Robolectric, and the app's start from the launcher.
 */
public final class Device {

    /**
     * The sounds given to a MediaPlayer since prepare, in order.
     */
    public static final List<DataSource> sounds = new CopyOnWriteArrayList<>();

    /**
     * Moves the activity started last through its lifecycle, as Android does.
     */
    public static ActivityController<? extends Activity> controller;

    private Device() {
    }

    /**
     * A phone with or without a camera flash, with CAMERA granted or not, media that plays and a
     * battery at the given level (the system's sticky ACTION_BATTERY_CHANGED).
     */
    public static void prepare(boolean flash, boolean cameraGranted, int batteryLevel) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (cameraGranted) {
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        }
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", batteryLevel));
    }

    /**
     * Starts the activity of the manifest's launcher intent, as the launcher does, and lets the
     * main looper run.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(activity, intent);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(activity, intent).setup();
        controller = started;
        shadowOf(Looper.getMainLooper()).idle();
        return started.get();
    }

    /**
     * A raw sound as MediaPlayer.create(context, id) hands it to the player.
     */
    public static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://com.braralix.flashlight/" + raw);
    }
}
