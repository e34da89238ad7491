/*
 * Swaps a credit form into PayCardActivity's flow and also receives the date picker's answer. The
 * fragment shows the sale header and customer and starts the due date at the document date.
 * Tapping the date opens a DatePickerFragment, whose result comes back to onDateChosen and from
 * there to setDueDate on the fragment tagged "ChildFragment". Confirming saves the whole total
 * with zero change and that due date.
 */
package com.rallalin.ireapassistant.sales;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalin.ireapassistant.DatePickerFragment;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Payment;

import java.util.Date;

/**
 * Credit sale (a method of type "CR"): the customer of the sale owes the total by a due date. The
 * due date is picked with the app's DatePickerFragment, which answers this activity.
 */
public class PayCreditSalesActivity extends PayCardActivity implements DatePickerFragment.DateChosenListener
{
    /**
     * The type argument is ignored, so any picker that answers this activity sets the due date; a
     * null date or a missing fragment leaves it unchanged.
     */
    @Override
    public void onDateChosen(Date chosen, String type)
    {
        // Relies on the payment fragment having been added under the tag "ChildFragment"; under
        // any other tag this lookup returns null.
        PayCreditFormFragment childFrag = (PayCreditFormFragment) getSupportFragmentManager().findFragmentByTag("ChildFragment");
        if (childFrag != null && chosen != null) {
            childFrag.setDueDate(chosen);
        }
    }

    @Override
    PayCardFragment newPaymentFragment()
    {
        return new PayCreditFormFragment();
    }

    /** Only the card screen has the card form's menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public static class PayCreditFormFragment extends PayCardActivity.PayCardFragment implements View.OnClickListener
    {
        private TextView dueDateText;
        /**
         * Kept in step with dueDateText by setDueDate, and read by submitPayment.
         */
        private Date dueDate;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_pay_creditsales, container, false);

            app = (iReapAssistant) getActivity().getApplication();
            sales = app.getSales();
            payMethod = app.getDefaultPayMethod();
            if (sales == null) {
                Log.e(PayCreditFormFragment.class.getName(), "found null sales object");
                return rootView;
            }

            ((TextView) rootView.findViewById(R.id.form_paycr_date)).setText(app.getDateFormat().format(sales.getDocDate()));
            ((TextView) rootView.findViewById(R.id.form_paycr_no)).setText(sales.getDocNum());
            ((TextView) rootView.findViewById(R.id.form_paycr_currency)).setText(app.getCurrency());
            ((TextView) rootView.findViewById(R.id.form_paycr_total)).setText(app.getMoneyFormat().format(sales.getTotalAmount()));
            TextView customerText = (TextView) rootView.findViewById(R.id.form_paycr_customer);
            // With no customer chosen yet, the field shows the choose-customer prompt instead of a
            // name.
            if (sales.getPartner() != null) {
                customerText.setText(sales.getPartner().getName());
            }
            else {
                customerText.setText(R.string.text_choose_customer);
            }

            // The due date starts at the document date; tapping it opens the date picker.
            dueDateText = (TextView) rootView.findViewById(R.id.form_paycr_duedate);
            dueDateText.setOnClickListener(this);
            // Must come after the dueDateText lookup and the app assignment, since setDueDate uses
            // both.
            setDueDate(sales.getDocDate());

            rootView.findViewById(R.id.button_paycr_confirm).setOnClickListener(new PayCreditClickListener(this));

            return rootView;
        }

        @Override
        public void onClick(View v)
        {
            // The current due date is handed in so the picker opens on it.
            DatePickerFragment.newInstance(dueDate).show(getActivity().getSupportFragmentManager(), "DueDate");
        }

        void setDueDate(Date date)
        {
            dueDate = date;
            dueDateText.setText(app.getDateFormat().format(date));
        }

        void submitPayment()
        {
            // Credit is owed by a customer, who is chosen in the cart.
            if (sales.getPartner() == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.text_choose_customer), Toast.LENGTH_SHORT).show();
                return;
            }

            // The full total is recorded with zero change, so a sale of 120.00 becomes a payment
            // of 120.00 due on dueDate.
            Payment payment = newPayment(sales.getTotalAmount(), 0.0);
            payment.setDueDate(dueDate);
            savePayment(payment);
        }

        /**
         * This screen has no print checkbox: the card screen's printReceipt prints when the
         * "autoPrint" preference is on.
         */
        @Override
        boolean shouldPrint()
        {
            // Defaults to false, so nothing prints unless the preference was switched on.
            return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("autoPrint", false);
        }
    }
}
