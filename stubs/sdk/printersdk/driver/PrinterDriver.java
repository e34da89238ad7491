// Stand-in for the F3 family of static Bluetooth printer drivers (printer.bluetooth.driver.core / printer.sdk.driver.core PrinterDriver): one shared SPP link opened by MAC, ESC/POS lines.
package printersdk.driver;

import printersdk.spp.SppLink;

public final class PrinterDriver {
    private static SppLink link;

    private PrinterDriver() {
    }

    /** Opens an RFCOMM link to the paired printer with this MAC address; false when it is not paired or cannot be reached. */
    public static synchronized boolean connect(String address) {
        close();
        link = SppLink.open(SppLink.findByAddress(address));
        return link != null;
    }

    public static synchronized boolean isDisconnected() {
        return link == null;
    }

    public static boolean isOffline() {
        return isDisconnected();
    }

    /** ESC @. */
    public static void init() {
        write(new byte[] {0x1B, 0x40});
    }

    public static void initialize() {
        init();
    }

    public static void reset() {
        init();
    }

    /** ESC ! 0: default print mode. */
    public static void setDefaultFormat() {
        write(new byte[] {0x1B, 0x21, 0x00});
    }

    /** The text, then LF. */
    public static void printLine(String text) {
        write(text.getBytes(SppLink.CHARSET));
        write(new byte[] {0x0A});
    }

    /** ESC d 3: feeds three lines. */
    public static void feedPaper() {
        write(new byte[] {0x1B, 0x64, 0x03});
    }

    /** GS V 66 0: feeds to the cutter and cuts. */
    public static void cutPaper() {
        write(new byte[] {0x1D, 0x56, 0x42, 0x00});
    }

    /** Closes the link; nothing happens when none is open. */
    public static synchronized void close() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    private static synchronized void write(byte[] data) {
        SppLink.send(link, data);
    }
}
