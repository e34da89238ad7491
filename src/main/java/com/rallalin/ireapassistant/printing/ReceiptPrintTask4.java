/*
 * Prints a hold in the background. It opens a PrinterDriver by the name from app.getPrinterBtName,
 * sets code page T9 and passes it with the hold and app to PrintOrderPrinter2. The value that
 * print() returns becomes the task result, and any exception is logged and gives 1. onPostExecute
 * shows a short toast for every nonzero result, so a nonzero value returned by print() is reported
 * the same way as a thrown exception.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;
import printersdk.sprt.PrinterDriver;

public class ReceiptPrintTask4 extends AsyncTask<Void, String, Integer> {
	 
	private iReapAssistant app;
	private Context context;
	private Hold hold;
	 
	public ReceiptPrintTask4(iReapAssistant app,Context context, Hold hold){
	    this.app = app;
	    this.hold = hold;
	    this.context = context;
	}
	
	protected Integer doInBackground(Void ... params){
		try{
			PrinterDriver printer = new PrinterDriver(app.getPrinterBtName());
			printer.setCodePage(PrinterDriver.PrinterCodePage.T9);
			PrintOrderPrinter2 it = new PrintOrderPrinter2(printer, hold, app);
			return it.print();
		}catch(Exception e){
			Log.e(ReceiptPrintTask4.class.getSimpleName(), "printing failed", e);
			return 1;
		}
	}
	
	protected void onPostExecute(Integer result){
		if(result != 0){
			Toast.makeText(context, "Printing failed, connection loss", Toast.LENGTH_SHORT).show();
		}
	}
	 
}
