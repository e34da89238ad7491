/*
 * Prints a copy of the given sale on the printer model the app is configured for when a dialog
 * button is clicked. It resolves a PayMethod for the sale's payment type, then tests
 * app.getPrinterModel() against a chain of model strings in order. Each branch takes one of three
 * routes: it puts the sale and pay method in app state and starts EpsonPrintService; it finds a
 * paired Bluetooth device by configured name and address and runs a model-specific task; or it
 * connects a built-in printer through BluetoothPrinter.connectPrinter. Each task or builder it
 * creates gets setCopy(true) and the pay method before it runs, and an unmatched model shows an
 * error dialog.
 */
package com.rallalin.ireapassistant.sales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.printing.BluetoothReceiptTask;
import com.rallalin.ireapassistant.printing.DocumentPrintTask;
import com.rallalin.ireapassistant.printing.EpsonPrintService;
import com.rallalin.ireapassistant.printing.PaymentPrintTask;
import com.rallalin.ireapassistant.printing.PrintJobTask;
import com.rallalin.ireapassistant.printing.PrintPaymentTask;
import com.rallalin.ireapassistant.printing.PrintReceiptTask;
import com.rallalin.ireapassistant.printing.PrintSalesTask;
import com.rallalin.ireapassistant.printing.PrintTask2;
import com.rallalin.ireapassistant.printing.PrintTask5;
import com.rallalin.ireapassistant.printing.PrintTask7;
import com.rallalin.ireapassistant.printing.ReceiptBuilder;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask2;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask3;
import com.rallalin.ireapassistant.printing.SalesPrintTask;
import com.rallalin.ireapassistant.printing.SalesPrintTask2;
import com.rallalin.ireapassistant.printing.SalesPrintTask3;
import com.rallalin.ireapassistant.printing.SalesPrintTask4;
import com.rallalin.ireapassistant.printing.SalesPrintTask5;
import com.rallalin.ireapassistant.printing.SalesPrintTask6;
import com.rallalin.ireapassistant.printing.SalesPrintTask7;
import com.rallalin.ireapassistant.printing.SalesReceiptTask;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;

/**
 * Built per sale, so each click prints the sale captured at construction, not whatever the
 * activity shows at click time.
 */
class PrintSaleClickListener implements DialogInterface.OnClickListener {
  PrintSaleClickListener(SalesViewActivity p1, Sales p2) {
    this.activity = p1;
    this.sale = p2;
  }

