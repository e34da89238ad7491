/*
 * Android service that prints one job on a Bluetooth POS printer. onCreate binds to
 * PosprinterService, and onStartCommand copies the job options from the intent extras into fields.
 * When the binding connects, the service finds the paired printer, connects, writes a code-page
 * command and hands printerBinder to a print job chosen by objType. Each job receives this service
 * as its PrintResultListener; onPrintSuccess and onPrintFailure report the outcome by local
 * broadcast and stop the service. onDestroy then disconnects the printer and unbinds.
 */
package com.rallalin.ireapassistant.printing;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.User;

import printerbridge.PrinterBinder;
import printerbridge.PrinterTaskCallback;

import java.text.ParseException;
import java.util.Date;

import net.posprinter.service.PosprinterService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import printercommands.PrinterCommands;

import printjobs.ReceiptPrintJob;
import printjobs.StockPrintJob;
import printjobs.LabelPrintJob;
import printjobs.QrCodePrintJob;
import printjobs.PrintResultListener;
import printjobs.OrderPrintJob;

public class PandaPrinterService extends Service implements PrintResultListener {

    private static final String TAG = "PandaPrinterService";
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Static field replaced on each connection; the print jobs write to the printer through it.
     */
    public static PrinterBinder printerBinder;
    private iReapAssistant app;
    /**
     * Chooses the print job in connectAndPrint: 1 label, 2 stock, 9 QR code, 10 order. Any other
     * value, including the default 0, prints a receipt.
     */
    private int objType = 0;
    private boolean isCopy;
    private boolean showPrice = true;
    private User cashier;
    private int numCopies = 1;
    private Date startDate = new Date();
    private Date endDate = new Date();
    private String trxId;
    private String qrCode;

