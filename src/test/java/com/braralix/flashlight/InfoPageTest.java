/*
 * Robolectric tests of the info page that HomeActivity shows inside its ViewPager. Each test
 * starts the home screen with HomeScreenTest.start(true), clicks one button and checks the result:
 * the page and scroll time, a share chooser, a store link, a rating dialog, or the unpaid answer
 * to removing ads. OlderScreensTest also uses assertSharedStoreLink, and onlyABrowserIsInstalled
 * changes how the store link test's second click resolves.
 */
package com.braralix.flashlight;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Scroller;

import com.braralix.flashlight.activity.HomeActivity;
import com.braralix.flashlight.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

    /**
     * Both the shared text and the web fallback must equal this exactly, down to the id query.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.braralix.flashlight";

    @Test
    public void infoButtonShowsTheInfoPageAndCloseBringsHomeBack() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.btn_info).performClick();
        // Page 1 holds the info page, and the close click must bring the pager back to page 0.
        assertEquals(1, pager.getCurrentItem());
        // ViewPager scrolls a page in 200 ms; HomeActivity makes it three times as long.
        Scroller scroller = ReflectionHelpers.getField(pager, "mScroller");
        // mScroller is the pager's private scroller, read by reflection right after the click,
        // while it still holds that scroll's duration.
        assertEquals(600, scroller.getDuration());
        HomeScreenTest.idle();
        activity.findViewById(R.id.btn_close_info).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void shareOffersTheStoreLinkInAChooser() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        activity.findViewById(R.id.btn_share_friends).performClick();
        assertSharedStoreLink(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storePageOpensInTheStoreAppOrElseOnTheWeb() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        activity.findViewById(R.id.btn_info_comment).performClick();
        // Robolectric does not check intent targets yet, so the market: link is recorded as
        // started even though nothing resolves it.
        assertEquals("market://details?id=com.braralix.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());

        // From here on a market: intent can no longer start, so the same button must fall back to
        // STORE_PAGE.
        onlyABrowserIsInstalled();
        activity.findViewById(R.id.btn_info_comment).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateShowsTheRatingDialog() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        activity.findViewById(R.id.btn_rate_app).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void removeAdsIsAnsweredUnpaidAndTheAdsStay() throws Exception {
        HomeActivity activity = HomeScreenTest.start(true);
        activity.findViewById(R.id.btn_delete_adv).performClick();
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adv).getVisibility());
        // No premium state may be stored when the purchase is not completed.
        assertFalse(new SharedPreferencesHelper(activity).hasState(FlashlightApplication.IS_PREMIUM));
    }

    /**
     * Used for both the newer and the older info screen: the chooser must wrap an ACTION_SEND
     * intent whose text is exactly STORE_PAGE.
     */
    static void assertSharedStoreLink(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Nothing handles market: links any more; a browser handles the store's web page.
     */
    static void onlyABrowserIsInstalled() {
        Application application = RuntimeEnvironment.getApplication();
        // A fake browser entry; the tests read only the started intent's data, not which package
        // handles it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(application.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that no registered activity resolves, so only ACTION_VIEW on STORE_PAGE can start,
        // through the browser entry registered above.
        shadowOf(application).checkActivities(true);
    }
}
