// Stand-in for the F7 family, the BlueBamboo P25 printer SDK (BluetoothPrinterManager and ReceiptPrinter, b.d.a.c_2 and a_2): one shared SPP link opened by MAC, text printed as bytes.
package printersdk.bluebamboo;

import android.util.Log;

import java.io.IOException;

import printersdk.spp.SppLink;

public class BluetoothPrinterManager {
    private static final BluetoothPrinterManager INSTANCE = new BluetoothPrinterManager();

    private SppLink link;

    private BluetoothPrinterManager() {
    }

    public static BluetoothPrinterManager getInstance() {
        return INSTANCE;
    }

    public static BluetoothPrinterManager getPrinter() {
        return INSTANCE;
    }

    /** Opens an RFCOMM link to the paired printer with this MAC address; false when it is not paired or cannot be reached. */
    public synchronized boolean connect(String address) {
        disconnect();
        link = SppLink.open(SppLink.findByAddress(address));
        return link != null;
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    /** Ready to print: the same as isConnected(). */
    public boolean isEnabled() {
        return isConnected();
    }

    /** Sends the text as it is (the receipt carries its own line breaks); a failed write drops the link, so isConnected() turns false. */
    public synchronized void print(String text) {
        if (link == null) {
            return;
        }
        try {
            link.write(text.getBytes(SppLink.CHARSET));
            link.flush();
        } catch (IOException e) {
            Log.e("BluetoothPrinterManager", "print failed", e);
            disconnect();
        }
    }

    private void disconnect() {
        if (link != null) {
            link.close();
            link = null;
        }
    }
}
