package com.rallalin.ireapassistant.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Payment;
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
        private Sales sales;
        private SalesCallback listener;
        private long lastClickTime = 0;

        @Override
        public void onAttach(Context activity)
        {
            listener = (SalesCallback) activity;
            super.onAttach(activity);
        }

        @Override
        public void onDetach()
        {
            listener = null;
            super.onDetach();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_pay_electronic, container, false);

            app = (iReapAssistant) getActivity().getApplication();
            sales = app.getSales();
            payMethod = app.getDefaultPayMethod();
            if (sales == null) {
                Log.e(PayFragment.class.getName(), "found null sales object");
                return rootView;
            }

            ((TextView) rootView.findViewById(R.id.form_payelectronic_date)).setText(app.getDateFormat().format(sales.getDocDate()));
            ((TextView) rootView.findViewById(R.id.form_payelectronic_no)).setText(sales.getDocNum());
            ((TextView) rootView.findViewById(R.id.form_payelectronic_method)).setText(payMethod.getName());
            ((TextView) rootView.findViewById(R.id.form_payelectronic_currency)).setText(app.getCurrency());
            ((TextView) rootView.findViewById(R.id.form_payelectronic_total)).setText(app.getMoneyFormat().format(sales.getTotalAmount()));

            printCheckBox = (CheckBox) rootView.findViewById(R.id.form_payelectronic_print);
            printCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("autoPrint", false));
            printCheckBox.setOnCheckedChangeListener(new AutoPrintCheckListener(this));

            rootView.findViewById(R.id.button_payelectronic_confirm).setOnClickListener(new PayButtonClickListener(this));

            return rootView;
        }

        final void confirmPayment()
        {
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The printer checks run before the Payment is built and saved. A sale that cannot be
            // printed as requested is therefore never posted.
            if (printCheckBox.isChecked() && "NONE".equals(app.getPrinterModel())) {
                DialogUtils.showMessage(
                    getString(R.string.error_noprinter),
                    getActivity()
                );
                return;
            }

            if (printCheckBox.isChecked() &&
                (app.getPrinterModel().startsWith("TM") && "0.0.0.0".equals(app.getPrinterAddress()))) {
                DialogUtils.showMessage(
                    getString(R.string.error_printer_ip),
                    getActivity()
                );
                return;
            }

            // The method pays the exact total: no change.
            Payment payment = new Payment();
            payment.setType(payMethod.getName());
            payment.setSales(sales);
            payment.setPaid(sales.getTotalAmount());
            payment.setAmount(sales.getTotalAmount());
            payment.setChanges(0.0);
            sales.setPayment(payment);

            try {
                sales.setCreateBy(app.getCurrentUser().getEmail());
                if (listener != null) listener.onSales(sales);
            }
            catch (Exception excp) {
                Toast.makeText(getActivity(), "Failed saving sales data", Toast.LENGTH_SHORT).show();
                Log.e(PayFragment.class.getName(), "Failed saving sales data: " + excp.getMessage());
            }
        }

        /**
         * After the card screen's printReceipt has printed and reset the sale, the completion
         * screen shows the paid document instead of the sales list.
         */
        @Override
        void showNextScreen(Sales sales)
        {
            Intent doneIntent = new Intent(getActivity(), PaymentCompleteActivity.class);
            doneIntent.putExtra("docnum", sales.getDocNum());
            doneIntent.putExtra("amount", sales.getTotalAmount());
            startActivity(doneIntent);
        }
    }
}
