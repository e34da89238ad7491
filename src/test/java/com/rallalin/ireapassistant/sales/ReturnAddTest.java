/*
 * Drives the return screen under Robolectric against the base class's master server. Each test
 * signs in as admin, opens the screen from the sales list and adds lines by barcode or by
 * description. It then checks either the totals and dialogs on screen or the sale the server
 * stored. A return keeps its amounts negative, so lines of 3,500 and 6,000 total -9,500. The price
 * tests change the server's seed between steps so that one chosen reply cannot be read.
 */
package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Partner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Building a return of goods and paying it back in cash, on the return screen opened from the sales list. */
@RunWith(RobolectricTestRunner.class)
public class ReturnAddTest extends WithMasterServer {
    /**
     * The application singleton. The tests read the open screen's document number and lines from
     * its current sale.
     */
    private final iReapAssistant app = TestSupport.app();

    @Before
    public void setUp() {
        // JUnit runs the base class's @Before first, so the server is already started when sign-in
        // uses it.
        TestSupport.signIn(server, "admin@shop.test");
    }

    /** Home, Sales, "add return" (action 61): the return screen with the day's next R number. */
    private ReturnAddActivity openReturn() {
        // Each test expects the day's first return number: R, then today's date as yyyyMMdd, then
        // 001.
        ReturnAddActivity activity = TestSupport.openFromSalesList(R.id.button_return_add, ReturnAddActivity.class);
        assertEquals("R" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "001", app.getSales().getDocNum());
        return activity;
    }

