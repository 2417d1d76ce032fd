/*
 * Stand-in for the Mobile Ads SDK's reward: how much a rewarded ad gives.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
