// Part of the printer SDK stand-ins (no vendor class): the Bluetooth SPP (RFCOMM) link through android.bluetooth that the byte-stream families write to.
package printersdk.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public final class SppLink {
    /** Serial Port Profile UUID of Bluetooth receipt printers. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Text goes out in this plain charset. */
    public static final Charset CHARSET = StandardCharsets.US_ASCII;

    private final BluetoothSocket socket;
    private final OutputStream out;

    private SppLink(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    /** Opens an RFCOMM link to the device; null when there is no device or the link fails. */
    public static SppLink open(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return new SppLink(socket);
        } catch (IOException | SecurityException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /** The paired devices; empty when there is no adapter or Bluetooth is off. */
    public static Set<BluetoothDevice> pairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices() == null) {
            return Collections.emptySet();
        }
        return adapter.getBondedDevices();
    }

    /** The paired device with this MAC address, or null. */
    public static BluetoothDevice findByAddress(String address) {
        for (BluetoothDevice device : pairedDevices()) {
            if (device.getAddress().equalsIgnoreCase(address)) {
                return device;
            }
        }
        return null;
    }

    /** The first paired device with this name (ignoring case), or null. */
    public static BluetoothDevice findByName(String name) {
        for (BluetoothDevice device : pairedDevices()) {
            if (name != null && name.equalsIgnoreCase(device.getName())) {
                return device;
            }
        }
        return null;
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    /** Writes to an open link; no link (null) or a failed write throws unchecked. */
    public static void send(SppLink link, byte[] data) {
        if (link == null) {
            throw new IllegalStateException("printer not connected");
        }
        try {
            link.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
    }

    public void flush() throws IOException {
        out.flush();
    }

    /** Closes the stream and the socket; errors while closing are ignored. */
    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
