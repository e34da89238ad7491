/*
 * Handles the auto-print checkbox on the payment fragment. Turning it on first checks that the
 * chosen printer model can be reached, and turning it off stores false at once. The printer model,
 * saved Bluetooth name and address come from host.app, and the adapter comes from
 * host.bluetoothAdapter, so the fragment must set these before the box can be toggled. For the
 * listed Bluetooth models the adapter must exist and be on, and most of them also need a paired
 * device whose name, and saved address if any, matches the settings. A failed check returns early
 * and leaves the stored autoPrint value as it was; any path that does not return ends by writing
 * the preference.
 */
package com.rallalin.ireapassistant.sales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.R;

import java.util.Set;

/**
 * Holds the fragment it was built for. Every check reads the printer settings and the adapter
 * through it, and the toasts use its activity as context.
 */
class AutoPrintCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PayElectronicActivity.PayFragment host;

    AutoPrintCheckListener(PayElectronicActivity.PayFragment fragment) {
        host = fragment;
    }

    /**
     * Called on the UI thread for each toggle, both on and off. It ends by writing the checkbox
     * state, unless a Bluetooth check above the write returns first.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows a long warning toast when the chosen model name starts with "TM" and isArmDevice()
        // is false. This warning never returns, so the preference is still saved afterwards.
        if (isChecked &&
                host.app.getPrinterModel().startsWith("TM") &&
                !AppUtils2.isArmDevice())
            Toast.makeText(host.getActivity(), R.string.error_epson_arc, Toast.LENGTH_LONG)
                    .show();
        // Exact, case-sensitive match against 24 model strings. Any other model, or an unchecked
        // box, goes straight to the preference write. Two of these models have no block of their
        // own further down, so for them only the adapter checks below apply.
        if (isChecked &&
                ("SPRT T9 Bluetooth".equals(host.app.getPrinterModel()) ||
                        "EPSON P20 Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "BlueBamboo P25 Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "BellaV SZZCS Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "BellaV EP-58A Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "BellaV EP-80AI Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "Star mPOP Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "Enibit JZ-SPT12BT Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "Enibit P 58-B Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "Bixolon SPP-R200II Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "BellaV ZCS103 Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "BellaV ZCS05 Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "BellaV ZCS05_v2 Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "Gowel MP-228N Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "SmartPOS Z91"
                                .equals(host.app.getPrinterModel()) ||
                        "Bixolon SPP-R310 Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "Gowel 745 Bluetooth"
                                .equals(host.app.getPrinterModel()) ||
                        "Sunmi V1 / V1s".equals(
                                host.app.getPrinterModel()) ||
                        "Sunmi V2".equals(
                                host.app.getPrinterModel()) ||
                        "Panda PRJ 58B Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "Panda PRJ 58D Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "Panda PRJ-R80B Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "BellaV Z58 Bluetooth".equals(
                                host.app.getPrinterModel()) ||
                        "BellaV Z80 Bluetooth".equals(
                                host.app.getPrinterModel()))) {
            // are we on a bluetooth printer?
            Log.d(AutoPrintCheckListener.class.getSimpleName(), "bluetooth printer choosed");
            // No Bluetooth hardware: a short toast, then return before the write, so the stored
            // autoPrint value stays as it was.
            if (host.bluetoothAdapter == null) {
                Toast.makeText(host.getActivity(), R.string.error_bluetooth_na,
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (!host.bluetoothAdapter.isEnabled()) {
                // The adapter exists but is off, so the system enable prompt is shown. Control
                // then falls through to the save without looking for a paired printer, and request
                // code 1 comes back to the fragment's activity-result callback.
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                host.startActivityForResult(enableBluetooth, 1);
            } else {
                // Reached only when the adapter is on. The model blocks are separate ifs, not an
                // else-if chain, but each compares a different exact string, so at most one runs
                // per toggle.
                if ("EPSON P20 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    // This model gets the same non-blocking warning as the prefix check above when
                    // isArmDevice() is false, and the lookup still goes ahead.
                    if (!AppUtils2.isArmDevice())
                        Toast.makeText(host.getActivity(), R.string.error_epson_arc,
                                Toast.LENGTH_LONG).show();
                    // Starting at null means an empty bonded set leads straight to the not-found
                    // branch.
                    BluetoothDevice btDevice = null;
                    // getBondedDevices() lists only paired devices, so an unpaired printer in
                    // range never matches.
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        // A device matches when its name equals the saved printer name, ignoring
                        // case, and either no address is saved or the address also matches,
                        // ignoring case. For example, saved name "printer1" with an empty address
                        // matches a device named "PRINTER1" whatever its address.
                        // getPrinterBtName() is dereferenced, so it must be non-null here.
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            // The first match wins. With no saved address and two paired devices
                            // of the same name, which one is taken depends on the set's iteration
                            // order.
                            btDevice = bt;
                            break;
                        }
                    }
                    // No paired match: a long toast and return, so the preference is not written.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                // This block connects rather than only checking pairing, and it is skipped
                // entirely when no printer name is saved.
                if ("BlueBamboo P25 Bluetooth".equals(
                        host.app.getPrinterModel())
                        && !host.app.getPrinterBtName().isEmpty()) {
                    // The manager comes from getInstance(). If it already reports a connection,
                    // nothing more is done here.
                    printersdk.bluebamboo.BluetoothPrinterManager pm = printersdk.bluebamboo.BluetoothPrinterManager
                            .getInstance();
                    if (!pm.isConnected()) {
                        // The empty string marks not found. Unlike the other blocks, matching here
                        // uses the name only and ignores any saved address.
                        String address = "";
                        Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                                .getBondedDevices();
                        for (BluetoothDevice bt : pairedDevices) {
                            if (host.app.getPrinterBtName()
                                    .equalsIgnoreCase(bt.getName())) {
                                // Takes the address of the first paired device whose name equals
                                // the saved name, ignoring case.
                                address = bt.getAddress();
                                break;
                            }
                        }

                        // Neither the connect failure nor the not-found case returns, so autoPrint
                        // is still saved as true on both paths.
                        if (!address.isEmpty()) {
                            // connect() returning false only triggers a short toast. The not-found
                            // toast in the else branch appends the saved printer name after a
                            // colon.
                            if (!pm.connect(address))
                                Toast.makeText(host.getActivity(),
                                                R.string.connect_bluetooth_printer_failed,
                                                Toast.LENGTH_SHORT)
                                        .show();
                        } else
                            Toast.makeText(host.getActivity(),
                                            host.getContext().getString(
                                                    R.string.bluetooth_printer_notfound) +
                                                    ": " + host.app.getPrinterBtName(),
                                            Toast.LENGTH_SHORT)
                                    .show();
                    }

                }
                // This model is accepted only when a paired device matches the saved printer name
                // and, if one is saved, its address.
                if ("BellaV SZZCS Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();
                    // Example: saved name "printer1" with an empty address accepts the first
                    // bonded device named "Printer1", because the name test ignores case and the
                    // address test is skipped.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // A miss shows the not-found toast and returns, so the stored autoPrint value
                    // is left untouched.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                // The same pairing requirement applies to this model. Only the bonded list is
                // read; no connection is opened.
                if ("BellaV EP-58A Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();
                    // A device whose getName() returns null never matches, because
                    // equalsIgnoreCase(null) is false.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // btDevice stays null when the set is empty or nothing matched, and either way
                    // the callback ends here.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Pairing check for this model. A saved address narrows the match to one specific
                // device.
                if ("BellaV EP-80AI Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();
                    for (BluetoothDevice bt : pairedDevices) {
                        // With a saved address, a device with the right name but a different
                        // address is passed over and the loop keeps looking.
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // No acceptable device: a long toast, then return ahead of the preference
                    // write.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // For this model too, the saved printer must be among the bonded devices before
                // auto-print can be stored.
                if ("Bixolon SPP-R200II Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            // break keeps the first acceptable device, and later devices with the
                            // same name are not examined.
                            btDevice = bt;
                            break;
                        }
                    }
                    // The failure path returns without reaching the save at the end.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Pairing lookup for this model, with the same rule as the blocks above.
                if ("Star mPOP Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    // When the saved address is null or empty, the name alone decides; otherwise
                    // both name and address must match.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Not paired under the saved name: toast and stop.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Lookup for this model. The three address alternatives short-circuit, so
                // isEmpty() is never called on a null address.
                if ("Enibit JZ-SPT12BT Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Returns early, so turning the box on is not saved when the printer is
                    // missing.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // This model repeats the paired-device check with the same name rule and optional
                // address rule.
                if ("Enibit P 58-B Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    // The bonded set's iteration order is unspecified. This matters only when
                    // several paired devices share the saved name and no address is saved.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Not found ends the callback before the save.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Paired-device check for this model.
                if ("BellaV ZCS05 Bluetooth"
                        .equals(host.app.getPrinterModel())) {
                    // A null start value, as in each lookup, so no match at all is caught by the
                    // check after the loop.
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Long not-found toast, then return.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The saved name must match a bonded device, and so must the address when one is
                // saved.
                if ("BellaV ZCS103 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        // A device named differently from the saved name is skipped even if its
                        // address matches the saved one.
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // A missing match leaves autoPrint as it was previously stored.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // This model string differs exactly from the similar one above, so only one of the
                // two blocks runs.
                if ("BellaV ZCS05_v2 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        // The saved name is compared case-insensitively, so "Printer" and
                        // "PRINTER" are treated alike.
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Returning here skips the preference write.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Pairing check for this model before auto-print is stored.
                if ("Gowel MP-228N Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        // The saved name and address are re-read from host.app on every pass
                        // rather than held in locals.
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // No match: toast, return, nothing saved.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // This model also needs a matching bonded device.
                if ("Bixolon SPP-R310 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            // Match found: leave the loop, pass the null check and fall through
                            // the remaining model blocks to the save.
                            btDevice = bt;
                            break;
                        }
                    }
                    // Only the null case returns; a match goes on to the preference write.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The lookup for this model uses the shared rule: a name match plus an optional
                // address match.
                if ("Gowel 745 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    // With two bonded devices of the same name and a saved address, only the one
                    // with that address is accepted.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Fails when no bonded device has the saved name, or when none with that name
                    // has the saved address.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // This model is also checked against the bonded list under the same rule.
                if ("Sunmi V1 / V1s".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    // Each bonded device is tested in turn until one passes.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Returning keeps the previous autoPrint value.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Pairing check for this model.
                if ("Sunmi V2".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    // The loop ends at the first device that passes both tests.
                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Nothing suitable is paired, so the callback stops here.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Bonded-device check for this model.
                if ("Panda PRJ 58B Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // No bonded device fits: show the toast and stop before saving.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Same check for this model. Its string differs from the previous block, so the
                // two never both run.
                if ("Panda PRJ 58D Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // An unmatched lookup returns without saving.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Pairing lookup for this model.
                if ("Panda PRJ-R80B Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        // Matching ignores case on both the name and the address.
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Return on a miss, with autoPrint unchanged.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Pairing lookup for this model, under the same name and address rule.
                if ("BellaV Z58 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // Missing device: long toast and early return.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Last model block. After it, control reaches the preference write whenever no
                // block returned.
                if ("BellaV Z80 Bluetooth".equals(
                        host.app.getPrinterModel())) {
                    BluetoothDevice btDevice = null;
                    Set<BluetoothDevice> pairedDevices = host.bluetoothAdapter
                            .getBondedDevices();

                    for (BluetoothDevice bt : pairedDevices) {
                        if (host.app.getPrinterBtName()
                                .equalsIgnoreCase(bt.getName())
                                && (host.app.getPrinterBtAddress() == null ||
                                host.app.getPrinterBtAddress()
                                        .isEmpty() ||
                                host.app.getPrinterBtAddress()
                                        .equalsIgnoreCase(
                                                bt.getAddress()))) {
                            btDevice = bt;
                            break;
                        }
                    }
                    // A miss here is the final early exit before saving.
                    if (btDevice == null) {
                        Toast.makeText(host.getActivity(),
                                R.string.bluetooth_printer_notfound,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
        // now save the autoprint setting
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(host.getActivity());
        // Runs for an unchecked box and for every checked path that did not return above,
        // including the enable-prompt and connection-failure paths.
        SharedPreferences.Editor ed = pref.edit();
        // The key "autoPrint" holds the raw checkbox state, so an unchecked box stores false
        // without any Bluetooth checks.
        ed.putBoolean("autoPrint", isChecked);
        // apply() updates the in-memory values at once and queues the disk write in the
        // background.
        ed.apply();
        // commit() writes synchronously on the calling UI thread before the callback returns.
        ed.commit();
    }
}
