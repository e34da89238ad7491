/*
 * Drives the printer settings screen as opened from the login menu. One bonded Bluetooth device is
 * faked, a printer model is picked from its list preference, and the Bluetooth printer preference
 * asks for BLUETOOTH_CONNECT with request code 6000 before listing paired devices. After the
 * permission is granted and the single device is chosen, the test checks the preference summaries
 * and the stored keys. It then checks that after the screen is paused the application's getters
 * return the new model, name and address. Preferences are clicked through the fragment's ListView,
 * since that is how the preference framework reacts to taps.
 */
package com.rallalin.ireapassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest extends WithMasterServer {

    /** Opened from the login menu, the screen stores the chosen model and the paired printer, asking for Bluetooth access first. */
    @Test
    public void settingsStoreModelAndPairedPrinter() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Z58 Printer");
        // The fake adapter reports exactly this device as bonded, so the device list later has one
        // row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_printer_settings);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        SettingsActivity activity = controller.get();
        // The settings fragment fills the activity's content view, so it is looked up by
        // android.R.id.content.
        SettingsActivity.PrinterSettingsHandler handler =
                (SettingsActivity.PrinterSettingsHandler) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = handler.getView().findViewById(android.R.id.list);

        click(list, handler.findPreference("printerModel"));
        // The index is looked up in the resource array so the click does not depend on the array's
        // order; it is -1 if the entry is missing.
        int z58 = Arrays.asList(activity.getResources().getStringArray(R.array.printer_models)).indexOf("BellaV Z58 Bluetooth");
        AlertDialog models = ShadowAlertDialog.getLatestAlertDialog();
        models.getListView().performItemClick(null, z58, z58);
        models.dismiss(); // the pick posts the dismissal to the dialog's window, which Robolectric never attaches

        click(list, handler.findPreference("printerBTName"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result of this wait is not checked; if no request ever comes, the next line fails on
        // a null request instead.
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(6000, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant is recorded on the application before the result callback is called directly,
        // so a permission check made while handling the result sees it as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity.onRequestPermissionsResult(6000, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one row, the single bonded device faked above.
        assertEquals(1, devices.getListView().getAdapter().getCount());
        devices.getListView().performItemClick(null, 0, 0);

        // The Bluetooth summary combines the device name with its address in parentheses.
        assertEquals("Z58 Printer (00:11:22:33:44:55)", handler.findPreference("printerBTName").getSummary().toString());
        assertEquals("BellaV Z58 Bluetooth", handler.findPreference("printerModel").getSummary().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("BellaV Z58 Bluetooth", prefs.getString("printerModel", null));
        assertEquals("00:11:22:33:44:55", prefs.getString("printerBTAddress", null));
        // The application's getters are checked only after pause, the point at which the screen is
        // expected to have copied its settings into the application.
        controller.pause();
        assertEquals("BellaV Z58 Bluetooth", TestSupport.app().getPrinterModel());
        assertEquals("Z58 Printer", TestSupport.app().getPrinterBtName());
        assertEquals("00:11:22:33:44:55", TestSupport.app().getPrinterBtAddress());
    }

    /**
     * Matches rows by identity against the adapter's items and clicks each match; a preference
     * that is not in the list is silently not clicked.
     */
    private static void click(ListView list, Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
        }
    }
}
