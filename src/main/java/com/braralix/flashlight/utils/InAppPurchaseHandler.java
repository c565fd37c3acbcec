/*
 * Connects a store client in init(), launches the remove-ads billing flow on purchase(), and
 * receives the result in onPurchasesUpdated, which the client calls because this object is set as
 * its listener. init() must run before purchase(), since the client is only created there.
 */
package com.braralix.flashlight.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.braralix.flashlight.FlashlightApplication;
import com.braralix.flashlight.R;

import java.util.List;

/**
 * Buys the remove-ads product from the store. A completed purchase keeps the user premium and
 * calls the activity's finishPurchase(); any other answer is told to the user.
 */
public class InAppPurchaseHandler implements PurchasesUpdatedListener {

    /**
     * The store's product id of the remove-ads purchase.
     */
    public static final String REMOVE_ADS = "remove_ads";

    private final Activity activity;
    /**
     * Null until init() runs; purchase() uses it without a check.
     */
    private BillingClient billingClient;

    public InAppPurchaseHandler(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The setup result is only logged and is not stored, so purchase() does not depend
                // on it.
                Log.i("InAppPurchaseHandler", "Store connected with response " + responseCode);
            }
        });
    }

    public void purchase() {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(REMOVE_ADS).build());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK response alone is not enough: the returned list must also contain the remove-ads
        // product, so OK with a null or unrelated list goes to the toast branch.
        if (responseCode == BillingClient.BillingResponse.OK && InAppPurchaseCheck.ownsRemoveAds(purchases)) {
            new SharedPreferencesHelper(activity).setState(FlashlightApplication.IS_PREMIUM, "true");
            ((IPurchaseHandler) activity).finishPurchase();
        } else {
            Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
        }
    }

    public interface IPurchaseHandler {
        void finishPurchase();
    }
}
