/*
 * Handles a successful server reply for a hold key lookup on HoldDialog. A reply that parses into
 * a Hold means the key already exists, so the user is warned and submitting is enabled again.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.Hold;

import org.json.JSONObject;

class HoldKeyCheckListener implements Response.Listener<JSONObject> {
    private final HoldDialog owner;

    HoldKeyCheckListener(HoldDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(HoldDialog.TAG, response.toString());
        try {
            Hold hh = owner.app.getGson().fromJson(response.toString(), Hold.class);
            if (hh != null) {
                owner.canSubmit = true;
                Toast.makeText(owner.context, R.string.error_holdkey_exists,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors are printed and shown in a long toast; canSubmit is left unchanged.
            e.printStackTrace();
            Toast.makeText(owner.context, "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
