/*
 * Runs the card-payment screen for a sale. A host activity holds a headless sales worker and a
 * form fragment that records a card payment, saves the sale and prints a receipt. The form reads
 * the current sale, the default pay method and the printer settings from the application object.
 * It checks the typed card number, the amount and the printer choice, then builds a Payment and
 * passes the sale up through SalesCallback. The activity forwards the sale to the fragment tagged
 * "SalesFragment"; its onSaleProcessed callback then either shows the error or calls printReceipt
 * on the fragment tagged "ChildFragment", which prints by printer model, resets the app's sale,
 * counts the sale and moves on.
 */
package com.rallalin.ireapassistant.sales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.SalesFragment2;
import com.rallalin.ireapassistant.printing.BluetoothReceiptTask;
import com.rallalin.ireapassistant.printing.DocumentPrintTask;
import com.rallalin.ireapassistant.printing.EpsonPrintService;
import com.rallalin.ireapassistant.printing.PaymentPrintTask;
import com.rallalin.ireapassistant.printing.PrintJobTask;
import com.rallalin.ireapassistant.printing.PrintPaymentTask;
import com.rallalin.ireapassistant.printing.PrintReceiptTask;
import com.rallalin.ireapassistant.printing.PrintSalesTask;
import com.rallalin.ireapassistant.printing.PrintTask2;
import com.rallalin.ireapassistant.printing.PrintTask5;
import com.rallalin.ireapassistant.printing.PrintTask7;
import com.rallalin.ireapassistant.printing.ReceiptBuilder;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask2;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask3;
import com.rallalin.ireapassistant.printing.SalesPrintTask;
import com.rallalin.ireapassistant.printing.SalesPrintTask2;
import com.rallalin.ireapassistant.printing.SalesPrintTask3;
import com.rallalin.ireapassistant.printing.SalesPrintTask4;
import com.rallalin.ireapassistant.printing.SalesPrintTask5;
import com.rallalin.ireapassistant.printing.SalesPrintTask6;
import com.rallalin.ireapassistant.printing.SalesPrintTask7;
import com.rallalin.ireapassistant.printing.SalesReceiptTask;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;

import app.pay.response.ResponseParser;
import app.pay.response.model.PaymentResponse;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

/**
 * Routes calls between the form and the headless worker: it receives onSales from the form and the
 * processing callbacks from SalesFragment2, finding each fragment by the tag it was given in
 * onCreate.
 */
public class PayCardActivity extends BaseActivity implements SalesFragment2.SalesCallback, SalesCallback
{
    /**
     * Log tag for the activity's own lines; the inner fragment logs under its own class name.
     */
    private static final String LOG_TAG = PayCardActivity.class.getName();
    /**
     * Assigned in onCreate; onSales uses it to get the reference that is passed along with the
     * sale.
     */
    private iReapAssistant app;

    /**
     * Hands a finished sale and the app's reference to the headless worker, found by tag. If the
     * worker is missing or still loading an earlier request, the call does nothing and shows no
     * message, so a sale arriving during loading is dropped rather than queued.
     */
    @Override
    public void onSales(Sales sales)
    {
        SalesFragment2 frag = (SalesFragment2) getSupportFragmentManager().findFragmentByTag("SalesFragment");
        if (frag != null && !frag.isLoading()) {
            frag.postProcessSale(sales, app.getReference());
        }
    }

    @Override
    public void onStatus(String msg)
    {
        // The message argument is not shown; only a fixed log line is written before the progress
        // indicator appears.
        Log.d(LOG_TAG, "sales frame preexecute");
        showProgress();
    }

    @Override
    public void onSalesResult(ErrorInfo errInfo, List<Sales> salesList)
    {
        // Only logs; lists of sales are not used by this screen.
        Log.d(LOG_TAG, "sales frame postGetexecute");
    }

    /**
     * Single-sale results are ignored here; onSaleProcessed is the callback that moves this screen
     * forward.
     */
    @Override
    public void onSaleResult(ErrorInfo errInfo, Sales sales)
    {
    }

