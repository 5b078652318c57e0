// Stand-in for AdMob's RewardItem: handed to OnUserEarnedRewardListener; the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
