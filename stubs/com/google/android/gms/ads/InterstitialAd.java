// Stand-in for the mobile ads SDK's interstitial ad, which is not available here. A load finishes
// MobileAds.LOAD_MILLIS later on the main looper; a shown ad closes at once. Each call is written
// to android.util.Log under MobileAds.TAG.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "interstitial load " + adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> loaded = true, MobileAds.LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.i(MobileAds.TAG, "interstitial show " + adUnitId);
        loaded = false;
        adListener.onAdClosed();
    }
}
