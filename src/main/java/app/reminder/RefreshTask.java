package app.reminder;

public final class RefreshTask implements Runnable {
    public final BaseReminderActivity activity;
    public final boolean force;

    public RefreshTask(BaseReminderActivity baseReminderActivity, boolean b) {
        activity = baseReminderActivity;
        force = b;
    }

    @Override
    public final void run() {
        final BaseReminderActivity baseReminderActivity = activity;
        // Runs only when forced and the banner image view exists; otherwise it does nothing.
        if (baseReminderActivity.bannerImage != null && force) {
            baseReminderActivity.cacheRandomPair();
        }
    }
}
