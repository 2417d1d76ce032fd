/*
 * Main screen that lists upcoming contact events in a RecyclerView and drives the permission flow
 * that loads them. onCreate checks and binds the layout, wires the click listeners, schedules
 * reminders, and then asks for READ_CONTACTS. requestPermission loads events once contacts are
 * granted and, on Android 13 and later, chains to POST_NOTIFICATIONS. A granted non-contacts
 * permission posts one notification per event unless the launch intent set dont_notify. Repeated
 * denials go to handlePermissionDenied, which opens the app settings only shortly after
 * lastSettingsTime. updateEmptyState switches between the empty view and the list.
 */
package com.blogspot.fentaro.reminder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.blogspot.fentaro.reminder.ui.NoPiaLinearLayoutManager;

import app.core.MainClickListener;
import app.core.PermissionDeniedRunnable;
import app.core.ReminderSource;

import app.events.ContactEvent;
import app.events.DebugLog;
import app.events.EventUtils;

import app.reminder.AdsLoader;
import app.reminder.BaseReminderActivity;
import app.reminder.PersonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends BaseReminderActivity {

    public static final int NO_FLAGS = 0;
    public View iconView;
    /**
     * Permissions row of the menu dialog; it stays null until openMenu first builds the dialog.
     */
    public View permView = null;
    public TextView titleView;
    public View emptyView;
    public View menuButton;
    public View backView;
    /**
     * Built on the first openMenu call and reused afterwards.
     */
    public AlertDialog menuDialog;
    public RecyclerView eventList;
    /**
     * Upcoming contact events; null until the contacts permission is granted, and the same list
     * object is handed to eventAdapter.persons.
     */
    public ArrayList events = null;
    /**
     * Read from the auto_cancel_notif preference and passed to every notification this screen
     * posts.
     */
    public boolean autoCancelNotif;
    /**
     * Taken from the launch intent's dont_notify extra; the notification pass it suppresses resets
     * it to false.
     */
    public boolean dontNotify;
    public PersonAdapter eventAdapter;
    /**
     * Compared with the current time in handlePermissionDenied to choose between opening the
     * settings page and posting a runnable.
     */
    public long lastSettingsTime;
    /**
     * Registered at field initialization because AndroidX requires result launchers to be
     * registered before the activity starts; the result goes to a ReminderSource built with
     * argument 0.
     */
    public final ActivityResultLauncher contactsPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ReminderSource(this, 0)
    );

    /**
     * Same as the contacts launcher, but its result goes to a ReminderSource built with argument
     * 1.
     */
    public final ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ReminderSource(this, 1)
    );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent so the root can become the content view after the checks
        // below.
        var view = getLayoutInflater().inflate(R.layout.activity_main, null, false);

        // Verify the layout contains every view this screen needs
        int missingId = 0;
        if ((RelativeLayout) ViewBindings.findChildViewById(view, R.id.bar) == null) {
            missingId = R.id.bar;
        } else if ((FrameLayout) ViewBindings.findChildViewById(view, R.id.container) == null) {
            missingId = R.id.container;
        } else if ((ImageView) ViewBindings.findChildViewById(view, R.id.ivBack) == null) {
            missingId = R.id.ivBack;
        } else if ((ImageView) ViewBindings.findChildViewById(view, R.id.ivIcon) == null) {
            missingId = R.id.ivIcon;
        } else if ((ImageView) ViewBindings.findChildViewById(view, R.id.ivMenu) == null) {
            missingId = R.id.ivMenu;
        } else if ((RecyclerView) ViewBindings.findChildViewById(view, R.id.rvEvents) == null) {
            missingId = R.id.rvEvents;
        } else if ((ViewStub) ViewBindings.findChildViewById(view, R.id.stub_update) == null) {
            missingId = R.id.stub_update;
        } else if ((TextView) ViewBindings.findChildViewById(view, R.id.tvEmpty) == null) {
            missingId = R.id.tvEmpty;
        } else if ((TextView) ViewBindings.findChildViewById(view, R.id.tvTitle) == null) {
            missingId = R.id.tvTitle;
        }
        // A missing view fails fast with its full resource name, for example "Missing required
        // view with ID: <package>:id/tvTitle".
        if (missingId != 0) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a CoordinatorLayout, or this cast throws ClassCastException.
        setContentView((CoordinatorLayout) view);

        // Shared 12-hour format used by EventUtils, producing for example "09:05 PM" in an English
        // locale; it is replaced on every onCreate.
        EventUtils.dateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        emptyView = findViewById(R.id.tvEmpty);
        emptyView.setOnClickListener(new MainClickListener(this, 0));

        eventList = findViewById(R.id.rvEvents);


        eventAdapter = new PersonAdapter(this);
        // The adapter's data source is a ReminderSource built with argument 2.
        eventAdapter.dataSource = new ReminderSource(this, 2);

        RecyclerView.LayoutManager layoutManager = new NoPiaLinearLayoutManager(this, null, 0, 0);
        eventList.setLayoutManager(layoutManager);
        eventList.setAdapter(eventAdapter);

        // UI components
        iconView = findViewById(R.id.ivIcon);
        titleView = findViewById(R.id.tvTitle);
        backView = findViewById(R.id.ivBack);
        backView.setOnClickListener(new MainClickListener(this, 1));

        menuButton = findViewById(R.id.ivMenu);
        menuButton.setOnClickListener(new MainClickListener(this, 2));

        // Initialize event reminders
        EventUtils.scheduleReminders(this, prefs.getInt("time", 10 * 60));

        // Read here so that requestPermission can pass it to each notification later.
        autoCancelNotif = prefs.getBoolean("auto_cancel_notif", false);

        // Check if we should not show notifications
        Bundle extras = getIntent().getExtras();
        dontNotify = extras != null && extras.getBoolean("dont_notify", false);

        Log.i("mik", "getAction: " + dontNotify);

        // The AdsLoader with argument 2 runs on this thread's looper 1234 ms after onCreate.
        new Handler().postDelayed(new AdsLoader(this, 2), 1234L);

        // events is still null here, so the empty view is shown until contacts load.
        updateEmptyState();
        // Starts the permission chain: events are loaded, and notifications requested, only after
        // this permission is granted.
        requestPermission(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Check if we should not show notifications
        Bundle extras = intent.getExtras();
        // A new intent without the extra sets the flag back to false, so an earlier dont_notify
        // does not carry over.
        dontNotify = extras != null && extras.getBoolean("dont_notify", false);

        Log.i("mik", "onNewIntent getAction: " + dontNotify);
    }

    @Override
    public final void openMenu() {
        try {
            // The dialog and its listeners are built once; later calls only refresh the
            // permissions row and show the dialog again.
            if (menuDialog == null) {
                final var builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);

               var  inflaterMenuLayout = getLayoutInflater().inflate(R.layout.menu, null, false);

                permView = inflaterMenuLayout.findViewById(R.id.perm);
                permView.setOnClickListener(new MainClickListener(this, 3));
                inflaterMenuLayout.findViewById(R.id.settings).setOnClickListener(new MainClickListener(this, 4));
                inflaterMenuLayout.findViewById(R.id.how_to).setOnClickListener(new MainClickListener(this, 5));
                inflaterMenuLayout.findViewById(R.id.my_apps).setOnClickListener(new MainClickListener(this, 6));

                builder.setView(inflaterMenuLayout);

                menuDialog = builder.create();
                menuDialog.setCanceledOnTouchOutside(true);
            }

            // The permissions row is hidden only when both contacts and notifications are granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                permView.setVisibility(View.GONE);
            } else {
                permView.setVisibility(View.VISIBLE);
            }
            menuDialog.show();

        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged rather than thrown.
            DebugLog.logError(e);
        }
    }

    public final void updateEmptyState() {
        // Does nothing until onCreate has bound both views.
        if (emptyView != null && eventList != null) {
            // A null or empty list shows the empty view in place of the list.
            if (events != null && events.size() >= 1) {
                emptyView.setVisibility(View.GONE);
                eventList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                eventList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles one permission at a time and is re-entered for notifications once contacts are
     * granted.
     */
    public final void requestPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Events are fetched only when the list is null or empty, so repeated grants keep the
            // list already loaded.
            if (Manifest.permission.READ_CONTACTS.equals(permission)) {
                // Contacts permission granted, load contacts
                if ((events == null) || (events.size() < 1))
                    events = EventUtils.getUpcomingEvents(this);

                updateEmptyState();

                if (eventAdapter != null) {
                    // The adapter gets the same list object, so later changes to events are also
                    // visible to it.
                    eventAdapter.persons = events;
                    eventAdapter.notifyDataSetChanged();
                }

                // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so
                // older versions skip the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermission(Manifest.permission.POST_NOTIFICATIONS);
                }

            } else if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // Schedule reminders unless this launch asked not to notify
                if (!dontNotify) {
                    // One notification is posted per loaded event; nothing is posted while events
                    // is null.
                    if (events != null) {
                        for (int i = 0; i < events.size(); i++) {
                            EventUtils.showNotification(getApplicationContext(),
                                    (ContactEvent) events.get(i),
                                    autoCancelNotif, false);
                        }
                    }
                } else {
                    // The suppressed pass clears the flag, so the next granted call posts
                    // notifications.
                    dontNotify = false;
                }
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // The user has denied this permission before, so the request is not launched again
            // from here.
            handlePermissionDenied(permission);
        } else {
            // Request permission using the appropriate launcher
            if (Manifest.permission.READ_CONTACTS.equals(permission)) {
                // The result comes back through the ReminderSource registered with the matching
                // launcher.
                contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }


    /**
     * A null title restores the home header with the app name, icon and menu; any other title
     * hides those and shows a back arrow. INVISIBLE keeps the hidden item's space in the bar,
     * while GONE removes the icon from the layout.
     */
    public final void updateToolbar(String title) {
        if(title == null) {
            backView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);

            titleView.setText(R.string.app_name);
        }else{
            iconView.setVisibility(View.GONE);
            menuButton.setVisibility(View.INVISIBLE);

            backView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public final void handlePermissionDenied(String str) {
        // How long ago lastSettingsTime was: set 300 ms ago gives 300 and opens settings, while
        // 500 ms ago posts the runnable instead.
        long elapsed = System.currentTimeMillis() - lastSettingsTime;
        // A negative gap fails the lower bound and, like any gap of 444 ms or more, falls through
        // to the runnable.
        if (elapsed > -1L && elapsed < 444L) {
            try {
                Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                in.addCategory(Intent.CATEGORY_DEFAULT);
                in.setData(Uri.parse("package:" + getPackageName()));
                // The settings page opens in its own task and leaves no entry in history or
                // recents.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(in);
            } catch (Exception ex) {
                // Failures such as ActivityNotFoundException when no settings screen handles the
                // intent are logged.
                DebugLog.logError(ex);
            }
            // Once settings have been opened, the runnable is not posted as well.
            return;
        }
        // Otherwise the denial is handled later on the main thread through App.mainHandler.
        PermissionDeniedRunnable runnable = new PermissionDeniedRunnable(this, str);
        Handler handler = App.mainHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
