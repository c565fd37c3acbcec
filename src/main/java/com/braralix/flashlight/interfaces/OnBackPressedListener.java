package com.braralix.flashlight.interfaces;

/**
 * A fragment that handles the back button itself; HomeActivity hands back presses to it.
 */
public interface OnBackPressedListener {

    void onBackPressed();
}
