// Stand-in for the mobile ads SDK's rewarded ad, which is not available here. A load finishes
// MobileAds.LOAD_MILLIS later on the main looper; a shown ad opens, earns its reward and closes at
// once. Each call is written to android.util.Log under MobileAds.TAG.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        Log.i(MobileAds.TAG, "rewarded load " + adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, MobileAds.LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(0);
            return;
        }
        Log.i(MobileAds.TAG, "rewarded show " + adUnitId);
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
