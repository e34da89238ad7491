// Stand-in for the F1 family's PrinterStyle constants (the app's *.PrinterStyle names): ESC/POS byte sequences handed to BluetoothPrinter.
package printersdk.bluetooth;

public final class PrinterStyle {
    /** ESC a 0: left alignment, for text. */
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] LEFT = ALIGN_LEFT;
    public static final byte[] TEXT = ALIGN_LEFT;
    public static final byte[] TEXT_ALIGN = ALIGN_LEFT;
    public static final byte[] IMAGE_END = ALIGN_LEFT;
    /** ESC a 1: centred, for titles and the logo. */
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] CENTER = ALIGN_CENTER;
    public static final byte[] LOGO = ALIGN_CENTER;
    public static final byte[] LOGO_ALIGN = ALIGN_CENTER;
    public static final byte[] IMAGE_BEGIN = ALIGN_CENTER;
    /** LF. */
    public static final byte[] LINE_FEED = {0x0A};
    public static final byte[] LOGO_FEED = LINE_FEED;
    public static final byte[] POST_IMAGE = LINE_FEED;
    /** ESC @: initialise. */
    public static final byte[] RESET = {0x1B, 0x40};
    /** ESC ! 0: default print mode. */
    public static final byte[] DEFAULT = {0x1B, 0x21, 0x00};
    /** GS ! 0: normal character size. */
    public static final byte[] NORMAL_SIZE = {0x1D, 0x21, 0x00};
    public static final byte[] NORMAL = NORMAL_SIZE;

    private PrinterStyle() {
    }
}
