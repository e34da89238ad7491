/*
 * Click handler that makes its view open the support email flow through
 * LoginActivity.sendSupportEmail.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginClickListener(LoginActivity act) {
        activity = act;
    }

    public void onClick(View v) {
        activity.sendSupportEmail();
    }
}
