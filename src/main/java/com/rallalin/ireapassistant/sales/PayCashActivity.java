package com.rallalin.ireapassistant.sales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rallalin.ireapassistant.utils.KeyboardActionHandler;
import com.rallalin.ireapassistant.utils.MyKeyboardView;

import java.util.List;
import java.util.Set;

/**
 * Cash payment of the sale in app.getSales(), opened from the cart for a method of type "T". The
 * retained SalesFragment posts the sale; the cash fragment then prints and goes back to the list.
 */
public class PayCashActivity extends BaseActivity implements SalesFragment2.SalesCallback, SalesCallback
{
    private static final String LOG_TAG = PayCashActivity.class.getName();
    private iReapAssistant app;

    @Override
    public void onSales(Sales sales)
    {
        // As on the card screen, the sale goes to the retained SalesFragment only while it is idle.
        SalesFragment2 frag = (SalesFragment2) getSupportFragmentManager().findFragmentByTag("SalesFragment");
        if (frag != null && !frag.isLoading()) {
            frag.postProcessSale(sales, app.getReference());
        }
    }

    @Override
    public void onStatus(String msg)
    {
        showProgress();
    }

    @Override
    public void onSalesResult(ErrorInfo errInfo, List<Sales> salesList)
    {
    }

    @Override
    public void onSaleResult(ErrorInfo errInfo, Sales sales)
    {
    }

    @Override
    public void onSaleProcessed(ErrorInfo errInfo, Sales sales)
    {
        hideProgress();

        if (errInfo != null) {
            showErrorDialog(LOG_TAG, errInfo);
        }
        else {
            PayCashFragment childFrag = (PayCashFragment) getSupportFragmentManager().findFragmentByTag("ChildFragment");
            if (childFrag != null) {
                childFrag.printReceipt(sales);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cash);

        app = (iReapAssistant) this.getApplication();

        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.container, new PayCashFragment(), "ChildFragment");
            trans.commit();
        }

