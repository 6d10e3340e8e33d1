// Stand-in for the mobile ads SDK's ad listener, which is not available here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
