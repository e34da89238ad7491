// Stand-in for the F2 family of factory-made Bluetooth text printer SDKs (printer.bluetooth.connection.BluetoothPrinter, BluetoothEscPrinter, ThermalPrinter, SerialPrinter, b.g.a.b_2): text bytes over an SPP socket.
package printersdk.text;

import android.bluetooth.BluetoothDevice;

import printersdk.spp.SppLink;
import printersdk.spp.SppPrinter;

public class TextPrinter extends SppPrinter {
    /** The only format the callers set: 13, the copy banner's emphasis (1 on, 0 off). */
    public static final int FORMAT_EMPHASIS = 13;

    private final BluetoothDevice device;

    private TextPrinter(BluetoothDevice device) {
        this.device = device;
    }

    /** A printer for the paired device; nothing is opened until connect(). The callers pass null as options. */
    public static TextPrinter create(BluetoothDevice device, Object options) {
        return new TextPrinter(device);
    }

    /** Opens the RFCOMM link; false when it cannot be opened. */
    public boolean connect() {
        close();
        link = SppLink.open(device);
        return link != null;
    }

    /** ESC @ when connected; the callers also call it after a failed connect, and then it does nothing. */
    public void initialize() {
        if (link != null) {
            write(new byte[] {0x1B, 0x40});
        }
    }

    /** The text as it is; the callers send "\n" themselves. */
    public void printText(String text) {
        write(text.getBytes(SppLink.CHARSET));
    }

    public void print(String text) {
        printText(text);
    }

    /** Sets a format: FORMAT_EMPHASIS with 1 or 0 sends ESC E n; other formats send nothing. */
    public void setFormat(int format, int value) {
        if (format == FORMAT_EMPHASIS) {
            write(new byte[] {0x1B, 0x45, (byte) value});
        }
    }

    public void setTextStyle(int format, int value) {
        setFormat(format, value);
    }

    public void setPrintMode(int format, int value) {
        setFormat(format, value);
    }

    public void sendCommand(int format, int value) {
        setFormat(format, value);
    }

    /** SalesReceiptPrinter9 calls this once with (true, true) before printing; its meaning is not known from the callers, so it sends nothing. */
    public void setOptions(boolean first, boolean second) {
    }

    private void write(byte[] data) {
        SppLink.send(link, data);
    }
}
