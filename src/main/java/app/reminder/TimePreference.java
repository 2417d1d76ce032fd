package app.reminder;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.events.EventUtils;

import java.util.Calendar;

/**
 * The reminder time, persisted as minutes since midnight. A click opens a time picker at it
 * (TimeClickListener); a picked time is stored and the reminders are rescheduled (syncTime).
 */
public class TimePreference extends Preference {
    public int timeMinutes = 10 * 60;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(new TimeClickListener(this));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, timeMinutes);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        timeMinutes = getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : timeMinutes);
        showTime();
    }

    /** Persists timeMinutes, shows it and reschedules the reminders at it. */
    public void syncTime() {
        persistInt(timeMinutes);
        showTime();
        EventUtils.scheduleReminders(getContext(), timeMinutes);
    }

    private void showTime() {
        if (EventUtils.dateFormat != null) {
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, timeMinutes / 60);
            cal.set(Calendar.MINUTE, timeMinutes % 60);
            setSummary(EventUtils.dateFormat.format(cal.getTime()));
        }
    }
}
