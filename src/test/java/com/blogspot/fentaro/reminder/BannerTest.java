/*
 * Robolectric tests of the remote config flow. Each test starts a ConfigServer over the
 * stubs/config folder and stores its URL under config_url before the activity launches, so the app
 * fetches from it. launchAndFetch then lets three seconds pass on AppHost, giving the fetch and
 * the downloads time to finish before preferences and files are checked. The tests cover storing
 * the version and the media lists, skipping downloads when the stored version matches, leaving out
 * pairs whose package is installed, and showing a cached banner in place of the ad view, whose
 * every load fails. They also cover playing a GIF and a download that breaks off.
 */
package com.blogspot.fentaro.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.reminder.DownloadTask;

import host.AppHost;
import host.ConfigServer;

import okhttp3.ResponseBody;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest extends AppTestBase {
    /**
     * Prefix of the store links in the config's media pairs; each expected pair is a path followed
     * by this prefix plus a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private ConfigServer server;
    private SharedPreferences prefs;

    @Before
    public void serveConfig() throws Exception {
        // Serves the files under stubs/config; the first test reads the same tree directly to
        // compare downloaded sizes.
        server = new ConfigServer(Paths.get("stubs/config"));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit is synchronous, so the URL is written before the launch reads it.
        prefs.edit().putString("config_url", server.url()).commit();
    }

    @After
    public void stopServing() {
        server.close();
    }

    private MainActivity launchAndFetch() throws Exception {
        final MainActivity activity = launchAllowed();
        // Three seconds on the host clock give the background fetch and the media downloads time
        // to land before any assertion.
        AppHost.runFor(Duration.ofSeconds(3));
        return activity;
    }

    @Test
    public void theConfigIsStoredItsMediaDownloadedAndANewerVersionShowsTheUpdatePanel() throws Exception {
        final MainActivity activity = launchAndFetch();

        // The default of 1 makes the check meaningful: 2 comes back only if the fetch wrote the
        // config's version.
        assertEquals(2L, prefs.getLong("versionId", 1));
        // ma holds path|link pairs flattened into one pipe-joined string, two pairs here, in the
        // config's order.
        assertEquals("/fentaro/tag/master/banner.png|" + STORE + "org.example.calendar|/fentaro/tag/master/banner.gif|"
                + STORE + "org.example.notes", prefs.getString("ma", null));
        // el holds a single file name and a package, joined by a pipe.
        assertEquals("banner.png|org.example.calendar", prefs.getString("el", null));
        // Equal lengths with the served file show that banner.gif was fully downloaded into the
        // app's files dir.
        assertEquals(Files.size(Paths.get("stubs/config/fentaro/tag/master/banner.gif")),
                new File(activity.getFilesDir(), "banner.gif").length());
        final View update = activity.findViewById(R.id.update);
        assertTrue(update.isShown());

        final Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // Registering a handler lets the app find an activity for the market intent when update is
        // tapped.
        installHandler(store);
        update.performClick();
        assertEquals(store.getData(), nextStarted(activity, Intent.ACTION_VIEW).getData());
        activity.findViewById(R.id.skip).performClick();
        assertFalse(update.isShown());
    }

    @Test
    public void anUnchangedVersionKeepsTheCachedFilesAndInstalledAppsAreLeftOut() throws Exception {
        // Storing the config's version beforehand makes this fetch see no change.
        prefs.edit().putLong("versionId", 2).commit();
        final File cached = new File(app.getFilesDir(), "banner.gif");
        // A three-byte marker; a fresh download would overwrite it with the served GIF.
        Files.write(cached.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        final PackageInfo calendar = new PackageInfo();
        calendar.packageName = "org.example.calendar";
        calendar.applicationInfo = new ApplicationInfo();
        calendar.applicationInfo.packageName = calendar.packageName;
        calendar.applicationInfo.enabled = true;
        // Installing the calendar package makes its pair count as already installed.
        shadowOf(app.getPackageManager()).installPackage(calendar);

        launchAndFetch();

        assertEquals("old", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
        // Only the notes pair remains once calendar is installed.
        assertEquals("/fentaro/tag/master/banner.gif|" + STORE + "org.example.notes", prefs.getString("ma", null));
    }

    @Test
    public void onTheNextLaunchACachedBannerShowsWhenTheAdFailsAndATapOpensItsLink() throws Exception {
        // The first launch fills the cache; the second starts with cached media and an ad view
        // whose load fails, so a cached banner takes the ad's place.
        launchAndFetch().finish();
        final MainActivity activity = launchAndFetch();

        final String shown = prefs.getString("mau", "");
        // mau names the shown media; a .gif path goes to the GIF view and anything else to the
        // image view.
        final View banner = activity.findViewById(shown.endsWith(".gif") ? R.id.myAdGif : R.id.myAd);
        assertTrue(banner.isShown());
        assertFalse(activity.findViewById(R.id.adView).isShown());
        // The banner view's tag carries the link stored under mago, which a tap then opens.
        assertEquals(prefs.getString("mago", null), banner.getTag());
        banner.performClick();
        assertEquals(Uri.parse(prefs.getString("mago", null)), nextStarted(activity, Intent.ACTION_VIEW).getData());

        // Each minute another pair shows, picked at random: nine misses in a row keep the shown one.
        for (int minute = 0; minute < 3 && shown.equals(prefs.getString("mau", "")); minute++) {
            // Steps of 61 seconds go just past each minute, so one rotation runs per pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        assertNotEquals(shown, prefs.getString("mau", ""));
    }

    @Test
    public void aGifBannerPlaysItsFrames() throws Exception {
        final MainActivity activity = launchAndFetch();

        // showCachedMedia reports whether the pair could be shown from its cached file;
        // setMediaVisibility then switches views by the type it recorded.
        assertTrue(activity.showCachedMedia("/fentaro/tag/master/banner.gif", STORE + "org.example.notes"));
        activity.setMediaVisibility(activity.shownMediaType);

        // Type 2 is the one that shows gifView.
        assertEquals(2, activity.shownMediaType);
        assertTrue(activity.gifView.isShown());
        assertTrue(activity.gifView.animating);
    }

    @Test
    public void aDownloadThatBreaksOffIsNoSuccessAndLeavesNoFile() {
        // Six header bytes and then a reset, so the read fails partway through the body.
        final InputStream broken = new SequenceInputStream(new ByteArrayInputStream("GIF89a".getBytes(StandardCharsets.US_ASCII)),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        final File file = new File(app.getFilesDir(), "banner.gif");
        final AtomicBoolean shown = new AtomicBoolean();
        final Runnable onSuccess = () -> shown.set(true);
        // The body claims 100 bytes, more than ever arrive; the media type is left null.
        final DownloadTask task = new DownloadTask(file, ResponseBody.create(null, 100, Okio.buffer(Okio.source(broken))), onSuccess);

        // Calling both steps directly on the test thread makes the outcome known as soon as they
        // return.
        task.onPostExecute(task.doInBackground());

        assertFalse(shown.get());
        // The partial file is removed rather than left behind as a truncated banner.
        assertFalse(file.exists());
    }
}
