// Stand-in for AdMob's OnUserEarnedRewardListener: the reward callback given to RewardedAd.show().
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