    @Override
    public void onSaleProcessed(ErrorInfo errInfo, Sales sales)
    {
        // Closes the progress shown by onStatus before branching, so the indicator goes away on
        // both success and error.
        Log.d(LOG_TAG, "sales frame postexecute");
        hideProgress();

        // Printing and navigation happen only when there is no error, so a failed save leaves the
        // user on the form with the data still entered.
        if (errInfo != null) {
            showErrorDialog(LOG_TAG, errInfo);
        }
        else {
            // The form is found by the tag it was added under in onCreate; if no fragment has that
            // tag, nothing is printed and the screen stays put.
            PayCardFragment childFrag = (PayCardFragment) getSupportFragmentManager().findFragmentByTag("ChildFragment");
            if (childFrag != null) {
                childFrag.printReceipt(sales);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_card);

        // The cast throws if the application object is not an iReapAssistant.
        app = (iReapAssistant) this.getApplication();

        Bundle extras = getIntent().getExtras();
        // getString with a default gives "" when the value is missing, so only an exact "RETURN"
        // changes the title; the form decides return behaviour from the sale's own type, not from
        // this extra.
        if (extras != null && extras.containsKey("type") && extras.getString("type", "").equals("RETURN")) {
            // getActionBar returns null when the theme has no framework action bar, hence the
            // check before setting the title.
            if (getActionBar() != null) getActionBar().setTitle(getResources().getString(R.string.title_activity_pay_card_return));
        }

        // Only on a fresh start: after recreation the fragment manager restores the form under
        // "ChildFragment", and adding it again would stack a second form in the container.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            // newPaymentFragment lets another screen supply its own form while keeping this
            // container and tag, which onSaleProcessed relies on.
            PayCardFragment frag = newPaymentFragment();
            trans.add(R.id.container, frag, "ChildFragment");
            trans.commit();
        }

        // The worker has no view and is looked up by tag rather than keyed on savedInstanceState,
        // so a restored instance is reused and a new one is added only when none exists.
        SalesFragment2 frag = (SalesFragment2) getSupportFragmentManager().findFragmentByTag("SalesFragment");
        if (frag == null) {
            frag = SalesFragment2.newInstance("SalesFragment");
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(frag, "SalesFragment");
            trans.commit();
        }
    }


    /**
     * The payment form this screen shows; the cash, electronic and credit screens give their own.
     */
    PayCardFragment newPaymentFragment()
    {
        // Called only from the fresh-start branch of onCreate; after recreation the restored
        // fragment is used instead.
        return new PayCardFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pay_card, menu);
        // Returning true shows the inflated menu; its confirm item is acted on by the form
        // fragment, not here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        // Passing to super lets the event reach the fragments, so the form's onOptionsItemSelected
        // sees the confirm item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The payment form. It binds the sale into its views and checks input on confirm, then builds
     * and saves the Payment; after the activity reports a successful save, printReceipt prints and
     * navigates. The package-private fields and the hooks newPayment, savePayment, showNextScreen
     * and shouldPrint are what another form in this package can reuse or override.
     */
    public static class PayCardFragment extends androidx.fragment.app.Fragment implements ResponseParser.Listener
    {
        /**
         * Source of the current sale, pay method, formats, currency, current user and printer
         * settings; set in onCreateView.
         */
        iReapAssistant app;
        /**
         * The sale being paid, read from the app in onCreateView; when the app has none, the views
         * below stay unbound.
         */
        Sales sales;
        /**
         * Its name becomes the payment type, and it is handed to every print path.
         */
        PayMethod payMethod;
        private TextView dateView;
        private TextView docNoView;
        private TextView currencyView;
        private TextView totalView;
        private EditText cardNoInput;
        private EditText cardNameInput;
        private EditText amountPaidInput;
        private EditText approvalInput;
        /**
         * Decides shouldPrint and gates the printer checks in printerReady; its first state comes
         * from the "autoPrint" preference.
         */
        CheckBox printCheckBox;
        /**
         * The host activity seen as SalesCallback, valid from onAttach to onDetach; savePayment
         * checks it for null.
         */
        private SalesCallback listener;

        /**
         * Null on a device without Bluetooth; every Bluetooth print branch checks for null and for
         * the adapter being enabled before use.
         */
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        /**
         * Time of the last accepted confirm in elapsedRealtime milliseconds; read and written only
         * by tappedTwice.
         */
        private long lastClickTime = 0;

