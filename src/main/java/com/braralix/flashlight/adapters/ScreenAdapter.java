/*
 * Supplies the two pages of a swipe pager: position 0 is a new HomeFragment and position 1 a new
 * InfoFragment. getCount fixes the page count at two.
 */
package com.braralix.flashlight.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braralix.flashlight.fragments.HomeFragment;
import com.braralix.flashlight.fragments.InfoFragment;

public class ScreenAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this value, so the pager only asks for positions 0 and 1.
     */
    private final int COUNT_PAGES = 2;

    public ScreenAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        Fragment result;

        switch (i) {
            case 0:
                // getInstance builds a new fragment on each call, and FragmentStatePagerAdapter
                // saves and restores page state.
                result = HomeFragment.getInstance();
                break;
            case 1:
                result = InfoFragment.getInstance();
                break;
            // Any other position falls back to the home page.
            default:
                result = HomeFragment.getInstance();
        }

        return result;
    }

    @Override
    public int getCount() {
        return COUNT_PAGES;
    }
}
