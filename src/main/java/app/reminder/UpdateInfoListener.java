/*
 * Answers the store's update check. When an update is available and may be installed the flexible
 * way, it registers an UpdateStateListener on the manager. It then starts the update flow on the
 * activity, whose result comes back under REQUEST_CODE.
 */
package app.reminder;

import app.events.DebugLog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts the flexible in-app update when the store has one that allows it, listening for its
 * download with UpdateStateListener.
 */
public final class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    public static final int REQUEST_CODE = 17;
    public final BaseReminderActivity activity;
    public final AppUpdateManager appUpdateManager;

    public UpdateInfoListener(BaseReminderActivity activity, AppUpdateManager appUpdateManager) {
        this.activity = activity;
        this.appUpdateManager = appUpdateManager;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // The listener is registered before the flow starts, so the flow's state updates
            // already have a receiver.
            appUpdateManager.registerListener(new UpdateStateListener(activity, appUpdateManager));
            try {
                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE);
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
    }
}
