/*
 * Tests receipt printing on the configured printer: after a cash payment, as a reprint from a
 * stored sale, and the messages when no printer can be used. setUp pairs one Bluetooth device and
 * routes whatever is written to its socket into the shared printed buffer, which the tests poll
 * while the app writes from other threads. Printer choice is written to the default preferences
 * and reloaded by the app before each flow runs. The Epson path is checked instead through the SDK
 * Printer's recorded commands.
 */
package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epson.epos2.printer.Printer;
import com.rallalin.ireapassistant.MainActivity;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;
import com.rallalin.ireapassistant.printing.EpsonPrintService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.time.Duration;

import printersdk.spp.SppLink;

/** Receipts on the configured printer: printed after a cash payment, reprinted from the sale view, or a message when there is none. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest extends WithMasterServer {
    /**
     * Shared between the socket writer and the test thread, so every use synchronizes on it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(server, "cashier@shop.test");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // past the pay button's 2 s double-tap guard
        // Without this permission the app cannot connect to the Bluetooth device.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BT Printer");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        // What the app writes to the printer's RFCOMM socket lands here.
        shadowOf(device.createRfcommSocketToServiceRecord(SppLink.SPP_UUID)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (printed) { printed.write(b); }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (printed) { printed.write(b, off, len); }
            }
        });
    }

    /** The printer the settings screen stores. */
    private static void setPrinter(String model, String btName) {
        // commit writes the preferences synchronously, so loadPreferences right after sees the new
        // printer model, name and address.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("printerModel", model)
                .putString("printerBTName", btName).putString("printerBTAddress", "00:11:22:33:44:55").commit();
        TestSupport.app().loadPreferences();
    }

    private String printed() {
        synchronized (printed) { return printed.toString(); }
    }

    /** Home, sales list, "add sales", a bottle of water by its code, then the cash button. */
    private PayCashActivity payCash() {
        SalesAddActivity cart = TestSupport.openFromSalesList(R.id.button_sales_add, SalesAddActivity.class);
        shadowOf(cart).clickMenuItem(R.id.action_togglebarcode);
        EditText code = cart.findViewById(R.id.field_barcode);
        code.setText("8990001000011");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // One bottle, so the cart total is 3,500.
        assertTrue(TestSupport.waitFor(() -> "3,500".equals(((TextView) cart.findViewById(R.id.form_sales_add_total)).getText().toString())));
        cart.findViewById(R.id.button_sales_add_paycash).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(PayCashActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
    }

    /** Home, sales list, 5 March 2024, its first sale, then "reprint". */
    private SalesViewActivity reprint() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_sales).performClick();
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A day is loaded, and a sale opened, only when no load is running.
        com.rallalin.ireapassistant.net.SalesFragment2 loader = (com.rallalin.ireapassistant.net.SalesFragment2) sales.getSupportFragmentManager().findFragmentByTag("SalesFragment");
        // Waits for the list's first load before the date is changed.
        assertTrue(TestSupport.waitFor(() -> !loader.isLoading()));
        sales.findViewById(R.id.button_setDate).performClick();
        // Runs the main looper so the date dialog fragment is added and its dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((DialogFragment) sales.getSupportFragmentManager().findFragmentByTag("salesDate")).getDialog();
        // Zero-based month, so 2 is the third month.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = sales.findViewById(R.id.listSales);
        // The chosen day's seeded sales are three; waiting on them makes sure the row tapped next
        // belongs to that day.
        assertTrue(TestSupport.waitFor(() -> !loader.isLoading() && list.getAdapter().getCount() == 3));
        shadowOf(list).performItemClick(0);
        assertTrue(TestSupport.waitFor(() -> shadowOf(sales).peekNextStartedActivity() != null));
        SalesViewActivity view = Robolectric.buildActivity(SalesViewActivity.class, shadowOf(sales).getNextStartedActivity()).setup().get();
        // Clears earlier dialogs so the latest alert afterwards is the one the reprint opens.
        ShadowAlertDialog.reset();
        shadowOf(view).clickMenuItem(R.id.action_reprint);
        return view;
    }

    @Test
    public void aCashSaleIsPrintedOnTheEpsonPrinter() {
        setPrinter("EPSON P20 Bluetooth", "BT Printer");
        PayCashActivity pay = payCash();
        ((CheckBox) pay.findViewById(R.id.form_paycash_print)).setChecked(true);
        ((TextView) pay.findViewById(R.id.form_paycash_amountpaid)).setText("5000");
        pay.findViewById(R.id.button_paycash_confirm).performClick();
        // Confirming with print ticked starts a print service, not a print on the pay screen
        // itself.
        assertTrue(TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedService() != null));
        // The last Printer created before the service runs, kept so the wait can tell a new one
        // apart.
        Printer before = Printer.getLastCreated();
        // A started service is not run by itself under Robolectric, so it is built from the
        // captured intent and started by hand.
        Robolectric.buildService(EpsonPrintService.class, shadowOf(pay).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(TestSupport.waitFor(() -> Printer.getLastCreated() != before && !Printer.getLastCreated().getSentCommands().isEmpty()));
        String receipt = String.join("", Printer.getLastCreated().getSentCommands());
        // Change is 5000 - 3500 = 1,500, and the labels may be padded with any number of spaces
        // before the amount.
        assertTrue(receipt, receipt.contains("Toko Maju Pusat") && receipt.contains("Mineral Water 600ml")
                && receipt.matches("(?s).*Total: +IDR 3,500.*") && receipt.matches("(?s).*Change: +IDR 1,500.*"));
        com.google.gson.JsonArray stored = server.db().getAsJsonArray("sales");
        // The newest stored sale is this payment, recording the 5000 handed over.
        assertEquals(5000, stored.get(stored.size() - 1).getAsJsonObject().getAsJsonObject("payment").get("paid").getAsDouble(), 0);
    }

    @Test
    public void aSaleIsReprintedOnThePairedBluetoothPrinter() {
        setPrinter("BellaV Z58 Bluetooth", "BT Printer");
        reprint();
        // The reprint asks for confirmation before sending anything to the printer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for "Change:", then checks the shop name, number, lines and total in what was
        // written.
        assertTrue(TestSupport.waitFor(() -> printed().contains("Change:")));
        String receipt = printed();
        assertTrue(receipt, receipt.contains("Toko Maju Pusat") && receipt.contains("S20240305001") && receipt.contains("Mineral Water 600ml")
                && receipt.contains("2 PCS x 3,500") && receipt.contains("Coffee Milk 240ml") && receipt.matches("(?s).*Total: +IDR 14,500.*"));
    }

    @Test
    public void aReprintShowsTheChangeOfASaleWithoutTax() {
        setPrinter("Enibit JZ-SPT12BT Bluetooth", "BT Printer");
        reprint();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the change line is checked, with its amount, for a sale with no tax.
        assertTrue(TestSupport.waitFor(() -> printed().matches("(?s).*Change: +IDR 5,500.*")));
    }

    @Test
    public void withoutAPrinterTheReprintSaysSo() {
        // The "NONE" model means no printer is set, so confirming the reprint shows an error
        // dialog and does not print.
        setPrinter("NONE", "");
        SalesViewActivity view = reprint();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the error dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.error_noprinter), shadowOf(message).getMessage().toString());

        // This name matches no bonded device, so the toast shows right after the reprint tap,
        // before any confirmation.
        setPrinter("BellaV Z58 Bluetooth", "Other Printer");
        reprint();
        assertEquals(view.getString(R.string.bluetooth_printer_notfound), ShadowToast.getTextOfLatestToast());
        // Neither case wrote a byte to the socket.
        assertEquals("", printed());
    }
}
