/*
 * The start: Robolectric as the device that hosts the app. It does the host's part only: starts
 * the manifest's providers as the system does at process start (WorkManager's start-up), puts the
 * contacts of a CSV file into the contacts stand-in, serves a config folder from ConfigServer,
 * launches MainActivity as the launcher does, answers each permission request as a user tapping
 * Allow, runs the main looper (the 1234 ms AdsLoader included), and prints what the screen shows,
 * the notifications posted and the work enqueued, and writes a PNG of the screen. It asserts
 * nothing. Arguments: contacts CSV (contact id, name, event date, event type), config folder,
 * PNG path; the system property "launches" (default 1) opens the app again that many times, as a
 * user reopening it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.blogspot.fentaro.reminder.MainActivity;
import com.blogspot.fentaro.reminder.R;
import com.blogspot.fentaro.reminder.ui.WorkerCheckEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("host.contacts", args[0]);
        System.setProperty("host.config", args[1]);
        System.setProperty("host.screen", args[2]);
        final Result result = new JUnitCore().run(Request.method(AppHost.class, "launch"));
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the providers that the app's manifest declares, as the system does at process start. */
    public static void startManifestProviders(Context context) throws Exception {
        final ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            final Class<? extends ContentProvider> type = Class.forName(info.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(type).create(info);
        }
    }

    /** Answers each permission request the activity makes as a user tapping Allow. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            answerPermissions(activity, true);
        }
    }

    /**
     * Answers the last permission request as the system's dialog does, Allow or Deny, through
     * the activity's result dispatch.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            shadowOf((Application) activity.getApplicationContext()).grantPermissions(request.requestedPermissions);
        }
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        final Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time, letting the network threads deliver meanwhile. */
    public static void runFor(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        try (ConfigServer server = new ConfigServer(Paths.get(System.getProperty("host.config")))) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("config_url", server.url()).commit();
            startManifestProviders(app);
            final ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("host.contacts")), StandardCharsets.UTF_8)) {
                final String[] cells = line.split(",");
                if (cells.length == 4 && cells[0].trim().matches("\\d+")) {
                    contacts.addEvent(Long.parseLong(cells[0].trim()), cells[1].trim(), cells[2].trim(),
                            Integer.parseInt(cells[3].trim()));
                }
            }
            final int launches = Integer.getInteger("launches", 1);
            for (int launch = 1; launch <= launches; launch++) {
                final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
                allowPermissions(controller.get());
                runFor(Duration.ofSeconds(4));
                System.out.println("== launch " + launch);
                show(controller.get());
                if (launch < launches) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    private static void show(MainActivity activity) throws Exception {
        System.out.println("toolbar: " + ((TextView) activity.findViewById(R.id.tvTitle)).getText());
        final RecyclerView list = activity.findViewById(R.id.rvEvents);
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            System.out.println("row: " + ((TextView) row.findViewById(R.id.tv)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvWhen)).getText()
                    + (row.findViewById(R.id.ivHas).getVisibility() == View.VISIBLE ? " | today icon" : ""));
        }
        System.out.println("empty text: " + shown(activity.findViewById(R.id.tvEmpty)));
        System.out.println("banner image: " + shown(activity.findViewById(R.id.myAd))
                + ", banner gif: " + shown(activity.findViewById(R.id.myAdGif))
                + ", ad view: " + shown(activity.findViewById(R.id.adView)));
        final View update = activity.findViewById(R.id.update);
        System.out.println("update panel: " + (update != null && update.isShown() ? "shown" : "hidden"));
        final NotificationManager nm = activity.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        final List<WorkInfo> work = WorkManager.getInstance(activity)
                .getWorkInfosByTag(WorkerCheckEvent.class.getName()).get();
        for (WorkInfo info : work) {
            if (info.getState().isFinished()) {
                continue;
            }
            // Room refuses the main thread.
            final WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(activity)
                    .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
            System.out.println("work: " + spec.workerClassName + " " + info.getState() + ", every "
                    + Duration.ofMillis(spec.intervalDuration) + ", first in " + Duration.ofMillis(spec.initialDelay)
                    + (spec.input.getBoolean("silent", false) ? ", silent" : ""));
        }
        final View root = activity.getWindow().getDecorView();
        final Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        final Path png = Paths.get(System.getProperty("host.screen")).toAbsolutePath();
        Files.createDirectories(png.getParent());
        try (FileOutputStream out = new FileOutputStream(png.toFile())) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static String shown(View view) {
        return view != null && view.isShown() ? "shown" : "hidden";
    }
}
