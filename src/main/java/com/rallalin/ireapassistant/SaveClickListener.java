/*
 * Click listener that saves the master IP through the settings activity when its button is
 * pressed.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SaveClickListener(SettingActivity act)
    {
        super();
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.saveMasterIp();
    }
}
