/*
 * Base activity that gives its subclasses a Google Play Services availability check. For any
 * result other than SUCCESS the check logs the error string and shows the platform's resolution
 * dialog when the error is user-recoverable. It then returns false so the caller can stop;
 * HomePreviouslyActivity calls it in onCreate and finishes when it gets false.
 */
package com.braralix.flashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class BaseActivity extends Activity {


    protected boolean checkGooglePlayServicesAvailable() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            String error = GooglePlayServicesUtil.getErrorString(code);
            Log.e("", "Google Play Services not available: " + error);
            if (GooglePlayServicesUtil.isUserRecoverableError(code)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this,
                        1);
                if (dialog != null) {
                    dialog.show();
                }

            }
            return false;
        }
        return true;
    }
}
