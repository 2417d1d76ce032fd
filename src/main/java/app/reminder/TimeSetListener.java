/*
 * Writes the picked time back to the owning preference as minutes since midnight.
 */
package app.reminder;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final TimePreference owner;

    public TimeSetListener(final TimePreference owner) {
        this.owner = owner;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hours, final int minutes) {
        // For example, 14:30 is stored as 870; syncTime is called right after to apply the new
        // value.
        owner.timeMinutes = (60 * hours + minutes);
        owner.syncTime();
    }
}
