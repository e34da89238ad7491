/*
 * Reacts to the auto-print switch on the pay-cash screen: when it is turned on, it checks that the
 * configured printer can be reached, then stores the switch state as the autoPrint preference.
 * Models starting with TM, and the EPSON P20, only get a warning on non-ARM devices. For the
 * listed Bluetooth models it needs an adapter, asks the user to turn it on if it is off, and
 * otherwise looks for a bonded device matching the stored printer name and address. It connects
 * the BlueBamboo P25 through its manager. A missing adapter or an unmatched bonded device ends the
 * handler before the preference is written, and turning the switch off skips every check.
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

/**
 * Keeps no state of its own between toggles, only the fragment reference.
 */
class AutoPrintListener implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Supplies the printer model, name and address from the app settings, and the Bluetooth
	 * adapter, which may be null.
	 */
	final PayCashActivity.PayCashFragment payCash;
	
	AutoPrintListener(PayCashActivity.PayCashFragment payCash)
	{
		this.payCash = payCash;
	}
	
	/**
	 * Runs on every toggle, and each printer check below is gated on isChecked, so switching off
	 * goes straight to saving false.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
    	// A model whose name starts with TM only gets a long warning toast on non-ARM devices; the
    	// handler carries on and still saves the preference.
    	if (isChecked && payCash.app.getPrinterModel().startsWith("TM") && !AppUtils2.isArmDevice())
    	{
    		Toast.makeText(payCash.getActivity(), R.string.error_epson_arc, Toast.LENGTH_LONG).show();
    	}
    	
    	// Bluetooth printers need an enabled adapter and, for most models, a bonded device
    	if (isChecked && ("SPRT T9 Bluetooth".equals(payCash.app.getPrinterModel()) || "EPSON P20 Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "BlueBamboo P25 Bluetooth".equals(payCash.app.getPrinterModel()) || "BellaV SZZCS Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "BellaV EP-58A Bluetooth".equals(payCash.app.getPrinterModel()) || "BellaV EP-80AI Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "Star mPOP Bluetooth".equals(payCash.app.getPrinterModel()) || "Bixolon SPP-R200II Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "Enibit JZ-SPT12BT Bluetooth".equals(payCash.app.getPrinterModel()) || "Enibit P 58-B Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "BellaV ZCS05 Bluetooth".equals(payCash.app.getPrinterModel()) || "BellaV ZCS05_v2 Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "BellaV ZCS103 Bluetooth".equals(payCash.app.getPrinterModel()) || "Gowel MP-228N Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "Gowel 745 Bluetooth".equals(payCash.app.getPrinterModel()) || "Bixolon SPP-R310 Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "SmartPOS Z91".equals(payCash.app.getPrinterModel()) || "Sunmi V1 / V1s".equals(payCash.app.getPrinterModel())
    			|| "Sunmi V2".equals(payCash.app.getPrinterModel()) || "Panda PRJ 58B Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "Panda PRJ 58D Bluetooth".equals(payCash.app.getPrinterModel()) || "Panda PRJ-R80B Bluetooth".equals(payCash.app.getPrinterModel())
    			|| "BellaV Z58 Bluetooth".equals(payCash.app.getPrinterModel()) || "BellaV Z80 Bluetooth".equals(payCash.app.getPrinterModel()) ))
    	{
    		// Reached for any of the listed models, including SPRT T9 Bluetooth and SmartPOS Z91,
    		// which have no per-model block below and so only need an enabled adapter.
    		Log.d(AutoPrintListener.class.getSimpleName(), "bluetooth printer choosed");
    		
    		// With no Bluetooth hardware the handler shows a short toast and returns, so the
    		// autoPrint preference is not written for this toggle.
    		if (payCash.bluetoothAdapter == null)
    		{
    			Toast.makeText(payCash.getActivity(), R.string.error_bluetooth_na, Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// An adapter that is off triggers the system enable request with request code 1. This
    		// branch does not return, so the preference is still saved and no device lookup runs
    		// on this toggle.
    		if (!payCash.bluetoothAdapter.isEnabled())
    		{
    			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			payCash.startActivityForResult(enableBtIntent, 1);
    		}
    		else
    		{
    			// EPSON P20 repeats the non-ARM warning, because its model string does not start
    			// with TM and so missed the earlier check; it then requires a bonded match.
    			if ("EPSON P20 Bluetooth".equals(payCash.app.getPrinterModel()))
    			{
    				if (!AppUtils2.isArmDevice())
    		    	{
    		    		Toast.makeText(payCash.getActivity(), R.string.error_epson_arc, Toast.LENGTH_LONG).show();
    		    	}
    				
    				// Bonded devices are scanned in the order the adapter returns them, and the
    				// first match wins.
    				BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						// Every per-model block uses this match rule: the device name must equal
						// the stored printer name ignoring case, and the stored address is
						// compared only when it is non-empty. For example, a stored name of
						// pos-printer with an empty address accepts a bonded device named
						// POS-PRINTER at any address. A device whose getName() is null never
						// matches, because equalsIgnoreCase(null) is false.
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					// With no match, a long toast is shown and the handler returns before the
					// preference is saved, so the stored autoPrint value keeps its earlier
					// setting.
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BlueBamboo P25 is handled only when a printer name is set, and it opens a
    			// connection through the library's singleton manager instead of only checking for
    			// a bond.
    			if ("BlueBamboo P25 Bluetooth".equals(payCash.app.getPrinterModel()) && !payCash.app.getPrinterBtName().isEmpty())
    			{
    				BluetoothPrinterManager bpm = BluetoothPrinterManager.getInstance();
    				// A connection the manager already reports is reused, so the scan and connect
    				// run only when it is not connected.
    				if (!bpm.isConnected())
    				{
    					String address = "";
    					// Unlike the other models, this lookup matches on name alone and ignores
    					// the stored address; an address left empty means no bonded device had
    					// that name.
    					for (BluetoothDevice dev:payCash.bluetoothAdapter.getBondedDevices())
    				    {
    				    	if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()))
    				    	{
    				    		address = dev.getAddress();
    				    		break;
    				    	}
    				    }
    					
    					if (!address.isEmpty())
    					{
    						// A failed connect only shows a short toast and does not return, so
    						// the preference is still saved.
    						if (!bpm.connect(address))
    						{
    							Toast.makeText(payCash.getActivity(), R.string.connect_bluetooth_printer_failed, Toast.LENGTH_SHORT).show();
    						}
    					}
    					else
    					{
    						// The not-found message here appends the configured printer name, and
    						// the handler again falls through to saving the preference.
    						Toast.makeText(payCash.getActivity(), payCash.getResources().getString(R.string.bluetooth_printer_notfound) + ": " + payCash.app.getPrinterBtName(), Toast.LENGTH_SHORT).show();
    					}
    				}
    			}
    			
    			// BellaV SZZCS uses the same bonded-device match as the EPSON P20 block. The model
    			// checks are separate ifs, but the model string can equal only one literal, so at
    			// most one block runs.
    			if ("BellaV SZZCS Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					// A missing match returns before saving, leaving the autoPrint value from the
					// previous toggle in place.
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV EP-58A runs the identical name-plus-optional-address lookup against the
    			// bonded set.
    			if ("BellaV EP-58A Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					// With no match it shows a long toast, then returns.
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV EP-80AI uses the same lookup; getBondedDevices lists only paired devices,
    			// so the printer must already be paired with this device to pass.
    			if ("BellaV EP-80AI Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Bixolon SPP-R200II follows the same pattern. getBondedDevices is called again in
    			// each block, so the check reflects the pairing state at toggle time.
    			if ("Bixolon SPP-R200II Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Star mPOP uses the same bonded lookup and the same early return on failure.
    			if ("Star mPOP Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Enibit JZ-SPT12BT uses the same check, comparing each bonded device's getName()
    			// with getPrinterBtName().
    			if ("Enibit JZ-SPT12BT Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Enibit P 58-B uses the same check; its model string contains spaces and must
    			// equal getPrinterModel() exactly, case included, since equals is case-sensitive.
    			if ("Enibit P 58-B Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV ZCS05 uses the same lookup. ZCS05 and ZCS05_v2 are different model
    			// strings, each with its own block.
    			if ("BellaV ZCS05 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV ZCS103 uses the same lookup and early return.
    			if ("BellaV ZCS103 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV ZCS05_v2 uses the same lookup as ZCS05, applied only when the model
    			// string carries the _v2 suffix.
    			if ("BellaV ZCS05_v2 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Gowel MP-228N uses the same bonded-device requirement.
    			if ("Gowel MP-228N Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Gowel 745 uses the same bonded-device requirement.
    			if ("Gowel 745 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Bixolon SPP-R310 uses the same lookup as the SPP-R200II block.
    			if ("Bixolon SPP-R310 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Sunmi V1 / V1s also needs a bonded device matching the stored name, and the
    			// stored address when one is set.
    			if ("Sunmi V1 / V1s".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Sunmi V2 has the same requirement as Sunmi V1 / V1s.
    			if ("Sunmi V2".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					// If the stored address is set and the only bonded device with the right name
					// has a different address, nothing matches and this branch returns.
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Panda PRJ 58B uses the same lookup.
    			if ("Panda PRJ 58B Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Panda PRJ 58D uses the same lookup.
    			if ("Panda PRJ 58D Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// Panda PRJ-R80B uses the same lookup.
    			if ("Panda PRJ-R80B Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV Z58 uses the same lookup.
    			if ("BellaV Z58 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    			// BellaV Z80 uses the same lookup; it is the last per-model check before the
    			// preference is saved.
    			if ("BellaV Z80 Bluetooth".equals(payCash.app.getPrinterModel()))
				{
					BluetoothDevice device = null;
					for (BluetoothDevice dev : payCash.bluetoothAdapter.getBondedDevices())
					{
						if (payCash.app.getPrinterBtName().equalsIgnoreCase(dev.getName()) && (payCash.app.getPrinterBtAddress() == null || payCash.app.getPrinterBtAddress().isEmpty() || payCash.app.getPrinterBtAddress().equalsIgnoreCase(dev.getAddress())))
						{
							device = dev;
							break;
						}
					}
					
					if (device == null)
					{
						Toast.makeText(payCash.getActivity(), R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
						return;
					}
				}
    			
    		}
    	}
    	
    	// Reached when the switch is turned off, and when it is turned on without an early return,
    	// including after an enable request or a failed BlueBamboo connect.
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(payCash.getActivity()).edit();
    	// The value is stored under the key autoPrint in the app's default shared preferences.
    	editor.putBoolean("autoPrint", isChecked);
    	
    	// apply() schedules an asynchronous write; commit() below then writes the same edit
    	// synchronously on the calling thread.
    	editor.apply();
    	editor.commit(); 
	}
}
