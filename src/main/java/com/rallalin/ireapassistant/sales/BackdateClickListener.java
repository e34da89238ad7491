/*
 * Click handler that runs a date-dependent flow on the activity, but only behind permission
 * checks. If the activity's formatted document date differs from today's, actions 61 and 611 are
 * both required. If the two dates match, 61 alone is enough. With permission, a backdated activity
 * first shows a confirm dialog; otherwise startReturnFlow runs at once. Without permission, an
 * error dialog appears instead.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;

import java.util.Date;

class BackdateClickListener implements View.OnClickListener {
    final SalesActivity activity;

    BackdateClickListener(SalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Date now = new Date();

        // Both dates are compared as strings made by the activity's dateFormat, so two instants
        // that format identically count as equal even if their times differ.
        if(!activity.dateFormat.format(now).equals(activity.dateFormat.format(activity.docDate))){
            if(activity.app.hasAction(61) && activity.app.hasAction(611)){
                if(activity.isBackdated()) {
                    // Each branch hands the dialog its own pair of listeners, so changing the
                    // confirm handling of one branch leaves the other untouched.
                    AppUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.warning_msg_date), new ConfirmActionListener(this), new NeutralDialogListener(this));
                }else{
                    activity.startReturnFlow();
                }
            }else {
                // This branch titles the error with the backdate text, while the same-date branch
                // uses the generic permission title.
                DialogUtils.showDialog(activity.getString(R.string.text_backdate_transaction), activity.getString(R.string.error_permission), activity);
            }
        }else{
            if(activity.app.hasAction(61)){

                if(activity.isBackdated()) {
                    AppUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.warning_msg_date), new ConfirmDialogListener2(this), new CancelDialogListener2(this));
                }else{
                    activity.startReturnFlow();
                }
            }else{
                DialogUtils.showDialog(activity.getString(R.string.error_permission_title), activity.getString(R.string.error_permission), activity);
            }
        }
    }
}
