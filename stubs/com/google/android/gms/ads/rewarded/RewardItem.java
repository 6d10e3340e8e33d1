// Stand-in for the mobile ads SDK's reward item, which is not available here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
