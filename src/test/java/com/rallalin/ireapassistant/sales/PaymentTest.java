/*
 * Tests for paying a cart from the sales screens. setUp signs in and scans the same bottle twice,
 * so every test starts from a 7,000 cart. pay() turns a tap on the cart into the pay screen it
 * opens, adding any card terminal reply to the intent. confirm() taps the screen's confirm button
 * and reads back the one sale stored for today. The master server's JSON store is the record of
 * what was saved, and stored() filters it to today's date so seeded sales from other days are
 * ignored.
 */
package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PayMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.pay.crypto.aes.AesCipher;

/**
 * Paying a sale from the cart: home, Sales, "add sales", two bottles of water typed in by code
 * (7,000), then the cart's cash button or "pay other" and the method, the pay screen, confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends WithMasterServer {
    private iReapAssistant app;
    private SalesAddActivity cart;
    /**
     * The first document number of the day, which a fresh day's first sale is expected to get; it
     * works only while the seed has no sale dated today.
     */
    private final String docNum = "S" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "001";

    @Before
    public void setUp() {
        TestSupport.signIn(server, "cashier@shop.test");
        app = TestSupport.app();
        // The pay buttons ignore taps in the first 2 s of the clock, which a device is long past.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        cart = TestSupport.openFromSalesList(R.id.button_sales_add, SalesAddActivity.class);
        shadowOf(cart).clickMenuItem(R.id.action_togglebarcode);
        EditText code = cart.findViewById(R.id.field_barcode);
        // Each scan waits for the running total, 3,500 and then 7,000, so the second code is not
        // typed before the first line has landed.
        for (String total : new String[] {"3,500", "7,000"}) {
            code.setText("8990001000011");
            code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertTrue(TestSupport.waitFor(() -> total.equals(text(cart, R.id.form_sales_add_total))));
        }
    }

    /**
     * Taps the cart's cash button (method null) or "pay other" and picks the method, then builds
     * the pay screen the cart opens; for the card screen with the terminal's reply (encrypted
     * keys and values) that it comes back with.
     */
    private <T extends Activity> T pay(Class<T> screen, String method, String... reply) {
        // A null method means the cash button; anything else goes through "pay other" and taps the
        // list row whose PayMethod name matches.
        if (method == null) {
            cart.findViewById(R.id.button_sales_add_paycash).performClick();
        } else {
            cart.findViewById(R.id.button_sales_add_payother).performClick();
            ListView methods = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            for (int i = 0; i < methods.getCount(); i++)
                if (method.equals(((PayMethod) methods.getItemAtPosition(i)).getName())) shadowOf(methods).performItemClick(i);
        }
        // With no screen class the caller expects no pay screen, for example a refusal or a server
        // error, so nothing is awaited.
        if (screen == null) return null;
        assertTrue(TestSupport.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
        Intent intent = shadowOf(cart).getNextStartedActivity();
        // The started intent must name the expected screen, so a wrong method choice fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The reply is taken as key, value pairs, so it must have an even length or reply[i + 1]
        // runs past the end. Keys and values are both encrypted with the same key string before
        // going into the extras.
        for (int i = 0; i < reply.length; i += 2)
            intent.putExtra(AesCipher.encrypt(reply[i], "cG9zLXRlcm1pbmFsLWswMQ=="), AesCipher.encrypt(reply[i + 1], "cG9zLXRlcm1pbmFsLWswMQ=="));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The sales of today's date that the master holds (its seed has sales of other days only). */
    private JsonArray stored() {
        // Matches by the "yyyy-MM-dd" prefix of docDate, so any time of day today counts.
        JsonArray today = new JsonArray();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (com.google.gson.JsonElement e : server.db().getAsJsonArray("sales"))
            if (e.getAsJsonObject().get("docDate").getAsString().startsWith(day)) today.add(e);
        return today;
    }

    /** Pays, waits for the screen to leave, and returns the sale the master then holds. */
    private JsonObject confirm(Activity a, int button) {
        // Leaving the screen is taken as the sign the save has finished. Exactly one sale must
        // exist today afterwards, which also catches a duplicate save.
        a.findViewById(button).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(1, stored().size());
        return stored().get(0).getAsJsonObject();
    }

    @Test
    public void cashPaymentStoresTheSaleWithItsChangeAndTheListShowsItTicked() {
        PayCashActivity a = pay(PayCashActivity.class, null);
        assertEquals("7,000", text(a, R.id.form_paycash_total));
        ((TextView) a.findViewById(R.id.form_paycash_amountpaid)).setText("10000");
        // Change is paid minus total: 10000 - 7000 = 3000.
        assertEquals("3,000", text(a, R.id.form_paycash_changes));

        JsonObject saved = confirm(a, R.id.button_paycash_confirm);
        JsonObject payment = saved.getAsJsonObject("payment");
        assertEquals(docNum, saved.get("docNum").getAsString());
        assertEquals("CASH", payment.get("type").getAsString());
        assertEquals(10000, payment.get("paid").getAsDouble(), 0);
        assertEquals(3000, payment.get("changes").getAsDouble(), 0);
        // A non-null syncTime marks the sale as synced with the master, and the app's current sale
        // has its number cleared once it is saved.
        assertTrue(saved.has("syncTime") && !saved.get("syncTime").isJsonNull());
        assertNull(app.getSales().getDocNum());

        // The pay screen goes on to the sales list, built from the intent it started; the saved
        // sale's row shows the tick.
        SalesActivity list = Robolectric.buildActivity(SalesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView sales = list.findViewById(R.id.listSales);
        assertTrue(TestSupport.waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1));
        View row = sales.getAdapter().getView(0, null, sales);
        assertEquals(docNum, ((TextView) row.findViewById(R.id.form_salespanel_docnum)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_check).getVisibility());
    }

    @Test
    public void tooLittleCashIsRefused() {
        PayCashActivity a = pay(PayCashActivity.class, null);
        ((TextView) a.findViewById(R.id.form_paycash_amountpaid)).setText("5000");
        // The change field shows a shortfall as a negative amount: 5000 - 7000 = -2,000.
        assertEquals("-2,000", text(a, R.id.form_paycash_changes));
        a.findViewById(R.id.button_paycash_confirm).performClick();
        assertEquals(a.getString(R.string.error_amountpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
    }

    @Test
    public void aServerErrorWithAnEmptyBodyShowsTheServerError() throws Exception {
        // A server on this machine (127.0.0.2 is loopback too) that answers every request 500 with an
        // empty body.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.2", 8888), 0);
        bare.createContext("/", exchange -> {
            // A length of 0 makes the JDK server use chunked encoding, and closing the body at
            // once ends it with no content.
            exchange.sendResponseHeaders(500, 0);
            exchange.getResponseBody().close();
        });
        bare.start();
        try {
            // The app's master address now points at the bare server, so the pay request gets the
            // 500.
            app.setKeyMasterIp("127.0.0.2");
            pay(null, null);
            assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && cart.getString(R.string.error_server).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        } finally {
            // Stopped in finally so the socket is freed even when the assertion fails.
            bare.stop(0);
        }
    }

    @Test
    public void approvedCardPaymentStoresTheMaskedCardNumber() {
        // Status "100" is the approved case here; the card fields come back through the encrypted
        // reply extras.
        PayCardActivity a = pay(PayCardActivity.class, "Card", "thirdPartyResponse", "1", "status", "100",
                "card_no", "4111111111111111", "card_holder", "BUDI SANTOSO", "approval_code", "A1B2C3");
        assertEquals(a.getString(R.string.payment_approved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("4111111111111111", text(a, R.id.form_paycard_cardno));

        JsonObject payment = confirm(a, R.id.button_paycard_confirm).getAsJsonObject("payment");
        // Stored masked: the first six and last four digits stay and the six between become X, so
        // 4111111111111111 becomes 411111XXXXXX1111.
        assertEquals("411111XXXXXX1111", payment.get("cardno").getAsString());
        assertEquals("BUDI SANTOSO", payment.get("cardname").getAsString());
        assertEquals("A1B2C3", payment.get("approval").getAsString());
    }

    @Test
    public void cancelledCardPaymentSavesNothing() {
        // Status "0" is the cancelled case, so no card number is filled in.
        PayCardActivity a = pay(PayCardActivity.class, "Card", "thirdPartyResponse", "1", "status", "0");
        assertEquals(a.getString(R.string.error_payment_cancelled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Confirming with no card number is refused with a toast, and nothing is stored.
        a.findViewById(R.id.button_paycard_confirm).performClick();
        assertEquals(a.getString(R.string.error_empty_cardno), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
    }

    @Test
    public void electronicPaymentEndsOnTheCompletionScreen() {
        PayElectronicActivity a = pay(PayElectronicActivity.class, "E-Money");
        assertEquals("E-Money", text(a, R.id.form_payelectronic_method));

        JsonObject payment = confirm(a, R.id.button_payelectronic_confirm).getAsJsonObject("payment");
        assertEquals("E-Money", payment.get("type").getAsString());
        // An electronic payment is recorded as paid in full, equal to the 7,000 total.
        assertEquals(7000, payment.get("paid").getAsDouble(), 0);
        PaymentCompleteActivity done = Robolectric.buildActivity(PaymentCompleteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(docNum, text(done, R.id.docnum));
        assertEquals("IDR 7,000", text(done, R.id.amount));
    }

    @Test
    public void creditSaleNeedsACustomerAndKeepsItsDueDate() {
        // A credit sale with no customer is refused with a toast and opens no screen.
        pay(null, "Credit");
        assertEquals(app.getString(R.string.msg_partner_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        cart.findViewById(R.id.button_sales_customer).performClick();
        Intent lookup = shadowOf(cart).getNextStartedActivityForResult().intent;
        Partner budi = app.getGson().fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class);
        // Returns the first seeded partner from the lookup as if the user had picked it.
        shadowOf(cart).receiveResult(lookup, Activity.RESULT_OK, new Intent().putExtra("partner", budi));
        // Changing customer asks whether to apply their price list; accepting reprices the cart
        // from 7,000 to 6,600.
        TestSupport.waitForAlert(R.string.dialog_onchange_customer_price_list_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "6,600".equals(text(cart, R.id.form_sales_add_total))));

        PayCreditSalesActivity b = pay(PayCreditSalesActivity.class, "Credit");
        assertEquals("Budi Santoso", text(b, R.id.form_paycr_customer));
        b.findViewById(R.id.form_paycr_duedate).performClick();
        assertTrue(TestSupport.waitFor(() -> b.getSupportFragmentManager().findFragmentByTag("DueDate") != null));
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("DueDate")).getDialog();
        // DatePickerDialog months are zero-based, so 0 is January, which the field then shows as
        // month 01.
        picker.updateDate(2031, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "2031-01-31".equals(text(b, R.id.form_paycr_duedate))));

        JsonObject saved = confirm(b, R.id.button_paycr_confirm);
        // The stored sale keeps the chosen partner and the due date, which is compared by its day
        // prefix only.
        assertEquals(1, saved.getAsJsonObject("partner").get("id").getAsInt());
        assertTrue(saved.getAsJsonObject("payment").get("dueDate").getAsString().startsWith("2031-01-31"));
    }

    @Test
    public void theSameSalePaidOnTwoScreensIsStoredOnce() {
        // The cash button tapped again (back from the first pay screen) opens a second screen for the same sale.
        PayCashActivity a = pay(PayCashActivity.class, null);
        // Tapping the cash button again opens a second screen for the same cart.
        PayCashActivity b = pay(PayCashActivity.class, null);
        for (PayCashActivity screen : new PayCashActivity[] {a, b}) {
            ((TextView) screen.findViewById(R.id.form_paycash_amountpaid)).setText("7000");
            // Each confirm checks that exactly one sale exists today, so the second screen's
            // confirm must not store another copy.
            assertEquals(docNum, confirm(screen, R.id.button_paycash_confirm).get("docNum").getAsString());
        }
    }
}
