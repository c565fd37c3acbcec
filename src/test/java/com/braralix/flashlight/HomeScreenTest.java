/*
 * Drives HomeActivity on a phone prepared by Device: the camera permission request and its answer,
 * the slide switch that lights and turns off the torch with its sounds, the clock and battery
 * readouts, and the double back press that exits. Touches are dispatched as MotionEvents along the
 * slider's height, and the main looper is idled after each one so that posted work runs. Torch
 * work finishes on a camera thread, so waitUntil polls a condition while idling instead of
 * asserting at once. start is also used by AdsAndPurchaseTest.
 */
package com.braralix.flashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralix.flashlight.activity.HomeActivity;
import com.braralix.flashlight.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void cameraIsAskedForAndItsGrantShowsTheHomePage() throws Exception {
        Device.prepare(true, false, 50);
        HomeActivity activity = (HomeActivity) Device.launch();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Until the permission is answered there is no pager in the layout, so this lookup returns
        // null.
        assertNull(activity.findViewById(R.id.pager));

        answerCameraRequest(activity, PackageManager.PERMISSION_GRANTED);
        ViewPager pager = activity.findViewById(R.id.pager);
        // After the grant the pager is expected on page 0 with the slider visible.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.submit_layout).isShown());
    }

    @Test
    public void deniedCameraShowsTheToastAndNoContent() throws Exception {
        Device.prepare(true, false, 50);
        HomeActivity activity = (HomeActivity) Device.launch();
        answerCameraRequest(activity, PackageManager.PERMISSION_DENIED);
        // Compared as a literal, unlike the other toasts, which are read from resources.
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void slidingTheSwitchUpTurnsTheTorchOnAndDownTurnsItOff() throws Exception {
        HomeActivity activity = start(true);
        Camera camera = slideOn(activity);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // While the torch is lit, the off indicator text is the one shown.
        assertTrue(activity.findViewById(R.id.tv_indicator_flashlight_off).isShown());
        assertEquals(R.drawable.test_on_image,
                shadowOf(activity.findViewById(R.id.iv_indicator_flashlight).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_switch,
                shadowOf(activity.findViewById(R.id.submit).getBackground()).getCreatedFromResId());
        // The switch sound is handed to the player asynchronously, so the test waits for the first
        // data source before comparing it with light_switch_on.
        waitUntil(() -> Device.sounds.size() == 1);
        assertEquals(Device.sound(R.raw.light_switch_on), Device.sounds.get(0));

        slide(activity, false);
        // Turning off is awaited through the end of the preview, after which the flash mode must
        // read off.
        waitUntil(() -> !shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.tv_indicator_flashlight_on).isShown());
        waitUntil(() -> Device.sounds.size() == 2);
        assertEquals(Device.sound(R.raw.light_switch_off), Device.sounds.get(1));
    }

    @Test
    public void aShortSlideFallsBackWithoutTurningTheTorchOn() throws Exception {
        HomeActivity activity = start(true);
        View slider = activity.findViewById(R.id.submit_layout);
        // The slider's bottom pixel row; a 20-pixel drag upward from it is too short, and the
        // switch is expected to fall back.
        int bottom = slider.getHeight() - 1;
        touch(slider, MotionEvent.ACTION_DOWN, bottom);
        touch(slider, MotionEvent.ACTION_MOVE, bottom - 20);
        touch(slider, MotionEvent.ACTION_UP, bottom - 20);
        // No camera was opened, so the fragment's camera field stays null.
        assertNull(camera(activity));
        assertTrue(activity.findViewById(R.id.tv_indicator_flashlight_on).isShown());
    }

    @Test
    public void aDeviceWithoutFlashIsToldSo() throws Exception {
        // Without the flash feature, the activity shows not_support at start, and a full slide
        // still opens no camera.
        HomeActivity activity = start(false);
        assertEquals(activity.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        slide(activity, true);
        assertNull(camera(activity));
    }

    @Test
    public void clockShowsTheTimeOnStartAndEachTickAndBatteryShowsItsLevel() throws Exception {
        String before = now();
        HomeActivity activity = start(true);
        TextView date = activity.findViewById(R.id.tv_date);
        // The minute may turn between now() and the activity's start, so either value is accepted.
        assertTrue(date.getText() + " is not the time", date.getText().equals(before) || date.getText().equals(now()));
        // Cleared so that the pattern check below proves the tick broadcast rewrote the text; at
        // 21:05, for example, the text reads 09:05 PM.
        date.setText("");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(date.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

        TextView battery = activity.findViewById(R.id.tv_battery_level);
        ImageView batteryImage = activity.findViewById(R.id.iv_battery_level);
        // 50 comes from the sticky battery broadcast that start() sent through Device.prepare.
        assertEquals("50%", battery.getText().toString());
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 9));
        idle();
        // Level 9 falls in the lowest quarter, so battery_low is expected.
        assertEquals("9%", battery.getText().toString());
        assertEquals(R.drawable.battery_low, shadowOf(batteryImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backTwiceWithinTwoSecondsTurnsTheTorchOffAndExits() throws Exception {
        HomeActivity activity = start(true);
        Camera camera = slideOn(activity);

        // The first press only warns with a toast; a second press within two seconds finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // The camera's release is checked only after the controller takes the activity through
        // pause, stop and destroy.
        Device.controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = CameraThatFailsToTurnOff.class)
    public void aTorchThatFailsToTurnOffIsReported() throws Exception {
        HomeActivity activity = start(true);
        slideOn(activity);
        slide(activity, false);
        // The failed turn-off is expected to surface as exactly one toast carrying the unknown
        // string.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartDoNotExit() throws Exception {
        HomeActivity activity = start(true);
        activity.onBackPressed();
        // 2001 ms of looper time passes, one past the two-second window, so the second press warns
        // again: two toasts and no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * A camera whose flash can be lit but not turned off.
     */
    @Implements(Camera.class)
    public static class CameraThatFailsToTurnOff extends ShadowCamera {
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // Only turning the flash off throws; lighting it goes through to ShadowCamera as
            // usual.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /**
     * A phone with CAMERA already granted and the battery at 50%, so the home content is present
     * without answering a permission request.
     */
    static HomeActivity start(boolean flash) throws Exception {
        Device.prepare(flash, true, 50);
        return (HomeActivity) Device.launch();
    }

    private static void answerCameraRequest(HomeActivity activity, int result) {
        // Feeds the answer straight to the activity's callback, as the system does after its
        // dialog, then idles so that the content it adds is in place.
        activity.onRequestPermissionsResult(HomeActivity.CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{result});
        idle();
    }

    private static Camera camera(HomeActivity activity) {
        // Takes the first fragment the manager lists as the home page and reads its private camera
        // field by reflection.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return ReflectionHelpers.getField(home, "camera");
    }

    /**
     * Slides the switch up and waits until the camera thread has lit the torch.
     */
    private static Camera slideOn(HomeActivity activity) throws InterruptedException {
        slide(activity, true);
        Camera camera = camera(activity);
        waitUntil(() -> shadowOf(camera).isPreviewing());
        return camera;
    }

    /**
     * A finger that drags the switch from one end of the slider to the other.
     */
    static void slide(Activity activity, boolean up) {
        View slider = activity.findViewById(R.id.submit_layout);
        // Coordinates are relative to the slider: 0 is its top edge and height minus 1 is its
        // bottom row.
        int bottom = slider.getHeight() - 1;
        int from = up ? bottom : 0;
        int to = up ? 0 : bottom;
        touch(slider, MotionEvent.ACTION_DOWN, from);
        // Ten equal moves in integer steps; going up from a bottom of 299, they reach 270, 240 and
        // so on, and exactly 0 on the tenth.
        for (int step = 1; step <= 10; step++) {
            touch(slider, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10);
        }
        touch(slider, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View view, int action, int y) {
        long time = SystemClock.uptimeMillis();
        // A new event each time, with the down time equal to the event time, at the view's
        // horizontal middle; it is recycled after dispatch because obtain takes events from a
        // pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each round
     * so that results posted from other threads run; the final assertion fails the test if the
     * condition never held.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String now() {
        // The 12-hour pattern the clock is expected to use, in the US locale so that AM and PM
        // stay in English.
        return new SimpleDateFormat("hh:mm aa", Locale.US).format(new Date());
    }
}
