package app.core;

import android.Manifest;

import com.blogspot.fentaro.reminder.MainActivity;

/**
 * Asks again after a denial, through the permission's own launcher, and notes when: a denial
 * that comes back within 444 ms was not asked by the system, so handlePermissionDenied opens
 * Settings instead.
 */
public final class PermissionDeniedRunnable implements Runnable {
    public final MainActivity activity;
    public final String permission;

    public PermissionDeniedRunnable(MainActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void run() {
        activity.lastSettingsTime = System.currentTimeMillis();
        if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            activity.contactsPermissionLauncher.launch(permission);
        } else {
            activity.notificationPermissionLauncher.launch(permission);
        }
    }
}
