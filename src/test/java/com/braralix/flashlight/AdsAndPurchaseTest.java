/*
 * Runs HomeActivity under Robolectric with the billing client replaced by shadows. It checks that
 * an unpaid user gets a RevMob banner that the close icon hides. It also checks that owning or
 * buying the remove-ads product keeps the premium state, hides the ad area, and hides the
 * remove-ads button on the pager's info page and in InfoPreviouslyActivity. OwnedInStore answers
 * the startup purchase query, and BoughtInStore completes a purchase at once by calling the
 * listener the client was built with.
 */
package com.braralix.flashlight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.braralix.flashlight.activity.HomeActivity;
import com.braralix.flashlight.activity.InfoPreviouslyActivity;
import com.braralix.flashlight.utils.SharedPreferencesHelper;
import com.revmob.ads.banner.RevMobBanner;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {

    @Test
    public void anUnpaidUserSeesABannerAndCloseHidesTheAdArea() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        ViewGroup ads = activity.findViewById(R.id.layout_adv);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner is expected as the ad area's last child, after the children the layout itself
        // holds.
        assertTrue(ads.getChildAt(ads.getChildCount() - 1) instanceof RevMobBanner);

        activity.findViewById(R.id.iv_adv_close).performClick();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adv_content).getVisibility());
    }

    @Test
    @Config(shadows = OwnedInStore.class)
    public void anOwnedRemoveAdsProductKeepsPremiumAndHidesTheAds() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        assertTrue(new SharedPreferencesHelper(activity).hasState(FlashlightApplication.IS_PREMIUM));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_adv).getVisibility());
        ViewGroup.MarginLayoutParams pager = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.pager).getLayoutParams();
        // Once the ads are hidden, the pager is expected to have no bottom margin left.
        assertEquals(0, pager.bottomMargin);

        activity.findViewById(R.id.btn_info).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete_adv).getVisibility());
    }

    @Test
    @Config(shadows = BoughtInStore.class)
    public void aCompletedPurchaseKeepsPremiumAndHidesTheAds() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        // Under BoughtInStore this click completes the purchase synchronously, so the assertions
        // right after it need no waiting; no toast shows that the failure branch of
        // onPurchasesUpdated was not taken.
        activity.findViewById(R.id.btn_delete_adv).performClick();
        assertTrue(new SharedPreferencesHelper(activity).hasState(FlashlightApplication.IS_PREMIUM));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_adv).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // A freshly started activity reads the premium state again, so the state must be in the
        // preferences and not only in the running activity.
        Activity info = Device.start(InfoPreviouslyActivity.class, null);
        assertEquals(View.GONE, info.findViewById(R.id.btn_delete_adv).getVisibility());
    }

    static List<Purchase> removeAds() throws JSONException {
        // A purchase whose JSON carries only productId "remove_ads", matching
        // InAppPurchaseHandler.REMOVE_ADS, with an empty signature.
        return Collections.singletonList(new Purchase("{\"productId\":\"remove_ads\"}", ""));
    }

    /**
     * A store in which the user already owns the remove-ads product.
     */
    @Implements(BillingClient.class)
    public static class OwnedInStore {
        @Implementation
        protected Purchase.PurchasesResult queryPurchases(String skuType) throws JSONException {
            // Every purchase query, of any SKU type, answers OK with the remove-ads product, so
            // InAppPurchaseCheck marks the user premium during start.
            return new Purchase.PurchasesResult(BillingClient.BillingResponse.OK, removeAds());
        }
    }

    /**
     * A store in which buying the remove-ads product completes.
     */
    @Implements(BillingClient.class)
    public static class BoughtInStore {
        @RealObject
        private BillingClient store;

        @Implementation
        protected int launchBillingFlow(Activity activity, BillingFlowParams params) throws JSONException {
            // Reads, by reflection on a field named "listener", the listener that setListener gave
            // the real client, and reports success to it before returning.
            PurchasesUpdatedListener listener = ReflectionHelpers.getField(store, "listener");
            listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, removeAds());
            return BillingClient.BillingResponse.OK;
        }
    }
}
