/*
 * Robolectric tests of the daily reminder work and the notifications it posts. Launching enqueues
 * periodic WorkerCheckEvent work, which the tests read back with enqueuedWork. One test runs the
 * silent check's worker by hand and inspects the notifications it posts. Others check that
 * granting notifications posts today's events, that a notification tap carries dont_notify back
 * into MainActivity, and that a launch carrying that extra posts nothing.
 */
package com.blogspot.fentaro.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.blogspot.fentaro.reminder.ui.WorkerCheckEvent;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RemindersTest extends AppTestBase {

    /**
     * All notifications posted so far, read through the NotificationManager shadow.
     */
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void launchEnqueuesTheDailyCheckAndTheSilentMidnightCheck() throws Exception {
        launch(null);
        final List<WorkSpec> work = enqueuedWork();
        // With the default time, two checks are enqueued, both daily.
        assertEquals(2, work.size());
        for (WorkSpec spec : work) {
            assertEquals(WorkerCheckEvent.class.getName(), spec.workerClassName);
            // 24 * 3600 * 1000 ms is one day.
            assertEquals(24 * 3600 * 1000L, spec.intervalDuration);
        }
        // Exactly one of the two carries silent set to true.
        assertEquals(1, work.stream().filter(spec -> spec.input.getBoolean("silent", false)).count());
    }

    @Test
    public void aReminderSoonAfterMidnightSkipsTheMidnightCheck() throws Exception {
        // 15 minutes after midnight is 00:15; a reminder that close to midnight leaves no separate
        // silent check enqueued.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("time", 15).commit();
        launch(null);
        final List<WorkSpec> work = enqueuedWork();
        assertEquals(1, work.size());
        // The remaining work has empty input, so it is the non-silent daily check.
        assertTrue(work.get(0).input.getKeyValueMap().isEmpty());
    }

    @Test
    public void theCheckNotifiesEachEventOfToday() throws Exception {
        contacts.addEvent(1, "Anna", date(0, 30), 3);
        // Replacing the leading year digits with a dash makes a yearless date for Ben's
        // anniversary today.
        contacts.addEvent(2, "Ben", date(0, 0).replaceFirst("^\\d+", "-"), 1);
        // Carla's birthday is two days off, so it must not be notified.
        contacts.addEvent(3, "Carla", date(2, 40), 3);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_cancel_notif", true).commit();
        launch(null);
        final WorkSpec check = enqueuedWork().stream().filter(spec -> spec.input.getBoolean("silent", false))
                .findFirst().get();
        final WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // The parameters are built by hand with an inline Runnable::run executor so the worker
        // runs on the test thread; the work id and input come from the enqueued spec.
        final WorkerParameters parameters = new WorkerParameters(UUID.fromString(check.id), check.input,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run,
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(), null, null);
        // The configured factory builds the worker named in the spec, falling back to reflection.
        final ListenableWorker worker = workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(app, check.workerClassName, parameters);

        final ListenableWorker.Result result = ((WorkerCheckEvent) worker).doWork();

        assertEquals("events check was successful", result.getOutputData().getString("receive_massage"));
        final List<Notification> posted = notifications();
        // Anna and Ben are today; Carla is not.
        assertEquals(2, posted.size());
        final Notification anna = posted.stream()
                .filter(n -> "Anna".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertTrue(anna.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Turns 30 today"));
        // The auto_cancel_notif preference set above gives FLAG_AUTO_CANCEL.
        assertTrue((anna.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("birthday", anna.getChannelId());
        final Notification ben = posted.stream()
                .filter(n -> "Ben".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // A yearless anniversary gets the plain annToday text with no year count.
        assertEquals(app.getString(R.string.annToday), ben.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("anniversary", ben.getChannelId());
    }

    @Test
    public void allowingNotificationsNotifiesTodaysEventsAndATapReopensWithoutNotifying() {
        contacts.addEvent(1, "Anna", date(0, 30), 3);
        final MainActivity activity = launchAllowed();
        final List<Notification> posted = notifications();
        // Only Anna's event is today, so there is one notification.
        assertEquals(1, posted.size());

        final Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap reopens MainActivity with dont_notify set, which onNewIntent turns into the
        // dontNotify field.
        assertTrue(tap.getBooleanExtra("dont_notify", false));
        activity.onNewIntent(tap);
        assertTrue(activity.dontNotify);
    }

    @Test
    public void aLaunchFromANotificationDoesNotNotifyAgain() {
        contacts.addEvent(1, "Anna", date(0, 30), 3);
        final MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("dont_notify", true));
        // Permissions are granted after launch; with dont_notify set, no notification follows.
        host.AppHost.allowPermissions(activity);
        assertTrue(notifications().isEmpty());
    }
}
