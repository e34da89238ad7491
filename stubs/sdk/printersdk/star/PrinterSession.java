// Stand-in for the F6 family of Star printer ports (vendor.port.core / printer.star.port PrinterSession, b.i.a.b_2): opened as "BT:<name>" for a paired printer, keeps the bytes written to it.
package printersdk.star;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;

import printersdk.spp.SppLink;

public class PrinterSession {
    private static volatile PrinterSession lastOpened;

    private final String portName;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private boolean released;

    private PrinterSession(String portName) {
        this.portName = portName;
    }

    /** For a port type of its own, such as the USB port. */
    protected PrinterSession() {
        this("");
    }

    /** Opens "BT:" + the name or MAC address of a paired printer; other ports, or a printer that is not paired, fail. */
    public static PrinterSession open(String portName, String settings, int timeoutMillis, Context context) throws StarIoPortException {
        if (portName == null || !portName.startsWith("BT:")) {
            throw new StarIoPortException("unsupported port: " + portName);
        }
        String target = portName.substring(3);
        BluetoothDevice device = SppLink.findByName(target);
        if (device == null) {
            device = SppLink.findByAddress(target);
        }
        if (device == null) {
            throw new StarIoPortException("printer not paired: " + target);
        }
        // Unlike the Star port it imitates, no Bluetooth connection is opened here: the paired
        // device is only looked up.
        PrinterSession session = new PrinterSession(portName);
        lastOpened = session;
        return session;
    }

    /** Keeps the bytes, in order. */
    public synchronized void write(byte[] data, int offset, int length) throws StarIoPortException {
        if (released) {
            throw new StarIoPortException("port released: " + portName);
        }
        // The Star port sends these bytes to the printer; here they are only kept in memory, for
        // getWrittenBytes().
        written.write(data, offset, length);
    }

    public static void release(PrinterSession port) throws StarIoPortException {
        if (port == null) {
            throw new StarIoPortException("no port");
        }
        port.close();
    }

    protected synchronized void close() {
        released = true;
    }

    /** Everything written to this port so far. */
    public synchronized byte[] getWrittenBytes() {
        return written.toByteArray();
    }

    /** The port opened last, for reading back what was printed. */
    public static PrinterSession getLastOpened() {
        return lastOpened;
    }
}
