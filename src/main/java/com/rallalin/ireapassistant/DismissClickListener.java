/*
 * Dialog button listener whose click handler performs no action, whichever button is pressed.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    DismissClickListener(MainActivity act)
    {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
};
