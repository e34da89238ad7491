/*
 * Editor action listener that starts the ReturnAddFragment search when the keyboard's Done action
 * fires.
 */
package com.rallalin.ireapassistant.sales;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ImeDoneListener implements TextView.OnEditorActionListener {
    private final ReturnAddFragment owner;

    ImeDoneListener(ReturnAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.submitSearch();
        }
        // Returns false in every case, so the action is not consumed and default handling still
        // runs.
        return false;
    }
}