    /**
     * The code is submitted by an Enter key-down on the field. The description test submits with
     * IME_ACTION_DONE instead.
     */
    private static void enter(Activity activity, String code) {
        EditText field = activity.findViewById(R.id.field_barcode);
        field.setText(code);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static int lineCount(Activity activity) {
        ListView list = activity.findViewById(R.id.sales_lines_list);
        // Before the first line is added the list can have no adapter, and that counts as zero
        // lines.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Searches the server's stored sales for this docNum and returns null when none matches.
     * Callers therefore read it only after the screen has finished saving.
     */
    private JsonObject stored(String docNum) {
        for (JsonElement e : server.db().getAsJsonArray("sales")) {
            if (docNum.equals(e.getAsJsonObject().get("docNum").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void returnOfTwoArticlesIsStoredWithNegativeTotals() {
        ReturnAddActivity activity = openReturn();
        String docNum = app.getSales().getDocNum();
        // The same code adds a 3,500 line in the cart tests, so here it shows as -3,500.
        enter(activity, "8990001000011");
        assertTrue(TestSupport.waitFor(() -> lineCount(activity) == 1));
        EditText field = activity.findViewById(R.id.field_barcode);
        // A description submitted with Done also finds an article. The total -9,500 means it adds
        // -6,000 to the -3,500 line.
        field.setText("Green Tea");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestSupport.waitFor(() -> lineCount(activity) == 2));
        assertEquals(app.getMoneyFormat().format(-9500), ((TextView) activity.findViewById(R.id.form_sales_add_total)).getText().toString());

        // Paying in cash asks for confirmation. OK saves the return and finishes the screen, which
        // is why the test waits on isFinishing before reading the server.
        activity.findViewById(R.id.button_sales_add_paycash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));

        // Every stored amount is negative: two one-unit lines give quantity -2, and the cash
        // payment equals the total.
        JsonObject sale = stored(docNum);
        assertEquals("RETURN", sale.get("type").getAsString());
        assertEquals(-9500, sale.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(-2, sale.get("totalQuantity").getAsDouble(), 0.001);
        JsonArray lines = sale.getAsJsonArray("lines");
        // Lines are stored in the order they were entered, so the barcode line comes first.
        assertEquals("8990001000011", lines.get(0).getAsJsonObject().getAsJsonObject("article").get("itemCode").getAsString());
        assertEquals(-1, lines.get(1).getAsJsonObject().get("quantity").getAsDouble(), 0.001);
        assertEquals("CASH", sale.getAsJsonObject("payment").get("type").getAsString());
        assertEquals(-9500, sale.getAsJsonObject("payment").get("amount").getAsDouble(), 0.001);
        assertEquals("admin@shop.test", sale.get("createBy").getAsString());
    }

    /**
     * True only while the latest alert is showing with exactly this text. String.valueOf turns a
     * missing message into text that none of the expected messages equal.
     */
    private static boolean asked(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void customerRepricesTheReturnAndAnUnknownCodeShowsItsMessage() {
        ReturnAddActivity activity = openReturn();
        enter(activity, "8990001000011");
        assertTrue(TestSupport.waitFor(() -> lineCount(activity) == 1));

        // The customer button starts the partner list for a result with lookup set. The test
        // answers it directly with the seed's first partner.
        activity.findViewById(R.id.button_sales_customer).performClick();
        Intent lookup = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(lookup.getBooleanExtra("lookup", false));
        Partner partner = app.getGson().fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class);
        shadowOf(activity).receiveResult(lookup, Activity.RESULT_OK, new Intent().putExtra("partner", partner));
        // A customer with a price list triggers a question before re-pricing, and the message
        // names the customer.
        assertTrue(TestSupport.waitFor(() -> asked(app.getString(R.string.dialog_onchange_customer_price_list_msg1, "Budi Santoso"))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView total = activity.findViewById(R.id.form_sales_add_total);
        // After OK the line takes the customer's price of 3,300, so the total becomes -3,300.
        assertTrue(TestSupport.waitFor(() -> app.getMoneyFormat().format(-3300).equals(total.getText().toString())));
        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.text_customer)).getText().toString());

        // An unknown code raises the not-found alert. Neutral closes it, the field is cleared and
        // the sale keeps its single line.
        enter(activity, "8990009999991");
        assertTrue(TestSupport.waitFor(() -> asked(app.getString(R.string.error_article_notfound))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(TestSupport.waitFor(() -> ((EditText) activity.findViewById(R.id.field_barcode)).getText().length() == 0));
        assertEquals(1, app.getSales().getLines().size());
    }

    /**
     * Writes normalPrice of the first seed article as a string; 3500 restores the price the tests
     * expect. The change is made under the server object's monitor, the same lock the other seed
     * edits take.
     */
    private void setWaterPrice(Object price) {
        synchronized (server) {
            server.db().getAsJsonArray("articles").get(0).getAsJsonObject().addProperty("normalPrice", String.valueOf(price));
        }
    }

    /**
     * Opens the customer lookup and answers it at once with the given partner, without checking
     * its extras.
     */
    private static void chooseCustomer(ReturnAddActivity activity, Partner partner) {
        activity.findViewById(R.id.button_sales_customer).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("partner", partner));
    }

    @Test
    public void anUnreadablePriceReplyOnACustomerChangeShowsTheServerError() {
        ReturnAddActivity activity = openReturn();
        enter(activity, "8990001000011");
        assertTrue(TestSupport.waitFor(() -> lineCount(activity) == 1));
        Partner partner = app.getGson().fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class);
        String serverError = app.getString(R.string.error_server);

        // Because the price is broken before the choice, the reply for the existing lines fails. A
        // server-error toast appears instead of the re-pricing question.
        setWaterPrice("not a price"); // the line walk's reply
        chooseCustomer(activity, partner);
        assertTrue(TestSupport.waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast())));

        // The price is restored so that the question appears. It is broken again only after that
        // and before OK, so only the re-pricing request meets the bad value.
        setWaterPrice(3500);
        ShadowToast.reset();
        chooseCustomer(activity, partner);
        assertTrue(TestSupport.waitFor(() -> asked(app.getString(R.string.dialog_onchange_customer_price_list_msg1, "Budi Santoso"))));
        setWaterPrice("not a price"); // the re-pricing's reply
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void leavingWithAnEditedLineAsksAndSavesTheReturn() {
        ReturnAddActivity activity = openReturn();
        String docNum = app.getSales().getDocNum();
        enter(activity, "8990001000011");
        assertTrue(TestSupport.waitFor(() -> lineCount(activity) == 1));
        ListView list = activity.findViewById(R.id.sales_lines_list);
        // A tap on a line opens the discount dialog. It shows quantity 1 although the line holds
        // -1, and saving 3 stores -3.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DiscountDialog));
        DiscountDialog editor = (DiscountDialog) ShadowDialog.getLatestDialog();
        assertEquals("1", editor.quantityField.getText().toString());
        editor.quantityField.setText("3");
        editor.findViewById(R.id.form_discount_button_save).performClick();
        assertEquals(-3, app.getSales().getLines().get(0).getQuantity(), 0.001);

        // Back with an edited line asks before leaving, and OK saves. The stored total is 3 ×
        // -3,500 = -10,500.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_sales_exit_warning), shadowOf(ask).getMessage().toString());
        assertTrue(shadowOf(ask).getMessage().toString().contains("Save it now")); // OK saves the return
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        JsonObject sale = stored(docNum);
        assertEquals(-10500, sale.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(-3, sale.getAsJsonArray("lines").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0.001);
    }
}
