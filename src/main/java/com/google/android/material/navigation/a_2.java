package com.google.android.material.navigation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/** Makes the notification channel of the event notifications. */
public final class a_2 {
    private a_2() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel b(String channelId, String name) {
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
