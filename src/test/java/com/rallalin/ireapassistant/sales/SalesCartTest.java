/*
 * Exercises the sales cart through its views under Robolectric. Each test signs in as a cashier or
 * an admin and opens the cart from the sales list. It adds lines by typed or scanned barcode, by
 * the lookup dialog or by a category tile. It then checks the formatted total, the quantity label,
 * or the line data held by the PartnerSalesPanel fragment. Some tests first change the server's
 * seed, to break a price reply or to set a stock policy.
 */
package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;
import com.rallalin.ireapassistant.model.Partner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales cart, opened from the sales list's "add sales": lines, lookups, discounts, customer prices, stock check. */
@RunWith(RobolectricTestRunner.class)
public class SalesCartTest extends WithMasterServer {
    /**
     * Set by openCart; the view helpers read from it, so every test calls openCart first.
     */
    private SalesAddActivity cart;

    /** Signs in, goes home, opens the sales list and taps "add sales". */
    private SalesAddActivity openCart(String email) {
        TestSupport.signIn(server, email);
        cart = TestSupport.openFromSalesList(R.id.button_sales_add, SalesAddActivity.class);
        return cart;
    }

    private PartnerSalesPanel panel() {
        // The fragment tagged Multi holds the cart's sale. Tests read line prices, discounts,
        // descriptions and discount types from its sales field.
        return (PartnerSalesPanel) cart.getSupportFragmentManager().findFragmentByTag("Multi");
    }

    private String text(int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    private int lineCount() {
        ListView lines = cart.findViewById(R.id.sales_lines_list);
        return lines.getAdapter() == null ? 0 : lines.getAdapter().getCount();
    }

    /** Shows the barcode bar, types the code and presses Enter. */
    private void enterCode(String code) {
        // The menu toggle is clicked only while the barcode bar is not visible.
        if (cart.findViewById(R.id.barcode_layout).getVisibility() != View.VISIBLE)
            shadowOf(cart).clickMenuItem(R.id.action_togglebarcode);
        EditText field = cart.findViewById(R.id.field_barcode);
        field.setText(code);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void addByCode(String code, int lines, String total) {
        enterCode(code);
        // The wait's result is ignored. The assert then compares count and total as one string, so
        // a failure shows both values under the barcode as its message.
        TestSupport.waitFor(() -> lineCount() == lines && text(R.id.form_sales_add_total).equals(total));
        assertEquals(code, lines + " " + total, lineCount() + " " + text(R.id.form_sales_add_total));
    }

    private static void click(Dialog dialog, int id) {
        // Idling the main looper runs the work the click posted, so the caller can assert straight
        // after.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTypedAndAScannedBarcodeAddTheirLineAndTotals() {
        openCart("cashier@shop.test");
        addByCode("8990001000011", 1, "3,500");
        assertEquals("(1)", text(R.id.form_sales_add_totqty));

        cart.findViewById(R.id.image_barcode).performClick();
        Intent scan = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals("com.rallalin.ireapassistant.CustomScannerActivity", scan.getComponent().getClassName());
        // The scanner's reply carries the code as SCAN_RESULT. The scanned Green Tea line adds
        // 6,000, for 9,500 in all.
        shadowOf(cart).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8990001000021")
                .putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertTrue(TestSupport.waitFor(() -> lineCount() == 2 && text(R.id.form_sales_add_total).equals("9,500")));
        assertEquals("Green Tea 350ml", panel().sales.getLines().get(1).getArticle().getDescription());
    }

    private boolean alertSays(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compares the latest alert's message with a string resource, whether or not the alert is
        // still showing.
        return dialog != null && cart.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void anUnknownCodeAndADeletedArticleShowTheirMessages() {
        openCart("cashier@shop.test");
        enterCode("123");
        assertTrue(TestSupport.waitFor(() -> alertSays(R.string.error_article_notfound)));
        // Neutral closes the not-found alert, and reset clears Robolectric's record of it. The
        // next wait can then succeed only on the alert raised for the deleted article, which adds
        // no line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowAlertDialog.reset();
        enterCode("8990001000291");
        assertTrue(TestSupport.waitFor(() -> alertSays(R.string.error_article_deleted)));
        assertEquals(0, lineCount());
    }

    @Test
    public void theLookupAddsThePickedArticle() {
        openCart("cashier@shop.test");
        cart.findViewById(R.id.button_sales_add_search).performClick();
        Dialog lookup = ShadowDialog.getLatestDialog();
        ListView found = lookup.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> found.getAdapter().getCount() == 20)); // the first page
        ((EditText) lookup.findViewById(R.id.list_filter)).setText("cookies");
        click(lookup, R.id.button_find);
        assertTrue(TestSupport.waitFor(() -> found.getAdapter().getCount() == 1));
        found.getAdapter().getView(0, null, found).findViewById(R.id.LinearLayout1).performClick();
        assertTrue(TestSupport.waitFor(() -> lineCount() == 1 && text(R.id.form_sales_add_total).equals("25,000")));
        assertFalse(lookup.isShowing());
    }

    @Test
    public void aCategoryTileAddsItsArticle() {
        openCart("cashier@shop.test");
        ViewPager pager = cart.findViewById(R.id.pager);
        // The pager gets its adapter once the categories load; four pages are expected, with
        // Beverages first.
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        assertEquals("Beverages", pager.getAdapter().getPageTitle(0));
        // The page's grid may not exist yet or may still be empty, so the wait checks each step.
        assertTrue(TestSupport.waitFor(() -> grid(pager) != null && grid(pager).getAdapter() != null && grid(pager).getAdapter().getCount() > 0));
        GridView grid = grid(pager);
        // The second tile adds a 6,000 article.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.itembutton).performClick();
        assertTrue(TestSupport.waitFor(() -> lineCount() == 1 && text(R.id.form_sales_add_total).equals("6,000")));
    }

    /**
     * Returns the first GridView among the pager's created children, or null when no page has been
     * created yet.
     */
    private static GridView grid(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof GridView) return (GridView) pager.getChildAt(i);
        return null;
    }

