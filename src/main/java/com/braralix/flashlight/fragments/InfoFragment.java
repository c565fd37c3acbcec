/*
 * Shows the info page's buttons and acts on each tap in one click handler: close scrolls the host
 * pager back to the home page, share sends the store's web address as plain text through a
 * chooser, the comment button opens the store listing, rate asks AppRate whether to show its
 * dialog, and remove-ads starts a purchase. The purchase handler is built and connected in
 * onCreate, before any view exists, so its store connection has already been started when the
 * remove-ads button can be tapped.
 */
package com.braralix.flashlight.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralix.flashlight.FlashlightApplication;
import com.braralix.flashlight.R;
import com.braralix.flashlight.interfaces.IScrollViewPager;
import com.braralix.flashlight.utils.InAppPurchaseHandler;
import com.braralix.flashlight.utils.SharedPreferencesHelper;

import hotchemi.android.rate.AppRate;

/**
 * The pager's info page: back to the home page, share the store link, open the store page, rate
 * the app and remove ads, as InfoPreviouslyActivity does on older devices.
 */
public class InfoFragment extends Fragment implements View.OnClickListener {

    private IScrollViewPager iScrollViewPager;
    private InAppPurchaseHandler inAppPurchaseHandler;

    public static InfoFragment getInstance() {
        return new InfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IScrollViewPager; any other host makes this cast throw
        // as soon as the fragment attaches.
        iScrollViewPager = (IScrollViewPager) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inAppPurchaseHandler = new InAppPurchaseHandler(getActivity());
        inAppPurchaseHandler.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        view.findViewById(R.id.btn_close_info).setOnClickListener(this);
        view.findViewById(R.id.btn_share_friends).setOnClickListener(this);
        view.findViewById(R.id.btn_info_comment).setOnClickListener(this);
        view.findViewById(R.id.btn_rate_app).setOnClickListener(this);
        // A user already kept as premium gets no remove-ads button at all, so this page offers no
        // second purchase; the state is read each time the view is created.
        if (new SharedPreferencesHelper(getActivity()).hasState(FlashlightApplication.IS_PREMIUM)) {
            view.findViewById(R.id.btn_delete_adv).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_delete_adv).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Built on every tap, although only the share and comment cases use it.
        String storePage = "https://play.google.com/store/apps/details?id=" + getString(R.string.app_id);
        switch (v.getId()) {
            case R.id.btn_close_info:
                iScrollViewPager.scrollToHomeFragment();
                break;
            case R.id.btn_share_friends:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Flashlight (Open it in Google Play Store to Download the Application)");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, storePage);
                // The chooser asks the user for the sharing app each time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.btn_info_comment:
                // Without an app for market: links, the store's web page opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.app_id))));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
                }
                break;
            case R.id.btn_rate_app:
                // AppRate applies its own conditions, so a tap may show no dialog at all.
                AppRate.showRateDialogIfMeetsConditions(getActivity());
                break;
            case R.id.btn_delete_adv:
                // Relies on init() from onCreate having built the client; the outcome arrives
                // later through InAppPurchaseHandler.onPurchasesUpdated.
                inAppPurchaseHandler.purchase();
                break;
        }
    }
}
