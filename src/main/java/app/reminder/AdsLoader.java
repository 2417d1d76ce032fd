/*
 * Runnable whose kind selects one of three jobs on the activity. Kind 0 opens a developer page on
 * the store. Kind 1 refreshes the cached pair and schedules hiding again while the activity is
 * active. Any other kind runs the full ad setup: it fetches the remote config, binds the ad views
 * and their click handlers, and restores saved file names. It then loads the banner ad and asks
 * for app update info.
 */
package app.reminder;

import com.blogspot.fentaro.reminder.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public final class AdsLoader implements Runnable {
    public final int kind;
    public final BaseReminderActivity activity;

    public AdsLoader(BaseReminderActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.openLinkOrRun("https://play.google.com/store/apps/developer?id=Sample%20Developer", null);
                return;
            case 1:
                // Skipped while finishing or paused, so a closing or hidden activity schedules no
                // more work.
                if (!activity.isFinishing() && !activity.paused) {
                    activity.cacheRandomPair();
                    activity.hideScheduled = false;
                    activity.scheduleHide();
                }
                return;
            default:
                if (!activity.isFinishing()) {
                    // The REST service is created on first use.
                    if (activity.restService == null) {
                        activity.createRestService();
                    }

                    // The package manager goes through a WeakReference, which ConfigCallback reads
                    // when the response arrives later.
                    final WeakReference reference = new WeakReference<>(activity.getPackageManager());
                    activity.restService
                            .getVersion()
                            .enqueue(new ConfigCallback(activity, reference));
                }

                // View binding runs even when the activity is finishing; only the config fetch
                // above is guarded.
                activity.splashView = activity.findViewById(R.id.ads);
                activity.bannerImage = activity.splashView.findViewById(R.id.myAd);
                activity.gifView = activity.splashView.findViewById(R.id.myAdGif);
                activity.placeholderView = activity.splashView.findViewById(R.id.myAdTxt);
                if (activity.bannerImage != null) {
                    activity.bannerImage.setOnClickListener(new ClickHandler(activity, 2));
                }

                if (activity.gifView != null) {
                    activity.gifView.setOnClickListener(new ClickHandler(activity, 3));
                }

                // File names are restored only when at least one image view exists. The 'ma'
                // preference holds them as one '|'-separated string, so 'a|b' gives two entries.
                if (activity.gifView != null || activity.bannerImage != null) {
                    final String ms = activity.prefs.getString("ma", null);
                    activity.fileNames = ms == null ? new ArrayList<>() : Arrays.asList(ms.split("\\|"));
                    activity.cacheRandomPair();
                }

                // Assumes the layout has R.id.adView. The listener is attached before loadAd, so
                // the result of this very load reaches it.
                activity.adView = activity.splashView.findViewById(R.id.adView);
                activity.adView.setAdListener(new AdEventListener(activity));
                activity.adView.loadAd(new AdRequest.Builder().build());
                final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
                // The same update manager is passed to the success listener so it can act on the
                // returned info.
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateInfoListener(activity, appUpdateManager));

                return;
        }
    }
}