    @Test
    public void editingALineChangesItsQuantityDiscountAndTheTotals() {
        openCart("admin@shop.test");
        // Quantity 2 with 10% off an 18,500 article: 37,000 less 3,700 is 33,300, and the line's
        // discount is that 3,700.
        addByCode("8990001000041", 1, "18,500");
        Dialog edit = editFirstLine();
        ((EditText) edit.findViewById(R.id.form_discount_quantity)).setText("2");
        ((EditText) edit.findViewById(R.id.form_discount_percent)).setText("10");
        click(edit, R.id.form_discount_button_save);
        assertEquals("33,300", text(R.id.form_sales_add_total));
        assertEquals("(2)", text(R.id.form_sales_add_totqty));
        assertEquals(3700, panel().sales.getLines().get(0).getDiscount(), 0.001);
    }

    @Test
    public void aTypedDiscountStaysWhenTheQuantityIsRaised() {
        openCart("admin@shop.test");
        addByCode("8990001000041", 1, "18,500");
        Dialog edit = editFirstLine();
        ((EditText) edit.findViewById(R.id.form_discount_percent)).setText("10");
        // Plus raises the quantity from 1 to 2 after 10% was typed. The total of 33,300 shows the
        // percentage survived the change.
        click(edit, R.id.btnplus);
        click(edit, R.id.form_discount_button_save);
        assertEquals("33,300", text(R.id.form_sales_add_total));
    }

