/*
 * Handles a failed hold key lookup on HoldDialog, treating a 404 as a sign that the key is free.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.R;

class HoldKeyErrorListener implements Response.ErrorListener {
    private final HoldDialog owner;
    private final boolean allowEdit;
    private final int lineIndex;

    HoldKeyErrorListener(HoldDialog owner, boolean allowEdit, int lineIndex) {
        this.owner = owner;
        this.allowEdit = allowEdit;
        this.lineIndex = lineIndex;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // On 404 the key does not exist, so the dialog closes and the callback receives the typed
        // hold number, false, and the stored allowEdit flag and line index.
        if (response != null && response.statusCode == 404) {
            owner.dismiss();
            owner.callback.onHoldConfirmed(owner.holdNoInput.getText().toString(),
                    false, allowEdit, lineIndex);
        } else {
            // Other HTTP statuses go to showErrorForCode. With no response at all, a network error
            // alert is shown, and only this branch sets canSubmit to true.
            if (response != null && response.statusCode != 404) {
                owner.showErrorForCode(HoldDialog.TAG, response.statusCode);
            } else {
                Log.d(HoldDialog.TAG, "Error: " + error.getMessage());
                owner.showAlert(HoldDialog.TAG, owner.context.getString(R.string.error_network));
                owner.canSubmit = true;
            }
        }
    }
}
