/*
 * Runs one print job per start on an Epson printer through the ePOS2 SDK and reports progress and
 * errors to the UI as local broadcasts. onStartCommand stores the job settings from the intent
 * extras and hands control to an EpsonConnectTask on a new thread. The package-visible steps
 * initPrinter, prepareReceipt, sendPrintJob and finishTransaction share the printer field.
 * initPrinter must succeed first, because every other step returns early while printer is null.
 * When the SDK calls onPtrReceive, the status errors are broadcast and a ServiceStopper thread is
 * started.
 */
package com.rallalin.ireapassistant.printing;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.iReapAssistant;

/**
 * Started service that prints through the Epson ePOS2 SDK. Work runs on separate threads, and
 * results reach the UI as local broadcasts on "com.rallalin.ireapassistant.PrintFilter".
 */
public class EpsonPrintService extends Service implements ReceiveListener {
    static final String TAG = "EpsonPrintService";

    /**
     * Returned from onBind; the class has no members, so a bound client gets nothing to call.
     */
    private LocalBinder binder = new LocalBinder();

    iReapAssistant app;
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothDevice device = null;

    /**
     * Set from the start intent's extras. They keep their previous values when a start intent has
     * no extras.
     */
    private boolean isCopy;
    private int objType = 0;
    private int numCopy = 1;
    /**
     * Created by initPrinter and set back to null by releasePrinter; a null value makes the other
     * steps return false or do nothing.
     */
    private Printer printer;

    public EpsonPrintService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (iReapAssistant) getApplication();
        Log.d(TAG, "service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "service destroyed");
    }

