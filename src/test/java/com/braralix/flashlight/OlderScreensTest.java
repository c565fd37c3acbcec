/*
 * Robolectric tests of the older home and info screens, each a separate activity. Device.prepare
 * sets up the device, Device.start launches a screen, and the tests check its buttons, clock,
 * battery text, torch, sound and camera preview. The helpers come from HomeScreenTest and
 * InfoPageTest, so the older info screen is held to the same share link as the newer one.
 */
package com.braralix.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.braralix.flashlight.activity.HomeActivity;
import com.braralix.flashlight.activity.HomePreviouslyActivity;
import com.braralix.flashlight.activity.InfoPreviouslyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Compared with the latest toast word for word, so it must stay exactly as the screens show
     * it.
     */
    private static final String NO_PLAY_SERVICES = "Google Play Services is no available. Please, install Google Play Services";

    @Test
    public void withoutPlayServicesTheOlderScreensShowTheErrorAndFinish() {
        Device.prepare(true, true, 50);
        for (Class<? extends Activity> screen : List.of(HomePreviouslyActivity.class, InfoPreviouslyActivity.class)) {
            // Clears the latest dialog so the check below sees the one this screen opened, not one
            // left by the previous screen in the loop.
            ShadowDialog.reset();
            Activity activity = Device.start(screen, null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(NO_PLAY_SERVICES, ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void olderHomeScreenSliderSwitchesTheTorchAndShowsClockAndBattery() {
        Device.prepare(true, true, 64);
        HomePreviouslyActivity activity = Device.start(HomePreviouslyActivity.class, null);
        // Two digits, a colon, two digits, a space and AM or PM, as in 09:05 PM; a 24-hour time
        // fails.
        assertTrue(((TextView) activity.findViewById(R.id.tv_date)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        // The third Device.prepare argument was 64, and the screen must show it with a percent
        // sign.
        assertEquals("64%", ((TextView) activity.findViewById(R.id.tv_battery_level)).getText().toString());

        HomeScreenTest.slide(activity, true);
        assertTrue(activity.findViewById(R.id.tv_indicator_flashlight_off).isShown());
        Camera camera = Camera.open(ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Exactly one sound, the switch-on sound, may have played; any other sound fails the list
        // comparison.
        assertEquals(List.of(Device.sound(R.raw.light_switch_on)), Device.sounds);
        // A full pause, stop, start and resume cycle; afterwards the torch must still be on and
        // the preview still running.
        Device.controller.pause().stop().start().resume();
        assertTrue(activity.findViewById(R.id.tv_indicator_flashlight_off).isShown());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity, "camera")).isPreviewing());

        activity.findViewById(R.id.btn_info).performClick();
        // Unlike HomeActivity, which pages inside itself, the older home screen starts
        // InfoPreviouslyActivity as a new activity.
        assertEquals(InfoPreviouslyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderInfoScreenButtonsShareOpenTheStoreRateRemoveAdsAndClose() throws Exception {
        HomeScreenTest.start(true);
        InfoPreviouslyActivity activity = Device.start(InfoPreviouslyActivity.class, null);
        activity.findViewById(R.id.btn_share_friends).performClick();
        InfoPageTest.assertSharedStoreLink(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btn_info_comment).performClick();
        assertEquals("market://details?id=com.braralix.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_rate_app).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.findViewById(R.id.btn_delete_adv).performClick();
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        // Here the remove-ads button itself must stay visible, where InfoPageTest checks the ad
        // layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete_adv).getVisibility());
        activity.findViewById(R.id.btn_close_info).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePreviouslyActivity.class.getName(), home.getComponent().getClassName());
    }
}
