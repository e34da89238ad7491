/*
 * Tests for parking a cart as a numbered hold and bringing it back. Each test either seeds holds
 * straight into the master server's JSON store with storeHold, or makes them by driving the cart's
 * Hold dialog. The cart is opened after seeding, so its Recall list reads the seeded holds. Every
 * check of server state goes through holds(), which takes a snapshot under the server's monitor.
 * Because the app talks to the server off the main thread, each effect is awaited with
 * TestSupport.waitFor rather than asserted right after the tap.
 */
package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import master.Data;

/** Holds from the cart: hold it (and print the slip), a taken number, recall with a set's components, switch, pay, leave, void. */
@RunWith(RobolectricTestRunner.class)
public class HoldTest extends WithMasterServer {
    /**
     * The cart that openCart opens for the current test; the helpers below all act on it.
     */
    private SalesAddActivity cart;

    private void openCart() {
        TestSupport.signIn(server, "cashier@shop.test");
        cart = TestSupport.openFromSalesList(R.id.button_sales_add, SalesAddActivity.class);
    }

    /**
     * The list has no adapter until its first line arrives, so a missing adapter is counted as
     * zero lines.
     */
    private int lineCount() {
        ListView lines = cart.findViewById(R.id.sales_lines_list);
        return lines.getAdapter() == null ? 0 : lines.getAdapter().getCount();
    }

    /**
     * Counts lines first so the wait ends when this scan has landed, not when an earlier line
     * shows up. Enter on the barcode field submits the code; each call opens the field through the
     * toggle menu item.
     */
    private void addByCode(String code) {
        int before = lineCount();
        shadowOf(cart).clickMenuItem(R.id.action_togglebarcode);
        EditText field = cart.findViewById(R.id.field_barcode);
        field.setText(code);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(TestSupport.waitFor(() -> lineCount() == before + 1));
    }

    /**
     * Copied under the server's monitor, so the returned array is a snapshot that later server
     * writes cannot change while a test reads it.
     */
    private JsonArray holds() {
        synchronized (server) {
            return server.db().getAsJsonArray("holds").deepCopy();
        }
    }

    /** Today's hold T7 on the server: one Breakfast Set (a set article) and two Mineral Water. */
    private void storeHold() {
        // Totals worked through storeHold: quantity 1 + 2 = 3 and amount 10000 + 2 × 3500 = 17000,
        // the "17,000" the recall test expects.
        storeHold("T7", line(1, 30, 1, 10000), line(2, 1, 2, 3500));
    }

    /**
     * The hold's date is the current time so it counts as one of today's holds, and its totals are
     * sums over the lines. No lock field is written; the app sets one when it recalls the hold.
     */
    private void storeHold(String docNum, JsonObject... lines) {
        JsonObject hold = new JsonObject();
        hold.addProperty("docNum", docNum);
        hold.addProperty("docDate", Data.now());
        JsonArray all = new JsonArray();
        double quantity = 0, amount = 0;
        for (JsonObject l : lines) {
            all.add(l);
            quantity += l.get("quantity").getAsDouble();
            amount += l.get("amount").getAsDouble();
        }
        hold.addProperty("totalQuantity", quantity);
        hold.addProperty("totalAmount", amount);
        hold.add("lines", all);
        // Added under the same monitor holds() reads with, so the server never sees a half-written
        // array.
        synchronized (server) {
            server.db().getAsJsonArray("holds").add(hold);
        }
    }

    /**
     * Takes article N from position N - 1 of the seeded articles array, so this relies on ids 1,
     * 2, 3… sitting in that order. The article is deep-copied so the hold's line owns its copy,
     * and amount is quantity times price, for example 2 × 3500 = 7000.
     */
    private JsonObject line(int no, int articleId, double qty, double price) {
        JsonObject l = new JsonObject();
        l.addProperty("lineNo", no);
        l.add("article", server.db().getAsJsonArray("articles").get(articleId - 1).getAsJsonObject().deepCopy());
        l.addProperty("quantity", qty);
        l.addProperty("price", price);
        l.addProperty("amount", qty * price);
        return l;
    }

