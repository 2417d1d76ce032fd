/*
 * A click with kind 1 tells the update manager to complete the downloaded update; any other kind
 * does nothing.
 */
package app.reminder;

import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateManager;

/** The "restart" action of the downloaded-update Snackbar: kind 1 completes the update. */
public final class RestartClickListener implements View.OnClickListener {
    public final AppUpdateManager appUpdateManager;
    public final int kind;

    public RestartClickListener(AppUpdateManager appUpdateManager, int kind) {
        this.appUpdateManager = appUpdateManager;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            // This installs the flexible update that has already downloaded.
            appUpdateManager.completeUpdate();
        }
    }
}
