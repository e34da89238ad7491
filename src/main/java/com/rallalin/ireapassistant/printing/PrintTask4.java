/*
 * Prints one hold through HoldPrinter3 off the UI thread, returning 0 on success or 1 if an
 * exception escapes. onPostExecute shows a toast on failure. Regardless of the result, it posts a
 * PrintRetry two seconds later, so the hold prints retries times in total. For example, retries 3
 * runs tasks with 3, 2 and 1, then stops.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class PrintTask4 extends AsyncTask<Void, String, Integer>{

	
	BluetoothDevice device;
	iReapAssistant assistant;
	Hold hold;
	Context context;
    /**
     * The default of 1 means a single print with no repeat.
     */
    int retries = 1;

    public PrintTask4(BluetoothDevice device,Context context, Hold hold,iReapAssistant assistant){
    	this.device = device;    	
    	this.hold = hold;
    	this.assistant = assistant;
    	this.context=context;
    }
    
    public void setRetries(int retries) {
        this.retries = retries;
    }
    
	@Override
	protected Integer doInBackground(Void... params) {

        try {                     
            HoldPrinter3 printer = new HoldPrinter3(device,hold,assistant);
			printer.print();
        }
        catch(Exception e){
            Log.e(PrintTask4.class.getName(),String.valueOf(e.getMessage()));
            return 1;
        }
        return 0;
        
	}

    /**
     * onPostExecute runs on the UI thread, so the Handler created here binds to it. PrintRetry
     * therefore calls execute from that thread, as AsyncTask requires.
     */
    @Override
    protected void onPostExecute(final Integer result) {

        if(result!=0){
            Toast.makeText(this.context, "Print failed connection loss", Toast.LENGTH_LONG).show();
        }

        // print again after 2 seconds while repetitions remain
        new Handler().postDelayed(new PrintRetry(this),2000);

    }


}
