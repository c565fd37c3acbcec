/*
 * Runs the main flashlight page: a slide switch turns the camera torch on or off, and the page
 * also shows the time, the battery level and a button that scrolls to the info page. The slider's
 * top and bottom runnables flip isFlashOn and update the indicators right away, then queue the
 * blocking camera calls on a single-thread executor so they run in order. onStart registers
 * minute-tick and battery receivers on HomeActivity's instance, and onStop unregisters them. The
 * views and the activity are kept in static fields so the static receivers and setDate can reach
 * them. onDestroyView releases the camera, and back needs two presses within two seconds to exit.
 */
package com.braralix.flashlight.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.braralix.flashlight.R;
import com.braralix.flashlight.activity.HomeActivity;
import com.braralix.flashlight.interfaces.IScrollViewPager;
import com.braralix.flashlight.interfaces.OnBackPressedListener;
import com.braralix.flashlight.utils.BatteryLevelWidget;
import com.braralix.flashlight.utils.InAppPurchaseCheck;
import com.braralix.flashlight.utils.SharedPreferencesHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvemex.slider.SlideListenerPrevious;

public class HomeFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {

    /**
     * Preference key that onDestroyView sets to "false".
     */
    public static final String isOn = "is_on";

    /**
     * These are static so the static receivers and setDate can write to them; each new view
     * overwrites them in onCreateView.
     */
    private static TextView tvDate;
    private static TextView tvBattery;
    private static ImageView ivBatteryLevel;
    /**
     * Set in onCreate; BatteryLevelReceiver resolves its drawables through it.
     */
    private static Activity activity;

    private TextView tvIndicatorFlashlightOn;
    private TextView tvIndicatorFlashlightOFF;
    private View ivIndicatorFlashlight;

    private IScrollViewPager iScrollViewPager;
    private MyDateChangeReceiver myDateChangeReceiver;
    private BatteryLevelReceiver mBatteryLevelReceiver;

    /**
     * Read once in onCreate; it gates turning the torch on, opening the camera and the switch
     * sound.
     */
    private boolean hasFlash;
    /**
     * Tracks the switch position, not the hardware. It flips before the queued camera call has
     * run.
     */
    private boolean isFlashOn;
    /**
     * Opened lazily by getCamera. onDestroyView releases and nulls it while holding the fragment's
     * lock, which turnOnFlash and turnOffFlash also hold.
     */
    private Camera camera;
    private LinearLayout submit;
    private Camera.Parameters params;
    private String previousFlashMode = null;

    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Runs the blocking camera calls one at a time, in the order the switch asked for them.
     */
    private static final ExecutorService cameraThread = Executors.newSingleThreadExecutor();