        SalesFragment2 frag = (SalesFragment2) getSupportFragmentManager().findFragmentByTag("SalesFragment");
        if (frag == null) {
            frag = SalesFragment2.newInstance("SalesFragment");
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(frag, "SalesFragment");
            trans.commit();
        }
    }

    /**
     * Takes the amount paid on the on-screen keypad (the soft keyboard stays hidden), shows the
     * change as it is typed, and saves the sale once the amount covers the total.
     */
    public static class PayCashFragment extends androidx.fragment.app.Fragment implements KeyboardActionHandler.KeyboardSubmitListener
    {
        iReapAssistant app;
        Sales sales;
        private PayMethod payMethod;
        EditText amountPaidField;
        TextView changeField;
        private CheckBox printCheckBox;
        private MyKeyboardView keyboardView;
        private SalesCallback listener;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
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
            View rootView = inflater.inflate(R.layout.fragment_pay_cash, container, false);

            app = (iReapAssistant) getActivity().getApplication();
            sales = app.getSales();
            payMethod = app.getDefaultPayMethod();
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
            amountPaidField.addTextChangedListener(new AmountChangeWatcher(this, app.getMoneyFormat()));
            amountPaidField.setOnTouchListener(new NoKeyboardTouchListener(this));
            amountPaidField.setOnClickListener(new PayCashClickListener(this));
            amountPaidField.setOnFocusChangeListener(new PayCashFocusListener(this));
            rootView.findViewById(R.id.button_paycash_clear).setOnClickListener(new ClearTextClickListener(this));

            // The keypad types into the focused field; its OK key confirms (onSubmit).
            keyboardView = (MyKeyboardView) rootView.findViewById(R.id.keyboardview);
            keyboardView.setKeyboard(new Keyboard(getActivity(), R.xml.keypad));
            keyboardView.setPreviewEnabled(false);
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(getActivity(), this));

            printCheckBox = (CheckBox) rootView.findViewById(R.id.form_paycash_print);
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
            if (v != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        void hideKeyboard()
        {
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
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // As in AmountChangeWatcher, an empty field counts as nothing paid.
            double amountPaid = 0.0;
            try {
                if (!amountPaidField.getText().toString().isEmpty()) {
                    amountPaid = app.parseMoney(amountPaidField.getText().toString());
                }
            }
            catch (Exception excp) {
                Log.e(PayCashFragment.class.getName(), "error converting amount paid, string " + amountPaidField.getText().toString());
                return;
            }

            // Less than the total is refused, within the card screen's 0.0001 tolerance.
            if (amountPaid < sales.getTotalAmount() && Math.abs(sales.getTotalAmount() - amountPaid) >= 0.0001) {
                Toast.makeText(getActivity(), getResources().getText(R.string.error_amountpaid).toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The upper bound is 99,999,999,999.99 (9.999999999999E10). Anything larger is refused
            // with a message that shows both the entered amount and this limit in the app's money
            // format.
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

                return;
            }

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

            Payment payment = new Payment();
            payment.setType(payMethod.getName());
            payment.setSales(sales);
            payment.setPaid(amountPaid);
            payment.setAmount(sales.getTotalAmount());
            payment.setChanges(amountPaid - sales.getTotalAmount());
            sales.setPayment(payment);

            try {
                sales.setCreateBy(app.getCurrentUser().getEmail());
                if (listener != null) listener.onSales(sales);
            }
            catch (Exception excp) {
                Toast.makeText(getActivity(), "Failed saving sales data", Toast.LENGTH_SHORT).show();
                Log.e(PayCashFragment.class.getName(), "Failed saving sales data: " + excp.getMessage());
            }
        }

        /**
         * Runs once the sale is saved: the receipt is printed as on the card screen, the sale is
         * reset and the "numSale" counter moves on.
         */
        public void printReceipt(Sales sales)
        {
            Toast.makeText(
                getActivity(),
                getResources().getString(R.string.success_sales_saved),
                Toast.LENGTH_SHORT
            ).show();

            if (printCheckBox.isChecked()) {
                // Print the receipt
                if ("NONE".equals(app.getPrinterModel()) == false && app.getPrinterModel().startsWith("TM") && !"0.0.0.0".equals(app.getPrinterAddress())) {
                    app.setLastSales(sales);
                    app.setSelectedPayMethod(payMethod);

                    Intent print = new Intent(
                        getActivity(), EpsonPrintService.class
                    );
                    getActivity().startService(print);
                }
                else if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
                    app.setLastSales(sales);
                    app.setSelectedPayMethod(payMethod);

                    Intent print = new Intent(
                        getActivity(), EpsonPrintService.class
                    );
                    getActivity().startService(print);
                }
                else if ("SPRT T9 Bluetooth".equals(app.getPrinterModel())) {
                    // When Bluetooth is off or absent, every Bluetooth branch skips printing with
                    // no message, and the flow still continues to reset.
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        DocumentPrintTask dt = new DocumentPrintTask(app, getActivity(), sales);
                        dt.setPayMethod(payMethod);
                        dt.execute();
                    }
                }
                else if ("BlueBamboo P25 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        ReceiptBuilder builder = new ReceiptBuilder(sales, app);
                        builder.setCopy(false);
                        builder.setPayMethod(payMethod);
                        builder.print();
                    }
                }
                else if ("BellaV SZZCS Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printer = null;
                        // A paired device is chosen by case-insensitive name. When a printer
                        // address is configured, it must also match. A null or empty address
                        // accepts the first device found with that name, so two paired printers
                        // with the same name make the choice depend on iteration order.
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                    printer = device;
                                    break;
                                }
                            }
                        }

                        // If no paired device matches, nothing is printed and no error is shown.
                        if (printer != null) {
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

                        // A paired match is required here, but this task is not given the device,
                        // only the sale and app.
                        if (printer != null) {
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

                        // The matched device only gates printing here, because the task is built
                        // from the app and context.
                        if (printer != null) {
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

                        // The device lookup only gates printing, because this task takes the sale,
                        // app and context.
                        if (printer != null) {
                            SalesReceiptTask dt = new SalesReceiptTask(sales, app, getActivity());
                            dt.setPayMethod(payMethod);
                            dt.execute();
                        }
                    }
                }
                else if ("SmartPOS Z91".equals(app.getPrinterModel())) {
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
                    DialogUtils.showMessage(
                        getString(R.string.error_noprinter),
                        getActivity()
                    );
                }
            }

            app.setSales(new Sales());
            incrementSalesCount();

            Intent itemIntent = new Intent(getActivity(), SalesActivity.class);
            itemIntent.putExtra("Origin", "Sales");
            itemIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(itemIntent);
        }

        private void incrementSalesCount()
        {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                pref.edit().putInt("numSale", pref.getInt("numSale", 0) + 1).commit();
            }
            catch (Exception excp) {
                Log.e(PayCashFragment.class.getName(), "failed increment numsale");
            }
        }
    }
}
