/*
 * Forwards a preference click to the printer settings handler and returns true, which tells the
 * preference framework the click was handled.
 */
package com.rallalin.ireapassistant;

import android.preference.Preference;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity.PrinterSettingsHandler settings;
    PreferenceClickListener(SettingsActivity.PrinterSettingsHandler setting)
    {
        super();
        settings = setting;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.handlePreferenceClick();
        return true;
    }
}