        @Override
        public void onAttach(Context activity)
        {
            // The cast throws ClassCastException when the host does not implement SalesCallback,
            // so this form can only sit in such an activity.
            listener = (SalesCallback) activity;
            super.onAttach(activity);
        }

        @Override
        public void onDetach()
        {
            // Cleared so that a save after detaching does not call into the old activity;
            // savePayment then skips the call.
            listener = null;
            super.onDetach();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_pay_card, container, false);

            // Needed for this fragment's onOptionsItemSelected to receive the confirm menu item.
            setHasOptionsMenu(true);

            app = (iReapAssistant) getActivity().getApplication();
            sales = app.getSales();
            payMethod = app.getDefaultPayMethod();
            // Without a sale the bare layout is returned: no field is filled and no listener is
            // set.
            if (sales == null) {
                Log.e(PayCardActivity.PayCardFragment.class.getName(), "found null sales object");
                return rootView;
            }

            // A copy of the app's money format with grouping turned off, so the editable amount
            // has no thousands separators. The rounding mode is copied because a DecimalFormat
            // built from a pattern starts with HALF_EVEN.
            DecimalFormat moneyFormat = new DecimalFormat(app.getMoneyFormat().toPattern());
            moneyFormat.setGroupingUsed(false);
            moneyFormat.setRoundingMode(app.getMoneyFormat().getRoundingMode());


            dateView = (TextView) rootView.findViewById(R.id.form_paycard_date);
            docNoView = (TextView) rootView.findViewById(R.id.form_paycard_no);
            currencyView = (TextView) rootView.findViewById(R.id.form_paycard_currency);
            totalView = (TextView) rootView.findViewById(R.id.form_paycard_total);

            cardNoInput = (EditText) rootView.findViewById(R.id.form_paycard_cardno);
            cardNameInput = (EditText) rootView.findViewById(R.id.form_paycard_cardname);
            amountPaidInput = (EditText) rootView.findViewById(R.id.form_paycard_amountpaid);
            // The amount defaults to the full sale total, so a user who leaves it alone pays
            // exactly the total.
            amountPaidInput.setText(moneyFormat.format(sales.getTotalAmount()));
            approvalInput = (EditText) rootView.findViewById(R.id.form_paycard_approval);

            printCheckBox = (CheckBox) rootView.findViewById(R.id.form_paycard_print);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The preference defaults to false when it has never been written, so printing starts
            // unticked.
            if (preferences.getBoolean("autoPrint", false) == true) {
                Log.d(PayCardActivity.PayCardFragment.class.getName(), "autoprint yes");
                printCheckBox.setChecked(true);
            }
            else {
                Log.d(PayCardActivity.PayCardFragment.class.getName(), "autoprint no");
                printCheckBox.setChecked(false);
            }
            printCheckBox.setOnCheckedChangeListener(
                new AutoPrintToggleListener(PayCardActivity.PayCardFragment.this));

            // The date, number and total are display-only; only the inputs below feed the payment.
            dateView.setText(app.getDateFormat().format(sales.getDocDate()));
            docNoView.setText(sales.getDocNum());
            currencyView.setText(app.getCurrency());
            // Unlike the amount input, the displayed total keeps the app format's grouping.
            totalView.setText(app.getMoneyFormat().format(sales.getTotalAmount()));

            // For a return the amount field cannot be focused or tapped, so the paid amount stays
            // at the prefilled total.
            if (sales.getType().equals("RETURN")) {
                amountPaidInput.setFocusable(false);
                amountPaidInput.setFocusableInTouchMode(false);
                amountPaidInput.setClickable(false);
            }

            Button okButton = (Button) rootView.findViewById(R.id.button_paycard_confirm);
            // The confirm button gets a listener bound to this fragment.
            okButton.setOnClickListener(new PayCardButtonClickListener(this));

