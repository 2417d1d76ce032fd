package com.blogspot.fentaro.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import host.AppHost;
import host.ContactsProvider;

/** A device as the start has it: WorkManager started from the manifest, the contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ContactsProvider contacts;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Start-up and WorkManager keep their instances in statics, which outlive each test's
        // application.
        for (Field field : new Field[] {AppInitializer.class.getDeclaredField("sInstance"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        AppHost.startManifestProviders(app);
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    protected MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Launches as the launcher does and allows each permission asked. */
    protected MainActivity launchAllowed() {
        final MainActivity activity = launch(null);
        AppHost.allowPermissions(activity);
        return activity;
    }

    /** The date that is days away from today, yearsAgo years back, as contacts store it. */
    protected static String date(int days, int yearsAgo) {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.add(Calendar.YEAR, -yearsAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** Each row on the screen as "name | when". */
    protected static List<String> rows(MainActivity activity) {
        final RecyclerView list = activity.findViewById(R.id.rvEvents);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvWhen)).getText());
        }
        return rows;
    }

    /** The work that is enqueued and not finished, read after the enqueues WorkManager has queued. */
    protected List<WorkSpec> enqueuedWork() throws Exception {
        final WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        final FutureTask<List<WorkSpec>> read = new FutureTask<>(() -> {
            final List<WorkSpec> specs = new ArrayList<>();
            for (String id : workManager.getWorkDatabase().workSpecDao().getAllUnfinishedWork()) {
                specs.add(workManager.getWorkDatabase().workSpecDao().getWorkSpec(id));
            }
            return specs;
        });
        workManager.getWorkTaskExecutor().executeOnBackgroundThread(read);
        return read.get();
    }

    /** Lets an installed app handle the intent, as a browser or the store does. */
    protected void installHandler(Intent intent) {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The next activity started with the action, passing over the others started before it. */
    protected static Intent nextStarted(Activity activity, String action) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && !action.equals(intent.getAction())) {
            continue;
        }
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
