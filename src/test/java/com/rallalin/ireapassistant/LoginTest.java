package com.rallalin.ireapassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithMasterServer {

    @Before
    public void setUp() {
        // Tests begin behind the licence check: a licence active for another month, as the vendor's trial stores it.
        storeLicence("TRIAL", LocalDate.now().plusMonths(1).toString());
    }

    /**
     * commit() writes synchronously, so the values are in place before any activity built
     * afterwards reads them.
     */
    private static void storeLicence(String status, String activeUntil) {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putString("SubscriptionStatus", status).putString("ActiveUntil", activeUntil).commit();
    }

    /**
     * The test fails here unless versionOk turns true within TestSupport.waitFor's limit, so every
     * caller starts after the version check has answered.
     */
    private LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> login.versionOk));
        return login;
    }

    /**
     * Null when no alert dialog has been shown in this test; otherwise the message of the most
     * recent one, whether or not it still shows.
     */
    private static String latestDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * performClick runs the screen's click handler at once, so local checks show their dialog
     * immediately, but server replies must still be awaited.
     */
    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void launcherShowsSplashThenLogin() {
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // idleFor advances the clock, so delayed posts due within two seconds run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunAsksForTheMasterAddressAndSavesOnlyAnIp() {
        // Clearing the address the base class stored makes the login screen act as on a first run.
        TestSupport.app().setKeyMasterIp("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent setting = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        EditText ip = screen.findViewById(R.id.input_ipaddress);
        ip.setText("shop server");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.error_invalid_ipaddress), latestDialogText());
        assertEquals("", TestSupport.app().getKeyMasterIp());
        ip.setText("127.0.0.2");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("127.0.0.2", PreferenceManager.getDefaultSharedPreferences(screen).getString("KeyMasterIP", ""));
        assertEquals("127.0.0.2", TestSupport.app().getKeyMasterIp());
    }

    @Test
    public void seedUserLogsInToTheHomeScreen() {
        LoginActivity login = loginScreen();
        logIn(login, "admin@shop.test", "admin123");
        assertTrue(TestSupport.waitFor(login::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("admin@shop.test", TestSupport.app().getCurrentUser().getEmail());
        assertTrue(TestSupport.app().hasAction(331));
        assertEquals(server.db().getAsJsonArray("payMethods").size(), TestSupport.app().getPayMethods().size());
        assertEquals(server.db().getAsJsonObject("store").get("name").getAsString(), TestSupport.app().getStore().getName());
    }

    @Test
    public void wrongPasswordOrUnknownUserStaysOnLogin() {
        LoginActivity login = loginScreen();
        logIn(login, "admin@shop.test", "wrong");
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.error_wrong_password).equals(latestDialogText())));
        logIn(login, "nobody@shop.test", "admin123");
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.error_user_notfound).equals(latestDialogText())));
        logIn(login, "", "");
        // Checked without waiting because empty fields are refused before any request is sent.
        assertEquals(login.getString(R.string.error_empty_login), latestDialogText());
        assertFalse(login.isFinishing());
        // getNextStartedActivity also removes the intent it returns, so null here shows that
        // nothing was started by any of the three attempts.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverVersionAboveTheAppBlocksLogin() {
        // The edit is made while holding the server's monitor, so it does not interleave with code
        // that also synchronizes on it.
        synchronized (server) {
            server.db().getAsJsonObject("version").addProperty("versionCode", 2);
            server.db().getAsJsonObject("version").addProperty("versionName", "2.0");
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the screen to record the server's required code 2 instead of using
        // loginScreen's wait on versionOk.
        assertTrue(TestSupport.waitFor(() -> login.requiredVersionCode == 2));
        logIn(login, "admin@shop.test", "admin123");
        // The block is shown as a dialog that names the server's versionName.
        assertTrue(latestDialogText().contains("2.0"));
        // Confirming the block dialog finishes the login screen without starting any other screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutALiveLicenceLoginOpensThePurchaseWhichEndsUnpaid() {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().remove("SubscriptionStatus").remove("ActiveUntil").commit();
        LoginActivity login = loginScreen();
        logIn(login, "admin@shop.test", "admin123");
        assertEquals(login.getString(R.string.text_buy_month), latestDialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.error_purchase).equals(latestDialogText())));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getString("SubscriptionStatus", "").equals("SUBSCRIBED"));
        // No licence means no active date is shown.
        assertEquals("", ((TextView) login.findViewById(R.id.activeDateView)).getText().toString());

        // A fixed date in the past, so it counts as expired on any day the test runs after it.
        storeLicence("TRIAL", "2024-01-31");
        LoginActivity expired = loginScreen();
        assertEquals(Color.RED, ((TextView) expired.findViewById(R.id.activeDateView)).getCurrentTextColor());
        logIn(expired, "admin@shop.test", "admin123");
        assertEquals(login.getString(R.string.text_buy_month), latestDialogText());
        // Running the looper gives any late step the chance to act; the expired screen must still
        // be open with no user signed in.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(expired.isFinishing());
        assertNull(TestSupport.app().getCurrentUser());
    }

    @Test
    public void voucherCodeIsAskedForAndTheVendorsCloudRefuses() {
        LoginActivity login = loginScreen();
        enterVoucher(login, " ");
        assertEquals(login.getString(R.string.error_voucher_empty), latestDialogText());
        enterVoucher(login, "VC-2026");
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.error_network).equals(latestDialogText())));
    }

    /**
     * The dialog's custom view is the input field itself, hence the cast; after confirming, the
     * looper runs so the dialog's handling completes.
     */
    private static void enterVoucher(LoginActivity login, String code) {
        shadowOf(login).clickMenuItem(R.id.action_voucher);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
