/*
 * Handles the remote config response requested by AdsLoader. A successful body updates the stored
 * version and resets the activity's file names and tag pairs. It then feeds the global media list
 * and pairs through downloadAll and addPairs. Next, the first per-app entry whose name matches
 * this package, ignoring case, may show an update dialog and adds its own media and pairs. Finally
 * the collected names and pairs are saved under 'ma' and 'el', and AdsLoader reads 'ma' back on a
 * later start.
 */
package app.reminder;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.events.DebugLog;
import app.events.EventUtils;
import com.blogspot.fentaro.reminder.model.PerApp;
import com.blogspot.fentaro.reminder.model.Result;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ConfigCallback implements Callback {
    public final BaseReminderActivity activity;
    public final WeakReference packageManagerRef;

    public ConfigCallback(final BaseReminderActivity baseReminderActivity, final WeakReference packageManagerRef) {
        activity = baseReminderActivity;
        this.packageManagerRef = packageManagerRef;
    }

    /**
     * Network failures are ignored, so the values saved earlier stay in place.
     */
    @Override
    public final void onFailure(Call call, Throwable th) {
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (response != null && response.isSuccessful()) {
            final Result result = (Result) response.body();
            if (result == null) {
                return;
            }
            final BaseReminderActivity activity = this.activity;
            // The default 1 applies when no version has ever been stored.
            final long storedVersion = activity.prefs.getLong("versionId", 1L);
            boolean versionChanged;
            // A missing version counts as unchanged. With stored 1, a received 2 gives true and a
            // received null gives false.
            if (result.getV() != null && result.getV().longValue() != storedVersion) {
                versionChanged = true;
            } else {
                versionChanged = false;
            }
            // The new version is saved before downloads start, and versionChanged itself is passed
            // on to downloadAll.
            if (versionChanged) {
                activity.prefs.edit().putLong("versionId", result.getV()).apply();
            }
            final String bannerInfo = result.getBi();
            final String bundleUrl = result.getBu();
            // Fresh lists replace the old ones so entries from an earlier response do not remain;
            // this same list goes to downloadAll.
            final ArrayList<String> fileNames = new ArrayList<String>();
            activity.fileNames = fileNames;
            activity.tagPairs = new ArrayList<>();
            BaseReminderActivity.downloadAll(this.activity, result.getMa(), versionChanged, bannerInfo, bundleUrl, packageManagerRef, fileNames);
            BaseReminderActivity.addPairs(activity, result.getEl());
            final String packageName = activity.getPackageName();
            if (packageName != null && packageName.length() > 0) {
                final PerApp[] perApps = result.getPa();
                if (perApps != null) {
                    // Only the first matching entry is applied, because of the break below.
                    for (int i = 0; i < perApps.length; ++i) {
                        final PerApp perApp = perApps[i];
                        if (perApp != null && packageName.equalsIgnoreCase(perApp.getN())) {
                            final PackageManager packageManager = (PackageManager) packageManagerRef.get();
                            if (!activity.isFinishing()) {
                                // A failed version lookup is caught and logged, so the per-app
                                // media below are still added.
                                try {
                                    final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                                    // The dialog shows only when the per-app code is strictly
                                    // above the installed versionCode, for example 12 against 11.
                                    if (packageInfo != null && perApp.getC() != null && perApp.getC().compareTo(BigInteger.valueOf(packageInfo.versionCode)) > 0) {
                                        activity.showUpdateDialog();
                                    }
                                }
                                catch (Exception ex) {
                                    DebugLog.logError(ex);
                                }
                                if (perApp.getR() != null) {
                                    perApp.getR().intValue();
                                }
                            }
                            // Per-app media go into activity.fileNames, the list created above, so
                            // both sets are saved together.
                            BaseReminderActivity.downloadAll(this.activity, perApp.getMa(), versionChanged, bannerInfo, bundleUrl, packageManagerRef, activity.fileNames);
                            BaseReminderActivity.addPairs(activity, perApp.getEl());
                            break;
                        }
                    }
                }
            }
            // Runs only after all global and per-app entries are added, so each key is written
            // once with the full joined list.
            activity.prefs.edit().putString("ma", EventUtils.join(activity.fileNames)).putString("el", EventUtils.join(activity.tagPairs)).apply();
        }
    }
}
