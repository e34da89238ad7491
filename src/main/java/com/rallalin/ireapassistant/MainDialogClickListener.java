/*
 * Dialog button listener that ignores which button was pressed and always asks the main activity
 * to prepare a refresh before login.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    MainDialogClickListener(MainActivity act)
    {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.prepareRefreshPreLogin();
    }
};
