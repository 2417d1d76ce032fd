/*
 * Base activity for the reminder screens. It downloads promo media into internal storage, shows
 * one cached file in either an image view or a GIF view, and shows the banner ad when neither can
 * be shown. The lifecycle methods pause and resume the ad view, register the connectivity receiver
 * only while the activity is resumed, and cancel or restart a one-minute delayed run of
 * hideRunnable. Media lists are flat arrays and lists that alternate a media URL with a link.
 * downloadAll names each local file with URLUtil.guessFileName, and showCachedMedia finds the file
 * again under the same name. prefs must be set, as onCreate does, before createRestService or
 * cacheRandomPair runs.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.events.DebugLog;
import app.events.EventUtils;

import com.blogspot.fentaro.reminder.R;
import com.blogspot.fentaro.reminder.ui.GifView;
import com.blogspot.fentaro.reminder.util.RestService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseReminderActivity extends AppCompatActivity {
    /**
     * Set to true at the start of onPause and back to false in onResume, after scheduleHide has
     * run.
     */
    public boolean paused;
    public AdView adView;
    public Handler hideHandler;
    /**
     * Posted by scheduleHide to run one minute later while media is visible, and removed again in
     * onPause.
     */
    public final AdsLoader hideRunnable = new AdsLoader(this, 1);
    /**
     * Set when hideRunnable is posted and cleared in onPause, so scheduleHide never stacks a
     * second pending run.
     */
    public boolean hideScheduled;
    /**
     * Registered for connectivity broadcasts in onResume and unregistered in onPause.
     */
    public final NetworkReceiver connectivityReceiver = new NetworkReceiver(this);

    public View splashView;
    public RestService restService;

    public ImageView bannerImage;
    public GifView gifView;
    public View placeholderView;
    // 1 = image shown in bannerImage, 2 = GIF shown in gifView
    public int shownMediaType;
    /**
     * Alternates media URL and link: even indices are URLs and odd indices are links, as read by
     * cacheRandomPair.
     */
    public List fileNames;
    /**
     * Same URL/link alternation as fileNames, appended to by addPairs; it must be non-null before
     * addPairs runs.
     */
    public List tagPairs;
    public SharedPreferences prefs;
    public RewardedAd rewardedAd;

    public abstract void openMenu();

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // A value already assigned to the public field is kept; the default shared preferences are
        // loaded only when it is null.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen density is published to the shared EventUtils.scale field.
        EventUtils.scale = metrics.density;

        ContextCompat.getColor(this, R.color.notif);
        final Resources resources = getResources();
        resources.getDimensionPixelSize(R.dimen.ad_width);
        resources.getDimensionPixelSize(R.dimen.ad_height);
    }

    @Override
    public final void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware menu key opens the subclass menu and consumes the event; every other key
        // gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                openMenu();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onPause() {
        paused = true;

        if (adView != null) {
            adView.pause();
        }
        if (hideHandler != null) {
            // Dropping the pending run and clearing the flag lets scheduleHide in onResume post a
            // fresh one-minute delay.
            hideHandler.removeCallbacks(hideRunnable);
        }
        hideScheduled = false;
        // Pairs with the registration in onResume.
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
        // Restarts the one-minute timer when media is still visible after the pause.
        scheduleHide();

        paused = false;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Reveals the update stub, wires skip to ClickHandler code 0 and update to code 1, then
     * focuses update and hides the soft keyboard. Any exception, such as a missing skip view, is
     * logged instead of thrown.
     */
    public final void showUpdateDialog() {
        try {
            final View updateStub = findViewById(R.id.stub_update);
            if (updateStub != null) {
                updateStub.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.skip).setOnClickListener(new ClickHandler(this, 0));
            final View update = findViewById(R.id.update);
            if (update != null) {
                update.setOnClickListener(new ClickHandler(this, 1));
                update.requestFocus();

                final InputMethodManager imm = (InputMethodManager) update.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(update.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            DebugLog.logError(ex);
        }
    }

    public final void scheduleHide() {
        // A run is already pending, so a second call does nothing.
        if (hideScheduled) {
            return;
        }
        if ((bannerImage != null && bannerImage.getVisibility() == View.VISIBLE)
                || (gifView != null && gifView.getVisibility() == View.VISIBLE)) {
            if (hideHandler == null) {
                // Created lazily and bound to the looper of the thread that first needs it.
                hideHandler = new Handler();
            }
            // 1000 * 60 = 60,000 ms, so hideRunnable fires one minute after media became visible.
            hideHandler.postDelayed(hideRunnable, 1000 * 60);
            hideScheduled = true;
        }
    }

    /**
     * Built lazily by downloadAll. Full URLs are passed to the dynamic-url call as they are;
     * relative ones and the config request resolve against the base URL, which the "config_url"
     * preference may point at another host. Callbacks run on the main thread, as on a device.
     */
    public final void createRestService() {
        restService = new Retrofit.Builder()
                .baseUrl(prefs.getString("config_url", "https://raw.githubusercontent.com"))
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestService.class);
    }

    /**
     * Walks urlPairs as (url, app) pairs. A trailing odd element is ignored, and a pair with a
     * null member is dropped. Relative values get basePart or iconBasePart prefixed. Apps found by
     * the PackageManager filter are skipped. A download is queued only when force is set or the
     * file is missing. Every pair that is kept is appended to the list passed as filenames.
     */
    public static void downloadAll(final BaseReminderActivity activity, final String[] urlPairs, final boolean force,
                                   final String basePart, final String iconBasePart,
                                   final WeakReference pmRef, final List filenames) {
        if (urlPairs != null) {
            List result;
            if (filenames == null) {
                result = new ArrayList();
            } else {
                result = filenames;
            }

            for (int i = 0; i < urlPairs.length; i += 2) {
                String url = urlPairs[i];

                if (i + 1 < urlPairs.length) {
                    String app = urlPairs[i + 1];

                    if (url != null && app != null) {
                        // A value counts as relative when it is shorter than 8 chars or does not
                        // start with "http" in any case. For example, "img/a.png" becomes basePart
                        // + "img/a.png"; with a null basePart it stays unchanged.
                        if (url.length() < 8 || !url.toLowerCase().startsWith("http")) {
                            if (basePart != null) {
                                url = basePart + url;
                            }
                        }

                        String packageName;
                        // A relative app is itself the package name. For example, "org.sample.app"
                        // stays the package and becomes iconBasePart + "org.sample.app". A full
                        // link instead yields its "id" query parameter, so "...?id=org.sample.app"
                        // gives "org.sample.app".
                        if ((app.length() < 8 || !app.toLowerCase().startsWith("http")) && iconBasePart != null) {
                            packageName = app;
                            app = iconBasePart + app;
                        } else {
                            packageName = Uri.parse(app).getQueryParameter("id");
                        }

                        // pairs whose app is already installed, or that name no package, are skipped
                        if (pmRef != null && pmRef.get() != null) {
                            final PackageManager pm = (PackageManager) pmRef.get();
                            boolean isEnabled;
                            if (packageName != null && packageName.length() >= 1) {
                                isEnabled = false;
                                try {
                                    // An app that is not installed makes the lookup throw, and the
                                    // catch leaves isEnabled false, so the pair is kept; an
                                    // installed but disabled app is kept too.
                                    isEnabled = pm.getApplicationInfo(packageName, 0).enabled;
                                } catch (Exception ex) {
                                }
                            } else {
                                isEnabled = true;
                            }

                            if (isEnabled) {
                                continue;
                            }
                        }

                        // True only for the pair that ends the array exactly. For example, with
                        // length 6, i = 4 gives 4 + 2 == 6. If that final pair was skipped above,
                        // no RefreshTask is created with true.
                        final boolean lastItem = i + 2 == urlPairs.length;

                        // showCachedMedia derives the same name from the same URL, so both methods
                        // agree on the local file.
                        final String filename = URLUtil.guessFileName(url, null, null);
                        final File file = new File(activity.getFilesDir(), filename);

                        // An existing file is reused unless force is set.
                        if (force || !file.exists()) {
                            final RefreshTask onSuccess = new RefreshTask(activity, lastItem);

                            if (url != null) {
                                // The Retrofit service is built only when the first download
                                // actually needs it.
                                if (activity.restService == null) {
                                    activity.createRestService();
                                }
                                activity.restService.downloadFileWithDynamicUrlAsync(url).enqueue(
                                        new DownloadCallback(file, onSuccess));
                            }
                        }

                        // The pair, with its prefixes applied, is recorded whether or not a
                        // download was queued.
                        result.add(url);
                        result.add(app);
                    }
                }
            }
        }
    }

    /**
     * Picks a random pair start, then scans forward to the first pair whose file is cached and
     * shows it. The scan avoids the URL saved under "mau" when there are at least two pairs. It
     * tries up to 9 random starts and then falls back to the saved pair. fileNames and prefs must
     * be non-null.
     */
    public final void cacheRandomPair() {
        if (!isFinishing() && (bannerImage != null || gifView != null)) {
            final File internalDir = getFilesDir();
            if (internalDir == null) {
                return;
            }

            final String mau = prefs.getString("mau", "");
            String url;
            final Random random = new Random();
            boolean success;
            // Gives one start choice per pair plus one. For example, size 6 gives max 4, so the
            // starts are 0, 2, 4 or 6; start 6 scans nothing.
            final int max = fileNames.size() / 2 + 1;

            for (int repeat = 0; repeat < 9; repeat++) {
                // up to 9 random starting points - else use the previous pick
                for (int a = random.nextInt(max) * 2; a < fileNames.size(); a += 2) {
                    if (a + 1 < fileNames.size()) {
                        url = (String) fileNames.get(a);

                        // size > 3 means at least two pairs; with a single pair the previous pick
                        // may be shown again.
                        if (fileNames.size() > 3 && url != null && url.equals(mau)) {
                            continue;
                        }

                        success = showCachedMedia(url, (String) fileNames.get(a + 1));
                        if (success) {
                            // The shown pair is saved for the next call's repeat check and
                            // fallback; apply() writes asynchronously.
                            prefs.edit().putString("mau", url).putString("mago", (String) fileNames.get(a + 1)).apply();
                            return;
                        }
                    }
                }
            }

            // When nothing was saved, the empty defaults make showCachedMedia return false and
            // nothing is shown.
            showCachedMedia(mau, prefs.getString("mago", ""));
        }
    }

    /**
     * Opens the view's String tag, which showCachedMedia sets to the link, as an ACTION_VIEW
     * intent in its own document task with no history. Tags shorter than 10 chars are ignored. Any
     * Throwable, such as no activity handling the link, is logged.
     */
    public static void openTagLink(final BaseReminderActivity activity, final View view) {
        if (!activity.isFinishing() && view != null && view.getTag() instanceof String) {
            String url = (String) view.getTag();
            if (url != null && url.length() >= 10) {
                try {
                    final Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    activity.startActivity(openIntent);
                } catch (Throwable ex) {
                    DebugLog.logError(ex);
                }
            }
        }
    }

    /**
     * Uses the same pairing rule as downloadAll, but with no prefixing, package filtering or
     * download.
     */
    public static void addPairs(final BaseReminderActivity activity, final String[] urlPairs) {
        if (urlPairs != null) {
            for (int i = 0; i < urlPairs.length; i += 2) {
                String url = urlPairs[i];

                if (i + 1 < urlPairs.length) {
                    String app = urlPairs[i + 1];

                    if (url != null && app != null) {
                        activity.tagPairs.add(url);
                        activity.tagPairs.add(app);
                    }
                }
            }
        }
    }

    /**
     * Hides the ad, both media views and the placeholder, then shows the requested media together
     * with the placeholder. For example, mediaType 2 with no gifView falls through to the image
     * view. Any other type, or a missing view, shows the ad instead.
     */
    public final void setMediaVisibility(final int mediaType) {
        if (isFinishing()) {
            return;
        }

        if (!isFinishing()) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            if (bannerImage != null) {
                bannerImage.setVisibility(View.GONE);
            }
            if (gifView != null) {
                gifView.setVisibility(View.GONE);
            }
            if (placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }
        }

        boolean hasShownMedia = false;
        switch (mediaType) {
            case 2:
                if (gifView != null) {
                    gifView.setVisibility(View.VISIBLE);
                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.VISIBLE);
                    }
                    // scheduleHide checks visibility, so it must run after setVisibility(VISIBLE).
                    scheduleHide();
                    hasShownMedia = true;
                    break;
                }
                // no GIF view: the image view is tried instead
            case 1:
                if (bannerImage != null) {
                    bannerImage.setVisibility(View.VISIBLE);
                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.VISIBLE);
                    }
                    scheduleHide();
                    hasShownMedia = true;
                }
                break;
            default:
                hasShownMedia = false;
                break;
        }

        if (!hasShownMedia) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when the file named from url exists, is non-empty and has a matching view.
     * .png and .jpg files go to bannerImage and .gif files to gifView. The link becomes the view's
     * tag for openTagLink, and shownMediaType records which view was filled. Empty arguments and
     * other extensions give false.
     */
    public final boolean showCachedMedia(final String url, final String link) {
        if (url != null && url.length() >= 1 && link != null && link.length() >= 1) {
            final String filename = URLUtil.guessFileName(url, null, null);
            if (filename.length() < 1) {
                return false;
            }
            final File file = new File(getFilesDir(), filename);
            if (file.isFile() && file.exists() && file.length() >= 1 && file.getName() != null) {
                final String f = file.getName().toLowerCase();

                if (bannerImage != null && (f.endsWith(".png") || f.endsWith(".jpg"))) {
                    bannerImage.setImageURI(Uri.fromFile(file));
                    bannerImage.setTag(link);
                    shownMediaType = 1;
                    return true;
                }

                if (gifView != null && f.endsWith(".gif")) {
                    gifView.setGifImageUri(file);
                    gifView.setTag(link);
                    shownMediaType = 2;
                    return true;
                }
            }
        }

        return false;
    }

    public final void loadRewardedAd() {
        final String adUnitId = getString(R.string.ad_id_rewarded);

        // An id shorter than 9 chars skips the load; the result goes to RewardedLoadCallback.
        if (adUnitId == null || adUnitId.length() < 9) {
            return;
        }

        RewardedAd.load(this, adUnitId,
                new AdRequest.Builder().build(), new RewardedLoadCallback(this));
    }

    /**
     * Opens url when it is longer than 4 chars and some activity resolves it; otherwise runs the
     * fallback, if one is given. url must be non-null.
     */
    public final void openLinkOrRun(final String url, final AdsLoader runnable) {
        if (url.length() > 4) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return;
            }
        }

        if (runnable != null) {
            runnable.run();
        }
    }
}
