package com.rallalin.ireapassistant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.pay.crypto.aes.AesCipher;
import master.MasterServer;

/**
 * The pay screens, opened with the Intent the cart sends once a method is picked. The cart is not
 * built yet, so each test first puts into the app what the sales list and the cart would: a new
 * document with a fresh reference, two bottles of water (total 7,000), the picked method.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private MasterServer server;
    private iReapAssistant app;
    private Gson gson;

    @Before
    public void setUp() {
        server = TestSupport.startMaster();
        TestSupport.signIn(server, "cashier@shop.test");
        app = TestSupport.app();
        gson = app.getGson();
        // The pay buttons ignore taps in the first 2 s of the clock, which a device is long past.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Sales newSale(String method) {
        List<PayMethod> methods = gson.fromJson(server.db().get("payMethods"), new TypeToken<List<PayMethod>>() { }.getType());
        app.setPayMethods(methods);
        Sales sales = new Sales();
        sales.setType("SALES");
        sales.setCreateTime(new Date());
        sales.setDocDate(new Date());
        sales.setDocNum("S" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "001");
        app.setSales(sales);
        app.setReference(UUID.randomUUID().toString());
        Article water = gson.fromJson(server.db().getAsJsonArray("articles").get(0), Article.class);
        sales.addLine(water, 2, water.getNormalPrice(), "", null);
        for (PayMethod m : methods) if (m.getName().equals(method)) app.setDefaultPayMethod(m);
        return sales;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent != null ? intent : new Intent(app, screen)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The sales of today's date that the master holds (its seed has sales of other days only). */
    private JsonArray stored() {
        JsonArray today = new JsonArray();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (com.google.gson.JsonElement e : server.db().getAsJsonArray("sales"))
            if (e.getAsJsonObject().get("docDate").getAsString().startsWith(day)) today.add(e);
        return today;
    }

    /** Pays, waits for the screen to leave, and returns the sale the master then holds. */
    private JsonObject pay(Activity a, int button) {
        a.findViewById(button).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(1, stored().size());
        return stored().get(0).getAsJsonObject();
    }

    @Test
    public void cashPaymentStoresTheSaleWithItsChange() {
        Sales sale = newSale("Cash");
        PayCashActivity a = open(PayCashActivity.class, null);
        assertEquals("7,000", text(a, R.id.form_paycash_total));
        ((TextView) a.findViewById(R.id.form_paycash_amountpaid)).setText("10000");
        assertEquals("3,000", text(a, R.id.form_paycash_changes));

        JsonObject saved = pay(a, R.id.button_paycash_confirm);
        JsonObject payment = saved.getAsJsonObject("payment");
        assertEquals(sale.getDocNum(), saved.get("docNum").getAsString());
        assertEquals("Cash", payment.get("type").getAsString());
        assertEquals(10000, payment.get("paid").getAsDouble(), 0);
        assertEquals(3000, payment.get("changes").getAsDouble(), 0);
        assertTrue(saved.has("syncTime") && !saved.get("syncTime").isJsonNull());
        assertEquals(SalesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getSales().getDocNum());
    }

    @Test
    public void tooLittleCashIsRefused() {
        newSale("Cash");
        PayCashActivity a = open(PayCashActivity.class, null);
        ((TextView) a.findViewById(R.id.form_paycash_amountpaid)).setText("5000");
        assertEquals("-2,000", text(a, R.id.form_paycash_changes));
        a.findViewById(R.id.button_paycash_confirm).performClick();
        assertEquals(a.getString(R.string.error_amountpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
    }

    /** The Intent the card terminal app returns: every key and value encrypted with the shared key. */
    private Intent terminalReply(String... pairs) {
        Intent reply = new Intent(app, PayCardActivity.class);
        for (int i = 0; i < pairs.length; i += 2)
            reply.putExtra(AesCipher.encrypt(pairs[i], "c29mdHNwYWNlcGF5bWVudA=="), AesCipher.encrypt(pairs[i + 1], "c29mdHNwYWNlcGF5bWVudA=="));
        return reply;
    }

    @Test
    public void approvedCardPaymentStoresTheMaskedCardNumber() {
        newSale("Card");
        PayCardActivity a = open(PayCardActivity.class, terminalReply("thirdPartyResponse", "1", "status", "100",
                "card_no", "4111111111111111", "card_holder", "BUDI SANTOSO", "approval_code", "A1B2C3"));
        assertEquals(a.getString(R.string.payment_approved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("4111111111111111", text(a, R.id.form_paycard_cardno));

        JsonObject payment = pay(a, R.id.button_paycard_confirm).getAsJsonObject("payment");
        assertEquals("411111XXXXXX1111", payment.get("cardno").getAsString());
        assertEquals("BUDI SANTOSO", payment.get("cardname").getAsString());
        assertEquals("A1B2C3", payment.get("approval").getAsString());
    }

    @Test
    public void cancelledCardPaymentSavesNothing() {
        newSale("Card");
        PayCardActivity a = open(PayCardActivity.class, terminalReply("thirdPartyResponse", "1", "status", "0"));
        assertEquals(a.getString(R.string.error_payment_cancelled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        a.findViewById(R.id.button_paycard_confirm).performClick();
        assertEquals(a.getString(R.string.error_empty_cardno), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
    }

    @Test
    public void electronicPaymentEndsOnTheCompletionScreen() {
        Sales sale = newSale("E-Money");
        PayElectronicActivity a = open(PayElectronicActivity.class, null);
        assertEquals("E-Money", text(a, R.id.form_payelectronic_method));

        JsonObject payment = pay(a, R.id.button_payelectronic_confirm).getAsJsonObject("payment");
        assertEquals("E-Money", payment.get("type").getAsString());
        assertEquals(7000, payment.get("paid").getAsDouble(), 0);
        PaymentCompleteActivity done = open(PaymentCompleteActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(sale.getDocNum(), text(done, R.id.docnum));
        assertEquals("IDR 7,000", text(done, R.id.amount));
    }

    @Test
    public void creditSaleNeedsACustomerAndKeepsItsDueDate() {
        Sales sale = newSale("Credit");
        PayCreditSalesActivity a = open(PayCreditSalesActivity.class, null);
        assertEquals(a.getString(R.string.text_choose_customer), text(a, R.id.form_paycr_customer));
        a.findViewById(R.id.button_paycr_confirm).performClick();
        assertEquals(a.getString(R.string.text_choose_customer), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());

        sale.setPartner(gson.fromJson(server.db().getAsJsonArray("partners").get(0), Partner.class));
        PayCreditSalesActivity b = open(PayCreditSalesActivity.class, null);
        b.findViewById(R.id.form_paycr_duedate).performClick();
        assertTrue(TestSupport.waitFor(() -> b.getSupportFragmentManager().findFragmentByTag("DueDate") != null));
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("DueDate")).getDialog();
        picker.updateDate(2031, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "2031-01-31".equals(text(b, R.id.form_paycr_duedate))));

        JsonObject saved = pay(b, R.id.button_paycr_confirm);
        assertEquals(1, saved.getAsJsonObject("partner").get("id").getAsInt());
        assertTrue(saved.getAsJsonObject("payment").get("dueDate").getAsString().startsWith("2031-01-31"));
    }

    @Test
    public void theSameSalePostedTwiceIsStoredOnce() {
        Sales sale = newSale("Cash");
        PayCashActivity a = open(PayCashActivity.class, null);
        ((TextView) a.findViewById(R.id.form_paycash_amountpaid)).setText("7000");
        pay(a, R.id.button_paycash_confirm);
        // The same document with the same reference again, as when its reply was lost and it is paid once more.
        app.setSales(sale);
        a = open(PayCashActivity.class, null);
        ((TextView) a.findViewById(R.id.form_paycash_amountpaid)).setText("7000");
        pay(a, R.id.button_paycash_confirm);
    }
}