    /** Taps Hold, types the number, ticks print if asked and taps OK. */
    private HoldDialog hold(String no, boolean print) {
        // The dialog is read as the latest one shown, so it must be the one this tap opened.
        cart.findViewById(R.id.button_sales_add_hold).performClick();
        HoldDialog dialog = (HoldDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hold_no)).setText(no);
        ((CheckBox) dialog.findViewById(R.id.checkprint)).setChecked(print);
        // Returns the dialog so callers can check whether a refused number left it open.
        dialog.findViewById(R.id.button_hold_ok).performClick();
        return dialog;
    }

    /** Taps Recall and waits for the day's holds. */
    private RecallDialog recallList() {
        // Waits until the newest dialog is a showing RecallDialog, since the day's holds have to
        // be fetched first.
        cart.findViewById(R.id.button_sales_add_recall).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecallDialog && ShadowDialog.getLatestDialog().isShowing()));
        return (RecallDialog) ShadowDialog.getLatestDialog();
    }

    private void recallT7() {
        recall(0, "T7", 2);
    }

    /** Picks the recall list's row, which shows that hold, and waits for its lines in the cart. */
    private void recall(int row, String docNum, int lines) {
        // Checks the row's number before tapping it, so a list in another order fails here and not
        // later with a confusing line count.
        ListView list = recallList().findViewById(R.id.listView);
        assertEquals(docNum, ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.form_holdpanel_docnum)).getText().toString());
        shadowOf(list).performItemClick(row);
        // Waits for both the line count and the order title, so the cart has loaded that hold and
        // not just cleared itself.
        assertTrue(TestSupport.waitFor(() -> lineCount() == lines && docNum.equals(((TextView) cart.findViewById(R.id.orderTitle)).getText().toString())));
    }

    /**
     * Reads the lock flag of the named hold from a server snapshot. A seeded hold has no lock
     * until the app writes one, so this is used only after a recall.
     */
    private int lock(String docNum) {
        return Data.first(holds(), h -> docNum.equals(Data.str(h, "docNum"))).get("lock").getAsInt();
    }

    @Test
    public void holdingTheCartStoresTheHoldAndEmptiesTheCart() {
        openCart();
        addByCode("8990001000011");
        addByCode("8990001000021");
        HoldDialog dialog = hold("A1", false);
        // One stored hold and an empty cart are awaited together, because the cart clears only
        // after the server has taken the hold.
        assertTrue(TestSupport.waitFor(() -> holds().size() == 1 && lineCount() == 0));
        JsonObject stored = holds().get(0).getAsJsonObject();
        assertEquals("A1", stored.get("docNum").getAsString());
        assertEquals(2, stored.getAsJsonArray("lines").size());
        // The first code costs 3,500 elsewhere in these tests, so the second code's article adds
        // 6,000 to make 9500.
        assertEquals(9500, stored.get("totalAmount").getAsDouble(), 0.001);
        assertEquals("0", ((TextView) cart.findViewById(R.id.form_sales_add_total)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyOrTakenHoldNumberIsRefused() {
        storeHold();
        openCart();
        addByCode("8990001000011");
        // A blank number is refused at once with a toast, before any server call, so no wait is
        // needed here.
        hold(" ", false);
        assertEquals(cart.getString(R.string.error_empty_holdkey), ShadowToast.getTextOfLatestToast());
        // T7 is already stored, and the clash can only come back from the server, hence the wait
        // for the toast.
        HoldDialog dialog = hold("T7", false);
        assertTrue(TestSupport.waitFor(() -> cart.getString(R.string.error_holdkey_exists).equals(ShadowToast.getTextOfLatestToast())));
        // On refusal the dialog stays open, nothing new is stored, and the cart keeps its one
        // line.
        assertTrue(dialog.isShowing());
        assertEquals(1, holds().size());
        assertEquals(1, lineCount());
    }

    @Test
    public void recallingAHoldPutsItsLinesAndTheSetsComponentsBackAndLocksIt() {
        openCart();
        // With no holds stored yet, the list shows its empty view and text; it is closed before a
        // hold is seeded.
        RecallDialog none = recallList();
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
        assertEquals(cart.getString(R.string.text_no_holds), ((TextView) none.findViewById(R.id.empty)).getText().toString());
        none.findViewById(R.id.button_recall_close).performClick();

        storeHold();
        recallT7();
        // The fragment tagged "Multi" holds the loaded sale; it is read here to see the article
        // data the hold brought back.
        PartnerSalesPanel panel = (PartnerSalesPanel) cart.getSupportFragmentManager().findFragmentByTag("Multi");
        assertEquals("Breakfast Set (coffee + wafer)", panel.sales.getLines().get(0).getArticle().getDescription());
        // A set article comes back with its two components, so the set can still be broken down
        // after the recall.
        assertEquals(2, panel.sales.getLines().get(0).getArticle().getBom().size());
        assertEquals("Instant Coffee 10x20g", panel.sales.getLines().get(0).getArticle().getBom().get(0).getComponent().getDescription());
        assertEquals("17,000", ((TextView) cart.findViewById(R.id.form_sales_add_total)).getText().toString());
        assertEquals("T7", ((TextView) cart.findViewById(R.id.orderTitle)).getText().toString());
        // Recalling marks the hold as locked (1) on the server.
        assertTrue(TestSupport.waitFor(() -> holds().get(0).getAsJsonObject().get("lock").getAsInt() == 1));
    }

    @Test
    public void switchingHoldsSavesTheOpenOneUnlockedAndLoadsTheChosenOne() {
        storeHold();
        // Three one-unit lines: 4000 + 6000 + 18000 = 28000, the total checked after the switch.
        storeHold("Pickup Sari", line(1, 2, 1, 4000), line(2, 3, 1, 6000), line(3, 4, 1, 18000));
        openCart();
        recallT7();
        assertTrue(TestSupport.waitFor(() -> lock("T7") == 1));
        // Row 1 is the second seeded hold. Picking it while T7 is open saves T7 back with lock 0
        // and locks the new one.
        recall(1, "Pickup Sari", 3);
        assertTrue(TestSupport.waitFor(() -> lock("Pickup Sari") == 1));
        assertEquals(0, lock("T7"));
        assertEquals("28,000", ((TextView) cart.findViewById(R.id.form_sales_add_total)).getText().toString());
    }

    @Test
    public void aPaidHoldIsClosedAndLeavesTheRecallList() {
        storeHold();
        openCart();
        recallT7();
        // Moves the clock past the pay button's start-up guard, which would otherwise ignore the
        // tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        cart.findViewById(R.id.button_sales_add_paycash).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
        PayCashActivity pay = Robolectric.buildActivity(PayCashActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        ((TextView) pay.findViewById(R.id.form_paycash_amountpaid)).setText("20000");
        pay.findViewById(R.id.button_paycash_confirm).performClick();
        // Once paid, the hold is gone from the server, and the stored sale carries its number as
        // holdNo.
        assertTrue(TestSupport.waitFor(() -> holds().size() == 0));
        assertEquals("T7", Data.first(server.db().getAsJsonArray("sales"), o -> "T7".equals(Data.str(o, "holdNo"))).get("holdNo").getAsString());
        assertEquals(View.VISIBLE, recallList().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void leavingTheCartUnlocksTheRecalledHold() {
        storeHold();
        openCart();
        recallT7();
        assertTrue(TestSupport.waitFor(() -> lock("T7") == 1));
        // Backing out finishes the cart, and the recalled hold's lock is then cleared on the
        // server.
        cart.onBackPressed();
        assertTrue(cart.isFinishing());
        assertTrue(TestSupport.waitFor(() -> lock("T7") == 0));
    }

    @Test
    public void voidingARecalledHoldDeletesIt() {
        storeHold();
        openCart();
        recallT7();
        assertTrue(TestSupport.waitFor(() -> holds().get(0).getAsJsonObject().get("lock").getAsInt() == 1));
        cart.findViewById(R.id.button_sales_add_void).performClick();
        // Voiding asks for confirmation first; the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> holds().size() == 0));
        assertEquals(0, lineCount());
        // The hold is deleted, the cart is left empty, and the order header with the hold's number
        // is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.orderLayout).getVisibility());
    }

    @Test
    public void aHoldSavedWithPrintPrintsItsSlipOnTheBluetoothPrinter() throws Exception {
        // A paired and enabled Bluetooth device, with the app's printer settings pointing at it by
        // name and address.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("SZZCS");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestSupport.app().setPrinterModel("BellaV SZZCS Bluetooth");
        TestSupport.app().setPrinterBtName("SZZCS");
        TestSupport.app().setPrinterBtAddress("00:11:22:33:44:55");
        // The shadow socket for this service UUID on the device; whatever is written to it can be
        // read back from this stream.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        openCart();
        addByCode("8990001000011");
        hold("P1", true);
        StringBuilder slip = new StringBuilder();
        // The slip arrives in pieces from another thread, so each poll drains what is available
        // into slip. The IOException is rethrown unchecked because the lambda cannot throw a
        // checked exception.
        assertTrue(TestSupport.waitFor(() -> {
            try {
                while (sink.available() > 0) slip.append((char) sink.read());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Done when the slip holds the article name and the hold is stored, so printing does
            // not replace saving.
            return slip.indexOf("Mineral Water 600ml") >= 0 && holds().size() == 1;
        }));
        // The slip is passed as the failure message, so a missing hold number shows what was
        // printed.
        assertTrue(slip.toString(), slip.indexOf("P1") >= 0);
    }
}