    /**
     * Sends the message as the PrintInfo extra of a local broadcast with action
     * com.rallalin.ireapassistant.PrintFilter; null or empty messages are dropped.
     */
    private void sendPrintBroadcast(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("sending: " + message);
        if (message != null && !message.isEmpty()) {
            Intent broadcastIntent = new Intent("com.rallalin.ireapassistant.PrintFilter");
            broadcastIntent.putExtra("PrintInfo", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

    }

    /**
     * Waits five seconds before broadcasting and stopping. An interrupt during the wait is only
     * printed, and the broadcast and stop still run.
     */
    @Override
    public void onPrintSuccess() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendPrintBroadcast("Print Success");
        stopSelf();
    }

    @Override
    public void onPrintFailure() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendPrintBroadcast("Print Failed");
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (iReapAssistant) getApplication();
        Intent intent = new Intent(this, PosprinterService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Disconnects the printer through the shared binder, then unbinds; the disconnect result is
     * only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        printerBinder.disconnect(new PrinterTaskCallback() {

            @Override
            public void onFailure() {
                //disconnect fail
                Log.e("disconnect", "binder disconnect failed");
            }

            @Override
            public void onSuccess() {
                //disconnect ok
                Log.e("disconnect", "binder disconnect ");
            }
        });
        unbindService(serviceConnection);
    }

    /**
     * Returning null means clients cannot bind to this service; it works only through start
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Copies the job options from the extras. The defaults are no copy flag, objType 0, one copy
     * and prices shown. A date that fails to parse leaves its field at the previous value, which
     * starts as the service's creation time. trxID and qrCode are overwritten only when present.
     * START_NOT_STICKY keeps the system from restarting the service after a kill unless new start
     * intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                isCopy = extras.getBoolean("PrintServiceIsCopy", false);
                objType = extras.getInt("PrintServiceObjType", 0);
                numCopies = extras.getInt("PrintServiceNumCopy", 1);
                showPrice = extras.getBoolean("ShowPrice", true);

                String stDate = extras.getString("StartDate", "");
                try {
                    startDate = app.getDateFormat().parse(stDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String eDate = extras.getString("EndDate", "");
                try {
                    endDate = app.getDateFormat().parse(eDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (extras.containsKey("trxID"))
                    trxId = extras.getString("trxID");

                if (extras.containsKey("qrCode"))
                    qrCode = extras.getString("qrCode");
            }
        }
        return START_NOT_STICKY;
    }


    ServiceConnection serviceConnection = new ServiceConnection() {
        //Call this when the binder is successfully connected
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stored in the static field so that connectAndPrint and onDestroy use this same
            // binder.
            printerBinder = (PrinterBinder) service;
            Log.e("binder", "connected");
            // Only this printer type does anything. With any other type nothing prints and the
            // service is not stopped here.
            if ("Panda PRJ-80AT-BT v2".equals(app.getPrinterModel())) {
                // query paired devices
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // Looks for a paired device whose name matches the configured printer name,
                    // ignoring case. With no configured address the first name match wins.
                    // Otherwise the address must also match, ignoring case; a name match with a
                    // different address is skipped and the scan goes on.
                    for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {

                        if (app.getPrinterBtName() != null && app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty()) {
                                bluetoothDevice = device;
                                break;
                            }

                            if (app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                bluetoothDevice = device;
                                break;
                            }
                        }
                    }

                    // With no matching paired device the printer is reported unavailable and the
                    // service stops. A missing adapter is reported as Bluetooth unavailable.
                    if (bluetoothDevice != null) {
                        connectAndPrint();
                    } else {
                        sendPrintBroadcast(getString(R.string.error_epson_printer_na));
                        stopSelf();
                    }
                } else {
                    sendPrintBroadcast(getString(R.string.error_bluetooth_na));
                    stopSelf();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("disbinder", "disconnected");
        }
    };

    /**
     * Chains three asynchronous steps through callbacks: connect by device address, write the
     * code-page command, then run the print job. A failure in either of the first two steps
     * broadcasts Error and stops the service. After that, the job's result callbacks on this
     * service end it.
     */
    private void connectAndPrint() {
        printerBinder.connectBluetooth(bluetoothDevice.getAddress(), new PrinterTaskCallback() {
            @Override
            public void onFailure() {
                sendPrintBroadcast("Error");
                stopSelf();
            }

            @Override
            public void onSuccess() {
                printerBinder.write(PrinterCommands.selectCodePage(31), new PrinterTaskCallback() {

                    @Override
                    public void onFailure() {
                        sendPrintBroadcast("Error");
                        stopSelf();
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("write", "binder write ");
                        // Each job prints numCopies copies through printerBinder. The order and
                        // receipt jobs also get the logo path saved under the pathLogo preference,
                        // which defaults to empty.
                        if (objType == 1) {
                            LabelPrintJob print = new LabelPrintJob(app, PandaPrinterService.this);
                            print.setItems(app.getLabelItems());
                            print.print(printerBinder, numCopies);
                        } else if (objType == 2) {
                            StockPrintJob print = new StockPrintJob(app, PandaPrinterService.this);
                            print.print(printerBinder, numCopies);
                        } else if (objType == 9) {
                            QrCodePrintJob print = new QrCodePrintJob(app, PandaPrinterService.this);
                            print.setQrCode(qrCode);
                            print.setTransactionId(trxId);
                            print.print(printerBinder, numCopies);
                        } else if(objType == 10){
                            OrderPrintJob print = new OrderPrintJob(app, PandaPrinterService.this);
                            print.setCashier(cashier);
                            print.setShowPrice(showPrice);
                            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(PandaPrinterService.this);
                            String logoImagePath = p.getString("pathLogo", "");
                            print.setLogoPath(logoImagePath);
                            print.print(printerBinder, numCopies);
                        } else {
                            ReceiptPrintJob print = new ReceiptPrintJob(app, PandaPrinterService.this);
                            print.setCopy(isCopy);
                            print.setShowPrice(showPrice);
                            print.setCashier(cashier);
                            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(PandaPrinterService.this);
                            String logoImagePath = p.getString("pathLogo", "");
                            print.setLogoPath(logoImagePath);
                            print.print(printerBinder, numCopies);
                        }
                    }
                });
            }

        });
    }

}
