/*
 * Shows a dialog that collects a hold number, a print-label flag and a copy count, then passes
 * them to a HoldCallback directly or after a server check. When it opens with an existing hold
 * key, the number field is prefilled and locked, and OK closes the dialog and calls
 * onHoldConfirmed at once. Without a key, OK sends a GET for the order at the dialog's date and
 * hold number, and HoldKeyCheckListener and HoldKeyErrorListener take the reply. The minus and
 * plus buttons edit the copy count in its text field, and showErrorForCode and showAlert turn a
 * status code into a message dialog.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HoldDialog extends Dialog implements View.OnClickListener {
    static final String TAG = "com.rallalin.ireapassistant.sales.HoldDialog";

    Context context;
    HoldCallback callback;
    iReapAssistant app;
    /**
     * Guards OK against repeat submission: it is cleared when a submission starts, and OK ignores
     * taps while it is false.
     */
    boolean canSubmit = true;

    private Date date;
    private Button okButton, minusButton, plusButton, cancelButton;
    private CheckBox printCheckBox;
    private EditText copiesInput;
    EditText holdNoInput;
    /**
     * Copy count as last read by the minus and plus buttons; the OK handler parses the text field
     * again into its own local variable.
     */
    private int copies = 1;
    /**
     * Formats the dialog's date as the yyyy-MM-dd path segment of the order lookup URL.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays null unless a non-empty key is passed in; null means OK must look the hold number up
     * on the server first.
     */
    private String holdKey;

    public HoldDialog(Context context, Date date, String holdKey, HoldCallback callback, iReapAssistant app) {
        super(context, R.style.LookupDialog);

        this.context = context;
        this.date = date;
        this.callback = callback;
        this.app = app;

        setContentView(R.layout.holddialog);
        setTitle(R.string.button_text_hold);

        holdNoInput = (EditText) findViewById(R.id.hold_no);
        okButton = (Button) findViewById(R.id.button_hold_ok);
        cancelButton = (Button) findViewById(R.id.button_hold_cancel);
        copiesInput = (EditText) findViewById(R.id.textcopies);
        copiesInput.setText(String.valueOf(copies));
        printCheckBox = (CheckBox) findViewById(R.id.checkprint);
        minusButton = (Button) findViewById(R.id.buttonmin);
        plusButton = (Button) findViewById(R.id.buttonplus);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        // A given key prefills the number field and disables it, so the user confirms that key
        // instead of typing one.
        if (holdKey != null && !holdKey.isEmpty()) {
            this.holdKey = holdKey;
            holdNoInput.setText(holdKey);
            holdNoInput.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_hold_cancel:
                dismiss();
                break;
            case R.id.button_hold_ok:
                // A blank or whitespace-only number shows a toast and leaves the dialog open
                // without submitting.
                if (holdNoInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, R.string.error_empty_holdkey, Toast.LENGTH_SHORT).show();
                } else {
                    if (canSubmit) {
                        boolean printLabel = printCheckBox.isChecked();
                        int copies;
                        try {
                            // Empty or non-numeric text falls back to one copy; any other number
                            // is passed on as typed.
                            copies = Integer.valueOf(copiesInput.getText().toString());
                        } catch (NumberFormatException ex) {
                            copies = 1;
                        }

                        // Cleared before either branch, so a second tap on OK does nothing while
                        // this submission is pending.
                        canSubmit = false;

                        // No preset key: for hold number 12 the lookup path ends in
                        // v1/order/<yyyy-MM-dd>/12, using the raw field text, which appendPath
                        // percent-encodes.
                        if (holdKey == null || holdKey.isEmpty()) {
                            // Look up the order for this date and hold number
                            String url = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/order"))
                                    .buildUpon()
                                    .appendPath(dateFormat.format(date))
                                    .appendPath(holdNoInput.getText().toString())
                                    .build()
                                    .toString();

                            // With a null body this Volley constructor sends a GET; the error
                            // listener also receives the print flag and copy count.
                            JsonObjectRequest req = new JsonObjectRequest(url, null, new HoldKeyCheckListener(this),
                                    new HoldKeyErrorListener(this, printLabel, copies));

                            // A new request queue is created from the dialog's context for each
                            // lookup.
                            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
                            requestQueue.add(req);
                        } else {
                            // With a preset key the dialog closes first, then the callback gets
                            // the key, a true request flag, the print choice and the copy count.
                            dismiss();
                            callback.onHoldConfirmed(holdNoInput.getText().toString(), true,
                                    printLabel, copies);
                        }
                    }
                }
                break;
            case R.id.buttonmin:
                // -
                try {
                    // Unparsable text resets the field to 1 and skips the decrement.
                    copies = Integer.parseInt(copiesInput.getText().toString());
                } catch (Exception ex) {
                    copies = 1;
                    copiesInput.setText(String.valueOf(copies));
                    break;
                }
                // The button never lowers the count below one: 3 becomes 2, while 1 stays 1.
                if ((copies - 1) <= 0) {
                    break;
                }
                --copies;
                copiesInput.setText(String.valueOf(copies));
                break;
            case R.id.buttonplus:
                // +
                try {
                    // Same parse and reset as the minus button; there is no upper limit on the
                    // count.
                    copies = Integer.parseInt(copiesInput.getText().toString());
                } catch (Exception ex) {
                    copies = 1;
                    copiesInput.setText(String.valueOf(copies));
                    break;
                }
                copies++;
                copiesInput.setText(String.valueOf(copies));
                break;
        }

    }

    /**
     * Maps a status code to a message: 0 shows the network error, 400, 422 and 426 each get their
     * own text, and any other code, such as 500, shows the server error.
     */
    public void showErrorForCode(String whichTag, int statusCode) {
        if (statusCode == 0) {
            showAlert(whichTag, context.getString(R.string.error_network));
        } else if (statusCode == 400) {
            showAlert(whichTag, context.getString(R.string.error_badrequest));
        } else if (statusCode == 426) {
            showAlert(whichTag, context.getString(R.string.error_update_required));
        } else if (statusCode == 422) {
            showAlert(whichTag, context.getString(R.string.error_subscription_expired));
        } else {
            showAlert(whichTag, context.getString(R.string.error_server));
        }
    }

    /**
     * The OK button has no listener, so it only closes the alert; the message is logged under the
     * caller's tag.
     */
    public void showAlert(String whichTag, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        Log.d(whichTag, "Showing alert dialog: " + message);
        builder.create().show();
    }

}
