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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import java.util.List;
import java.util.Set;

/**
 * Electronic payment (a method of type "E") of the sale in app.getSales(). The whole total is paid
 * by the chosen method; once saved, the completion screen shows the document and its amount.
 */
public class PayElectronicActivity extends BaseActivity implements SalesFragment2.SalesCallback, SalesCallback
{
    private static final String LOG_TAG = PayElectronicActivity.class.getName();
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
            PayFragment childFrag = (PayFragment) getSupportFragmentManager().findFragmentByTag("ChildFragment");
            if (childFrag != null) {
                childFrag.printReceipt(sales);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_electronic);

        app = (iReapAssistant) this.getApplication();

        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.container, new PayFragment(), "ChildFragment");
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

    public static class PayFragment extends androidx.fragment.app.Fragment
    {
        iReapAssistant app;
        private Sales sales;
        private PayMethod payMethod;
        private CheckBox printCheckBox;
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

            Intent doneIntent = new Intent(getActivity(), PaymentCompleteActivity.class);
            doneIntent.putExtra("docnum", sales.getDocNum());
            doneIntent.putExtra("amount", sales.getTotalAmount());
            startActivity(doneIntent);
        }

        private void incrementSalesCount()
        {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                pref.edit().putInt("numSale", pref.getInt("numSale", 0) + 1).commit();
            }
            catch (Exception excp) {
                Log.e(PayFragment.class.getName(), "failed increment numsale");
            }
        }
    }
}
