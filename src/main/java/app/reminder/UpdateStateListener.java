/*
 * Install-state listener for an in-app update. Once the download completes, it shows an indefinite
 * snackbar on the wrap view. The snackbar's restart action is a RestartClickListener built with
 * the same update manager.
 */
package app.reminder;

import com.blogspot.fentaro.reminder.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

public final class UpdateStateListener implements InstallStateUpdatedListener {
    public final BaseReminderActivity activity;
    public final AppUpdateManager appUpdateManager;

    public UpdateStateListener(BaseReminderActivity activity, AppUpdateManager appUpdateManager) {
        this.activity = activity;
        this.appUpdateManager = appUpdateManager;
    }

    @Override
    public final void onStateUpdate(InstallState installState) {
        // The restart prompt appears only once the update is downloaded.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // The bar stays until the user acts or it is replaced.
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.wrap), R.string.update_downloaded,
                    Snackbar.LENGTH_INDEFINITE);
            // The action gets this listener's update manager and kind 1.
            snackbar.setAction(R.string.restart, new RestartClickListener(appUpdateManager, 1));
            // The action text colour is given as a packed ARGB int.
            snackbar.setActionTextColor(-12285697);
            snackbar.show();
        }
    }
}
