/*
 * Runs the print sequence for an EpsonPrintService, reading and writing the service's fields
 * directly. For one Bluetooth model string it first looks up a bonded device and stores it on the
 * service; any other model is handled as a LAN printer. Both paths then call initPrinter,
 * prepareReceipt and sendPrintJob in that order and stop at the first false. The service is then
 * stopped, and if init had already succeeded the printer is released first.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;

import java.util.Set;

class EpsonConnectTask implements Runnable {
	final EpsonPrintService service;
	
	EpsonConnectTask(EpsonPrintService service)
	{
		this.service = service;
	}

	@Override
	public void run() {
		if("EPSON P20 Bluetooth".equals(this.service.app.getPrinterModel()))
		{
			Log.d(EpsonPrintService.TAG, "printing epson bluetooth printers");
			this.service.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (this.service.bluetoothAdapter != null) {
				Set<BluetoothDevice> pairedDevices = this.service.bluetoothAdapter.getBondedDevices();
				// Devices match by name, ignoring case; with no stored address the first name
				// match wins, otherwise the address must match too.
				for (BluetoothDevice currentDevice : pairedDevices) {
					if (this.service.app.getPrinterBtName().equalsIgnoreCase(currentDevice.getName())) {
						if (this.service.app.getPrinterBtAddress() == null || this.service.app.getPrinterBtAddress().isEmpty()) {
							this.service.device = currentDevice;
							break;
						} else {
							if (this.service.app.getPrinterBtAddress().equalsIgnoreCase(currentDevice.getAddress())) {
								this.service.device = currentDevice;
								break;
							}
						}
					}
				}

				if ( this.service.device != null) {
					if(!this.service.initPrinter())
					{
						this.service.stopSelf();
						return;
					}
					if(!this.service.prepareReceipt())
					{
						this.service.releasePrinter();
						this.service.stopSelf();
						return;
					}
					
					if(!this.service.sendPrintJob())
					{
						this.service.releasePrinter();
						this.service.stopSelf();
						return;
					}
				} else {
					// A missing device or missing adapter is reported through broadcastPrintInfo
					// before the service stops.
					this.service.broadcastPrintInfo(this.service.getString(R.string.error_epson_printer_na));
					this.service.stopSelf();
					return;
				}
			
			} else {
				this.service.broadcastPrintInfo(this.service.getString(R.string.error_bluetooth_na));
				this.service.stopSelf();
				return;
			}
		 }//end printing epson bluetooth printers
		else //epson lan network printers
		{
			Log.d(EpsonPrintService.TAG, "printing epson LAN printers");
			if (!this.service.initPrinter()) {
				this.service.stopSelf();
				return;
			}
			if (!this.service.prepareReceipt()) {
				this.service.releasePrinter();
				this.service.stopSelf();
				return;
			}
			
			// On success this task neither releases the printer nor stops the service.
			if (!this.service.sendPrintJob()) {
				this.service.releasePrinter();
				this.service.stopSelf();
				return;
			}
		}
		
	}
}
