/*
 * Stand-in for Fabric's kit type (Fabric is not served; see Fabric): a service Fabric starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context context);
}
