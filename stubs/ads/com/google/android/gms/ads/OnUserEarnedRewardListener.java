// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MakeAd calls, with no network and no real ad.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
