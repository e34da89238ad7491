/*
 * Swaps an electronic-payment fragment into PayCardActivity's flow and leaves out the card menu.
 * The fragment shows the sale header with the chosen method's name and a print checkbox seeded
 * from "autoPrint". confirmPayment saves the exact total with no change once the double-tap and
 * printer checks pass. showNextScreen then sends the user to PaymentCompleteActivity with the
 * document number and amount.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;


/**
 * Electronic payment (a method of type "E") of the sale in app.getSales(). The whole total is paid
 * by the chosen method; once saved, the completion screen shows the document and its amount.
 */
public class PayElectronicActivity extends PayCardActivity
{
    @Override
    PayCardFragment newPaymentFragment()
    {
        return new PayFragment();
    }

    /** Only the card screen has the card form's menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public static class PayFragment extends PayCardActivity.PayCardFragment
    {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_pay_electronic, container, false);

            app = (iReapAssistant) getActivity().getApplication();
            sales = app.getSales();
            // payMethod supplies the method name shown on this screen.
            payMethod = app.getDefaultPayMethod();
            // With no sale, the bare layout comes back without its confirm listener.
            if (sales == null) {
                Log.e(PayFragment.class.getName(), "found null sales object");
                return rootView;
            }

            ((TextView) rootView.findViewById(R.id.form_payelectronic_date)).setText(app.getDateFormat().format(sales.getDocDate()));
            ((TextView) rootView.findViewById(R.id.form_payelectronic_no)).setText(sales.getDocNum());
            ((TextView) rootView.findViewById(R.id.form_payelectronic_method)).setText(payMethod.getName());
            ((TextView) rootView.findViewById(R.id.form_payelectronic_currency)).setText(app.getCurrency());
            ((TextView) rootView.findViewById(R.id.form_payelectronic_total)).setText(app.getMoneyFormat().format(sales.getTotalAmount()));

            // Unticked when "autoPrint" was never set.
            printCheckBox = (CheckBox) rootView.findViewById(R.id.form_payelectronic_print);
            printCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("autoPrint", false));
            printCheckBox.setOnCheckedChangeListener(new AutoPrintCheckListener(this));

            rootView.findViewById(R.id.button_payelectronic_confirm).setOnClickListener(new PayButtonClickListener(this));

            return rootView;
        }

        final void confirmPayment()
        {
            // There is no amount to enter, so only the double-tap guard and the printer check can
            // stop the save.
            if (tappedTwice() || !printerReady()) {
                return;
            }

            // The method pays the exact total: no change.
            savePayment(newPayment(sales.getTotalAmount(), 0.0));
        }

        /**
         * After the card screen's printReceipt has printed and reset the sale, the completion
         * screen shows the paid document instead of the sales list.
         */
        @Override
        void showNextScreen(Sales sales)
        {
            // Reads the sale passed in rather than app.getSales(), which has already been reset by
            // the time this runs.
            Intent doneIntent = new Intent(getActivity(), PaymentCompleteActivity.class);
            doneIntent.putExtra("docnum", sales.getDocNum());
            // The extras "docnum" and "amount" carry the values of getDocNum and getTotalAmount;
            // the receiving screen must read them with these keys and types.
            doneIntent.putExtra("amount", sales.getTotalAmount());
            startActivity(doneIntent);
        }
    }
}
