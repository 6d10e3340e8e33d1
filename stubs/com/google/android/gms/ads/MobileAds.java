// Stand-in for the mobile ads SDK's entry point, which is not available here. It uses no network:
// each call is written to android.util.Log under TAG.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    public static final String TAG = "MobileAds";
    /** How long an ad takes to load: loads finish this much later on the main looper. */
    public static final long LOAD_MILLIS = 500;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }
}
