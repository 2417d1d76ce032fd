/*
 * Runs MainActivity under Robolectric with a config address nothing listens on, and checks how ads
 * follow the activity. It covers the ad view and connectivity receiver across pause, resume and
 * destroy, and a reload on connectivity whose failure brings the cached banner back. It also
 * covers when rewarded ads are kept, cleared or asked for again, and a flexible in-app update
 * driven through the fake update manager until its snackbar action asks to install. Time moves
 * only as the tests idle the main looper.
 */
package com.blogspot.fentaro.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.reminder.AdEventListener;
import app.reminder.RewardedLoadCallback;
import app.reminder.UpdateInfoListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdLifecycleTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launchPastTheAdSetUp() {
        // Nothing listens there: the config fetch fails at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("config_url", "http://127.0.0.1:9/").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Moves the main looper on by 1300 ms, so the work the activity delays after launch has
        // run before any test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    private boolean receiverRegistered() {
        // True while the activity's own connectivityReceiver is among those registered with the
        // application.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == activity.connectivityReceiver);
    }

    @Test
    public void pauseAndResumeFollowTheAdViewAndTheReceiver() {
        assertTrue(activity.adView.isShown());
        assertTrue(receiverRegistered());

        controller.pause();
        assertTrue(activity.adView.paused);
        assertFalse(receiverRegistered());
        // Pausing also leaves no banner hide pending.
        assertFalse(activity.hideScheduled);

        controller.resume();
        assertFalse(activity.adView.paused);
        assertTrue(receiverRegistered());

        // Destroy is reached through pause and stop, in that order, as an activity's lifecycle
        // runs.
        controller.pause().stop().destroy();
        assertTrue(activity.adView.destroyed);
    }

    @Test
    public void aConnectedNetworkReloadsTheAdAndItsFailureBringsTheBannerBack() throws Exception {
        final File png = new File(activity.getFilesDir(), "banner.png");
        Files.copy(Paths.get("stubs/config/fentaro/tag/master/banner.png"), png.toPath());
        // Shows the cached image with its link, which schedules the banner to hide.
        activity.showCachedMedia("/media/banner.png", "https://example.org/calendar");
        activity.setMediaVisibility(activity.shownMediaType);
        assertTrue(activity.hideScheduled);
        final AdListener listener = new AdEventListener(activity);
        final int[] failures = {0};
        // Wraps the activity's listener so each failed load is counted before the activity handles
        // it.
        activity.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failures[0]++;
                listener.onAdFailedToLoad(error);
            }
        });

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // The reload's failure is not reported within 1300 ms of the broadcast, but it is within
        // 1400 ms.
        assertEquals(0, failures[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(1, failures[0]);
        // After the failure, the banner image is back and the ad view is hidden.
        assertTrue(activity.bannerImage.isShown());
        assertFalse(activity.adView.isShown());
    }

    /** A loaded rewarded ad, as the SDK would hand one over. */
    private static final class LoadedRewardedAd extends RewardedAd {
        /**
         * getRewardItem reports this amount; the test treats 0 as an ad with no reward.
         */
        final int amount;
        /**
         * Kept so the test can play the SDK's part and report the ad dismissed.
         */
        FullScreenContentCallback callback;

        LoadedRewardedAd(int amount) {
            this.amount = amount;
        }

        @Override
        public RewardItem getRewardItem() {
            return () -> amount;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }
    }

    @Test
    public void rewardedAdsAreKeptAndReloadedAfterUse() {
        // A held ad with a reward asks for no other; one without does, and the failed load clears it.
        final LoadedRewardedAd rewarded = new LoadedRewardedAd(5);
        activity.rewardedAd = rewarded;
        // onAdLoaded keeps a held ad whose reward is 5.
        new AdEventListener(activity).onAdLoaded();
        idle();
        assertSame(rewarded, activity.rewardedAd);
        activity.rewardedAd = new LoadedRewardedAd(0);
        new AdEventListener(activity).onAdLoaded();
        idle();
        assertNull(activity.rewardedAd);

        final LoadedRewardedAd ad = new LoadedRewardedAd(5);
        // A freshly loaded rewarded ad is stored and given its full-screen callback.
        new RewardedLoadCallback(activity).onAdLoaded(ad);
        assertSame(ad, activity.rewardedAd);
        // Dismissal clears the held ad, which sets off a new load.
        ad.callback.onAdDismissedFullScreenContent();
        assertNull(activity.rewardedAd);
        // The new load fails in turn and clears what is held.
        activity.rewardedAd = rewarded;
        idle();
        assertNull(activity.rewardedAd);
    }

    @Test
    public void aFlexibleUpdateDownloadsAndRestartCompletesIt() {
        // Offers version 2 as a flexible update.
        final FakeAppUpdateManager store = new FakeAppUpdateManager(activity);
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        store.getAppUpdateInfo().addOnSuccessListener(new UpdateInfoListener(activity, store));
        idle();
        // The listener started the flexible flow, which the fake shows as its confirmation dialog.
        assertTrue(store.isConfirmationDialogVisible());

        // Plays the user and the store through acceptance and a full download.
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        idle();

        final View wrap = activity.findViewById(R.id.wrap);
        // The snackbar is shown in R.id.wrap; its text and action are found by the Material
        // library's ids.
        final TextView text = wrap.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.update_downloaded), text.getText().toString());
        wrap.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The action completes the update, which the fake shows as its install splash screen.
        assertTrue(store.isInstallSplashScreenVisible());
    }
}
