/*
 * Robolectric tests of MainActivity's menu dialog and the pages it opens in the R.id.container
 * fragment slot. page returns whatever fragment fills that slot, so a null result means the
 * activity is back on its main screen. The tests open the menu by icon and by menu key, and check
 * that the permission entry shows only while access is missing. They also open and close Settings,
 * pick a reminder time and check the stored value, the summary and the rescheduled work, show the
 * how-to text, and open the developer's store page.
 */
package com.blogspot.fentaro.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.work.impl.model.WorkSpec;

import app.events.EventUtils;
import app.reminder.TimePreference;

import host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.Calendar;

public class MenuTest extends AppTestBase {

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theMenuOpensFromTheIconAndTheMenuKeyAndShowsPermOnlyWhileMissing() {
        final MainActivity activity = launch(null);
        activity.findViewById(R.id.ivMenu).performClick();
        // Without permissions the menu offers permView.
        assertTrue(activity.menuDialog.isShowing());
        assertEquals(View.VISIBLE, activity.permView.getVisibility());

        final Object asked = shadowOf(activity).getLastRequestedPermission();
        activity.permView.performClick();
        assertFalse(activity.menuDialog.isShowing());
        // Tapping permView closes the menu and makes a new permission request.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        AppHost.allowPermissions(activity);
        // The menu key opens the same dialog as the icon.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.menuDialog.isShowing());
        assertEquals(View.GONE, activity.permView.getVisibility());
    }

    @Test
    public void settingsShowsInTheContainerAndBackRemovesIt() {
        final MainActivity activity = launchAllowed();
        activity.findViewById(R.id.ivMenu).performClick();
        // The latest dialog is the menu that was just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();

        assertFalse(activity.menuDialog.isShowing());
        assertTrue(page(activity) instanceof PreferenceFragmentCompat);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBack).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivIcon).getVisibility());

        activity.findViewById(R.id.ivBack).performClick();

        // Back pops the fragment, emptying the container and restoring the main title and the menu
        // icon.
        assertNull(page(activity));
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivMenu).getVisibility());
    }

    @Test
    public void aPickedTimeIsStoredShownAndReschedulesTheReminders() throws Exception {
        final MainActivity activity = launchAllowed();
        activity.openMenu();
        activity.menuDialog.findViewById(R.id.settings).performClick();
        final TimePreference time = ((PreferenceFragmentCompat) page(activity)).findPreference("time");

        time.performClick();
        final TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        final ShadowTimePickerDialog shadowPicker = shadowOf(picker);
        // With nothing stored, the picker starts at 10:00.
        assertEquals(10, shadowPicker.getHourOfDay());
        assertEquals(0, shadowPicker.getMinute());
        picker.updateTime(14, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // time is stored in minutes after midnight: 14 * 60 + 30 = 870.
        assertEquals(870, PreferenceManager.getDefaultSharedPreferences(app).getInt("time", 0));
        final Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 14);
        at.set(Calendar.MINUTE, 30);
        // The summary is the picked time formatted with EventUtils.dateFormat.
        assertEquals(EventUtils.dateFormat.format(at.getTime()), time.getSummary().toString());
        // The expected next reminder is tomorrow at 14:30:00.
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.SECOND, 0);
        boolean found = false;
        for (WorkSpec spec : enqueuedWork()) {
            // Any non-silent work starting within 5 seconds of that moment counts; the margin
            // absorbs the time that passes between enqueueing and this check.
            found |= !spec.input.getBoolean("silent", false)
                    && Math.abs(System.currentTimeMillis() + spec.initialDelay - at.getTimeInMillis()) < 5000;
        }
        assertTrue(found);
    }

    @Test
    public void howToShowsItsTextInTheContainer() {
        final MainActivity activity = launchAllowed();
        activity.openMenu();
        activity.menuDialog.findViewById(R.id.how_to).performClick();

        // The how-to page's root view holds the text as its first child.
        final TextView text = (TextView) ((android.view.ViewGroup) page(activity).getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.how_to_text), text.getText().toString());
        assertEquals(activity.getString(R.string.how_to), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void myAppsOpensTheDevelopersStorePage() {
        final MainActivity activity = launchAllowed();
        final Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Developer"));
        // Registering a handler lets the store intent resolve so it can be started.
        installHandler(store);
        activity.openMenu();
        activity.menuDialog.findViewById(R.id.my_apps).performClick();

        assertEquals(store.getData(), nextStarted(activity, Intent.ACTION_VIEW).getData());
        assertFalse(activity.menuDialog.isShowing());
    }
}