    @Test
    public void aWholesaleLineTakesTheTierPercentageOfItsWholesalePrice() {
        openCart("admin@shop.test");
        addByCode("8990001000011", 1, "3,500");
        Dialog edit = editFirstLine();
        ((Spinner) edit.findViewById(R.id.form_discount_pricetype)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.form_discount_quantity)).setText("12");
        click(edit, R.id.form_discount_button_save);
        assertEquals("36,480", text(R.id.form_sales_add_total)); // 12 x (3,200 less 5%)
    }

    private Dialog editFirstLine() {
        // Tapping the first line opens a DiscountDialog, the editor used by the three line-editing
        // tests.
        shadowOf((ListView) cart.findViewById(R.id.sales_lines_list)).performItemClick(0);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DiscountDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLongPressRemovesTheLine() {
        openCart("cashier@shop.test");
        addByCode("8990001000011", 1, "3,500");
        addByCode("8990001000021", 2, "9,500");
        ListView lines = cart.findViewById(R.id.sales_lines_list);
        // The long-click listener is called directly for position 0, with no row view. Confirming
        // removes the 3,500 line and leaves 6,000.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lineCount());
        assertEquals("6,000", text(R.id.form_sales_add_total));
    }

    @Test
    public void theQuantityTierAppliesWhenTheLineReachesItsMinimum() {
        openCart("cashier@shop.test");
        // Entering the same code again adds to the one line. The totals run 10,500, then 21,000,
        // then 31,500 - 3,000 = 28,500, and the line's discount type becomes Q.
        addByCode("8990001000091", 1, "10,500");
        addByCode("8990001000091", 1, "21,000");
        addByCode("8990001000091", 1, "28,500"); // 3 and more: 1,000 off each
        assertEquals("Q", panel().sales.getLines().get(0).getDiscountLineType());
    }

    @Test
    public void aDiscountOnTheWholeSaleChangesTheTotalsAndCanBeCleared() {
        openCart("admin@shop.test");
        addByCode("8990001000151", 1, "25,000");
        // A whole-sale discount of 5,000 takes 25,000 to 20,000 and shows the discount row. Its
        // cancel button brings back 25,000.
        cart.findViewById(R.id.btnDisc).performClick();
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.form_discount)).setText("5000");
        click(discount, R.id.form_discount_button_save);
        assertEquals("20,000", text(R.id.form_sales_add_total));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_discount_total).getVisibility());
        cart.findViewById(R.id.discount_total_cancel).performClick();
        assertEquals("25,000", text(R.id.form_sales_add_total));
    }

    @Test
    public void choosingACustomerWithAPriceListRepricesTheLines() {
        openCart("cashier@shop.test");
        addByCode("8990001000011", 1, "3,500");
        addByCode("8990001000121", 2, "10,000"); // no Member price: keeps its own
        cart.findViewById(R.id.button_sales_customer).performClick();
        Intent lookup = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertTrue(lookup.getBooleanExtra("lookup", false));
        Partner budi = TestSupport.app().getGson().fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class);
        shadowOf(cart).receiveResult(lookup, Activity.RESULT_OK, new Intent().putExtra("partner", budi));
        // After OK on the price-list question the first line drops to 3,300 and the other keeps
        // 6,500, so the total is 3,300 + 6,500 = 9,800.
        TestSupport.waitForAlert(R.string.dialog_onchange_customer_price_list_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> text(R.id.form_sales_add_total).equals("9,800")));
        assertEquals("Budi Santoso", text(R.id.text_customer));
        assertEquals(3300, panel().sales.getLines().get(0).getPrice(), 0.001);
    }

    /**
     * Writes normalPrice of the first seed article as a string, under the server's monitor; 3500
     * restores the price the tests expect.
     */
    private void setWaterPrice(Object price) {
        synchronized (server) {
            server.db().getAsJsonArray("articles").get(0).getAsJsonObject().addProperty("normalPrice", String.valueOf(price));
        }
    }

    /**
     * Opens the customer lookup and answers it at once with the seed's first partner.
     */
    private void chooseFirstCustomer() {
        cart.findViewById(R.id.button_sales_customer).performClick();
        Partner budi = TestSupport.app().getGson().fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class);
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("partner", budi));
    }

    @Test
    public void anUnreadablePriceReplyOnACustomerChangeShowsTheServerError() {
        openCart("cashier@shop.test");
        addByCode("8990001000011", 1, "3,500");
        String serverError = cart.getString(R.string.error_server);

        // Because the price is broken before the choice, the reply for the existing line fails. A
        // server-error toast appears instead of the question.
        setWaterPrice("not a price"); // the line walk's reply
        chooseFirstCustomer();
        assertTrue(TestSupport.waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast())));

        // The price is restored so that the question appears. It is broken again only before OK,
        // so only the re-pricing request fails.
        setWaterPrice(3500);
        ShadowToast.reset();
        chooseFirstCustomer();
        AlertDialog ask = TestSupport.waitForAlert(R.string.dialog_onchange_customer_price_list_title);
        setWaterPrice("not a price"); // the re-pricing's reply
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void underTheBlockPolicyALineOverStockCannotGoOn() {
        // The policy is written into the server's configuration before the cart is opened.
        synchronized (server) {
            server.db().getAsJsonObject("configuration").addProperty("negativeStock", "Block");
        }
        openCart("cashier@shop.test");
        addByCode("8990001000221", 1, "27,500"); // LED bulb with 10% tax, none in stock
        // Paying in cash first checks stock. Under Block the dialog hides its continue button and
        // lists the short line with 0 available, and cancelling starts no further screen.
        cart.findViewById(R.id.button_sales_add_paycash).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.rallalin.ireapassistant.NegativeStockDialog));
        Dialog stock = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, stock.findViewById(R.id.button_negativestock_continue).getVisibility());
        ListView shortLines = stock.findViewById(R.id.listView1);
        assertEquals("0", ((TextView) shortLines.getAdapter().getView(0, null, shortLines).findViewById(R.id.negativestock_available)).getText().toString());
        click(stock, R.id.button_negativestock_cancel);
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
