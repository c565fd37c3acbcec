/*
 * Shows an info screen with the current time and battery level, plus buttons to share the app,
 * open its store page, rate it, buy ad removal and go back home. onCreate wires the buttons and
 * starts a RevMob session, and adsListener adds a banner to layout_adv_info once that session
 * starts. onStart paints the time and registers two receivers: one refreshes the clock on each
 * minute tick, the other refreshes the battery view on each battery change. onStop unregisters
 * both, so the two calls must stay paired. The "ispremium" preference hides the ad-removal button,
 * and the purchase callbacks hide the ad area.
 */
package com.braralix.flashlight.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braralix.flashlight.R;
import com.braralix.flashlight.utils.BatteryLevelWidget;
import com.braralix.flashlight.utils.InAppPurchaseCheck;
import com.braralix.flashlight.utils.InAppPurchaseHandler;
import com.braralix.flashlight.utils.SharedPreferencesHelper;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;

import hotchemi.android.rate.AppRate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class InfoPreviouslyActivity extends BaseActivity implements InAppPurchaseHandler.IPurchaseHandler, InAppPurchaseCheck.IPurchaseCheckHandler, InAppPurchaseCheck.IPurchaseActivityCheckHandler {

    private final String tag = getClass().getSimpleName();
    private CMyDateChangeReceiver myDateChangeReceiver;
    private CBatteryLevelReceiver mBatteryLevelReceiver;

    private TextView tvDate;
    private TextView tvBattery;
    private ImageView ivBatteryLevel;

    // Advertising

    private RevMob revmob;
    /**
     * Created by adsListener when the RevMob session starts, and null until then.
     */
    private RevMobBanner banner;
    private static Activity activity;
    private SharedPreferencesHelper sharedPreferencesHelper;

    private InAppPurchaseHandler inAppPurchaseHandler;

    /**
     * The banner is created in the callback, but adding it to the layout is posted through
     * runOnUiThread, so the view change happens on the main thread whichever thread delivers the
     * callback.
     */
    private RevMobAdsListener adsListener = new RevMobAdsListener() {
        @Override
        public void onRevMobSessionIsStarted() {
            banner = revmob.createBanner(InfoPreviouslyActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup view = (ViewGroup) findViewById(R.id.layout_adv_info);
                    view.addView(banner);
                }
            });
        }
    };

    public View.OnClickListener clickDeleteAdvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only wired when the user is not premium (see onCreate), so premium users never reach
            // this.
            inAppPurchaseHandler.purchase();
        }
    };

    public View.OnClickListener clickShareAdvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link is built from the app_id string resource, so it points at whatever package
            // id that resource holds.
            String shareBody = "https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.app_id);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Flashlight (Open it in Google Play Store to Download the Application)");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
    };
    public View.OnClickListener clickCommentAdvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String appPackageName = getString(R.string.app_id);
            // Tries the market: scheme first, which opens the store app; if no activity handles
            // it, the ActivityNotFoundException branch opens the same page over https instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    public View.OnClickListener clickRateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // AppRate shows its dialog only when its configured conditions are met, so a tap may
            // show nothing.
            AppRate.showRateDialogIfMeetsConditions(InfoPreviouslyActivity.this);
        }
    };

    public View.OnClickListener closeInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts HomePreviouslyActivity on top without finishing this activity, so this screen
            // stays on the back stack.
            startActivity(new Intent(InfoPreviouslyActivity.this, HomePreviouslyActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_previously);

        // finish() only schedules the close, so the setup below still runs after the toast.
        if (!checkGooglePlayServicesAvailable()) {
            Toast.makeText(this, "Google Play Services is no available. Please, install Google Play Services", Toast.LENGTH_SHORT).show();
            finish();
        }

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // The purchase handler is built on the instance from HomeActivity.getInstance() rather
        // than on this activity, and init() runs here before any click can reach purchase().
        inAppPurchaseHandler = new InAppPurchaseHandler(HomeActivity.getInstance());
        inAppPurchaseHandler.init();

        // Both receivers are created once and reused by every onStart/onStop pair.
        mBatteryLevelReceiver = new CBatteryLevelReceiver();
        myDateChangeReceiver = new CMyDateChangeReceiver();

        findViewById(R.id.btn_close_info).setOnClickListener(closeInfoClickListener);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvBattery = (TextView) findViewById(R.id.tv_battery_level);
        ivBatteryLevel = (ImageView) findViewById(R.id.iv_battery_level);

        // Premium users get no ad-removal button; otherwise the button starts the purchase flow.
        if (sharedPreferencesHelper.hasState("ispremium")) {
            findViewById(R.id.btn_delete_adv).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_delete_adv).setOnClickListener(clickDeleteAdvListener);
        }
        findViewById(R.id.btn_share_friends).setOnClickListener(clickShareAdvListener);
        findViewById(R.id.btn_info_comment).setOnClickListener(clickCommentAdvListener);
        findViewById(R.id.btn_rate_app).setOnClickListener(clickRateListener);

        // adsListener attaches the banner once this session reports it has started.
        revmob = RevMob.startWithListener(this, adsListener);
    }

    /**
     * Receiver battery Level Changed
     */
    public class CBatteryLevelReceiver extends BroadcastReceiver {
        private static final String BATTERY_LEVEL = "level";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "level" extra reads as 0. For example, level 57 shows "57%" next to the
            // image BatteryLevelWidget picks for 57.
            int level = intent.getIntExtra(BATTERY_LEVEL, 0);
            ivBatteryLevel.setImageDrawable(getResources().getDrawable(BatteryLevelWidget.getImageByLevel(level)));
            tvBattery.setText(String.valueOf(level) + "%");
        }
    }

    /**
     * BroadcastReceiver that notifies of important date changes.
     */
    public class CMyDateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on each ACTION_TIME_TICK, once a minute, and redraws the clock.
            setDate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //Disregister Battery receiver
        unregisterReceiver(mBatteryLevelReceiver);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls rely on onStart having registered both.
        unregisterReceiver(myDateChangeReceiver);
    }

    @Override
    public void onStart() {
        // The time is painted now because ACTION_TIME_TICK only fires at minute boundaries.
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the battery view fills in as soon as
        // its receiver is registered.
        super.onStart();

        //set Date
        setDate();

        //Register a receiver that updates the time every minute
        registerReceiver(myDateChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        //Register a receiver that listens for battery level changed
        registerReceiver(mBatteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static Activity getRootActivity() {
        return activity;
    }

    //Function to set the date
    @SuppressLint("SimpleDateFormat")
    private void setDate() {
        Calendar cal = Calendar.getInstance();

        // Gives 12-hour time with an AM/PM marker in the US locale; for example, 14:05 renders as
        // "02:05 PM".
        DateFormat outputFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        String formattedTime = outputFormat.format(cal.getTime());

        tvDate.setText(formattedTime);
    }

    @Override
    public void checkPurchase() {
        // When the user is not premium, a new ad session is started so a banner can appear; for
        // premium users the ad container is hidden instead.
        if (!sharedPreferencesHelper.hasState("ispremium")) {
            revmob = RevMob.startWithListener(this, adsListener);
        } else {
            findViewById(R.id.layout_adv_info).setVisibility(View.GONE);
        }
    }

    @Override
    public void finishPurchase() {
        // Once a purchase completes, the ad container is hidden at once.
        findViewById(R.id.layout_adv_info).setVisibility(View.GONE);
    }
}
