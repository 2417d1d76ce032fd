/*
 * Broadcast receiver that, when any network reports CONNECTED, posts a DelayedTask on the
 * activity's ad view to reload the ad about 1.3 seconds later.
 */
package app.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;

public final class NetworkReceiver extends BroadcastReceiver {
    public final BaseReminderActivity activity;

    public NetworkReceiver(BaseReminderActivity baseReminderActivity) {
        activity = baseReminderActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network[] allNetworks = connectivityManager.getAllNetworks();
        int i = 0;
        boolean connected = false;

        // Stops at the first connected network. With none, connected stays false and nothing is
        // posted.
        while (i < allNetworks.length) {
            if (!connectivityManager.getNetworkInfo(allNetworks[i]).getState().equals(NetworkInfo.State.CONNECTED)) {
                ++i;
                continue;
            }
            connected = true;
            break;
        }

        if (connected) {
            final View adView = activity.adView;
            if (adView != null) {
                // Posting on the view runs the task on the UI thread after 1345 ms, and only if
                // the ad view already exists.
                adView.postDelayed(new DelayedTask(this, 0), 1345L);
            }
        }
    }
}
