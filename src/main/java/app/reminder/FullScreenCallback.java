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
        final RewardedLoadCallback loadCallback = owner;
        // Dismissal and show failure both drop the used ad and load a new one, so a rewarded ad is
        // ready again.
        loadCallback.activity.rewardedAd = null;
        loadCallback.activity.loadRewardedAd();
        loadCallback.activity.getClass();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        final RewardedLoadCallback loadCallback = owner;
        loadCallback.activity.rewardedAd = null;
        loadCallback.activity.loadRewardedAd();
    }

    @Override
    public final void onAdShowedFullScreenContent() {
    }
}
