/*
 * Maps a battery percentage to one of four images by quarter, with each upper bound inclusive: 25
 * gives the low image and 26 gives the medium one.
 */
package com.braralix.flashlight.utils;

import com.braralix.flashlight.R;

/**
 * Picks the battery image for a level from 0 to 100.
 */
public class BatteryLevelWidget {

    public static int getImageByLevel(int level) {
        if (level <= 25) {
            return R.drawable.battery_low;
        } else if (level <= 50) {
            return R.drawable.battery_medium;
        } else if (level <= 75) {
            return R.drawable.battery_high;
        }
        return R.drawable.battery_full;
    }
}
