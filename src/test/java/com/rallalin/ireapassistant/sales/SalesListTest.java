/*
 * Covers the sales list of a chosen day, opened from the home screen's sales button, and the
 * screens it leads to. Robolectric records started activities without launching them, so each next
 * screen is built by hand from the recorded intent. The list loads through the SalesFragment2
 * tagged "SalesFragment", and a day is changed with the DatePickerDialog the list opens. The tests
 * wait for loading to finish before reading rows, and they edit the server's data in between to
 * check refreshes and permissions.
 */
package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallalin.ireapassistant.MainActivity;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;
import com.rallalin.ireapassistant.net.SalesFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sales list of a day, viewing and sharing a sale, and starting a new sale, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SalesListTest extends WithMasterServer {

    private SalesActivity openSales(String email) {
        TestSupport.signIn(server, email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_sales).performClick();
        // Builds the sales list from the intent the home screen recorded.
        SalesActivity activity = Robolectric.buildActivity(SalesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SalesFragment2 loader = (SalesFragment2) activity.getSupportFragmentManager().findFragmentByTag("SalesFragment");
        // Waits until the first load ends, so later checks see a settled list.
        assertTrue(TestSupport.waitFor(() -> !loader.isLoading()));
        return activity;
    }

    /** Picks the day in the date dialog and waits until the list holds that many sales. */
    private ListView pickDay(SalesActivity activity, int year, int month, int day, int count) {
        activity.findViewById(R.id.button_setDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("salesDate");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months start at zero, so the calendar month passed in is lowered by
        // one.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = activity.findViewById(R.id.listSales);
        // Waits for both the count and the empty view being hidden, since the count can settle
        // before the empty view updates.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == count && !shown(activity, R.id.salesEmpty)));
        return list;
    }

    private static boolean shown(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void listsTheSalesOfThePickedDaySortedAndReloadsOnRefresh() {
        SalesActivity activity = openSales("cashier@shop.test");
        // Today has no sales on the server, so the list first shows its empty view.
        assertTrue(shown(activity, R.id.salesEmpty)); // today has no sales

        ListView list = pickDay(activity, 2024, 3, 5, 3);
        assertEquals("2024-03-05", ((TextView) activity.findViewById(R.id.sales_list_date)).getText().toString());
        assertEquals("S20240305001", text(row(list, 0), R.id.form_salespanel_docnum));
        assertEquals("(3)", text(row(list, 0), R.id.form_salespanel_quantity));
        assertEquals("2024-03-05 09:15:00", text(row(list, 0), R.id.form_salespanel_createtime));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.img_check).getVisibility()); // never synced

        activity.findViewById(R.id.orderby).performClick();
        // The order button reverses the sort, putting the day's third sale first.
        assertTrue(TestSupport.waitFor(() -> text(row(list, 0), R.id.form_salespanel_docnum).equals("S20240305003")));

        synchronized (server) {
            // Removes the first stored sale, one of that day's three, so after the refresh
            // broadcast the list reloads with two.
            server.db().getAsJsonArray("sales").remove(0);
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.rallalin.ireapassistant.REFRESH"));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));

        pickDay(activity, 2024, 3, 6, 1);
        assertEquals("S20240306001", text(row(list, 0), R.id.form_salespanel_docnum));
    }

    private SalesViewActivity openFirstSale(SalesActivity activity) {
        ListView list = pickDay(activity, 2024, 3, 5, 3);
        // Tapping the first row, S20240305001, starts the sale view. The start may be posted,
        // hence the wait before building it.
        shadowOf(list).performItemClick(0);
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(SalesViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tappingASaleShowsItsLinesAndPaymentAndUpReturnsToItsDay() {
        SalesViewActivity view = openFirstSale(openSales("cashier@shop.test"));
        assertEquals("S20240305001", ((TextView) view.findViewById(R.id.form_sales_view_no)).getText().toString());
        assertEquals("14,500", ((TextView) view.findViewById(R.id.form_sales_view_total)).getText().toString());
        ListView lines = view.findViewById(R.id.sales_lines_list);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Mineral Water 600ml", text(row(lines, 0), R.id.salesline_panel_description));
        assertEquals("2 x", text(row(lines, 0), R.id.salesline_panel_qty));
        assertEquals("IDR 20,000", ((TextView) view.findViewById(R.id.view_cash_amountpaid)).getText().toString());
        // Paid 20,000 against a total of 14,500 leaves 5,500 in change.
        assertEquals("IDR 5,500", ((TextView) view.findViewById(R.id.view_cash_changes)).getText().toString());
        assertFalse(shown(view, R.id.customer_layout));
        shadowOf(view).clickMenuItem(R.id.action_showcost); // a cashier lacks action 801
        assertEquals(view.getString(R.string.error_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shown(view, R.id.form_sales_view_layout_cost));

        // Resets the app date to today first, so the 2024-03-05 shown on return must come from the
        // viewed sale and not from the date the app kept.
        TestSupport.app().setDate(new java.util.Date());
        shadowOf(view).clickMenuItem(android.R.id.home);
        SalesActivity back = Robolectric.buildActivity(SalesActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        assertEquals("2024-03-05", ((TextView) back.findViewById(R.id.sales_list_date)).getText().toString());
    }

    @Test
    public void withoutViewPermissionTappingASaleIsRefused() {
        synchronized (server) {
            JsonArray actions = server.db().getAsJsonArray("roles").get(1).getAsJsonObject().getAsJsonArray("actions");
            // Runs backwards so removing an entry doesn't shift the ones not yet checked.
            for (int i = actions.size() - 1; i >= 0; i--) {
                if (((JsonObject) actions.get(i)).get("id").getAsInt() == 62) actions.remove(i);
            }
        }
        SalesActivity activity = openSales("cashier@shop.test");
        shadowOf((ListView) pickDay(activity, 2024, 3, 5, 3)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_permission), shadowOf(dialog).getMessage().toString());
        // With action 62 gone from that role, the cashier's tap raises the permission error and
        // starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheReceiptText() {
        SalesViewActivity view = openFirstSale(openSales("cashier@shop.test"));
        shadowOf(view).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        // The share menu starts a chooser, and the send intent with the receipt text sits in its
        // EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String receipt = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(receipt, receipt.contains("Toko Maju Pusat") && receipt.contains("S20240305001")
                && receipt.contains("Mineral Water 600ml") && receipt.contains("20,000"));
    }

    @Test
    public void startingASaleOnABackdatedDayConfirmsAndGivesTheNextNumberOfThatDay() {
        SalesActivity activity = openSales("admin@shop.test");
        pickDay(activity, 2024, 3, 5, 3);
        activity.findViewById(R.id.button_sales_add).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Starting a sale while a past day is picked first asks to confirm that date.
        assertEquals(activity.getString(R.string.warning_msg_date), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(SalesAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The day already holds sales 001 to 003, so the new sale gets 004.
        assertEquals("S20240305004", TestSupport.app().getSales().getDocNum());
        assertEquals(4, TestSupport.app().getPayMethods().size());
        assertTrue(TestSupport.app().isReady());
    }
}
