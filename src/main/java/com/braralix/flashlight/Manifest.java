/*
 * Holds the flashlight permission name as a constant, in the same layout as Android's
 * Manifest.permission.
 */
package com.braralix.flashlight;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
