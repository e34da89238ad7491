/*
 * Holds fixed printer command byte sequences and the model prefix "SM-"; each getter builds a
 * fresh three-byte array on every call, while initCommand is one shared static array.
 */
package usb.printer;

class PrinterCommands {

    public static final byte[] initCommand =
            new byte[] { 0x1b, 0x42, 0x1b, 0x2a, 0x72, 0x42, 0x00};

    public static String getModelPrefix() {
        return "SM-";
    }

    public static byte[] getCutCommand() {
        byte [] data = new byte[3];
        final byte esc = 0x1B;
        final byte escd = 0x64;
        final byte partialCutWithFeed = 0x33;

        // The escape byte leads, followed by its two parameter bytes in this order.
        data[0] = esc;
        data[1] = escd;
        data[2] = partialCutWithFeed;

        return data;
    }

    public static byte[] getStatusRequest() {
        byte [] data = new byte[3];
        final byte dle = 0x10;
        final byte type = 0x04;
        final byte statusType = 0x04;

        data[0] = dle;
        data[1] = type;
        data[2] = statusType;

        return data;
    }
}
