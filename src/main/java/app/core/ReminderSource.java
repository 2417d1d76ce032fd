package app.core;

import android.Manifest;

import androidx.activity.result.ActivityResultCallback;

import com.blogspot.fentaro.reminder.MainActivity;

/**
 * tag 0 gets the contacts permission result and tag 1 the notifications result: a grant goes on
 * through requestPermission, a denial to handlePermissionDenied. tag 2 is the adapter's data
 * source, whose context opens the contacts.
 */
public final class ReminderSource implements ActivityResultCallback<Boolean> {
    public final MainActivity context;
    public final int tag;

    public ReminderSource(MainActivity activity, int tag) {
        this.context = activity;
        this.tag = tag;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        final String permission = tag == 0
                ? Manifest.permission.READ_CONTACTS : Manifest.permission.POST_NOTIFICATIONS;
        if (granted != null && granted) {
            context.requestPermission(permission);
        } else {
            context.handlePermissionDenied(permission);
        }
    }
}
