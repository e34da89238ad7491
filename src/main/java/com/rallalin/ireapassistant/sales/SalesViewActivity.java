/*
 * Shows one sale that is already stored in the application object, and lets the user reprint or
 * share its receipt. The activity reads report context from intent extras and hosts
 * SalesViewFragment. On the reprint menu item it runs a chain of checks, one per printer model,
 * and then asks for confirmation; OK hands the sale to PrintSaleClickListener. The fragment fills
 * its header, payment, cost, customer, discount and service-charge views from app.getSales() when
 * its view is built, and rebuilds the line list and totals on each resume. Both classes share
 * state only through the iReapAssistant application object, and print information arrives through
 * a local broadcast receiver that is registered between onResume and onPause.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import printersdk.bluebamboo.BluetoothPrinterManager;

import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.NegativeStockCallback;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.printing.SalesReceiptBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Implements NegativeStockCallback, so this activity can be passed where a negative-stock
 * confirmation callback is expected.
 */
public class SalesViewActivity extends BaseActivity implements NegativeStockCallback
{
	/**
	 * Application object that holds the current sale, printer settings, pay methods and number
	 * formats. It is assigned in onCreate, so it is still null before then.
	 */
	iReapAssistant app;
	/**
	 * Taken from the "date" extra and handed back to the application when navigating up. It stays
	 * null when the extra is absent.
	 */
	private Date salesDate;
	/**
	 * Name of the screen that opened this one. It decides which of the other extras onCreate
	 * reads.
	 */
	private String origin;
	/**
	 * Start of a report period. It is read from "from" for TRXREPORT or from "start" for
	 * REPORT_CUSTOMER.
	 */
	private Date startDate;
	/**
	 * End of the report period. It is read from "to" or "end", paired with startDate above.
	 */
	private Date endDate;
	/**
	 * Read only when origin is TRXREPORT.
	 */
	private String barcode;
	/**
	 * The customer-report total, read from the "total" extra. It keeps 0.0 for other origins.
	 */
	private double total;
	private String customerName;
	/**
	 * Read from the "partner_id" extra for REPORT_CUSTOMER. It keeps 0 otherwise.
	 */
	private int partnerId;
	/**
	 * Becomes true only when origin is PROFITREPORT. Every other origin leaves it false.
	 */
	private boolean profitReport = false;
	
	/**
	 * Broadcast receiver to receive print info 
	 */
	private BroadcastReceiver printReceiver;

	/**
	 * Default Bluetooth adapter, fetched once at construction. On hardware without Bluetooth it is
	 * null, which is why every Bluetooth printer block below tests for null before calling it.
	 */
	BluetoothAdapter bluetoothAdapter;
	
