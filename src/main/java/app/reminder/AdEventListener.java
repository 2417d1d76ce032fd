/*
 * Listener for the activity's banner ad view. A failed load restores the media type currently
 * shown. A successful load requests a rewarded ad unless one with a positive reward amount is
 * already held.
 */
package app.reminder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class AdEventListener extends AdListener {
    public final BaseReminderActivity activity;

    public AdEventListener(BaseReminderActivity baseReminderActivity) {
        activity = baseReminderActivity;
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Falls back to the media type already on screen, so a failed banner does not leave an
        // empty area.
        activity.setMediaVisibility(activity.shownMediaType);
    }

    @Override
    public final void onAdLoaded() {
        final RewardedAd rewardedAd = activity.rewardedAd;
        int amount;
        if (rewardedAd != null && rewardedAd.getRewardItem() != null) {
            amount = rewardedAd.getRewardItem().getAmount();
        } else {
            // -1 stands for no rewarded ad or no reward item, so the check below always triggers a
            // load in that case.
            amount = -1;
        }
        if (amount < 1) {
            activity.loadRewardedAd();
        }
    }

    @Override
    public final void onAdOpened() {
    }
}
