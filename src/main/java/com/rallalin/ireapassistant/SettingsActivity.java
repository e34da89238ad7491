package com.rallalin.ireapassistant;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.core.content.ContextCompat;

import com.rallalin.ireapassistant.net.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer and receipt settings: the printer model, the paired Bluetooth printer, the network
 * printer address, the logo, the receipt texts and flags and the number of sales teams. They are
 * stored in the default SharedPreferences, and the application reads them again on leaving.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PrinterSettingsHandler()).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((iReapAssistant) getApplication()).loadPreferences();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ((PrinterSettingsHandler) getFragmentManager().findFragmentById(android.R.id.content)).handlePreferenceClick();
    }

    public static class PrinterSettingsHandler extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_printer);
            findPreference("printerBTName").setOnPreferenceClickListener(new PreferenceClickListener(this));
            showPrinter();
        }

        /** Lists the paired devices; the one chosen becomes the Bluetooth printer. */
        void handlePreferenceClick() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.text_request_bluetooth)
                        .setPositiveButton(R.string.ok, new PermissionRequestListener(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}))
                        .setNegativeButton(R.string.cancel, null).show();
                return;
            }
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                DialogUtils.showMessage(getString(R.string.error_bluetooth_na), getActivity());
                return;
            }
            final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
            if (devices.isEmpty()) {
                DialogUtils.showMessage(getString(R.string.bluetooth_printer_notfound), getActivity());
                return;
            }
            BluetoothDeviceAdapter adapter = new BluetoothDeviceAdapter(getActivity(), devices);
            String address = getPreferenceManager().getSharedPreferences().getString("printerBTAddress", "");
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getAddress().equalsIgnoreCase(address))
                    adapter.setSelectedPosition(i);
            }
            new AlertDialog.Builder(getActivity()).setTitle(R.string.pref_printer_bluetooth)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPreferenceManager().getSharedPreferences().edit()
                                    .putString("printerBTName", devices.get(which).getName())
                                    .putString("printerBTAddress", devices.get(which).getAddress()).commit();
                            showPrinter();
                        }
                    }).show();
        }

        private void showPrinter() {
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            if (prefs.contains("printerBTName"))
                findPreference("printerBTName").setSummary(prefs.getString("printerBTName", "") + " (" + prefs.getString("printerBTAddress", "") + ")");
        }
    }
}