  /**
   * The dialog and which arguments are not read, so any button this listener is attached to starts
   * the same print.
   */
  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialog, int which) {
    // Starts as an empty PayMethod; if a non-cash payment type matches no configured method by
    // name, this empty object is what the print path receives.
    PayMethod pm = new PayMethod();
    if (!this.sale.getPayment().getType().equals("CASH")){
      // Scans the app's configured pay methods in order and keeps the first whose name equals the
      // sale's payment type exactly, case included.
      for(int j=0;j<this.activity.app.getPayMethods().size();j++){
        if (this.activity.app.getPayMethods().get(j).getName().equals(this.sale.getPayment().getType())){
          pm = this.activity.app.getPayMethods().get(j);
          break;
        }
      }
    } else {
      // Cash skips the lookup; its method is filled in here with type T, name CASH and a fixed
      // description.
      pm.setType("T");
      pm.setName("CASH");
      pm.setDescription("Cash / Tunai");
      pm.setDeleted(false);
    }
    if (!"NONE".equals(this.activity.app.getPrinterModel())
        && this.activity.app.getPrinterModel().startsWith("TM")
        && !"0.0.0.0".equals(this.activity.app.getPrinterAddress())) {
      // EpsonPrintService is handed the sale and pay method through app state rather than the
      // intent, so both must be set before startService.
      this.activity.app.setLastSales(this.sale);
      this.activity.app.setSelectedPayMethod(pm);
      // Unlike the second EpsonPrintService branch below, this intent carries no
      // PrintServiceIsCopy extra.
      Intent startIntent = new Intent(this.activity, EpsonPrintService.class);

      this.activity.startService(startIntent);
    } else if ("SPRT T9 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // This model prints through DocumentPrintTask, which takes the app, activity and sale but no
      // device from a bonded-device search.
      Log.d(PrintSaleClickListener.class.getSimpleName(), "bluetooth printer choosed");
      // A null adapter means the device has no Bluetooth; the click ends with a short toast.
      if (this.activity.bluetoothAdapter == null) {
        Toast.makeText(activity, R.string.error_bluetooth_na,
            Toast.LENGTH_SHORT).show();
        return;
      }
      // When Bluetooth is off, the user is asked to turn it on under request code 1; that call
      // returns at once without waiting for the user, so the print below runs only if the adapter
      // already reports enabled at that point.
      if (!this.activity.bluetoothAdapter.isEnabled()) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 1);
      }

      // Rechecked after the enable request instead of sitting in an else, so an adapter that is
      // already on prints in this same click.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        DocumentPrintTask printTask = new DocumentPrintTask(activity.app,
            activity, this.sale);
        printTask.setCopy(true);
        printTask.setPayMethod(pm);
        printTask.execute();
      }
    } else if ("BlueBamboo P25 Bluetooth".equalsIgnoreCase(this.activity.app
          .getPrinterModel())) {
      // This model is matched ignoring case and skips the device search: ReceiptBuilder gets the
      // sale and app, and print() is called instead of execute(). With Bluetooth off or absent
      // nothing happens and no message shows.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        ReceiptBuilder builder = new ReceiptBuilder(this.sale,
            this.activity.app);
        builder.setCopy(true);
        builder.setPayMethod(pm);
        builder.print();
      }
    } else if ("BellaV SZZCS Bluetooth".equals(this.activity.app.getPrinterModel())) {
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        // Bonded-device search shared by most Bluetooth branches: a device matches when its name
        // equals the configured printer name ignoring case and, if a printer address is
        // configured, its address equals that too, again ignoring case. Example: name set, address
        // empty, two bonded devices with that name, so the first one the set yields wins. A device
        // with a null name never matches, since equalsIgnoreCase returns false for null.
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app
                    .getPrinterBtAddress().equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        // No matching bonded device means nothing prints and no message is shown.
        if (btd != null) {
          PrintJobTask printer = new PrintJobTask(btd, this.activity,
              this.sale, this.activity.app);
          printer.setCopy(true);
          printer.setPayMethod(pm);
          printer.execute();
        }
      }
    } else if ("BellaV EP-58A Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search as above; the found device drives a PaymentPrintTask.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          PaymentPrintTask printer = new PaymentPrintTask(btd, this.activity,
              this.sale, this.activity.app);
          printer.setCopy(true);
          printer.setPayMethod(pm);
          printer.execute();
        }
      }
    } else if ( "BellaV EP-80AI Bluetooth".equals( this.activity.app.getPrinterModel( ) ) ) {
      // Same device search; the found device drives a PrintPaymentTask.
      if ( this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled( ) ) {
        BluetoothDevice btd = null;
        for ( final BluetoothDevice bt : this.activity.bluetoothAdapter.getBondedDevices( ) ) {
          if ( this.activity.app.getPrinterBtName( ).equalsIgnoreCase( bt.getName( ) )
              && ( this.activity.app.getPrinterBtAddress( ) == null
              || this.activity.app.getPrinterBtAddress( ).isEmpty( ) || this.activity.app.getPrinterBtAddress( ).equalsIgnoreCase( bt
              .getAddress( ) ) ) ) {
            btd = bt;
            break;
          }
        }
        if ( btd != null ) {
          PrintPaymentTask printer = new PrintPaymentTask( btd, this.activity, this.sale,
              this.activity.app );
          printer.setCopy( true );
          printer.setPayMethod( pm );
          printer.execute( );
        }
      }
    } else if ("EPSON P20 Bluetooth".equalsIgnoreCase(this.activity.app
          .getPrinterModel())) {
      // Matched ignoring case: same app-state handoff to EpsonPrintService as the TM branch, plus
      // PrintServiceIsCopy set true on the intent, and no adapter check before the service starts.
      this.activity.app.setLastSales(this.sale);
      this.activity.app.setSelectedPayMethod(pm);
      Intent startIntent = new Intent(this.activity, EpsonPrintService.class);
      startIntent.putExtra("PrintServiceIsCopy", true);
      this.activity.startService(startIntent);
    } else if ("Bixolon SPP-R200II Bluetooth".equals(this.activity.app
          .getPrinterModel())) {
      // Same device search, but PrintSalesTask is built from the sale and app only; the found
      // device just decides whether the print starts.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          PrintSalesTask pst = new PrintSalesTask(this.sale,
              this.activity.app);
          pst.setCopy(true);
          pst.setPayMethod(pm);
          pst.execute();
        }
      }
    } else if ("Star mPOP Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; BluetoothReceiptTask is not handed the found device either, so the
      // device only gates the print.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          BluetoothReceiptTask pst = new BluetoothReceiptTask(
              this.activity.app, this.activity, this.sale);
          pst.setCopy(true);
          pst.setPayMethod(pm);
          pst.execute();
        }
      }
    } else if ("Enibit JZ-SPT12BT Bluetooth".equals(this.activity.app
          .getPrinterModel())) {
      // Same device search; the found device is passed to SalesPrintTask5.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesPrintTask5 st5 = new SalesPrintTask5(btd,
              this.activity, this.sale, this.activity.app);
          st5.setCopy(true);
          st5.setPayMethod(pm);
          st5.execute();
        }
      }
    } else if ("Enibit P 58-B Bluetooth".equals(this.activity.app
          .getPrinterModel())) {
      // Same device search; the found device is passed to PrintReceiptTask.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          PrintReceiptTask st8 = new PrintReceiptTask(btd,
              this.activity, this.sale, this.activity.app);
          st8.setCopy(true);
          st8.setPayMethod(pm);
          st8.execute();
        }
      }
    } else if ("BellaV ZCS05 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device is passed to PrintTask7.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          PrintTask7 push7 = new PrintTask7(btd,
              this.activity, this.sale, this.activity.app);
          push7.setCopy(true);
          push7.setPayMethod(pm);
          push7.execute();
        }
      }
    } else if ("Gowel MP-228N Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device is passed to ReceiptPrintTask.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          ReceiptPrintTask pt = new ReceiptPrintTask(btd,
              this.activity, this.sale, this.activity.app);
          pt.setCopy(true);
          pt.setPayMethod(pm);
          pt.execute();
        }
      }
    } else if ("BellaV ZCS05_v2 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device is passed to PrintTask2. This model string differs
      // from an earlier one only by its _v2 suffix, and equals is exact, so each routes to its own
      // task.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          PrintTask2 pt2 = new PrintTask2(btd, this.activity,
              this.sale, this.activity.app);
          pt2.setCopy(true);
          pt2.setPayMethod(pm);
          pt2.execute();
        }
      }
    } else if ("BellaV ZCS103 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device goes to SalesPrintTask2.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesPrintTask2 pt2 = new SalesPrintTask2(btd,
              this.activity, this.sale, this.activity.app);
          pt2.setCopy(true);
          pt2.setPayMethod(pm);
          pt2.execute();
        }
      }
    } else if ("Bixolon SPP-R310 Bluetooth".equals(this.activity.app
          .getPrinterModel())) {
      // Same device search; SalesReceiptTask takes sale, app and activity but not the device,
      // which only gates the print.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesReceiptTask pt9 = new SalesReceiptTask(this.sale,
              this.activity.app, this.activity);
          pt9.setCopy(true);
          pt9.setPayMethod(pm);
          pt9.execute();
        }
      }
    } else if ("SmartPOS Z91".equals(this.activity.app.getPrinterModel())) {
      // Built-in printer route: no adapter or bonded-device check, connectPrinter decides, and
      // when it returns false nothing prints. Any exception is shown as a dialog; appending ""
      // turns a null message into the text null.
      try {
        if (BluetoothPrinter.connectPrinter(this.activity, this.activity.app)) {
          SalesPrintTask pt11 = new SalesPrintTask(
              this.activity, this.sale, this.activity.app);
          pt11.setCopy(true);
          pt11.setPayMethod(pm);
          pt11.execute();
        }
      } catch (Exception e) {
        DialogUtils.showMessage(e.getMessage() + "", this.activity);
      }
    } else if ("Sunmi V1 / V1s".equals(this.activity.app.getPrinterModel())) {
      // Same connect-and-print route as the branch above, with the same SalesPrintTask.
      try {
        if (BluetoothPrinter.connectPrinter(this.activity, this.activity.app)) {
          SalesPrintTask pt12 = new SalesPrintTask(
              this.activity, this.sale, this.activity.app);
          pt12.setCopy(true);
          pt12.setPayMethod(pm);
          pt12.execute();
        }
      } catch (Exception e) {
        DialogUtils.showMessage(e.getMessage() + "", this.activity);
      }
    } else if ("Sunmi V2".equals(this.activity.app.getPrinterModel())) {
      // Same connect route, printing through ReceiptPrintTask2 instead.
      try {
        if (BluetoothPrinter.connectPrinter(this.activity, this.activity.app)) {
          ReceiptPrintTask2 rpt2 = new ReceiptPrintTask2(
              this.activity, this.sale, this.activity.app);
          rpt2.setCopy(true);
          rpt2.setPayMethod(pm);
          rpt2.execute();
        }
      } catch (Exception e) {
        DialogUtils.showMessage(e.getMessage() + "", this.activity);
      }
    } else if ("Panda PRJ 58B Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device goes to PrintTask5.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          PrintTask5 pt5 = new PrintTask5(btd, this.activity,
              this.sale, this.activity.app);
          pt5.setCopy(true);
          pt5.setPayMethod(pm);
          pt5.execute();
        }
      }
    } else if ("Panda PRJ 58D Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device goes to SalesPrintTask3.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesPrintTask3 pst3 = new SalesPrintTask3(btd,
              this.activity, this.sale, this.activity.app);
          pst3.setCopy(true);
          pst3.setPayMethod(pm);
          pst3.execute();
        }
      }
    } else if ("Panda PRJ-R80B Bluetooth".equals(this.activity.app
          .getPrinterModel())) {
      // Same device search; the found device goes to SalesPrintTask6.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesPrintTask6 pst6 = new SalesPrintTask6(btd,
              this.activity, this.sale, this.activity.app);
          pst6.setCopy(true);
          pst6.setPayMethod(pm);
          pst6.execute();
        }
      }
    } else if ("Gowel 745 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device goes to SalesPrintTask7.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesPrintTask7 pt7 = new SalesPrintTask7(btd,
              this.activity, this.sale, this.activity.app);
          pt7.setCopy(true);
          pt7.setPayMethod(pm);
          pt7.execute();
        }
      }
    } else if ("BellaV Z58 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device goes to ReceiptPrintTask3.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          ReceiptPrintTask3 pt43 = new ReceiptPrintTask3(
              btd, this.activity, this.sale, this.activity.app);
          pt43.setCopy(true);
          pt43.setPayMethod(pm);
          pt43.execute();
        }
      }
    } else if ("BellaV Z80 Bluetooth".equals(this.activity.app.getPrinterModel())) {
      // Same device search; the found device goes to SalesPrintTask4.
      if (this.activity.bluetoothAdapter != null && this.activity.bluetoothAdapter.isEnabled()) {
        BluetoothDevice btd = null;
        for (final BluetoothDevice bt : this.activity.bluetoothAdapter
            .getBondedDevices()) {
          if (this.activity.app.getPrinterBtName().equalsIgnoreCase(bt.getName())
              && (this.activity.app.getPrinterBtAddress() == null
              || this.activity.app.getPrinterBtAddress().isEmpty() || this.activity.app.getPrinterBtAddress()
                    .equalsIgnoreCase(bt.getAddress()))) {
            btd = bt;
            break;
          }
        }
        if (btd != null) {
          SalesPrintTask4 pt4 = new SalesPrintTask4(btd,
              this.activity, this.sale, this.activity.app);
          pt4.setCopy(true);
          pt4.setPayMethod(pm);
          pt4.execute();
        }
      }
    } else {
      // Shows the no-printer message as a dialog for any model not matched above, including NONE
      // and a TM model whose address is 0.0.0.0.
      DialogUtils.showMessage(this.activity.getString(R.string.error_noprinter),
          this.activity);
    }
  }

  /**
   * Activity supplying the app settings, the Bluetooth adapter and the context for toasts,
   * dialogs, intents and tasks.
   */
  final SalesViewActivity activity;

  /**
   * The sale to print, fixed at construction.
   */
  final Sales sale;
}
