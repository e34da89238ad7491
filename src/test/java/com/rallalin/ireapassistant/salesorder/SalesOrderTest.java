/*
 * Covers the sales-order screens under Robolectric: the list reached from the home screen, the add
 * form opened from the list, and the review screen opened from a row. Robolectric builds each
 * screen from the intent the previous screen started. A test moves through the flow by clicking,
 * taking the next started intent and setting up that activity. Checks read row document numbers,
 * alert messages, and the orders the server holds under salesOrders.
 */
package com.rallalin.ireapassistant.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallalin.ireapassistant.MainActivity;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;
import com.rallalin.ireapassistant.model.Partner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extending the base gives each test a freshly started server and a fresh broadcast manager.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderTest extends WithMasterServer {

    /** The home screen's third button opens the list, which has loaded today's orders. */
    private SalesOrderListActivity openList(String email) {
        TestSupport.signIn(server, email);
        // The list opens on today's date. The progress bar becoming GONE marks the end of its
        // first load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_sales_orders).performClick();
        SalesOrderListActivity list = Robolectric.buildActivity(SalesOrderListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        return list;
    }

    /** Picks 15 January 2024, the seed's order day, and waits for its three orders. */
    private ListView pickSeedDay(SalesOrderListActivity list) {
        list.findViewById(R.id.button_setDate).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView orders = list.findViewById(R.id.listSalesOrder);
        // Waits for the three rows and for the hidden progress bar together.
        assertTrue(TestSupport.waitFor(() -> orders.getAdapter().getCount() == 3
                && list.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        return orders;
    }

    private static String docNum(ListView orders, int row) {
        // Each call inflates a new row view, passing no view to reuse.
        View v = orders.getAdapter().getView(row, null, orders);
        return ((TextView) v.findViewById(R.id.order_docnum)).getText().toString();
    }

    @Test
    public void listShowsTheDaysOrdersAndTheCustomerFilterNarrowsThem() {
        SalesOrderListActivity list = openList("admin@shop.test");
        // Before a day is picked, the empty view is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.salesOrderEmpty).getVisibility());
        ListView orders = pickSeedDay(list);
        assertEquals("O202401152003", docNum(orders, 0)); // newest first
        // Expanding shows the customer field; filtering on budi keeps one order, O202401151001.
        list.findViewById(R.id.expanded).performClick();
        ((EditText) list.findViewById(R.id.customer)).setText("budi");
        list.findViewById(R.id.filter).performClick();
        assertTrue(TestSupport.waitFor(() -> orders.getAdapter().getCount() == 1));
        assertEquals("O202401151001", docNum(orders, 0));
    }

    @Test
    public void aRefreshReloadsTheListAndLeavesThePrintMessageShownOnce() {
        SalesOrderListActivity list = openList("admin@shop.test");
        ListView orders = pickSeedDay(list);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(list);
        // A REFRESH broadcast reloads the day's three orders. The print broadcast must then
        // produce exactly one toast, counted from reset. The base class's fresh broadcast manager
        // keeps earlier tests' screens from adding toasts.
        broadcasts.sendBroadcast(new Intent("com.rallalin.ireapassistant.REFRESH"));
        assertTrue(TestSupport.waitFor(() -> orders.getAdapter().getCount() == 3
                && list.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        ShadowToast.reset();
        broadcasts.sendBroadcast(new Intent("com.rallalin.ireapassistant.PrintFilter").putExtra("PrintInfo", "Printed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private JsonObject stored(String docNum) {
        // Scans under the server's monitor and returns null until an order with this number is
        // stored.
        synchronized (server) {
            for (JsonElement e : server.db().getAsJsonArray("salesOrders"))
                if (docNum.equals(e.getAsJsonObject().get("docNum").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The list's add button opens the order form. */
    private Activity openAdd() {
        SalesOrderListActivity list = openList("admin@shop.test");
        list.findViewById(R.id.button_sales_order_add).performClick();
        // The form is started after the click completes, so the test waits for the intent before
        // building the form.
        assertTrue(TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(SalesOrderAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The customer button opens the customer list, which returns the seed's first customer. */
    private void chooseFirstCustomer(Activity add) {
        // The order form's lookup is taken with getNextStartedActivity, not the for-result variant
        // the cart uses.
        add.findViewById(R.id.button_order_customer).performClick();
        Partner budi = TestSupport.app().getGson().fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("partner", budi));
    }

    @Test
    public void addedOrderWithTwoLinesIsStoredUnderItsNumberAndListed() {
        Activity add = openAdd();
        // Today's first order number: O, the date as yyyyMMdd, then 1001.
        String docNum = "O" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1001";
        assertEquals(docNum, ((TextView) add.findViewById(R.id.order_add_docnum)).getText().toString());

        chooseFirstCustomer(add);
        ListView lines = add.findViewById(R.id.order_add_lines);
        String[][] items = {{"8990001000011", "12"}, {"8990001000031", "1"}};
        // Each item is entered by code and quantity. The loop waits for the row count to grow by
        // one before entering the next.
        for (String[] item : items) {
            int before = lines.getAdapter().getCount();
            ((EditText) add.findViewById(R.id.order_add_itemcode)).setText(item[0]);
            ((EditText) add.findViewById(R.id.order_add_quantity)).setText(item[1]);
            add.findViewById(R.id.button_order_add_item).performClick();
            assertTrue(TestSupport.waitFor(() -> lines.getAdapter().getCount() == before + 1));
        }
        add.findViewById(R.id.button_order_save).performClick();
        // Saving stores the order and starts the list again; both are awaited before the stored
        // order is read.
        assertTrue(TestSupport.waitFor(() -> stored(docNum) != null && shadowOf(add).peekNextStartedActivity() != null));

        JsonObject saved = stored(docNum);
        JsonArray savedLines = saved.getAsJsonArray("lines");
        assertEquals(2, savedLines.size());
        // Partner id 1 is the seed's first partner, the one chosen above.
        assertEquals(1, saved.getAsJsonObject("partner").get("id").getAsInt());
        // Member prices 3300 and 7100; 12 units reach the 5% quantity tier: 39600 - 1980 + 7100
        assertEquals(44720, saved.get("totalAmount").getAsDouble(), 0.001);

        // The list started after saving shows today's orders, and this is the only one.
        SalesOrderListActivity again = Robolectric.buildActivity(SalesOrderListActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ListView orders = again.findViewById(R.id.listSalesOrder);
        assertTrue(TestSupport.waitFor(() -> orders.getAdapter().getCount() == 1));
        assertEquals(docNum, docNum(orders, 0));
    }

    @Test
    public void anOrderWithoutACustomerOrLinesIsNotSaved() {
        Activity add = openAdd();
        int before = server.db().getAsJsonArray("salesOrders").size();
        // Save checks the customer before the lines. With neither it asks for a customer; with a
        // customer but no lines it reports that there is no sales line.
        add.findViewById(R.id.button_order_save).performClick();
        assertEquals(add.getString(R.string.msg_partner_not_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        chooseFirstCustomer(add);
        add.findViewById(R.id.button_order_save).performClick();
        assertEquals(add.getString(R.string.error_nosalesline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After idling, the stored count is unchanged and no screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.db().getAsJsonArray("salesOrders").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void addingForADayMoreThanSixDaysBackAsksFirstAndNumbersAfterTheDaysCounter() {
        SalesOrderListActivity list = openList("admin@shop.test");
        pickSeedDay(list);
        // The picked seed day is more than six days back, so the add button warns about the date
        // first, and OK then opens the form.
        list.findViewById(R.id.button_sales_order_add).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.warning_msg_date), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        Activity add = Robolectric.buildActivity(SalesOrderAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // the seed's "SO" counter of that day stands at 3
        assertEquals("O202401151004", ((TextView) add.findViewById(R.id.order_add_docnum)).getText().toString());
    }

    @Test
    public void addingWithoutAction61IsRefused() {
        JsonArray actions = server.db().getAsJsonArray("roles").get(1).getAsJsonObject().getAsJsonArray("actions");
        actions.remove(0); // the cashier's role loses action 61
        // Without the action the add button shows a permission error and opens nothing.
        SalesOrderListActivity list = openList("cashier@shop.test");
        list.findViewById(R.id.button_sales_order_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.error_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void tappingAnOrderOpensItWithItsLines() {
        SalesOrderListActivity list = openList("cashier@shop.test");
        ListView orders = pickSeedDay(list);
        orders.getAdapter().getView(2, null, orders).performClick(); // O202401151001, oldest last
        assertTrue(TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        // The review screen shows the tapped order's number, its customer and its two lines.
        Activity review = Robolectric.buildActivity(SalesOrderReviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("O202401151001", ((TextView) review.findViewById(R.id.review_docnum)).getText().toString());
        assertEquals("Budi Santoso", ((TextView) review.findViewById(R.id.review_customer)).getText().toString());
        assertEquals(2, ((ListView) review.findViewById(R.id.review_lines)).getAdapter().getCount());
    }
}
