/*
 * WorkManager job that posts a low-importance progress notification, then one notification per
 * upcoming contact event, then removes the progress notification and reports success. The progress
 * notification uses the event.check channel and id 11; each event notification receives the
 * auto_cancel_notif preference and the silent input flag.
 */
package com.blogspot.fentaro.reminder.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.events.ContactEvent;
import app.events.EventUtils;

import com.blogspot.fentaro.reminder.R;

import java.util.ArrayList;

import static android.content.Context.NOTIFICATION_SERVICE;
import static android.os.Build.VERSION.SDK_INT;

public class WorkerCheckEvent extends Worker {

    public WorkerCheckEvent(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context ctx = getApplicationContext();
        if (ctx != null){
            String channelId = "event.check";
            NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
            String title = ctx.getString(R.string.app_name);
            String message = ctx.getString(R.string.event_check_desc);
            // Channels exist only from Android 8 (API 26); creating an existing channel id again
            // has no effect, so repeating this on every run is harmless.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                NotificationChannel channel = new NotificationChannel(channelId, title,
                        NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
            NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification);
            // Notify
            nm.notify(11,notification.build());
        }

        ArrayList<ContactEvent> events = EventUtils.getUpcomingEvents(getApplicationContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stored setting, defaulting to false when never set.
        boolean cancelAuto = preferences.getBoolean("auto_cancel_notif", false);
        // Supplied by whoever enqueues this work through its input Data; false when absent.
        boolean silent = getInputData().getBoolean("silent",false);
        for (int i=0; i<events.size(); i++){
            EventUtils.showNotification(getApplicationContext(),events.get(i), cancelAuto, silent);
        }
        NotificationManager nm = (NotificationManager) getApplicationContext().
                getSystemService(NOTIFICATION_SERVICE);
        // Uses the same id 11 as the progress notification; with no upcoming events it appears and
        // disappears almost at once.
        nm.cancel(11);
        // Report success with a status message
        return Result.success(new Data.Builder().
                putString("receive_massage", "events check was successful").build());
    }
}
