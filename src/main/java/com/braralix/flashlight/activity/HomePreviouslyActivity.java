/*
 * Flashlight screen that HomeActivity.init opens on devices below Ice Cream Sandwich. A slide
 * switch runs topRunnable to light the torch, which opens the camera, sets FLASH_MODE_TORCH and
 * starts the preview. It runs bottomRunnable to turn the torch off and release the camera, and
 * both update the indicators and play a sound. Between onStart and onStop, two receivers refresh a
 * clock every minute and a battery indicator, reaching the views through static fields. onCreate
 * also starts a RevMob banner session and, for non-premium users, a purchase check.
 */
package com.braralix.flashlight.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braralix.flashlight.FlashlightApplication;
import com.braralix.flashlight.R;
import com.braralix.flashlight.utils.BatteryLevelWidget;
import com.braralix.flashlight.utils.InAppPurchaseCheck;
import com.braralix.flashlight.utils.InAppPurchaseHandler;
import com.braralix.flashlight.utils.SharedPreferencesHelper;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ixvemex.slider.SlideListenerPrevious;

public class HomePreviouslyActivity extends BaseActivity implements View.OnClickListener, InAppPurchaseHandler.IPurchaseHandler, InAppPurchaseCheck.IPurchaseCheckHandler, InAppPurchaseCheck.IPurchaseActivityCheckHandler {