	public SalesViewActivity()
	{
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	@Override
	public void onConfirm(String info)
	{
		app.getSales();
	}
	
	/**
	 * Before returning the up-navigation intent, it writes salesDate into the application so the
	 * parent SalesActivity can pick up the same day. If no "date" extra was supplied, null is
	 * written.
	 */
	@Override
	public Intent getParentActivityIntent()
	{
		app.setDate(this.salesDate);
		Intent intent = new Intent(this, SalesActivity.class);
	
		return intent;
	}
	
	/**
	 * Results of the Bluetooth-enable requests started below with request code 1 arrive here. They
	 * are only passed to the superclass, so once Bluetooth is on, the user has to choose reprint
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_view);
		
		this.app = (iReapAssistant)getApplication();
		
		// Extras are absent when the activity is started without any. In that case every field
		// keeps its default: null dates, total 0.0, partnerId 0 and profitReport false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("date"))
			{
				// The extra is fetched untyped and cast to Date, so the caller must put a
				// Serializable Date under this key.
				this.salesDate = (Date)bundle.get("date");
			}
			
			if (bundle.containsKey("origin"))
			{
				this.origin = (String)bundle.getString("origin");
				
				// TRXREPORT context: the period comes from "from"/"to", together with a barcode.
				if ("TRXREPORT".equals(this.origin))
				{
					this.startDate = (Date)bundle.get("from");
					this.endDate = (Date)bundle.get("to");
					this.barcode = bundle.getString("barcode");
				}
				
				// PROFITREPORT carries no extra values and only sets the flag.
				if ("PROFITREPORT".equals(this.origin))
				{
					this.profitReport = true;
				}
				
				// REPORT_CUSTOMER context: the period comes from "start"/"end", together with the
				// customer's total, name and partner id.
				if ("REPORT_CUSTOMER".equals(this.origin))
				{
					this.startDate = (Date)bundle.get("start");
					this.endDate = (Date)bundle.get("end");
					this.total = bundle.getDouble("total");
					this.customerName = bundle.getString("name");
					this.partnerId = bundle.getInt("partner_id");
				}
			}
		}
		
		// After a configuration change the fragment manager restores the existing fragment itself.
		// Adding another one here would stack a second copy in the container.
		if (savedInstanceState == null)
		{
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.container, new SalesViewFragment());
			transaction.commit();
		}
		
		// The receiver is created here because onResume registers it and onPause unregisters it,
		// and both run after onCreate.
		this.printReceiver = new PrintInfoReceiver(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflates the activity's menu. The fragment also receives menu calls because it calls
		// setHasOptionsMenu(true).
		getMenuInflater().inflate(R.menu.sales_view, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Shared by all the Bluetooth model blocks below. Each block compares the configured model
		// string with equalsIgnoreCase against a different constant, so at most one of them runs
		// and fills this variable.
		BluetoothDevice btDevice = null;
		switch (item.getItemId())
		{
		// Inside this case, a break that is not inside a for loop leaves the whole switch. That
		// skips the confirmation dialog and goes straight to the superclass call at the end. A
		// break inside a for loop only ends that device search.
		case R.id.action_reprint:
		{
			// The sale is read before any printer checks. Its document number and the sale object
			// itself feed the dialog at the end of this case.
			Sales sales = this.app.getSales();
			if ((this.app.getPrinterModel().startsWith("TM")) && !("0.0.0.0".equals(this.app.getPrinterAddress())) && !AppUtils2.isArmDevice())
			{
				Toast.makeText(this, R.string.error_epson_arc, Toast.LENGTH_LONG).show();
			}
			
			// First Bluetooth model block. It shows the same warning on non-ARM devices, then runs
			// the enable, search and not-found steps that most of the following blocks repeat.
			if ("EPSON P20 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (!AppUtils2.isArmDevice())
				{
					Toast.makeText(this, R.string.error_epson_arc, Toast.LENGTH_LONG).show();
				}
				
				// With no adapter or with Bluetooth off, the system is asked to enable it, using
				// request code 1. The break then ends the case without showing the dialog.
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				// Only already paired (bonded) devices are searched. This code does no discovery,
				// so the printer must be paired in system settings first.
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					// A device is a candidate only if its name matches the configured printer
					// name, compared case-insensitively.
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						// With no stored address, the first paired device with a matching name
						// wins. Set iteration order is not defined, so with two printers of the
						// same name either one may be picked.
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						// With a stored address, the address must match too. Example: paired
						// "PRN"/AA and "PRN"/BB, with the stored name "prn" and address BB. The
						// first device matches on name, fails on address, and the search continues
						// until it finds "PRN"/BB.
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				// No paired device passed the test, so a not-found toast is shown and the break
				// ends the case before the dialog.
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			// This model takes a different path. It runs only when a Bluetooth name is configured,
			// and it opens the connection up front through the BluetoothPrinterManager singleton
			// instead of just locating the device.
			if ("BlueBamboo P25 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()) && !this.app.getPrinterBtName().isEmpty())
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				// The connection lives in the singleton manager, so a connection made on an
				// earlier reprint is reused and no new search is done.
				BluetoothPrinterManager manager = BluetoothPrinterManager.getInstance();
				if (!manager.isConnected())
				{
					String devAddr = "";
					
					// Matches on name only; a stored address is ignored for this model. The first
					// paired device with that name supplies the address to connect to.
					Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
					for (BluetoothDevice device : pairedDevices)
					{
						if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
						{
							devAddr = device.getAddress();
							break;
						}
					}

					// An empty devAddr means no paired device had that name. The toast appends the
					// configured name, for example "<not found text>: PRN", so the user sees which
					// name was looked for.
					if (devAddr.isEmpty())
					{
						Toast.makeText(this, this.getResources().getString(R.string.bluetooth_printer_notfound) + ": " + this.app.getPrinterBtName(), Toast.LENGTH_SHORT).show();
						break;
					}

					// A failed connect ends the case with a toast and no dialog. A successful one
					// leaves the manager connected for the print that follows.
					if (!manager.connect(devAddr))
					{
						Toast.makeText(this, R.string.connect_bluetooth_printer_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			
			// This block and each remaining model block down to the dialog repeat the first
			// block's pattern: request enable if Bluetooth is off, search the bonded devices by
			// name and optional address, then stop with a toast if nothing matches. They differ
			// only in the model string they compare.
			if ("BellaV SZZCS Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("BellaV EP-58A Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("BellaV EP-80AI Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("Bixolon SPP-R200II Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}

			// Same enable, search and not-found sequence, applied to this model string.
			if ("Star mPOP Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);

					break;
				}

				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}

						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}

				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();

					break;
				}
			}
			
			if ("Enibit JZ-SPT12BT Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("Enibit P 58-B Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("BellaV ZCS05 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("BellaV ZCS103 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("BellaV ZCS05_v2 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}

            // This block and the next two differ only in indentation style. The logic is the same
            // name-plus-optional-address search.
            if ("Panda PRJ 58B Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
            {
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);

                    break;
                }

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                for (BluetoothDevice device : pairedDevices)
                {
                    if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
                    {
                        if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
                        {
                            btDevice = device;
                            break;
                        }

                        if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
                        {
                            btDevice = device;
                            break;
                        }
                    }
                }

                if (btDevice == null)
                {
                    Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();

                    break;
                }
            }

            if ("Panda PRJ 58D Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
            {
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);

                    break;
                }

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                for (BluetoothDevice device : pairedDevices)
                {
                    if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
                    {
                        if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
                        {
                            btDevice = device;
                            break;
                        }

                        if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
                        {
                            btDevice = device;
                            break;
                        }
                    }
                }

                if (btDevice == null)
                {
                    Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();

                    break;
                }
            }

            if ("Panda PRJ-R80B Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
            {
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);

                    break;
                }

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                for (BluetoothDevice device : pairedDevices)
                {
                    if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
                    {
                        if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
                        {
                            btDevice = device;
                            break;
                        }

                        if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
                        {
                            btDevice = device;
                            break;
                        }
                    }
                }

                if (btDevice == null)
                {
                    Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();

                    break;
                }
            }
			
			// The last two model blocks follow the same pattern. Any model string not listed here
			// goes straight to the dialog with no Bluetooth check.
			if ("BellaV Z58 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			if ("BellaV Z80 Bluetooth".equalsIgnoreCase(this.app.getPrinterModel()))
			{
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
				{
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent, 1);
			        
			        break;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				for (BluetoothDevice device : pairedDevices)
				{
					if (this.app.getPrinterBtName().equalsIgnoreCase(device.getName()))
					{
						if (this.app.getPrinterBtAddress() == null || this.app.getPrinterBtAddress().isEmpty())
						{
							btDevice = device;
							break;
						}
						
						if (this.app.getPrinterBtAddress().equalsIgnoreCase(device.getAddress()))
						{
							btDevice = device;
							break;
						}
					}
				}
				
				if (btDevice == null)
				{
					Toast.makeText(this, R.string.bluetooth_printer_notfound, Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			// Reached only when no check above broke out of the switch, so any Bluetooth printer
			// here is paired, matched or connected.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// The dialog title is the sale's document number, which lets the user confirm which
			// receipt is about to be reprinted.
			builder.setTitle(sales.getDocNum());
			builder.setMessage(R.string.confirm_reprint);
			// Printing starts only if the user confirms with OK, which passes the sale read at the
			// top of this case to PrintSaleClickListener.
			builder.setPositiveButton("OK", new PrintSaleClickListener(this, sales));
			builder.setNegativeButton("Cancel", new CancelDialogListener(this));
			
			builder.create().show();
			
			break;
		}
		// Shares the receipt as plain text through whatever apps accept ACTION_SEND. No printer or
		// Bluetooth check is involved.
		case R.id.action_share:
		{
			Sales sale = this.app.getSales();
			
			PayMethod payMethod = new PayMethod();

			// "CASH" is not looked up in the application's list. A cash method with type "T" and
			// name "CASH" is built locally, so the receipt builder always gets a filled cash
			// entry.
			if (sale.getPayment().getType().equals("CASH"))
			{
				payMethod.setType("T");
				payMethod.setName("CASH");
				payMethod.setDescription("Cash / Tunai");
				payMethod.setDeleted(false);
			}
			else
			{
				// Other payment types are matched by name against the configured pay methods, and
				// the first match wins. If none matches, payMethod stays the empty object created
				// above.
				for (int i = 0; i < this.app.getPayMethods().size(); i++)
				{
					if (this.app.getPayMethods().get(i).getName().equals(sale.getPayment().getType()))
					{
						payMethod = this.app.getPayMethods().get(i);
						break;
					}
				}
			}
			
		    Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);

		    sendIntent.setType("text/plain");

		    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Receipt " + sale.getDocNum());

		    // The pay method must be set before buildReceipt is called, because the builder reads
		    // it while producing the text.
		    SalesReceiptBuilder builder = new SalesReceiptBuilder(sale, this.app);
		    builder.setPayMethod(payMethod);
		    String receipt = builder.buildReceipt();
		    
		    sendIntent.putExtra(Intent.EXTRA_TEXT, receipt);

		    Intent chooser;
		    // The chooser asks the user which app to use on every share, rather than sending to a
		    // default app.
		    chooser = Intent.createChooser(sendIntent, "Share Receipt via ");

		    startActivity(chooser);
		    
			break;
		}
		}
		
		// Every item, whether handled above or not, is also passed to the superclass
		// implementation, and its result is what is returned.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fragment showing the lines, totals and payment of the current sales document.
	 */
	public static class SalesViewFragment extends Fragment
	{
		/**
		 * Assigned in onCreateView and again in onResume from the hosting activity's application.
		 */
		private iReapAssistant app = null;
		/**
		 * Stays null if onCreateView returned early because no sale was stored.
		 */
		private ListView linesList;
		
		private TextView dateView;
		private TextView docNumView;
		private TextView currencyView;
		private TextView totalAmountView;
		private LinearLayout discountLayout;
		private TextView discountView;
		private TextView discountCurrencyView;
		private LinearLayout costLayout;
		private LinearLayout customerLayout;
		private LinearLayout serviceChargeLayout;
		private LinearLayout serviceChargeTaxLayout;
		private TextView serviceChargeView;
		private TextView serviceChargeTaxView;
		
		private TextView customerView;
		private TextView totalQuantityView;
		
		/**
		 * Starts false; the cost toggles below change visibility directly and do not update this
		 * flag.
		 */
		private boolean costShown = false;
		
		// UI
		private TextView emptyView;

		/**
		 * Null whenever the sale has no lines. The menu handlers check for null before changing
		 * cost or note visibility.
		 */
		private SalesLineAdapter linesAdapter = null;
		
		/**
		 * Formats both the document date and the credit due date as year-month-day, for example
		 * 2024-03-05.
		 */
		private SimpleDateFormat df;
		
		/**
		 * Fragments need a public no-argument constructor so the system can recreate them. The
		 * date format is built here, so it exists before any view is created.
		 */
		public SalesViewFragment()
		{
			this.df = new SimpleDateFormat("yyyy-MM-dd");
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_sales_view, container, false);
			// Lets this fragment receive onOptionsItemSelected for the cost and note items.
			this.setHasOptionsMenu(true);
			
			this.dateView = (TextView)rootView.findViewById(R.id.form_sales_view_date);
			this.docNumView = (TextView)rootView.findViewById(R.id.form_sales_view_no);
			this.currencyView = (TextView)rootView.findViewById(R.id.form_sales_view_currency);
			this.totalAmountView = (TextView)rootView.findViewById(R.id.form_sales_view_total);
			this.totalQuantityView = (TextView)rootView.findViewById(R.id.form_sales_view_total_quantity);
			this.discountLayout = (LinearLayout)rootView.findViewById(R.id.layout_discount_total);
			this.discountView = (TextView)rootView.findViewById(R.id.txt_discount_total);
			this.discountCurrencyView = (TextView)rootView.findViewById(R.id.form_sales_discount_total_currency);
			this.serviceChargeLayout = (LinearLayout)rootView.findViewById(R.id.form_sales_add_layout_service_charge);
            this.serviceChargeTaxLayout = (LinearLayout)rootView.findViewById(R.id.form_sales_add_layout_service_charge_tax);
			this.serviceChargeView = (TextView)rootView.findViewById(R.id.form_sales_add_totalservicecharge);
			this.serviceChargeTaxView = (TextView)rootView.findViewById(R.id.form_sales_add_totalservicecharge_tax);
		
			// The fragment has no arguments of its own; everything it shows comes from the sale
			// held by the application.
			this.app = (iReapAssistant)this.getActivity().getApplication();
			
			Sales sale = this.app.getSales();
			// Without a stored sale, only a log entry is written, and the inflated layout is
			// returned with none of its fields filled.
			if (sale == null)
			{
				Log.e(SalesViewFragment.class.getName(), "Undefined sales object stored in application");
				
				return rootView;
			}
			
			this.dateView.setText(this.df.format(sale.getDocDate()));
			this.docNumView.setText(sale.getDocNum());
			this.currencyView.setText(this.app.getCurrency());
			// The discount row shows the currency with a leading " - ", so the amount in
			// discountView reads as a deduction.
			this.discountCurrencyView.setText(" - " + this.app.getCurrency());
			this.totalAmountView.setText(this.app.getMoneyFormat().format(sale.getTotalAmount()));
			this.totalQuantityView.setText("(" + this.app.getQuantityFormat().format(sale.getTotalQuantity()) + ")");
			
			this.linesList = (ListView)rootView.findViewById(R.id.sales_lines_list);
			// Single-choice mode with items that cannot take focus, so a long press is delivered
			// to the list's item listener.
			this.linesList.setItemsCanFocus(false);
			this.linesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			this.linesList.setEmptyView(this.emptyView);
			this.linesList.setLongClickable(true);
			
			// A long press on a line goes to DeleteSalesLineListener, which is given this fragment
			// and the sale.
			this.linesList.setOnItemLongClickListener(new DeleteSalesLineListener(this, sale));
			
			//payment
			Payment payment = sale.getPayment();
			// The payment type string is matched against pay method names, and the first equal
			// name wins. payMethod stays null when nothing matches.
			PayMethod payMethod = null;
			for (int i = 0; i < this.app.getPayMethods().size(); i++)
			{
				if (this.app.getPayMethods().get(i).getName().equals(payment.getType()))
				{
					payMethod = this.app.getPayMethods().get(i);
					break;
				}
			}

			LinearLayout pmtContainer = (LinearLayout)rootView.findViewById(R.id.form_sales_view_paymentcontainer);
			
			if (payMethod != null)
			{
				// The cash layout is used when the matched method has type "T" or the payment type
				// itself is "CASH". It shows paid, change and total.
				if ("T".equals((payMethod).getType()) || ("CASH".equals(payment.getType())))
				{
					// Inflating with pmtContainer as root attaches the layout and returns the
					// container, so findViewById searches inside the container.
					View payCash = inflater.inflate(R.layout.view_payment_cash, pmtContainer);

					TextView amtPaid = (TextView)payCash.findViewById(R.id.view_cash_amountpaid);
					TextView amtChanges = (TextView)payCash.findViewById(R.id.view_cash_changes);
					TextView amtTotal = (TextView)payCash.findViewById(R.id.view_cash_totalamount);
					
					amtPaid.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid()));
					amtChanges.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getChanges()));
					amtTotal.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getAmount()));
				}
				else if ("C".equals((payMethod).getType()) || ("CARD".equals(payment.getType())))
				{
					View payCard = inflater.inflate(R.layout.view_payment_card, pmtContainer);

					TextView cardNo = (TextView)payCard.findViewById(R.id.view_card_no);
					TextView cardName = (TextView)payCard.findViewById(R.id.view_card_name);
					TextView paidAmount = (TextView)payCard.findViewById(R.id.view_card_amountpaid);
					TextView totalAmount = (TextView)payCard.findViewById(R.id.view_card_totalamount);
					
					cardNo.setText(payment.getCardno());
					cardName.setText(payment.getCardname());
					paidAmount.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid()));
					totalAmount.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getAmount()));
				}
				else if ("CR".equals((payMethod).getType()))
				{
					View payCredit = inflater.inflate(R.layout.view_payment_creditsales, pmtContainer);

					TextView method = (TextView)payCredit.findViewById(R.id.view_cash_amountpaid);
					TextView totalAmount = (TextView)payCredit.findViewById(R.id.view_cash_totalamount);
					TextView dueDate = (TextView)payCredit.findViewById(R.id.view_cr_duedate);
					
					method.setText(payMethod.getName());
					if(sale.getPayment().getDueDate() != null)
						dueDate.setText(this.df.format(sale.getPayment().getDueDate()));
					else
						dueDate.setText("-");
					totalAmount.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getAmount()));
				}
				else
				{
					View payEcash = inflater.inflate(R.layout.view_payment_electronic, pmtContainer);

					TextView method = (TextView)payEcash.findViewById(R.id.view_cash_amountpaid);
					TextView totalAmount = (TextView)payEcash.findViewById(R.id.view_cash_totalamount);
					
					method.setText(payMethod.getName());
					totalAmount.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getAmount()));
				}
			}
			else
			{
				// With no matching pay method, only a "CASH" payment gets a layout. Any other type
				// leaves the payment container empty.
				if ("CASH".equals(payment.getType()))
				{
					View payCash = inflater.inflate(R.layout.view_payment_cash, pmtContainer);

					TextView amtPaid = (TextView)payCash.findViewById(R.id.view_cash_amountpaid);
					TextView amtChanges = (TextView)payCash.findViewById(R.id.view_cash_changes);
					TextView amtTotal = (TextView)payCash.findViewById(R.id.view_cash_totalamount);

					amtPaid.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid()));
					amtChanges.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getChanges()));
					amtTotal.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getAmount()));
				}
			}
			
			TextView totalCostView = (TextView)rootView.findViewById(R.id.form_sales_view_totalcost);

			// The total cost is filled in now but hidden right away. It becomes visible only
			// through the show-cost menu item, which checks a permission first.
			totalCostView.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(sale.getTotalCost()));

			costLayout = (LinearLayout)rootView.findViewById(R.id.form_sales_view_layout_cost);

			costLayout.setVisibility(View.GONE);
			
			this.customerLayout = (LinearLayout)rootView.findViewById(R.id.customer_layout);
			this.customerView = (TextView)rootView.findViewById(R.id.form_sales_view_customer);
			
			// The customer row appears only when the sale has a partner, and it shows the
			// partner's name.
			if(sale.getPartner() != null) {
				this.customerView.setText(sale.getPartner().getName());
				this.customerLayout.setVisibility(View.VISIBLE);
			} else {
				this.customerLayout.setVisibility(View.GONE);
			}
			
			// Discount visibility depends on an exact comparison with zero, so a total of 0.0
			// hides the row and any other value shows it.
			if(sale.getDiscTotal() != 0) {
				this.discountLayout.setVisibility(View.VISIBLE);
			} else {
				this.discountLayout.setVisibility(View.GONE);
			}
			
			discountView.setText(app.getMoneyFormat().format(sale.getDiscTotal()));
			
			if(sale.getDiscTotal() == 0)
				this.discountLayout.setVisibility(View.GONE);
			else
				this.discountLayout.setVisibility(View.VISIBLE);
			
			// Both service-charge values are formatted with the currency prefix, and each row is
			// shown only when its own amount is nonzero.
			this.serviceChargeView.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(sale.getServiceCharge()));
			this.serviceChargeTaxView.setText(this.app.getCurrency() + " " + this.app.getMoneyFormat().format(sale.getServiceChargeTax()));

			if(sale.getServiceCharge() != 0) {
				this.serviceChargeLayout.setVisibility(View.VISIBLE);
			} else {
				this.serviceChargeLayout.setVisibility(View.GONE);
			}

            if(sale.getServiceChargeTax() != 0) {
                this.serviceChargeTaxLayout.setVisibility(View.VISIBLE);
            } else {
                this.serviceChargeTaxLayout.setVisibility(View.GONE);
            }
			
			return rootView;
		}
		
		/**
		 * Runs after onCreateView and again after returning from other screens, so the line list
		 * and totals follow any change made to the stored sale in the meantime, such as a line
		 * deleted by long press.
		 */
		@Override public void onResume()
		{
			this.app = (iReapAssistant)this.getActivity().getApplication();
			Sales sales = this.app.getSales();
			if (sales != null)
			{
				// An empty sale clears the adapter and sets the field to null, which turns the
				// cost and note toggles into no-ops until lines exist.
				if (sales.getLines().isEmpty())
				{
					this.linesAdapter = null;
					this.linesList.setAdapter(null);
				}
				else
				{
					// A new adapter is built on every resume instead of refreshing the old one.
					// Its cost and note settings therefore start from SalesLineAdapter's own
					// defaults each time.
					this.linesAdapter = new SalesLineAdapter(this.getActivity(), this.app, sales);
					this.linesList.setAdapter(this.linesAdapter);
				}
				
				// The totals are rewritten here because the values set in onCreateView are not
				// updated when lines change.
				this.totalAmountView.setText(this.app.getMoneyFormat().format(sales.getTotalAmount()));
				this.totalQuantityView.setText("(" + this.app.getQuantityFormat().format(sales.getTotalQuantity()) + ")");
			}
			else
			{
				Log.e(SalesViewFragment.class.getName(), "null sales object on sales add line activity");
			}
			
			super.onResume();
		}
		
		@Override public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
			case R.id.action_showcost:
				// Showing cost requires the user to hold action 801. Without it, a permission
				// alert is shown and neither the cost row nor the line costs become visible.
				if (!app.hasAction(801))
				{
					DialogUtils.showTitledAlert(this.getString(R.string.error_permission_title), this.getString(R.string.error_permission), this.getActivity());
					break;
				}
				
				// The summary cost row and the per-line costs in the adapter are switched
				// together, so both stay in step.
				this.costLayout.setVisibility(View.VISIBLE);
				
				if (this.linesAdapter != null)
				{
					this.linesAdapter.setCostVisible(true);
					this.linesAdapter.notifyDataSetChanged();
				}
				
				break;
			// Hiding cost needs no permission check.
			case R.id.action_hidecost:	
				this.costLayout.setVisibility(View.GONE);
				
				if (this.linesAdapter != null)
				{
					this.linesAdapter.setCostVisible(false);
					this.linesAdapter.notifyDataSetChanged();
				}
				
				break;
			// The note toggles affect only the line adapter, so they do nothing while the sale has
			// no lines.
			case R.id.action_shownote:
				if (this.linesAdapter != null)
				{
					this.linesAdapter.setNoteVisible(true);
					this.linesAdapter.notifyDataSetChanged();
				}
				
				break;
			case R.id.action_hidenote:
				if (this.linesAdapter != null)
				{
					this.linesAdapter.setNoteVisible(false);
					this.linesAdapter.notifyDataSetChanged();
				}
				
				break;
			}
			
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Unregistering on pause keeps print broadcasts from reaching this activity while it is not in
	 * the foreground, and balances the registration in onResume.
	 */
	@Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.printReceiver);
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	// Listens on the local broadcast manager for the "com.rallalin.ireapassistant.PrintFilter"
    	// action while the activity is resumed. Broadcasts sent while it is paused are not
    	// delivered to this receiver.
    	LocalBroadcastManager.getInstance(this).registerReceiver(this.printReceiver, new IntentFilter("com.rallalin.ireapassistant.PrintFilter"));
        super.onResume();
    }
}
