/*
 * Load callback for rewarded ads. A loaded ad is stored on the activity and given a
 * FullScreenCallback that reloads after use, and a failed load clears the stored ad.
 */
package app.reminder;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final BaseReminderActivity activity;

    public RewardedLoadCallback(BaseReminderActivity baseReminderActivity) {
        activity = baseReminderActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        activity.rewardedAd = null;
    }

    @Override
    public final void onAdLoaded(Object obj) {
        final RewardedAd rewardedAd = (RewardedAd) obj;
        activity.rewardedAd = rewardedAd;
        // Attached to every loaded ad, so dismissal or a show failure always starts the next load.
        rewardedAd.setFullScreenContentCallback(new FullScreenCallback(this));
    }
}