            return rootView;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // super's result is returned even after confirming, so this method does not report the
            // item as handled.
            if (item.getItemId() == R.id.action_paycard_confirm) {
                confirmPayment();
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Checks run in a fixed order: the double-tap guard, the card number, parsing the amount,
         * the amount limits and then the printer setup. Each failure returns before anything is
         * saved. Only after all of them pass is a Payment built, given the masked card number and
         * handed to savePayment.
         */
        void confirmPayment()
        {
            // Checked before any validation, so an attempt that fails validation still starts the
            // 2-second window, and a quick retry right after an error message is ignored.
            if (tappedTwice()) {
                return;
            }

            // Blank or whitespace-only input counts as empty; the card name and approval code are
            // not required.
            if (cardNoInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_empty_cardno), Toast.LENGTH_SHORT).show();
                return;
            }

            double amountPaid = 0.0;
            try {
                // A value that cannot be parsed is only logged; the user sees no message and
                // nothing is saved.
                amountPaid = app.parseMoney(amountPaidInput.getText().toString());
            }
            catch (Exception excp) {
                Log.e(PayCardFragment.class.getName(), "error converting amount paid, string " + amountPaidInput.getText().toString());
                return;
            }

            Log.d(PayCardFragment.class.getName(), "amount paid: " + amountPaid);
            // The amount is checked before the printer, so an amount problem is reported first
            // when both apply.
            if (!amountAccepted(amountPaid) || !printerReady()) {
                return;
            }

            // Change is 0 for a card payment even when more than the total was entered.
            Payment payment = newPayment(amountPaid, 0.0);
            // Only the masked card number reaches the payment; the raw text stays in the input
            // field.
            payment.setCardno(maskCardNumber(cardNoInput.getText().toString()));
            payment.setCardname(cardNameInput.getText().toString());
            payment.setApproval(approvalInput.getText().toString());
            savePayment(payment);
        }

