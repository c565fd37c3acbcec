package com.braralix.flashlight.interfaces;

/**
 * Implemented by the activity that hosts the pager, so that its pages can move between each other.
 */
public interface IScrollViewPager {

    void scrollToHomeFragment();

    void scrollToInfoFragment();
}
