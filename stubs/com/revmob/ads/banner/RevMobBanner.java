/*
 * Stand-in for the RevMob ad SDK's banner (see com.revmob.RevMob): a plain view that says "Ad".
 */
package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.revmob.RevMobAdsListener;

public class RevMobBanner extends TextView {

    private final RevMobAdsListener listener;

    public RevMobBanner(Activity activity, final RevMobAdsListener listener) {
        super(activity);
        this.listener = listener;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setMinWidth(200);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(144, 202, 249));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRevMobAdClicked();
                }
            }
        });
    }

    /**
     * The ad is received and displayed once the banner is shown in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onRevMobAdReceived();
            listener.onRevMobAdDisplayed();
        }
    }
}
