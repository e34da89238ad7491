// Stand-in for the F1 family of Bluetooth ESC/POS printer SDKs (the app's many *.BluetoothPrinter names): an instance printer that writes ESC/POS bytes over an SPP socket.
package printersdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.UncheckedIOException;

import printersdk.spp.SppLink;
import printersdk.spp.SppPrinter;

public class BluetoothPrinter extends SppPrinter {
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] LF = {0x0A};

    /** Opens an RFCOMM link to the paired printer; false when it cannot be opened. */
    public boolean connect(BluetoothDevice device) {
        close();
        link = SppLink.open(device);
        return link != null;
    }

    public boolean open(BluetoothDevice device) {
        return connect(device);
    }

    /** Initialises the printer (ESC @). */
    public void init() {
        write(INIT);
    }

    public void initialize() {
        init();
    }

    public void initPrinter() {
        init();
    }

    public void begin() {
        init();
    }

    public void reset() {
        init();
    }

    /** A line: the text, then LF. */
    public void printText(String text) {
        write(text.getBytes(SppLink.CHARSET));
        write(LF);
    }

    public void printLine(String text) {
        printText(text);
    }

    /** Bytes as they are, no LF. */
    public void printText(byte[] data) {
        write(data);
    }

    public void printLine(byte[] data) {
        write(data);
    }

    public void printBytes(byte[] data) {
        write(data);
    }

    public void writeBytes(byte[] data) {
        write(data);
    }

    public void printRaw(byte[] data) {
        write(data);
    }

    public void sendCommand(byte[] command) {
        write(command);
    }

    public void setStyle(byte[] style) {
        write(style);
    }

    /** Prints the bitmap as a raster image (GS v 0), dark pixels black. */
    public void printImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        data[4] = (byte) rowBytes;
        data[5] = (byte) (rowBytes >> 8);
        data[6] = (byte) height;
        data[7] = (byte) (height >> 8);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luminance = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
                if ((p >>> 24) > 127 && luminance < 128) {
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        write(data);
    }

    public void printBitmap(Bitmap bitmap) {
        printImage(bitmap);
    }

    /** Sends what is still buffered. */
    public void flush() {
        try {
            requireLink().flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void finish() {
        flush();
    }

    public void finishJob() {
        flush();
    }

    public void finishPrint() {
        flush();
    }

    public void endPrint() {
        flush();
    }

    private SppLink requireLink() {
        if (link == null) {
            throw new IllegalStateException("printer not connected");
        }
        return link;
    }

    /** Bytes as they are, no LF. */
    public void write(byte[] data) {
        SppLink.send(link, data);
    }
}
