/*
 * Main flashlight screen with a two-page pager. onCreate goes fullscreen, stores itself in a
 * static, resets the "is_on" preference and checks the camera permission. init then runs either at
 * once or from onRequestPermissionsResult after a grant. init sends devices below Ice Cream
 * Sandwich to HomePreviouslyActivity and otherwise inflates the layout and builds the pager
 * through startFragment. For non-premium users checkPurchase starts a RevMob session whose
 * listener creates and attaches the banner; premium state and finishPurchase collapse the ad area
 * instead.
 */
package com.braralix.flashlight.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braralix.flashlight.FlashlightApplication;
import com.braralix.flashlight.R;
import com.braralix.flashlight.adapters.ScreenAdapter;
import com.braralix.flashlight.interfaces.IScrollViewPager;
import com.braralix.flashlight.interfaces.OnBackPressedListener;
import com.braralix.flashlight.ui.CustomViewPager;
import com.braralix.flashlight.utils.InAppPurchaseCheck;
import com.braralix.flashlight.utils.InAppPurchaseHandler;
import com.braralix.flashlight.utils.SharedPreferencesHelper;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;

public class HomeActivity extends FragmentActivity implements IScrollViewPager, View.OnClickListener, InAppPurchaseHandler.IPurchaseHandler, InAppPurchaseCheck.IPurchaseCheckHandler, InAppPurchaseCheck.IPurchaseActivityCheckHandler {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so that
     * the camera answer is routed to init.
     */
    public static final int CAMERA_PERMISSION = 2;
    /**
     * Pager positions: the home page is item 0 and the info page is item 1, used by startFragment
     * and by the IScrollViewPager callbacks.
     */
    private static final int HOME_FRAGMENT = 0;
    private static final int INFO_FRAGMENT = 1;
    /**
     * Set in onCreate and returned by getInstance; adsListener also passes it as the context when
     * it creates the banner.
     */
    private static HomeActivity homeActivity;
    private CustomViewPager pager;
    private ScreenAdapter pagerAdapter;
    private RevMob revmob;
    private RevMobBanner banner;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private LinearLayout advLayout;
    private RelativeLayout advContent;
    public static boolean isFirst = true;
    /**
     * Session listener handed to RevMob.startWithListener in checkPurchase. When the session
     * starts, it creates the banner with a second listener that only logs, except that
     * onRevMobAdDisplayed makes advLayout visible.
     */
    private RevMobAdsListener adsListener = new RevMobAdsListener() {
        @Override
        public void onRevMobSessionIsStarted() {
            banner = revmob.createBanner(homeActivity, new RevMobAdsListener() {
                @Override
                public void onRevMobSessionIsStarted() {
                    super.onRevMobSessionIsStarted();
                    Log.i("tag", "onRevMobSessionIsStarted");
                }

                @Override
                public void onRevMobAdReceived() {
                    super.onRevMobAdReceived();
                    Log.i("tag", "onRevMobAdReceived");
                }

                @Override
                public void onRevMobAdDisplayed() {
                    super.onRevMobAdDisplayed();
                    advLayout.setVisibility(View.VISIBLE);
                    Log.i("tag", "onRevMobAdDisplayed");
                }

                @Override
                public void onRevMobAdClicked() {
                    super.onRevMobAdClicked();
                    Log.i("tag", "onRevMobAdClicked");
                }
            });
            revmob.setTimeoutInSeconds(10);
            // View changes must happen on the main thread, so the lookup and addView are posted
            // there. advLayout is first assigned here, and onClick and onRevMobAdDisplayed use it
            // afterwards. If addView throws, for example because the banner already has a parent,
            // the exception is only printed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    advLayout = (LinearLayout) findViewById(R.id.layout_adv);
                    if (banner != null) {
                        try {
                            advLayout.addView(banner);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Returns the instance stored by the latest onCreate, or null before the first one.
     */
    public static HomeActivity getInstance() {
        return homeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which here only happens later in
        // init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.i("onCreate", "onCreate");
        homeActivity = this;
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // The "is_on" flag is set to "false" on every creation and again in onDestroy, so each new
        // screen starts with the torch recorded as off.
        sharedPreferencesHelper.setState("is_on", "false");
        // If the permission is already granted, init runs at once. Otherwise no layout is set
        // until the user answers, and the request itself is only made on Jelly Bean and later.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION);
            }
        } else {
            init();
        }

    }

    private void init() {
        // Below API 14 the older screen is started and this activity finishes, so the pager layout
        // is never inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            startActivity(new Intent(this, HomePreviouslyActivity.class));
            this.finish();
        } else {
            setContentView(R.layout.activity_home);
            pager = (CustomViewPager) findViewById(R.id.pager);
            advContent = (RelativeLayout) findViewById(R.id.adv_content);
            findViewById(R.id.iv_adv_close).setOnClickListener(this);
            // startFragment needs pager from the lines above and sharedPreferencesHelper from
            // onCreate.
            startFragment(HOME_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new ScreenAdapter on each call and moves to the given page. For premium users it
     * first sets the pager's bottom margin to 0 and hides layout_adv, so the pager also covers the
     * space kept for the banner. The cast assumes the pager's layout params are
     * MarginLayoutParams.
     */
    public void startFragment(int fragment) {

        if (sharedPreferencesHelper.hasState(FlashlightApplication.IS_PREMIUM)) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
            lp.bottomMargin = 0;
            pager.setLayoutParams(lp);
            findViewById(R.id.layout_adv).setVisibility(View.GONE);
        }
        pager.setScrollDurationFactor(3);
        // With a limit of 2, pages up to two positions from the current one stay attached, so both
        // pages are kept alive.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new ScreenAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(fragment);
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FragmentManager fm = getSupportFragmentManager();
            OnBackPressedListener backPressedListener = null;
            // Only top-level fragments are searched. The first one that implements
            // OnBackPressedListener takes the press completely, and the default back behaviour
            // runs only when no fragment matches or on devices below Ice Cream Sandwich.
            for (Fragment fragment : fm.getFragments()) {//TODO not nestable
                if (fragment instanceof OnBackPressedListener) {
                    backPressedListener = (OnBackPressedListener) fragment;
                    break;
                }

            }
            if (backPressedListener != null) {
                backPressedListener.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("onDestroy a", "onDestroy");
        sharedPreferencesHelper.setState("is_on", "false");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("onRestart", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("onStop", "onStop");
    }


    @Override
    public void scrollToHomeFragment() {
        pager.setCurrentItem(HOME_FRAGMENT);
    }

    @Override
    public void scrollToInfoFragment() {
        pager.setCurrentItem(INFO_FRAGMENT);
    }

    @Override
    public void onClick(View v) {
        // The close button hides both the banner container and its surrounding content view.
        switch (v.getId()) {
            case R.id.iv_adv_close:
                advLayout.setVisibility(View.GONE);
                advContent.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void finishPurchase() {
        // Applies the same collapse used for premium users in startFragment and checkPurchase:
        // bottom margin 0 and layout_adv gone.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
        lp.bottomMargin = 0;
        pager.setLayoutParams(lp);
        findViewById(R.id.layout_adv).setVisibility(View.GONE);
    }

    @Override
    public void checkPurchase() {
        // Non-premium users get a RevMob session, and adsListener then creates and attaches the
        // banner; premium users get the ad area collapsed instead.
        if (!sharedPreferencesHelper.hasState(FlashlightApplication.IS_PREMIUM)) {
            revmob = RevMob.startWithListener(this, adsListener);
        } else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
            lp.bottomMargin = 0;
            pager.setLayoutParams(lp);
            findViewById(R.id.layout_adv).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only CAMERA_PERMISSION is handled here. A grant runs init to build the UI, while a
        // denial shows a toast and leaves the activity without any content view; other codes go to
        // super.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
