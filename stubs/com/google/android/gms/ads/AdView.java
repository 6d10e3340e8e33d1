// Stand-in for the mobile ads SDK's banner view, which is not available here: an empty
// FrameLayout that shows no ad. Each call is written to android.util.Log under MobileAds.TAG.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "banner load " + adUnitId + " " + adSize);
    }

    public void pause() {
        Log.i(MobileAds.TAG, "banner pause");
    }

    public void resume() {
        Log.i(MobileAds.TAG, "banner resume");
    }

    public void destroy() {
        Log.i(MobileAds.TAG, "banner destroy");
    }
}
