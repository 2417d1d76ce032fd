package com.blogspot.fentaro.reminder.ui;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.blogspot.fentaro.reminder.R;

/** The settings page: the reminder time and whether reminders are dismissed when tapped. */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the list beneath it in the container.
        view.setBackgroundResource(R.color.page);
    }
}
