// Stand-in for the F5 family of SPRT T9 ePOS-like printer drivers (hardware.escpos.driver.core / printerlib.epos.command.driver / printer.escpos.epos.driver PrinterDriver, b.h.a.a.b_2): opened by Bluetooth name, ESC/POS over SPP.
package printersdk.sprt;

import com.epson.eposprint.EposException;

import java.io.IOException;

import printersdk.spp.SppLink;
import printersdk.spp.SppPrinter;

public class PrinterDriver extends SppPrinter {
    public enum PrinterCodePage { T9 }

    public static final int SUCCESS = 0;
    public static final int ERR_CONNECT = 1;
    /** The only command code the callers send: ends the line (LF). */
    public static final int LINE_FEED = 4;

    private final String bluetoothName;
    private PrinterCodePage codePage = PrinterCodePage.T9;

    /** A driver for the paired printer with this Bluetooth name; nothing is opened yet. */
    public PrinterDriver(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setCodePage(PrinterCodePage codePage) {
        this.codePage = codePage;
    }

    /** Opens an RFCOMM link to the paired printer with that name (ignoring case); SUCCESS, or ERR_CONNECT when it is not paired or cannot be reached. */
    public int open() {
        close();
        link = SppLink.open(SppLink.findByName(bluetoothName));
        return link != null ? SUCCESS : ERR_CONNECT;
    }

    public int connect() {
        return open();
    }

    /** The text without LF. */
    public void addText(String text) {
        write(text.getBytes(SppLink.CHARSET));
    }

    public void printText(String text) {
        addText(text);
    }

    /** Sends a command code; LINE_FEED (4) writes LF, other codes send nothing. */
    public void addFeedLine(int command) {
        if (command == LINE_FEED) {
            write(new byte[] {0x0A});
        }
    }

    public void sendCommand(int command) {
        addFeedLine(command);
    }

    /** The callers set parameter 10 to 1 before each receipt; no byte meaning is known from them, so nothing is sent. */
    public void addTextSize(int parameter, int value) {
    }

    public void setParameter(int parameter, int value) {
        addTextSize(parameter, value);
    }

    /** Raw bytes. */
    public void addCommand(byte[] command) {
        write(command);
    }

    public void sendBytes(byte[] command) {
        addCommand(command);
    }

    private void write(byte[] data) {
        if (link == null) {
            throw new EposException("printer not open", null);
        }
        try {
            link.write(data);
        } catch (IOException e) {
            throw new EposException("write failed", e);
        }
    }
}
