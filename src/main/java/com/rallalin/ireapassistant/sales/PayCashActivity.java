/*
 * Reuses PayCardActivity's payment flow, swapping in its own fragment and leaving out the card
 * menu. PayCashFragment fills the sale header from the application, takes the amount paid through
 * a keypad in the layout, and confirms from either its button or the keypad's OK key. Both paths
 * end in confirmPayment, which guards against a double tap, parses the amount, runs the inherited
 * amount and printer checks, and saves a payment whose change is the amount paid minus the total.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.utils.KeyboardActionHandler;
import com.rallalin.ireapassistant.utils.MyKeyboardView;


/**
 * Cash payment of the sale in app.getSales(), opened from the cart for a method of type "T". The
 * retained SalesFragment posts the sale; the cash fragment then prints and goes back to the list.
 */
public class PayCashActivity extends PayCardActivity
{
    /**
     * Override of the hook, so this screen hosts the cash fragment instead of the card form.
     */
    @Override
    PayCardFragment newPaymentFragment()
    {
        return new PayCashFragment();
    }

    /** Only the card screen has the card form's menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public static class PayCashFragment extends PayCardActivity.PayCardFragment implements KeyboardActionHandler.KeyboardSubmitListener
    {
        /**
         * Package-private, within reach of the same-package listeners that are built with this
         * fragment.
         */
        EditText amountPaidField;
        TextView changeField;
        private MyKeyboardView keyboardView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_pay_cash, container, false);

            // app, sales and payMethod are fields of PayCardFragment; they are set here before any
            // listener or inherited check can read them.
            app = (iReapAssistant) getActivity().getApplication();
            sales = app.getSales();
            payMethod = app.getDefaultPayMethod();
            // With no sale, the bare layout comes back with no listeners attached, so nothing on
            // it can confirm.
            if (sales == null) {
                Log.e(PayCashFragment.class.getName(), "found null sales object");
                return rootView;
            }

            ((TextView) rootView.findViewById(R.id.form_paycash_date)).setText(app.getDateFormat().format(sales.getDocDate()));
            ((TextView) rootView.findViewById(R.id.form_paycash_no)).setText(sales.getDocNum());
            ((TextView) rootView.findViewById(R.id.form_paycash_currency)).setText(app.getCurrency());
            ((TextView) rootView.findViewById(R.id.form_paycash_total)).setText(app.getMoneyFormat().format(sales.getTotalAmount()));

            changeField = (TextView) rootView.findViewById(R.id.form_paycash_changes);
            amountPaidField = (EditText) rootView.findViewById(R.id.form_paycash_amountpaid);
            // The watcher gets the money format so that it parses input the same way the totals
            // are shown.
            amountPaidField.addTextChangedListener(new AmountChangeWatcher(this, app.getMoneyFormat()));
            amountPaidField.setOnTouchListener(new NoKeyboardTouchListener(this));
            amountPaidField.setOnClickListener(new PayCashClickListener(this));
            amountPaidField.setOnFocusChangeListener(new PayCashFocusListener(this));
            rootView.findViewById(R.id.button_paycash_clear).setOnClickListener(new ClearTextClickListener(this));

            // The keypad types into the focused field; its OK key confirms (onSubmit).
            keyboardView = (MyKeyboardView) rootView.findViewById(R.id.keyboardview);
            keyboardView.setKeyboard(new Keyboard(getActivity(), R.xml.keypad));
            keyboardView.setPreviewEnabled(false);
            // The fragment is passed as the KeyboardSubmitListener, which is how the OK key
            // reaches onSubmit.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(getActivity(), this));

            printCheckBox = (CheckBox) rootView.findViewById(R.id.form_paycash_print);
            // The checkbox starts from the "autoPrint" preference and is unticked when that was
            // never set.
            printCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("autoPrint", false));
            printCheckBox.setOnCheckedChangeListener(new AutoPrintListener(this));

            rootView.findViewById(R.id.button_paycash_confirm).setOnClickListener(new PayCashButtonListener(this));

            return rootView;
        }

        /**
         * Shows the keypad for the field and keeps the soft keyboard down.
         */
        void showKeyboard(View v)
        {
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setEnabled(true);
            // A null view skips hiding the soft keyboard, since there is no window token to pass.
            if (v != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        void hideKeyboard()
        {
            // GONE also frees the keypad's space in the layout.
            keyboardView.setVisibility(View.GONE);
            keyboardView.setEnabled(false);
        }

        @Override
        public void onSubmit()
        {
            confirmPayment();
        }

        final void confirmPayment()
        {
            // Same 2000 ms double-tap guard as the card screen.
            if (tappedTwice()) {
                return;
            }

            // As in AmountChangeWatcher, an empty field counts as nothing paid.
            double amountPaid = 0.0;
            // A value that parseMoney rejects is only logged: the user sees no message and the
            // payment is not saved.
            try {
                if (!amountPaidField.getText().toString().isEmpty()) {
                    amountPaid = app.parseMoney(amountPaidField.getText().toString());
                }
            }
            catch (Exception excp) {
                Log.e(PayCashFragment.class.getName(), "error converting amount paid, string " + amountPaidField.getText().toString());
                return;
            }

            // The card screen's amount and printer checks.
            if (!amountAccepted(amountPaid) || !printerReady()) {
                return;
            }

            // Change is the amount paid minus the total, so 100.00 paid on 87.25 gives 12.75;
            // amountAccepted decides whether an underpayment such as 80.00 gets this far.
            savePayment(newPayment(amountPaid, amountPaid - sales.getTotalAmount()));
        }
    }
}
