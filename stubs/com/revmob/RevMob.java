/*
 * Stand-in for the RevMob ad SDK, which no registry serves. It reaches no ad server: a session
 * starts on the main looper right after it is asked for, and a banner is a plain view (RevMobBanner).
 */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.banner.RevMobBanner;

public class RevMob {

    /**
     * Returns at once; the listener hears of the started session afterwards, on the main looper,
     * so that callers can keep the returned RevMob before they use it in the callback.
     */
    public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobSessionIsStarted();
            }
        });
        return new RevMob();
    }

    public RevMobBanner createBanner(Activity activity) {
        return createBanner(activity, null);
    }

    public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
        return new RevMobBanner(activity, listener);
    }

    /**
     * Nothing is fetched over the network, so there is nothing to time out.
     */
    public void setTimeoutInSeconds(int seconds) {
    }
}
