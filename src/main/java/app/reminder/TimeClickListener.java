package app.reminder;

import android.app.TimePickerDialog;

import androidx.preference.Preference;

public final class TimeClickListener implements Preference.OnPreferenceClickListener {

    public final TimePreference owner;

    public TimeClickListener(final TimePreference owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        owner.syncTime();
        // Splits total minutes into hour and minute; for example, 545 gives minute 5 and hour 9.
        int minute = owner.timeMinutes % 60;
        int hour = (owner.timeMinutes - minute) / 60;

        TimePickerDialog timePickerDialog = new TimePickerDialog(owner.getContext(),
                new TimeSetListener(owner), hour, minute, false);
        timePickerDialog.show();

        // Returning false leaves the click unconsumed, so the default handling still runs.
        return false;
    }
}
