/*
 * Stand-in for the store's billing connection listener (see BillingClient).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);
}
