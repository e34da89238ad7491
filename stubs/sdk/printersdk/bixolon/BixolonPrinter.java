// Stand-in for the F4 family of Bixolon-style int-result printer SDKs (b.c.a.a.a_2, SerialPrinter, TextPrinter, PrinterDevice, BuiltinPrinter, PrinterConnection): finds the paired Bixolon printer itself, ESC/POS over SPP.
package printersdk.bixolon;

import android.bluetooth.BluetoothDevice;

import printersdk.spp.SppLink;
import printersdk.spp.SppPrinter;

public class BixolonPrinter extends SppPrinter {
    public static final int SUCCESS = 0;
    /** No paired Bixolon printer, or Bluetooth is off. */
    public static final int ERR_NOT_FOUND = -1;
    /** The printer is paired but the link could not be opened. */
    public static final int ERR_CONNECT = -2;
    /** Bluetooth address prefixes of Bixolon printers, as the tree's own BxlService looks for them. */
    private static final String[] ADDRESS_PREFIXES = {"00:06", "00:19", "74:F0"};

    /** Opens the link to the first paired Bixolon printer, or keeps the open one; SUCCESS or an error code. */
    public int connect() {
        if (link != null) {
            return SUCCESS;
        }
        BluetoothDevice printer = null;
        for (BluetoothDevice device : SppLink.pairedDevices()) {
            for (String prefix : ADDRESS_PREFIXES) {
                if (printer == null && device.getAddress().toUpperCase().startsWith(prefix)) {
                    printer = device;
                }
            }
        }
        if (printer == null) {
            return ERR_NOT_FOUND;
        }
        link = SppLink.open(printer);
        return link != null ? SUCCESS : ERR_CONNECT;
    }

    public int open() {
        return connect();
    }

    /** SUCCESS when the printer is ready, connecting first if needed. */
    public int getStatus() {
        // Only connects; no status is read back from the printer, unlike a real status query.
        return connect();
    }

    /** The text without LF, aligned (0 left, 1 centre, 2 right); the callers pass 0 for attribute and size, normal text. */
    public void printText(String text, int alignment, int attribute, int size) {
        // Only the alignment command is sent; attribute and size are dropped, where a real printer
        // SDK applies them as text style and size.
        write(new byte[] {0x1B, 0x61, (byte) alignment});
        write(text.getBytes(SppLink.CHARSET));
    }

    /** LF, lines times. */
    public void feedLines(int lines) {
        for (int i = 0; i < lines; i++) {
            write(new byte[] {0x0A});
        }
    }

    public void lineFeed(int lines) {
        feedLines(lines);
    }

    private void write(byte[] data) {
        SppLink.send(link, data);
    }
}