    /**
     * Static so that the static receivers and setDate can reach them; they hold the views of the
     * most recently created instance.
     */
    private static TextView tvDate;
    private static TextView tvBattery;
    private static ImageView ivBatteryLevel;
    private static Activity activity;
    /**
     * Switch state. It only becomes true in topRunnable, which requires hasFlash, and it is set
     * before the camera calls, so it stays true even when those calls fail.
     */
    private boolean isFlashOn;
    private boolean hasFlash;
    private TextView tvIndicatorFlashlightOFF;
    private TextView tvIndicatorFlashlightOn;
    private View ivIndicatorFlashlight;
    private Camera camera;
    /**
     * Filled when the camera opens; topRunnable uses it only in a null check and reads new
     * parameters for the torch change.
     */
    private Camera.Parameters params;
    private IBatteryLevelReceiver mBatteryLevelReceiver;
    private IMyDateChangeReceiver myDateChangeReceiver;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private RevMob revmob;
    private RevMobBanner banner;
    private LinearLayout submit;
    /**
     * Switch-on action given to SwitchLite; it does nothing when the device has no flash or the
     * torch is already on.
     */
    private Runnable topRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("flash-debug", "ON");
            if (hasFlash && !isFlashOn) {
                isFlashOn = true;
                // Reopens the camera after onStop's turnOff cleared it, or opens it for the first
                // time; getCamera leaves camera null if opening fails.
                if (camera == null || params == null) {
                    getCamera();
                }
                tvIndicatorFlashlightOFF.setVisibility(View.VISIBLE);
                tvIndicatorFlashlightOn.setVisibility(View.GONE);
                submit.setBackgroundResource(R.drawable.button_switch);
                ivIndicatorFlashlight.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_on_image));
                playSound();
                // Any exception from the camera calls below is caught and only printed.
                try {
                    if (camera == null) {
                        getCamera();
                    }
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                    camera.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Switch-off action that runs only while the torch is on. isFlashOn is cleared before
     * playSound, so the off sound plays, and turnOff releases the camera last.
     */
    private Runnable bottomRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("flash-debug", "OFF");
            if (isFlashOn) {
                isFlashOn = false;
                tvIndicatorFlashlightOFF.setVisibility(View.GONE);
                tvIndicatorFlashlightOn.setVisibility(View.VISIBLE);
                submit.setBackgroundResource(R.drawable.btn_switch_off);
                ivIndicatorFlashlight.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_off_image));
                playSound();
                turnOff();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home_previous);
        if (!checkGooglePlayServicesAvailable()) {
            Toast.makeText(this, "Google Play Services is no available. Please, install Google Play Services", Toast.LENGTH_SHORT).show();
            finish();
        }
        Log.i("activity", "onCreate");
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // The purchase check starts only when the premium flag is absent; this activity is passed
        // in as the handler.
        if (!sharedPreferencesHelper.hasState(FlashlightApplication.IS_PREMIUM)) {
            InAppPurchaseCheck inAppPurchaseCheck = new InAppPurchaseCheck(this);
            inAppPurchaseCheck.check();
        }
        mBatteryLevelReceiver = new IBatteryLevelReceiver();
        myDateChangeReceiver = new IMyDateChangeReceiver();

        // The flash feature check gates topRunnable, getCamera and playSound.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Stored for getRootActivity, which the battery receiver uses to load drawables.
        activity = this;
        isFlashOn = false;

        // This session starts whatever the premium flag says. Once it starts, the banner is
        // created and added to layout_adv_m on the main thread.
        revmob = RevMob.startWithListener(this, new RevMobAdsListener() {
            @Override
            public void onRevMobSessionIsStarted() {
                banner = revmob.createBanner(HomePreviouslyActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.layout_adv_m);
                        mainLayout.addView(banner);
                    }
                });
            }
        });

        this.findViewById(R.id.btn_info).setOnClickListener(this);
        tvDate = (TextView) this.findViewById(R.id.tv_date);
        tvBattery = (TextView) this.findViewById(R.id.tv_battery_level);
        tvIndicatorFlashlightOn = (TextView) this.findViewById(R.id.tv_indicator_flashlight_on);
        tvIndicatorFlashlightOFF = (TextView) this.findViewById(R.id.tv_indicator_flashlight_off);
        ivIndicatorFlashlight = this.findViewById(R.id.iv_indicator_flashlight);
        ivBatteryLevel = (ImageView) this.findViewById(R.id.iv_battery_level);

        // Assigns submit, which both runnables change, and connects the runnables to the slide
        // switch.
        sliderListenerInit();

        // Without a flash the switch still appears, but topRunnable ignores it.
        if (!hasFlash) {
            Toast.makeText(this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * setDate runs first so the clock is filled before the first once-a-minute TIME_TICK.
     * Receivers are registered here and unregistered in onStop, keeping them paired, as are the
     * torch and its camera.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setDate();

        registerReceiver(myDateChangeReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
        registerReceiver(mBatteryLevelReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // A torch that onStop released while on is lit again, as the switch still shows it on.
        if (isFlashOn) {
            isFlashOn = false;
            topRunnable.run();
        }
    }

    @Override
    protected void onStop() {
        // turnOff releases the camera without changing isFlashOn or the indicators.
        super.onStop();
        unregisterReceiver(mBatteryLevelReceiver);
        unregisterReceiver(myDateChangeReceiver);
        turnOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the instance from the latest onCreate, or null before the first one.
     */
    public static Activity getRootActivity() {
        return activity;
    }

    private void sliderListenerInit() {
        View submit_layout = this.findViewById(R.id.submit_layout);
        submit = (LinearLayout) this.findViewById(R.id.submit);
        // The SwitchLite is not stored; the two runnables passed here are the only actions the
        // switch can trigger.
        new SlideListenerPrevious.SwitchLite(submit_layout, submit,
                topRunnable, bottomRunnable);

    }

    /**
     * Stops the preview, releases the camera and sets the field to null, so the next topRunnable
     * reopens it. It returns false when no camera was open or when a call threw.
     */
    private boolean turnOff() {
        boolean success = false;
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Opens the default camera only when the device has a flash and no camera is open. If
     * Camera.open throws, camera stays null and only a log line is written. If open succeeds but
     * getParameters throws, camera is kept and params stays null.
     */
    private void getCamera() {
        if (hasFlash) {
            if (camera == null) {
                try {
                    camera = Camera.open();
                    params = camera.getParameters();
                } catch (Exception e) {
                    Log.e("Failed to Open", "");
                }
            }
        }
    }

    /**
     * Each call creates a new player that releases itself on completion. isFlashOn true (just
     * switched on) plays light_switch_on, false plays light_switch_off.
     */
    private void playSound() {
        if (hasFlash) {
            MediaPlayer mp;
            if (isFlashOn) {
                mp = MediaPlayer.create(this, R.raw.light_switch_on);
            } else {
                mp = MediaPlayer.create(this, R.raw.light_switch_off);
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
    }

    /**
     * Registered for ACTION_BATTERY_CHANGED, a sticky broadcast, so registering it in onStart
     * delivers the current level right away. It reads the "level" extra, which is 0 when missing,
     * and sets the icon through BatteryLevelWidget and the text, so 57 shows "57%". EXTRA_SCALE is
     * not read, so the percentage treats level as 0 to 100.
     */
    public static class IBatteryLevelReceiver extends BroadcastReceiver {

        private final static String BATTERY_LEVEL = "level";

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BATTERY_LEVEL, 0);
            ivBatteryLevel.setImageDrawable(getRootActivity().getResources()
                    .getDrawable(BatteryLevelWidget.getImageByLevel(level)));
            tvBattery.setText(String.valueOf(level) + "%");
        }
    }

    /**
     * Registered for ACTION_TIME_TICK, which is sent every minute, and refreshes the clock each
     * time.
     */
    public static class IMyDateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setDate();
        }

    }

    /**
     * Formats the current time as 12-hour time with AM/PM in the US locale, so 14:05 shows "02:05
     * PM". It writes to the static tvDate, so onCreate must already have run.
     */
    private static void setDate() {
        Calendar cal = Calendar.getInstance();
        DateFormat outputFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        String formattedTime = outputFormat.format(cal.getTime());
        tvDate.setText(formattedTime);
    }

    @Override
    public void onClick(View v) {
        // The info button opens InfoPreviouslyActivity on top of this screen.
        switch (v.getId()) {
            case R.id.btn_info:
                startActivity(new Intent(this, InfoPreviouslyActivity.class));
                break;
        }
    }

    @Override
    public void finishPurchase() {
    }

    @Override
    public void checkPurchase() {

    }
}
