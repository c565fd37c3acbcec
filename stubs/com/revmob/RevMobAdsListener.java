/*
 * Stand-in for the RevMob ad SDK's listener (see RevMob): callers override the events they need.
 */
package com.revmob;

public class RevMobAdsListener {

    public void onRevMobSessionIsStarted() {
    }

    public void onRevMobAdReceived() {
    }

    public void onRevMobAdDisplayed() {
    }

    public void onRevMobAdClicked() {
    }
}