    /**
     * Called by the SDK on the listener registered in initPrinter, after sendData, with the final
     * printer status; only the status object is used here.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int i, final PrinterStatusInfo printerStatusInfo, final String s) {
        Log.d(TAG, "receive print event");
        broadcastPrintInfo(PrinterStatusMessages.getStatusErrors(printerStatusInfo, this));
        // Runs on its own thread so this SDK callback returns right away.
        Thread newSTopperThread = new Thread(new ServiceStopper(this));
        newSTopperThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "p20 print service started");
        // A null intent or null extras leaves the current values in place; the defaults are false,
        // 0 and 1.
        if(intent != null) {
            Bundle extra = intent.getExtras();
            if(extra != null) {
                isCopy = extra.getBoolean("PrintServiceIsCopy", false);
                objType = extra.getInt("PrintServiceObjType", 0);
                numCopy = extra.getInt("PrintServiceNumCopy", 1);
            }
        }

        Thread newConnectThread = new Thread(new EpsonConnectTask(this));
        newConnectThread.start();

        // If the process is killed, the system will not recreate the service just to run it again
        // with a null intent.
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Opens the connection and starts a transaction. A connect failure is broadcast and returns
     * false. If beginTransaction fails, the printer is disconnected, and a failing disconnect
     * returns false.
     */
    private boolean connectPrinter() {
        if (printer == null) {
            return false;
        }

        try {
            String connectString;
            // An exact match on the model name chooses a Bluetooth address; any other model
            // connects over TCP to the configured address.
            if("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
                connectString = "BT:" + device.getAddress();
            } else {
                connectString = "TCP:" + app.getPrinterAddress();
            }
            Log.d(TAG, "connect string: " + connectString);
            printer.connect(connectString, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            broadcastPrintInfo(PrinterStatusMessages.describeException(e, "connect", EpsonPrintService.this));
            Log.d(TAG, "error connecting to printer", e);
            return false;
        }

        boolean isBeginTransactionSuccess = false;
        try {
            printer.beginTransaction();
            isBeginTransactionSuccess = true;

        } catch (Exception e) {
            broadcastPrintInfo(PrinterStatusMessages.describeException(e, "beginTransaction", EpsonPrintService.this));
            Log.d(TAG, "error create transaction", e);
        }

        if (isBeginTransactionSuccess == false) {
            try {
                printer.disconnect();
            } catch (Epos2Exception e2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the receipt layout by objType: 1 prints a hold receipt numCopy times, 2 prints a sales
     * receipt, and any other value, including the default 0, uses ReceiptPrinter16.
     */
    final boolean prepareReceipt() {
        Log.d(TAG, "prepare receipt");
        if (printer == null) {
            return false;
        }

        if(objType == 1) {
            HoldReceiptPrinter5 receiptPrinter = new HoldReceiptPrinter5(printer, app);
            return receiptPrinter.printCopies(numCopy);
        } else if(objType == 2) {
            SalesReceiptPrinter10 receiptPrinter = new SalesReceiptPrinter10(printer, app);
            return receiptPrinter.printReceipt();
        } else {
            ReceiptPrinter16 receiptPrinter = new ReceiptPrinter16(printer, app);
            receiptPrinter.setCopy(isCopy); // set is copy

            //printing logo
            if(app.isPrintLogo()) {
                // The logo path comes from the default shared preferences key "pathLogo"; when it
                // is missing, an empty string is passed.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                String pathLogo = pref.getString("pathLogo", "");
                receiptPrinter.setLogoPath(pathLogo);
            }
            return receiptPrinter.printReceipt();
        }
    }

    /**
     * endTransaction and disconnect are in separate try blocks, so a failure in the first still
     * lets the disconnect run. releasePrinter then runs in every case where printer was set.
     */
    final void finishTransaction() {
        if (printer == null) {
            return;
        }

        try {
            printer.endTransaction();
        } catch (final Exception e) {
            Log.d(TAG, "failed end transaction", e);
            broadcastPrintInfo(PrinterStatusMessages.describeException(e, "endTransaction", EpsonPrintService.this));
        }

        try {
            printer.disconnect();
        } catch (final Exception e) {
            Log.d(TAG, "failed disconnecting", e);
            broadcastPrintInfo(PrinterStatusMessages.describeException(e, "disconnect", EpsonPrintService.this));
        }
        releasePrinter();
    }

    /**
     * Clears queued commands and detaches this service as listener before dropping the reference,
     * so later steps see null and stop.
     */
    final void releasePrinter() {
        if (printer == null) {
            return;
        }
        printer.clearCommandBuffer();
        printer.setReceiveEventListener(null);
        printer = null;
    }

    /**
     * Builds a new Printer for the configured model. On any failure the error is broadcast and
     * printer keeps its previous value.
     */
    final boolean initPrinter() {
        try {
            // The model name is looked up in AppUtils2; a model missing from the map gives
            // null, and the unboxing fails into the catch below.
            printer = new Printer(((Integer) AppUtils2.getPrinterColumnMap().get(app.getPrinterModel())).intValue(), 0, EpsonPrintService.this);
        } catch (Exception e) {
            broadcastPrintInfo(PrinterStatusMessages.describeException(e, "initializeObject", EpsonPrintService.this));
            Log.d(TAG, "failed initialize object", e);
            return false;
        }
        // The listener is registered only after construction succeeds; it is what routes the job
        // result to onPtrReceive.
        printer.setReceiveEventListener(this);
        return true;
    }

    /**
     * Connects, checks the status, then queues the buffered commands with sendData. Returns false,
     * and disconnects when a connection was made, whenever the job cannot be sent.
     */
    final boolean sendPrintJob() {
        if (printer == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // Warnings are broadcast even when the printer turns out to be ready.
        PrinterStatusInfo status = printer.getStatus();
        broadcastPrintInfo(PrinterStatusMessages.getStatusWarnings(status, EpsonPrintService.this));

        // A printer that is disconnected or offline gets its error text broadcast before
        // disconnecting.
        if (!isPrinterReady(status)) {
            broadcastPrintInfo(PrinterStatusMessages.getStatusErrors(status, EpsonPrintService.this));
            try {
                printer.disconnect();
            } catch (Exception e2) {
            }
            return false;
        }

        try {
            printer.sendData(Printer.PARAM_DEFAULT);
            return true;
        } catch (Exception e) {
            broadcastPrintInfo(PrinterStatusMessages.describeException(e, "sendData", EpsonPrintService.this));
            try {
                printer.disconnect();
            } catch (Exception e2) {
            }
            return false;
        }
    }

    /**
     * The message is logged before the check, so null and empty messages still reach the log but
     * are never broadcast.
     */
    void broadcastPrintInfo(final String message) {
        Log.d(TAG, "sending: " + message);
        if (message == null || message.isEmpty()) {
            return;
        }

        Intent intent = new Intent("com.rallalin.ireapassistant.PrintFilter");
        intent.putExtra("PrintInfo", message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Ready means a non-null status whose connection and online flags are both not Printer.FALSE.
     */
    private boolean isPrinterReady(final PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }
}