        boolean tappedTwice()
        {
            // A tap within 2000 ms of the last accepted one returns true without moving
            // lastClickTime, so the window is measured from the first tap of a burst: taps at 0,
            // 1500 and 2500 ms give accept, reject, accept.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }

        /** Refuses, with its message, an amount below the sale total or above the limit. */
        boolean amountAccepted(double amountPaid)
        {
            Log.d(PayCardFragment.class.getName(), "sales amount: " + sales.getTotalAmount());
            // An amount below the total passes only inside the tolerance, for example with a total
            // of 25.50 an entry of 25.49995 passes while 25.49 is refused with the amount message.
            // Amounts above the total are not refused here except by the limit below.
            if (amountPaid < sales.getTotalAmount()) {
                //tolerance is 0.0001
                if (Math.abs(sales.getTotalAmount() - amountPaid) < 0.0001) {//ignore the small difference
                    Log.d(PayCardFragment.class.getName(), "small diff, just skip it");
                }else {
                    String msg = getResources().getText(R.string.error_amountpaid).toString();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // The limit 9.999999999999E10 equals 99,999,999,999.99; an entry of 100,000,000,000 is
            // refused with a long message that shows the entry, the limit and the currency.
            if (amountPaid > 9.999999999999E10) {
                Toast.makeText(
                    getActivity(),
                    getResources().getString(
                        R.string.msg_limit_amountpaid,
                        app.getMoneyFormat().format(amountPaid),
                        app.getMoneyFormat().format(9.999999999999E10),
                        app.getCurrency()
                    ),
                    Toast.LENGTH_LONG
                ).show();

                return false;
            }

            return true;
        }

        /** Refuses, with its message, printing on no printer or on a TM printer without an address. */
        boolean printerReady()
        {
            // Both checks apply only when printing is ticked; with it unticked, any printer
            // setting passes.
            if (printCheckBox.isChecked() && "NONE".equals(app.getPrinterModel())) {
                DialogUtils.showMessage(
                    getString(R.string.error_noprinter),
                    getActivity()
                );
                return false;
            }

            if (printCheckBox.isChecked() &&
                (app.getPrinterModel().startsWith("TM") && "0.0.0.0".equals(app.getPrinterAddress()))) {
                DialogUtils.showMessage(
                    getString(R.string.error_printer_ip),
                    getActivity()
                );
                return false;
            }
            return true;
        }

        /** A payment of the sale's total by this screen's method. */
        Payment newPayment(double paid, double changes)
        {
            Payment payment = new Payment();
            payment.setType(payMethod.getName());
            payment.setSales(sales);
            payment.setPaid(paid);
            // amount is the sale total while paid is what was entered, so inside the tolerance
            // paid can be slightly below amount.
            payment.setAmount(sales.getTotalAmount());
            // The caller chooses the change; confirmPayment passes 0.
            payment.setChanges(changes);
            return payment;
        }

        /** Stores the payment on the sale and saves the sale through the host activity. */
        void savePayment(Payment payment)
        {
            // The payment is attached before the save is tried, and it stays on the sale even when
            // the save below fails.
            sales.setPayment(payment);

            try {
                // Any exception from here or from onSales is caught and shown as a toast plus a
                // log line; nothing is retried, and the form stays open for another confirm.
                sales.setCreateBy(app.getCurrentUser().getEmail());
                // With no attached listener nothing is saved and no message appears.
                if (listener != null) listener.onSales(sales);
            }
            catch (Exception excp) {
                Toast.makeText(getActivity(), "Failed saving sales data", Toast.LENGTH_SHORT).show();
                Log.e(PayCardFragment.class.getName(), "Failed saving sales data: " + excp.getMessage());
            }
        }

        public String maskCardNumber(String origNumber)
        {
            // Null or empty input gives "", 4 or fewer characters come back unchanged, and other
            // lengths use one of the two masks below. Characters are not checked to be digits, so
            // spaces or dashes are counted and masked like any other.
            if (origNumber == null || origNumber.isEmpty()) {
                return "";
            }
            else if (origNumber.length() >= 16) {
                StringBuffer maskedNumber = new StringBuffer();
                for (int i = 0; i < origNumber.length(); ++i) {
                    // At 16 or more characters the first six and everything from index 12 on stay
                    // visible: "1234567812345678" becomes "123456XXXXXX5678", and with 19
                    // characters the last seven stay visible.
                    if (i > 5 && i < 12) {
                        maskedNumber.append("X");
                    }
                    else {
                        maskedNumber.append(origNumber.charAt(i));
                    }
                }

                return maskedNumber.toString();
            }
            else if (origNumber.length() > 4) {
                // From 5 to 15 characters the first half, rounded down, stays and the rest is
                // masked: "1234567890" becomes "12345XXXXX", and a 7-character number keeps 3.
                int maskMin = origNumber.length() / 2;
                StringBuffer maskedNumber = new StringBuffer();
                for (int i = 0; i < origNumber.length(); ++i) {
                    if (i >= maskMin) {
                        maskedNumber.append("X");
                    }
                    else {
                        maskedNumber.append(origNumber.charAt(i));
                    }
                }

                return maskedNumber.toString();
            }

            return origNumber;
        }

        /**
         * Called by the activity after a successful save. It announces the save, prints when
         * shouldPrint allows, then resets the app's sale, counts the sale and navigates. Those
         * last three steps run whether or not a print path started, and no result from printing is
         * checked here.
         */
        public void printReceipt(Sales sales)
        {
            Toast.makeText(
                getActivity(),
                getResources().getString(R.string.success_sales_saved),
                Toast.LENGTH_SHORT
            ).show();

            if (shouldPrint()) {
                // Print the receipt
                if ("NONE".equals(app.getPrinterModel()) == false && app.getPrinterModel().startsWith("TM") && !"0.0.0.0".equals(app.getPrinterAddress())) {
                    // The service intent carries no extras; the sale and pay method it prints are
                    // left on the application object just before it starts.
                    app.setLastSales(sales);
                    app.setSelectedPayMethod(payMethod);

                    Intent print = new Intent(
                        getActivity(), EpsonPrintService.class
                    );
                    getActivity().startService(print);
                }
                else if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
                    // This Bluetooth model goes through the same service and the same application
                    // state as the branch above, with no device lookup here.
                    app.setLastSales(sales);
                    app.setSelectedPayMethod(payMethod);

                    Intent print = new Intent(
                        getActivity(), EpsonPrintService.class
                    );
                    getActivity().startService(print);
                }
                else if ("SPRT T9 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        // This task gets the app and the activity rather than a device; only the
                        // adapter state is checked here.
                        DocumentPrintTask dt = new DocumentPrintTask(app, getActivity(), sales);
                        dt.setPayMethod(payMethod);
                        dt.execute();
                    }
                }
                else if ("BlueBamboo P25 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        // A builder is used instead of a task, with copy set to false; no
                        // paired-device lookup is done here.
                        ReceiptBuilder builder = new ReceiptBuilder(sales, app);
                        builder.setCopy(false);
                        builder.setPayMethod(payMethod);
                        builder.print();
                    }
                }
                else if ("BellaV SZZCS Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        // Paired-device lookup repeated by most Bluetooth models below: the first
                        // bonded device whose name matches the stored printer name, ignoring case,
                        // is taken. When a stored address is set, it must match too. With the
                        // address null or empty, the first name match in set iteration order wins,
                        // and that order is unspecified when several paired devices share a name.
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            // A device whose name is null never matches, since
                            // equalsIgnoreCase(null) returns false.
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        // When Bluetooth is off, absent, or no paired device matches, nothing
                        // prints and no message is shown; the sale flow still continues below.
                        if (printer != null) {
                            // The matched device is handed to the task together with the activity,
                            // sale and app.
                            PrintJobTask dt = new PrintJobTask(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV EP-58A Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            PaymentPrintTask dt = new PaymentPrintTask(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV EP-80AI Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            PrintPaymentTask dt = new PrintPaymentTask(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Bixolon SPP-R200II Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            // The match decides whether to print; this task is constructed from
                            // the sale and app alone.
                            PrintSalesTask dt = new PrintSalesTask(sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Star mPOP Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            // As above, the match only gates the call; this task takes the app,
                            // activity and sale.
                            BluetoothReceiptTask mt = new BluetoothReceiptTask(app, getActivity(), sales);
                            mt.setPayMethod(payMethod);
                            mt.execute();
                        }
                    }
                }
                else if ("Enibit JZ-SPT12BT Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            SalesPrintTask5 mt = new SalesPrintTask5(printer, getActivity(), sales, app);
                            mt.setPayMethod(payMethod);
                            mt.execute();
                        }
                    }
                }
                else if ("Enibit P 58-B Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            PrintReceiptTask dt = new PrintReceiptTask(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV ZCS05 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            PrintTask7 dt = new PrintTask7(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV ZCS103 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            SalesPrintTask2 dt = new SalesPrintTask2(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV ZCS05_v2 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            PrintTask2 dt = new PrintTask2(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Gowel MP-228N Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            ReceiptPrintTask dt = new ReceiptPrintTask(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Gowel 745 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            SalesPrintTask7 dt = new SalesPrintTask7(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Bixolon SPP-R310 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            // This task takes the sale, app and activity; the matched device is
                            // not passed in.
                            SalesReceiptTask dt = new SalesReceiptTask(sales, app, getActivity());
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("SmartPOS Z91".equals(app.getPrinterModel())) {
                    // The three integrated-terminal models connect through
                    // BluetoothPrinter.connectPrinter first, and a false result skips printing
                    // with no message. An exception's message is shown in a dialog, where
                    // String.valueOf turns a null message into the text "null".
                    try {
                        if (BluetoothPrinter.connectPrinter(getActivity(), app)) {
                            SalesPrintTask dt = new SalesPrintTask(getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                    catch (Exception excp) {
                        DialogUtils.showMessage(String.valueOf(excp.getMessage()), getActivity());
                    }
                }
                else if ("Sunmi V1 / V1s".equals(app.getPrinterModel())) {
                    try {
                        if (BluetoothPrinter.connectPrinter(getActivity(), app)) {
                            SalesPrintTask dt = new SalesPrintTask(getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                    catch (Exception excp) {
                        DialogUtils.showMessage(String.valueOf(excp.getMessage()), getActivity());
                    }
                }
                else if ("Sunmi V2".equals(app.getPrinterModel())) {
                    try {
                        if (BluetoothPrinter.connectPrinter(getActivity(), app)) {
                            // Same connect-then-print steps as the two branches above, with a
                            // different task class for this model.
                            ReceiptPrintTask2 dt = new ReceiptPrintTask2(getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                    catch (Exception excp) {
                        DialogUtils.showMessage(String.valueOf(excp.getMessage()), getActivity());
                    }
                }
                else if ("Panda PRJ 58B Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            PrintTask5 dt = new PrintTask5(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Panda PRJ 58D Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            SalesPrintTask3 dt = new SalesPrintTask3(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("Panda PRJ-R80B Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            SalesPrintTask6 dt = new SalesPrintTask6(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV Z58 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            ReceiptPrintTask3 dt = new ReceiptPrintTask3(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("BellaV Z80 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        if (printer != null) {
                            SalesPrintTask4 dt = new SalesPrintTask4(printer, getActivity(), sales, app);
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else {
                    // Any model string not listed, including "NONE" when shouldPrint returns true,
                    // ends here with the no-printer message; the sale is already saved by then.
                    DialogUtils.showMessage(
                        getString(R.string.error_noprinter),
                        getActivity()
                    );
                }
            }

            // The processed sale has already been given to the print path above, either passed to
            // a task or stored as the last sale for the service. The app's current sale can
            // therefore be replaced by an empty one, and the next call to app.getSales() returns
            // the new empty sale.
            Sales newSales = new Sales();
            app.setSales(newSales);

            // Counted once per saved sale, whether or not a receipt was printed.
            incrementSalesCount();

            // Navigation comes last, so the reset and the counter update are done before this
            // screen is left.
            showNextScreen(sales);
        }

        /**
         * The electronic pay screen overrides this to go on to PaymentCompleteActivity.
         */
        void showNextScreen(Sales sales)
        {
            // Return to sales page.
            Intent itemIntent = new Intent(getActivity(), SalesActivity.class);
            itemIntent.putExtra("Origin", "Sales");
            // With CLEAR_TOP, if a SalesActivity is already in the task, the activities above it,
            // this one included, are finished and the existing instance receives the intent.
            itemIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(itemIntent);
        }

        /**
         * The credit pay screen overrides this to follow the "autoPrint" preference.
         */
        boolean shouldPrint()
        {
            // The checkbox is read at print time, so unticking it after confirming but before the
            // save completes also stops printing.
            return printCheckBox.isChecked();
        }

        private void incrementSalesCount()
        {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A running count of saved sales kept under "numSale" in the default shared
                // preferences, starting from 0 when absent: a stored 41 becomes 42.
                int numSale = pref.getInt("numSale", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("numSale", numSale + 1);
                editor.apply();
                editor.commit();
                Log.d(this.getClass().getName(), "numSale updated");
            }
            catch (Exception excp) {
                // A failure is only logged, so the sale flow goes on and the stored count misses
                // this sale.
                Log.e(PayCardFragment.class.getName(), "failed increment numsale");
            }
        }

        @Override
        public void onResume()
        {
            Log.d(PayCardFragment.class.getName(), "fragment onResume get called");
            // Checked each time the form resumes; when a payment response is present it is logged
            // as coming from mPOS, and null means the form resumes as usual.
            PaymentResponse resp = ResponseParser.parse(getActivity());
            if (resp != null) {
                Log.d(PayCardFragment.class.getName(), "got response from mPOS");
                StringBuilder errmsg = new StringBuilder();

                // Status "100" counts as approved and fills the card number, holder and approval
                // code from the response. The payment is still not saved until the user confirms,
                // and masking happens then. "0" counts as cancelled, and any other status, null
                // included, counts as rejected; both of those only show an alert and change no
                // field.
                if ("100".equals(resp.getStatus())) {
                    Log.d(PayCardFragment.class.getName(), "transaction approved");
                    // The card number is put in the field as received; confirmPayment masks it
                    // only when the payment is built.
                    cardNoInput.setText(resp.getCardNo());
                    cardNameInput.setText(resp.getCardHolder());
                    approvalInput.setText(resp.getApprovalCode());

                    AppUtils.showAlert(
                        getActivity(),
                        getString(R.string.payment_approved)
                    );
                }
                else if ("0".equals(resp.getStatus())) {
                    Log.d(PayCardFragment.class.getName(), "transaction cancelled");

                    AppUtils.showAlert(
                        getActivity(),
                        getString(R.string.error_payment_cancelled)
                    );
                }
                else {
                    Log.d(PayCardFragment.class.getName(), "transaction rejected");

                    AppUtils.showAlert(
                        getActivity(),
                        getString(R.string.error_payment_rejected)
                    );
                }
            }
            else {
                Log.d(PayCardActivity.PayCardFragment.class.getName(), "resume normally");
            }

            super.onResume();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
