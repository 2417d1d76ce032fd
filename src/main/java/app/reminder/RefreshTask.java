/*
 * Runnable that picks a new cached random pair when forced and once the activity's banner image
 * exists.
 */
package app.reminder;

public final class RefreshTask implements Runnable {
    public final BaseReminderActivity activity;
    public final boolean force;

    public RefreshTask(BaseReminderActivity baseReminderActivity, boolean force) {
        activity = baseReminderActivity;
        this.force = force;
    }

    @Override
    public final void run() {
        // Without force, or before the banner view is bound, it does nothing.
        if (activity.bannerImage != null && force) {
            activity.cacheRandomPair();
        }
    }
}
