package com.braralix.flashlight.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.braralix.flashlight.FlashlightApplication;

import java.util.List;

/**
 * Asks the store whether the remove-ads product is owned and, when it is, keeps the user premium.
 * Then the activity's checkPurchase() starts the ads or hides the ad area.
 */
public class InAppPurchaseCheck {

    private final Activity activity;

    public InAppPurchaseCheck(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        final BillingClient billingClient = BillingClient.newBuilder(activity).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (result.getResponseCode() == BillingClient.BillingResponse.OK
                            && ownsRemoveAds(result.getPurchasesList())) {
                        new SharedPreferencesHelper(activity).setState(FlashlightApplication.IS_PREMIUM, "true");
                    }
                }
                // Without an answer from the store the user stays as kept, and the ads follow that.
                ((IPurchaseCheckHandler) activity).checkPurchase();
            }
        });
    }

    static boolean ownsRemoveAds(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (InAppPurchaseHandler.REMOVE_ADS.equals(purchase.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface IPurchaseCheckHandler {
        void checkPurchase();
    }

    /**
     * Marks an activity whose purchase is checked when it starts.
     */
    public interface IPurchaseActivityCheckHandler {
    }
}
