/*
 * Reacts to the auto-print switch on the card payment fragment: when the switch is turned on, it
 * checks that the configured printer can be reached, then stores the switch state under the
 * "autoPrint" key in the default shared preferences. The printer model, Bluetooth name and address
 * come from the fragment's app object; the Bluetooth adapter comes from the fragment itself. For a
 * listed Bluetooth model, a missing adapter or a configured printer absent from the paired devices
 * ends the handler before the preference is written. A disabled adapter only triggers an enable
 * request. For the BlueBamboo P25 it also opens a connection through the printer SDK's shared
 * manager, and turning the switch off skips every check and stores false.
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

import printersdk.bluebamboo.BluetoothPrinterManager;

import java.util.Set;

/**
 * Keeps only the fragment reference, and every printer setting is read from it again on each
 * toggle, so settings changed between toggles are picked up without recreating the listener.
 */
class AutoPrintToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Supplies the app settings, the Bluetooth adapter, the activity used for toasts and
     * preferences, and the fragment that receives the result of the enable request.
     */
    final PayCardActivity.PayCardFragment payCardHandler;

    AutoPrintToggleListener(final PayCardActivity.PayCardFragment payCardHandler) {
        this.payCardHandler = payCardHandler;
    }

    /**
     * Runs on every state change of the switch. Checks run only when it turns on, and each failed
     * check shows a toast. Only a missing adapter or an unmatched paired device returns before the
     * save; other problems, such as a failed BlueBamboo connection or the ARM warning, still let
     * the new state be stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A model whose name starts with "TM" only gets a warning on a non-ARM device; the switch
        // stays on and the state is still saved below.
        if (isChecked && this.payCardHandler.app.getPrinterModel().startsWith("TM")) {
            if (!AppUtils2.isArmDevice()) {
                Toast.makeText(this.payCardHandler.getActivity(), R.string.error_epson_arc, Toast.LENGTH_LONG).show();
            }
        }
        // Only these exact model strings, compared case-sensitively, get the Bluetooth checks. Any
        // other model, including the TM ones, goes straight to saving. Some listed models, such as
        // SPRT T9 Bluetooth and SmartPOS Z91, have no lookup block below, so they only get the
        // adapter checks.
        if (isChecked && ("SPRT T9 Bluetooth".equals(this.payCardHandler.app.getPrinterModel()) ||
                "EPSON P20 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BlueBamboo P25 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV SZZCS Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV EP-58A Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV EP-80AI Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Star mPOP Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Bixolon SPP-R200II Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Enibit JZ-SPT12BT Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Enibit P 58-B Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV ZCS05 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV ZCS05_v2 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV ZCS103 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Gowel MP-228N Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Gowel 745 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Bixolon SPP-R310 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "SmartPOS Z91".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Sunmi V1 / V1s".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Sunmi V2".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Panda PRJ 58B Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "Panda PRJ 58D Bluetooth".equals(this.payCardHandler.app.getPrinterModel()) ||
                "Panda PRJ-R80B Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV Z58 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())  ||
                "BellaV Z80 Bluetooth".equals(this.payCardHandler.app.getPrinterModel()))) {
            Log.d(AutoPrintToggleListener.class.getSimpleName(), "bluetooth printer choosed");

            // With no Bluetooth hardware the toast is shown and the method returns, so the stored
            // autoPrint value keeps whatever it was before this toggle.
            if (this.payCardHandler.bluetoothAdapter == null) {
                Toast.makeText(this.payCardHandler.getActivity(), R.string.error_bluetooth_na, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!this.payCardHandler.bluetoothAdapter.isEnabled()) {
                // ask the user to switch Bluetooth on; the result comes back with request code 1
                final Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // No return follows the request, so the state is saved at once without waiting for
                // the user's answer, and the paired-device lookups are not run on this toggle.
                this.payCardHandler.startActivityForResult(enableBluetoothIntent, 1);
            } else {
                // for each model, check that the configured printer is among the paired devices
                if ("EPSON P20 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    // This ARM warning applies to the EPSON P20 Bluetooth model, which the TM
                    // prefix check above does not cover. Like that check, it does not stop the
                    // lookup.
                    if (!AppUtils2.isArmDevice()) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.error_epson_arc, Toast.LENGTH_LONG).show();
                    }
                    // getBondedDevices lists only devices that are already paired, so a printer
                    // that is in range but not paired is never found here.
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        // getPrinterBtName() is called on the configured value, so a null name here
                        // would throw. device.getName() may be null, which equalsIgnoreCase treats
                        // as no match.
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            // Match rule: the name must equal the configured name, ignoring case,
                            // and if a configured address is set it must match too. For example, a
                            // configured name "printer01" with an empty address matches a paired
                            // device named "PRINTER01" whatever its address. With an address set,
                            // a device with the same name at a different address is skipped and
                            // the search goes on.
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                // The first match wins. The device only confirms that the printer
                                // is present; no connection is opened for this model.
                                break;
                            }
                        }
                    }
                    // When no paired device matches, the method returns here and autoPrint is not
                    // saved, even though the switch already shows checked.
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The only block that connects rather than just checking presence. An empty
                // configured name skips the block entirely, while the other blocks would compare
                // even an empty name against the device names.
                if ("BlueBamboo P25 Bluetooth".equals(this.payCardHandler.app.getPrinterModel()) && !this.payCardHandler.app.getPrinterBtName().isEmpty()) {
                    // This is the shared manager instance from the SDK; if it already reports a
                    // connection, no lookup or reconnect is done.
                    BluetoothPrinterManager pmanager = BluetoothPrinterManager.getInstance();
                    if (!pmanager.isConnected()) {
                        Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                        // An empty string marks "not found". Unlike the other blocks, this one
                        // ignores the configured address and takes the first paired device whose
                        // name matches.
                        String devToConnectAddr = "";
                        for (BluetoothDevice device : pairedDevices) {
                            if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                                devToConnectAddr = device.getAddress();
                                break;
                            }
                        }
                        if (!devToConnectAddr.isEmpty()) {
                            // A failed connect only shows a toast. There is no return, so
                            // autoPrint is still saved as on.
                            if (!pmanager.connect(devToConnectAddr)) {
                                Toast.makeText(this.payCardHandler.getActivity(), R.string.connect_bluetooth_printer_failed, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The not-found toast appends the configured printer name after ": ",
                            // and it also falls through to the save.
                            Toast.makeText(this.payCardHandler.getActivity(), this.payCardHandler.getResources().getString(R.string.bluetooth_printer_notfound) + ": " + this.payCardHandler.app.getPrinterBtName(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // BellaV SZZCS uses the same name-and-optional-address lookup as the EPSON P20
                // block, without the ARM warning.
                if ("BellaV SZZCS Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    // An unmatched printer ends the handler before the save. Every lookup block
                    // except BlueBamboo does the same.
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // BellaV EP-58A lookup. By this point the adapter is known to be non-null and
                // enabled.
                if ("BellaV EP-58A Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // BellaV EP-80AI lookup. An empty bonded set leaves devToConnect null and leads
                // straight to the not-found toast.
                if ("BellaV EP-80AI Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Bixolon SPP-R200II lookup, matching and failing in the same way as the blocks
                // above.
                if ("Bixolon SPP-R200II Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Star mPOP lookup. When no address is configured and two paired devices share the
                // name, the one found first in the bonded set's iteration order is taken.
                if ("Star mPOP Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Enibit JZ-SPT12BT presence check. The matched device is a local variable only
                // and is dropped when the method ends.
                if ("Enibit JZ-SPT12BT Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The Enibit P 58-B model string includes its spaces, and equals requires an exact
                // match, so the stored model must be spelled exactly the same.
                if ("Enibit P 58-B Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // BellaV ZCS05 and ZCS05_v2 have separate blocks with the same lookup. Their
                // strings differ, so only one of them can run for a given model.
                if ("BellaV ZCS05 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // BellaV ZCS103 lookup. As in the other lookup blocks, its not-found toast uses
                // LENGTH_LONG.
                if ("BellaV ZCS103 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The ZCS05_v2 block comes after ZCS103 in the source, but the order has no effect
                // because only one model string can match.
                if ("BellaV ZCS05_v2 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Gowel MP-228N lookup. The configured address is read again through its getter
                // for each name match.
                if ("Gowel MP-228N Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Gowel 745 lookup, with the same rule that an empty or null configured address
                // accepts any device with a matching name.
                if ("Gowel 745 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Bixolon SPP-R310 lookup, with the same early return when no paired device
                // matches.
                if ("Bixolon SPP-R310 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // "Sunmi V1 / V1s" is matched on the exact string, including its spaces and slash,
                // and its check still goes through the paired Bluetooth devices.
                if ("Sunmi V1 / V1s".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Sunmi V2 lookup against the paired devices, the same as for the Bluetooth-named
                // models.
                if ("Sunmi V2".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Panda PRJ 58B lookup. Its string differs from PRJ 58D and PRJ-R80B only in the
                // suffix, so each needs its own exact model string.
                if ("Panda PRJ 58B Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Panda PRJ 58D lookup, with the same name-and-optional-address matching.
                if ("Panda PRJ 58D Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Panda PRJ-R80B lookup. Note the hyphen in its model string, unlike the other two
                // Panda entries.
                if ("Panda PRJ-R80B Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // BellaV Z58 lookup, with the same failure handling: a toast, then a return before
                // the save.
                if ("BellaV Z58 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // BellaV Z80 is the last lookup block; if it matches, or does not apply, control
                // reaches the preference write.
                if ("BellaV Z80 Bluetooth".equals(this.payCardHandler.app.getPrinterModel())) {
                    Set<BluetoothDevice> pairedDevices = this.payCardHandler.bluetoothAdapter.getBondedDevices();
                    BluetoothDevice devToConnect = null;
                    for (BluetoothDevice device : pairedDevices) {
                        if (this.payCardHandler.app.getPrinterBtName().equalsIgnoreCase(device.getName())) {
                            if (this.payCardHandler.app.getPrinterBtAddress() == null || this.payCardHandler.app.getPrinterBtAddress().isEmpty() ||
                                    this.payCardHandler.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress())) {
                                devToConnect = device;
                                break;
                            }
                        }
                    }
                    if (devToConnect == null) {
                        Toast.makeText(this.payCardHandler.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }

        // Reached when the switch is turned off, after an enable request, for non-listed models,
        // and when the model's lookup found the printer. The value goes to the activity's default
        // shared preferences.
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.payCardHandler.getActivity()).edit();
        // The value is stored under the key "autoPrint", and any code that reads this setting has
        // to use the same key.
        edit.putBoolean("autoPrint", isChecked);
        edit.apply();
        // apply queues the write in the background, then commit writes the same editor's changes
        // synchronously on this thread. The boolean that commit returns is not checked.
        edit.commit();
    }

}
