package com.rallalin.ireapassistant.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallalin.ireapassistant.MainActivity;
import com.rallalin.ireapassistant.MapsActivity;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.TestSupport;
import com.rallalin.ireapassistant.WithMasterServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.Data;

/** Customers, from the home screen's customer button: list and filter, add, edit, a location saved with the customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends WithMasterServer {
    /**
     * Kept as a controller so tests can pause and resume the list after a save.
     */
    private ActivityController<CustomerActivity> list;

    @Before
    public void setUp() {
        TestSupport.signIn(server, "admin@shop.test");
        // A device has been up for longer than the forms' 2-second double-tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_customers).performClick();
        // The customer list is built from the intent the home button started.
        list = Robolectric.buildActivity(CustomerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The first page fills the (tall) list, so its end is in view and the next page loads too.
        assertTrue(TestSupport.waitFor(() -> rows().size() == 25));
    }

    @Test
    public void listShowsSeedCustomersAndFilterNarrowsIt() {
        assertEquals("Agus Wijaya", rows().get(0));
        type(list.get(), R.id.form_partner_filter, "ti");
        // Advancing the clock 300 ms releases any delayed filtering; the filtered rows are then
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(TestSupport.waitFor(() -> rows().size() == 5));
        // The match is on any part of the name and ignores case: Warung Bu Tini matches "ti" only
        // through its capital T.
        assertEquals(List.of("Bambang Setiawan", "Siti Rahayu", "Warung Bu Tini", "Wati Suryani", "Yuni Astuti"), rows());
        type(list.get(), R.id.form_partner_filter, "nobody");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A filter with no match shows the empty-state layout instead of rows.
        assertTrue(TestSupport.waitFor(() -> list.get().findViewById(R.id.layout_partner_empty).isShown()));
    }

    @Test
    public void addedCustomerIsStoredAndListed() {
        CustomerAddActivity add = openForm(R.id.button_partner_add, CustomerAddActivity.class).get();
        type(add, R.id.form_partner_name, "Ade Kurnia");
        // Typed with spaces around it; the stored phone below has them trimmed.
        type(add, R.id.form_partner_phone, " 081299999999 ");
        ((Spinner) add.findViewById(R.id.form_partner_pricelist)).setSelection(2);
        add.findViewById(R.id.button_partner_save).performClick();
        assertTrue(TestSupport.waitFor(() -> stored("Ade Kurnia") != null));
        JsonObject p = stored("Ade Kurnia");
        assertEquals("081299999999", p.get("phone").getAsString());
        // The country was never typed, yet Indonesia is what ends up stored.
        assertEquals("Indonesia", p.get("country").getAsString());
        assertEquals("Wholesale", p.getAsJsonObject("priceList").get("name").getAsString());
        assertTrue(TestSupport.waitFor(() -> "Customer Ade Kurnia saved".equals(latestMessage())));
        // Pausing and resuming the list makes it show the new customer.
        list.pause().resume();
        assertTrue(TestSupport.waitFor(() -> rows().contains("Ade Kurnia")));
    }

    @Test
    public void duplicatePhoneShowsItsMessageAndStoresNothing() {
        CustomerAddActivity add = openForm(R.id.button_partner_add, CustomerAddActivity.class).get();
        type(add, R.id.form_partner_name, "Budi Lain");
        // This phone already belongs to a seed customer, so the save is refused and the count
        // stays at the seeded 25.
        type(add, R.id.form_partner_phone, "081200000001");
        add.findViewById(R.id.button_partner_save).performClick();
        assertTrue(TestSupport.waitFor(() -> add.getString(R.string.msg_partner_phone_is_existing).equals(latestMessage())));
        assertEquals(25, server.db().getAsJsonArray("partners").size());
    }

    @Test
    public void emptyNameIsRefused() {
        CustomerAddActivity add = openForm(R.id.button_partner_add, CustomerAddActivity.class).get();
        type(add, R.id.form_partner_phone, "081288888888");
        add.findViewById(R.id.button_partner_save).performClick();
        // Checked without waiting because the empty name is refused with a toast before any
        // request is sent.
        assertEquals(add.getString(R.string.error_partner_empty_name), ShadowToast.getTextOfLatestToast());
        // Still 25, the seeded count, so nothing was stored.
        assertEquals(25, server.db().getAsJsonArray("partners").size());
    }

    @Test
    public void editChangesTheStoredCustomer() {
        // Row 0 opens the first seed customer, Agus Wijaya.
        CustomerEditActivity edit = openForm(0, CustomerEditActivity.class).get();
        assertEquals("Agus Wijaya", text(edit, R.id.form_partner_name));
        type(edit, R.id.form_partner_city, "Cirebon");
        edit.findViewById(R.id.button_partner_save).performClick();
        assertTrue(TestSupport.waitFor(() -> "Cirebon".equals(stored("Agus Wijaya").get("city").getAsString())));
        assertTrue(TestSupport.waitFor(() -> "Customer Agus Wijaya updated".equals(latestMessage())));
        // Confirming the success dialog closes the edit form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(edit::isFinishing));
        list.pause().resume();
        // The row's city view is read, because the name alone would not show the edit.
        assertTrue(TestSupport.waitFor(() -> rows().size() > 0
                && "Cirebon".equals(((TextView) listView().getChildAt(0).findViewById(R.id.partner_city)).getText().toString())));
    }

    @Test
    public void editToAnotherCustomersPhoneShowsItsMessage() {
        CustomerEditActivity edit = openForm(0, CustomerEditActivity.class).get();
        // This phone belongs to another seed customer, so Agus Wijaya keeps 081200000003.
        type(edit, R.id.form_partner_phone, "081200000002");
        edit.findViewById(R.id.button_partner_save).performClick();
        assertTrue(TestSupport.waitFor(() -> edit.getString(R.string.msg_partner_phone_is_existing).equals(latestMessage())));
        assertEquals("081200000003", stored("Agus Wijaya").get("phone").getAsString());
    }

    @Test
    public void aPointPickedOnTheMapIsSavedAndKeepsWhatWasTyped() {
        ActivityController<CustomerAddActivity> add = openForm(R.id.button_partner_add, CustomerAddActivity.class);
        type(add.get(), R.id.form_partner_name, "Ade Peta");
        pickOnMap(add);
        add.get().findViewById(R.id.button_partner_save).performClick();
        assertTrue(TestSupport.waitFor(() -> stored("Ade Peta") != null));
        // The stored coordinates must equal the point MapsActivity confirmed, within 1e-9 degrees.
        assertEquals(-6.5853059, stored("Ade Peta").get("lat").getAsDouble(), 1e-9);
        assertEquals(106.3809484, stored("Ade Peta").get("lon").getAsDouble(), 1e-9);

        ActivityController<CustomerEditActivity> edit = openForm(0, CustomerEditActivity.class);
        type(edit.get(), R.id.form_partner_city, "Garut");
        pickOnMap(edit);
        // A field typed before the map trip is still there afterwards, since the form is paused
        // and resumed rather than rebuilt.
        assertEquals("Garut", text(edit.get(), R.id.form_partner_city));
        edit.get().findViewById(R.id.button_partner_save).performClick();
        assertTrue(TestSupport.waitFor(() -> "Garut".equals(stored("Agus Wijaya").get("city").getAsString())));
        assertEquals(-6.5853059, stored("Agus Wijaya").get("lat").getAsDouble(), 1e-9);
    }

    /**
     * Taps the map area (location access granted, so no permission screen starts) and confirms the
     * map's point; the form is paused meanwhile and gets the result before it resumes, as on Android.
     */
    private static void pickOnMap(ActivityController<? extends Activity> form) {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        form.get().findViewById(R.id.maps).performClick();
        Intent mapIntent = shadowOf(form.get()).getNextStartedActivity();
        form.pause();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, mapIntent).setup().get();
        // The map screen is ready once it shows an address for its point.
        assertTrue(TestSupport.waitFor(() -> text(maps, R.id.result_address).length() > 0));
        maps.findViewById(R.id.confirm).performClick();
        assertTrue(maps.isFinishing());
        // The map's result code and data are delivered to the form under the intent it started, so
        // the form matches them to its own request.
        shadowOf(form.get()).receiveResult(mapIntent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        form.resume();
        assertEquals("-6.5853059", text(form.get(), R.id.form_partner_lat));
    }

    /** Taps the add button (or the customer row at that index) and opens the form it leads to. */
    private <T extends Activity> ActivityController<T> openForm(int buttonOrRow, Class<T> type) {
        // Any value other than the add button's id is used as a child index among the laid-out
        // rows; setUp has already laid them out through rows().
        if (buttonOrRow == R.id.button_partner_add) list.get().findViewById(buttonOrRow).performClick();
        else listView().getChildAt(buttonOrRow).performClick();
        // peek waits without taking the intent, which the next line consumes to build the form.
        assertTrue(TestSupport.waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(type, shadowOf(list.get()).getNextStartedActivity()).setup();
    }

    private ListView listView() {
        return (ListView) list.get().findViewById(R.id.listView);
    }

    private List<String> rows() {
        ListView view = listView();
        // Measured and laid out at a fixed 480 by 8000 pixels so the ListView creates child views
        // for its loaded rows; 25 rows fit if each is under 320 pixels tall.
        view.measure(0, 0);
        view.layout(0, 0, 480, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.partner_name)).getText().toString());
        }
        return names;
    }

    private JsonObject stored(String name) {
        return Data.first(server.db().getAsJsonArray("partners"), p -> name.equals(Data.str(p, "name")));
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no dialog or the latest one has been dismissed, so a stale message
        // never satisfies a wait.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
