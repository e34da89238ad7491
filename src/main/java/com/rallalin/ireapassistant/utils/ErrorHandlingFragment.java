/*
 * Base fragment that turns an ErrorInfo into a short toast for the user.
 */
package com.rallalin.ireapassistant.utils;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.ErrorInfo;

public abstract class ErrorHandlingFragment extends Fragment {

    /**
     * The title is accepted but never shown; only the message reaches the toast.
     */
    public void showToast(String title, String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Codes are tested in order, and errorInfo must not be null. Code 0 gives the network message.
     * Code 422 gives the subscription message only when the exception message is exactly "5002";
     * any other 422, and any code not listed, falls through to the generic server error.
     */
    public void showError(String title, ErrorInfo errorInfo){
        if (errorInfo.getCode() == 0) {
            showToast(title, getString(R.string.error_network));
        } else if (errorInfo.getCode() == 400) {
            showToast(title, getString(R.string.error_badrequest));
        } else if (errorInfo.getCode() == 426) {
            showToast(title, getString(R.string.error_update_required));
        } else if (errorInfo.getCode() == 422 && "5002".equals(errorInfo.getExceptionMessage())) {
            showToast(title, getString(R.string.error_subscription_expired));
        } else if (errorInfo.getCode() == 404) {
            showToast(title, getString(R.string.text_dialog_message_warning404));
        } else if (errorInfo.getCode() == 599) {
            showToast(title, getString(R.string.error_master_network));
        } else {
            showToast(title, getString(R.string.error_server));
        }
    }

}
