/*
 * Shows the document number and currency-formatted amount of a finished payment, both taken from
 * the launching intent's extras. It sends the user back to SalesActivity from either the
 * check-status button or the back key. Both paths share lastClickTime, so a second press of either
 * within 3 seconds is ignored.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;

public class PaymentCompleteActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView docNumView, amountView;
    private iReapAssistant app;
    /**
     * Shared by onBackPressed and onClick, so a back press also blocks the button for 3 seconds,
     * and the reverse.
     */
    private long lastClickTime = 0;

    private void initViews() {
        docNumView = findViewById(R.id.docnum);
        amountView = findViewById(R.id.amount);
        findViewById(R.id.button_check_status).setOnClickListener(this);
    }

    /**
     * super is not called, so back does not just finish this screen; it always opens SalesActivity
     * instead.
     */
    @Override
    public void onBackPressed() {
        // ignore repeated presses within 3 seconds
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        Intent i = new Intent(this, SalesActivity.class);
        i.putExtra("Origin", "Sales");
        // With CLEAR_TOP, if SalesActivity is already in the task, the activities above it,
        // including this one, are finished.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_check_status) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 3000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
            Intent i = new Intent(this, SalesActivity.class);
            i.putExtra("Origin", "Sales");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_complete);
        app = (iReapAssistant) getApplication();
        initViews();

        Bundle extras = getIntent().getExtras();
        // With no extras at all, both views keep the text set in the layout; only a present bundle
        // with a missing key clears a view to "".
        if (extras != null) {
            if(extras.containsKey("docnum"))
                docNumView.setText(extras.getString("docnum"));
            else
                docNumView.setText("");

            // Written as currency, a space, then the amount run through the app's money format; a
            // missing or non-double value reads as 0.
            if(extras.containsKey("amount"))
                amountView.setText(String.format("%s %s", app.getCurrency(), app.getMoneyFormat().format(extras.getDouble("amount", 0))));
            else
                amountView.setText("");
        }
    }
}
