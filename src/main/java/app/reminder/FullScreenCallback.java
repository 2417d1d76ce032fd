/*
 * Full-screen callback for a rewarded ad. Whether the ad is dismissed or fails to show, the
 * activity drops its reference and starts loading a new rewarded ad.
 */
package app.reminder;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenCallback extends FullScreenContentCallback {
    public final RewardedLoadCallback owner;

    public FullScreenCallback(RewardedLoadCallback rewardedLoadCallback) {
        owner = rewardedLoadCallback;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Cleared first, so the spent ad is not held while the next one loads.
        owner.activity.rewardedAd = null;
        owner.activity.loadRewardedAd();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        owner.activity.rewardedAd = null;
        owner.activity.loadRewardedAd();
    }

    @Override
    public final void onAdShowedFullScreenContent() {
    }
}
