/*
 * Accumulates printer bytes as a list of chunks that subclasses append to, and toBytes joins them
 * in the order they were added. openDrawer and printRaw are built from the subclass's sendPulse,
 * addRaw and feedLine, so what they emit depends on the emulation.
 */
package printer.command;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractPrinterCommand implements PrinterCommand {
    /**
     * Subclasses pass this list to the static helpers, which add arrays to it without copying;
     * chunks stay here until toBytes reads them.
     */
    protected List<byte[]> buffer = new ArrayList<>();

    @Override
    public abstract void feedLine();

    @Override
    public void openDrawer(DrawerPin pin) {
        // A 200 ms pulse gives an on-time of 100 through drawerPulse and 20 through buzzerPulse.
        sendPulse(pin, 200);
    }

    public abstract void sendPulse(DrawerPin pin, int timeMillis);

    @Override
    public abstract void addRaw(byte[] data);

    @Override
    public void printRaw(byte[] data) {
        // The data is added before the feed, so the line feed follows it in the output.
        addRaw(data);
        feedLine();
    }

    @Override
    public byte[] toBytes() {
        // The first pass sizes the result exactly: chunks of 3 and 2 bytes give 5, and the second
        // is copied at offset 3. An empty buffer gives an empty array, and the buffer is not
        // cleared, so a later call returns these bytes again.
        int totalLength = 0;
        for (byte[] chunk : buffer) {
            totalLength += chunk.length;
        }

        byte[] result = new byte[totalLength];
        int offset = 0;

        for (byte[] chunk : buffer) {
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
        }
        return result;
    }
}
