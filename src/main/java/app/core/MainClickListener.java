/*
 * Handles the main activity's clicks, one listener per kind, by acting on the activity. Depending
 * on the kind, it asks for a permission, removes the page in the container, opens the menu, shows
 * a page in the container, or runs an AdsLoader. Removing or showing a page goes through the
 * fragment manager at once and then sets the toolbar title.
 */
package app.core;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.reminder.AdsLoader;

import com.blogspot.fentaro.reminder.MainActivity;
import com.blogspot.fentaro.reminder.R;
import com.blogspot.fentaro.reminder.ui.SettingsFragment;

/**
 * kind: 0 the empty text, 1 back, 2 the menu icon, and the menu's entries 3 "perm", 4
 * "settings", 5 "how_to", 6 "my_apps"; each menu entry closes the menu.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Menu entries are kinds 3 and up. The null check covers a click when no menu dialog
        // exists.
        if (kind >= 3 && activity.menuDialog != null) {
            activity.menuDialog.dismiss();
        }
        switch (kind) {
            // The empty text and the menu's perm entry lead to the same contacts permission
            // request.
            case 0:
            case 3:
                activity.requestPermission(Manifest.permission.READ_CONTACTS);
                break;
            case 1: {
                final Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                if (page != null) {
                    // commitNow applies the removal before the toolbar is reset with a null title.
                    // With no page in the container, only the toolbar is reset.
                    activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
                }
                activity.updateToolbar(null);
                break;
            }
            case 2:
                activity.openMenu();
                break;
            case 4:
                showPage(new SettingsFragment(), R.string.settings);
                break;
            case 5:
                showPage(new Fragment(R.layout.how_to), R.string.how_to);
                break;
            case 6:
                new AdsLoader(activity, 0).run();
                break;
            default:
                break;
        }
    }

    /** Shows the page over the list in the container, with its title and back in the toolbar. */
    private void showPage(Fragment page, int titleId) {
        // Replace takes out whatever page the container held. commitNow applies it before the
        // title is set, so the toolbar and container agree.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, page).commitNow();
        activity.updateToolbar(activity.getString(titleId));
    }
}
