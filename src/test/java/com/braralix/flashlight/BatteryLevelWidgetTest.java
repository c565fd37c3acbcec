/*
 * Checks both edges of each quarter (0 and 25, 26 and 50, 51 and 75, 76 and 100), so a bound moved
 * by one fails with the offending level named in the message.
 */
package com.braralix.flashlight;

import com.braralix.flashlight.utils.BatteryLevelWidget;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BatteryLevelWidgetTest {

    @Test
    public void eachQuarterOfTheLevelHasItsImage() {
        int[][] levels = {{0, R.drawable.battery_low}, {25, R.drawable.battery_low},
                {26, R.drawable.battery_medium}, {50, R.drawable.battery_medium},
                {51, R.drawable.battery_high}, {75, R.drawable.battery_high},
                {76, R.drawable.battery_full}, {100, R.drawable.battery_full}};
        for (int[] level : levels) {
            assertEquals("level " + level[0], level[1], BatteryLevelWidget.getImageByLevel(level[0]));
        }
    }
}
