/*
 * Runnable whose kind picks the job. Kind 0 reloads the banner ad and resets media visibility for
 * a NetworkReceiver's activity. Any other kind asks a GifView to redraw on the next animation
 * frame while it is animating.
 */
package app.reminder;

import com.blogspot.fentaro.reminder.ui.GifView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;

public final class DelayedTask implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final NetworkReceiver networkReceiver = (NetworkReceiver) target;
                // The task runs after a delay, so the activity may be finishing by now, and then
                // nothing is done.
                if (!networkReceiver.activity.isFinishing()) {
                    final BaseReminderActivity activity = networkReceiver.activity;
                    if (!activity.isFinishing()) {
                        final BaseAdView adView = activity.adView;
                        if (adView != null) {
                            adView.loadAd(new AdRequest.Builder().build());
                            // Media visibility is set to 0 only after a new ad request has been
                            // sent.
                            activity.setMediaVisibility(0);
                        }
                    }
                    return;
                }
                return;
            default:
                final GifView gifView = (GifView) target;
                // Redraws only while animating, so a stopped GIF stops asking for frames.
                if (gifView.animating) {
                    gifView.postInvalidateOnAnimation();
                }
                return;
        }
    }
}