    /**
     * Runs when the slider reaches the top. The isFlashOn guard ignores repeats. The UI updates at
     * once, while the blocking camera calls run on cameraThread.
     */
    private Runnable topRunnable = new Runnable() {
        public void run() {
            if (hasFlash) {
                if (!isFlashOn) {
                    isFlashOn = true;
                    // Opens the camera on first use, or again after onDestroyView released it. If
                    // opening fails, camera stays null and the queued turnOnFlash skips its body.
                    if (camera == null || params == null) {
                        getCamera();
                    }
                    tvIndicatorFlashlightOFF.setVisibility(View.VISIBLE);
                    tvIndicatorFlashlightOn.setVisibility(View.GONE);
                    submit.setBackgroundResource(R.drawable.button_switch);
                    ivIndicatorFlashlight.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_on_image));
                    // isFlashOn is already true here, so playSound's thread picks the switch-on
                    // clip.
                    playSound();
                    cameraThread.execute(new Runnable() {
                        public void run() {
                            turnOnFlash();
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs when the slider reaches the bottom; the isFlashOn guard ignores a bottom position while
     * the torch is already off.
     */
    private Runnable bottomRunnable = new Runnable() {
        public void run() {
            if (isFlashOn) {
                isFlashOn = false;

                tvIndicatorFlashlightOFF.setVisibility(View.GONE);
                tvIndicatorFlashlightOn.setVisibility(View.VISIBLE);
                submit.setBackgroundResource(R.drawable.btn_switch_off);
                ivIndicatorFlashlight.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_off_image));
                playSound();
                cameraThread.execute(new Runnable() {
                    public void run() {
                        turnOffFlash();
                    }
                });
            }
        }
    };

    /**
     * Returns a new fragment on each call, never a shared one.
     */
    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mBatteryLevelReceiver = new BatteryLevelReceiver();
        myDateChangeReceiver = new MyDateChangeReceiver();
        sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());

        // Check Flashlight
        hasFlash = getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Stored before super.onCreate so BatteryLevelReceiver can resolve drawables through it.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    public static Activity getRootActivity() {
        return activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_adv, container, false);

        // The on/off state resets whenever the view is recreated; onDestroyView released the camera.
        isFlashOn = false;

        view.findViewById(R.id.btn_info).setOnClickListener(this);

        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvBattery = (TextView) view.findViewById(R.id.tv_battery_level);
        tvIndicatorFlashlightOn = (TextView) view.findViewById(R.id.tv_indicator_flashlight_on);
        tvIndicatorFlashlightOFF = (TextView) view.findViewById(R.id.tv_indicator_flashlight_off);
        ivIndicatorFlashlight = view.findViewById(R.id.iv_indicator_flashlight);
        ivBatteryLevel = (ImageView) view.findViewById(R.id.iv_battery_level);

        sliderListenerInit(view);

        // The purchase check runs on every view creation while the user is not premium.
        if (!sharedPreferencesHelper.hasState("ispremium")) {
            InAppPurchaseCheck inAppPurchaseCheck = new InAppPurchaseCheck(getActivity());
            inAppPurchaseCheck.check();
        }

        // A device without flash still gets the full page; a toast warns the user, and topRunnable
        // ignores requests to turn on.
        if (!hasFlash) {
            Toast.makeText(getActivity(), getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement IScrollViewPager; otherwise attaching fails with a
            // ClassCastException.
            iScrollViewPager = (IScrollViewPager) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.i("onDestroyView", "onDestroyView");
        // Stores "false" under the is_on key before the camera is released.
        sharedPreferencesHelper.setState(isOn, "false");
        // The torch goes out with the view, so that a new view's off state holds.
        synchronized (this) {
            // Locking on the fragment waits for any turnOnFlash or turnOffFlash in progress, since
            // both are synchronized on this, so the camera is not released during one of those
            // calls.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // These must use the same receiver objects and the same context as onStart. The catch
            // covers a receiver that was never registered.
            HomeActivity.getInstance().unregisterReceiver(mBatteryLevelReceiver);
            HomeActivity.getInstance().unregisterReceiver(myDateChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // setDate runs first so the clock is filled in before the first minute tick. The receivers
        // are registered on HomeActivity's instance, which onStop must use again to unregister
        // them.
        super.onStart();

        //set Date
        setDate();
        //Register a receiver that updates the time every minute
        HomeActivity.getInstance().registerReceiver(myDateChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        //Register a receiver that listens for battery level changed
        HomeActivity.getInstance().registerReceiver(mBatteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void sliderListenerInit(View view) {
        View submit_layout = view.findViewById(R.id.submit_layout);
        submit = (LinearLayout) view.findViewById(R.id.submit);
        // Hands the track view, the knob and the top and bottom runnables to SwitchLite; the
        // instance is not stored here.
        new SlideListenerPrevious.SwitchLite(submit_layout, submit, topRunnable, bottomRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_info:
                iScrollViewPager.scrollToInfoFragment();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void getCamera() {
        // Opens a camera only when the device has flash and none is held, so repeat calls keep the
        // open camera. On failure a toast is shown and the exception is reported to Crashlytics.
        if (hasFlash && camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unknown), Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
                Log.i("Failed to Open", "");
            }
        }
    }

    @SuppressWarnings("deprecation")
    private synchronized void turnOnFlash() {
        // Normally runs on cameraThread. If onDestroyView released the camera first, the null
        // check skips everything.
        if (camera != null && params != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        // On Honeycomb and later a new SurfaceTexture is set as the preview target
                        // before preview starts; an IOException here is only printed, and the
                        // torch attempt goes on.
                        camera.setPreviewTexture(new SurfaceTexture(100));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Fetches the parameters again instead of reusing the copy from getCamera, sets
                // torch mode and applies it before startPreview.
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
            } catch (final Exception e) {
                // The error is reported on the UI thread because this code runs on cameraThread
                // and a Toast needs the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Crashlytics.logException(e);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unknown), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /* play sound when flash button pressed. */
    private void playSound() {
        // The clip is chosen from isFlashOn at the moment the thread runs, and each MediaPlayer
        // releases itself when playback completes.
        if (hasFlash) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mp;
                    if (isFlashOn) {
                        mp = MediaPlayer.create(getActivity(), R.raw.light_switch_on);
                    } else {
                        mp = MediaPlayer.create(getActivity(), R.raw.light_switch_off);
                    }
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }
            }).start();
        }
    }

    @SuppressWarnings("deprecation")
    private synchronized void turnOffFlash() {
        if (camera != null && params != null) {
            try {
                // Mirrors turnOnFlash: it fetches fresh parameters, sets flash mode off, applies
                // them and then stops the preview.
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            } catch (final RuntimeException e) {
                // This may run on a worker thread, so the Toast is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Crashlytics.logException(e);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unknown), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Receiver battery Level Changed
     */
    public static class BatteryLevelReceiver extends BroadcastReceiver {
        private static final String BATTERY_LEVEL = "level";

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BATTERY_LEVEL, 0);
            // Drawables are resolved through the static activity, and the text is the level plus
            // "%", e.g. 83 shows "83%"; a missing extra reads as 0.
            ivBatteryLevel.setImageDrawable(getRootActivity().getResources().getDrawable(BatteryLevelWidget.getImageByLevel(level)));
            tvBattery.setText(String.valueOf(level) + "%");
        }
    }

    /**
     * BroadcastReceiver that notifies of important date changes.
     */
    public static class MyDateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on each ACTION_TIME_TICK and writes to the static tvDate of the latest view.
            setDate();
        }
    }

    //Function to set the date
    @SuppressLint("SimpleDateFormat")
    private static void setDate() {
        Calendar cal = Calendar.getInstance();

        // Gives 12-hour time with AM/PM in the US locale; for example, 21:07 renders as "09:07
        // PM".
        DateFormat outputFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        String formattedTime = outputFormat.format(cal.getTime());

        tvDate.setText(formattedTime);
    }

    /**
     * Stays true for two seconds after a first back press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {

            // On a second press within the window, turnOffFlash runs directly on the calling
            // thread instead of through cameraThread, and then the host activity finishes.
            if (hasFlash && isFlashOn) {
                turnOffFlash();
            }

            getActivity().finish();
        } else {

            doubleBackToExitPressedOnce = true;

            Toast.makeText(getActivity(), getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so a press after that starts over with a new toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
