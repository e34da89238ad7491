/*
 * Keeps one static Bluetooth socket to the paired printer whose address the app stores, and writes
 * raw bytes to it. connectPrinter must succeed before sendBytes; otherwise sendBytes only logs.
 * All callers share the socket, and closeConnection or a failed write clears it. Every connection
 * failure is reported as a toast along with a false return.
 */
package com.rallalin.ireapassistant.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter {
    /**
     * Shared by every caller in the process; null means there is no open link.
     */
    private static BluetoothSocket socket;
    /**
     * The standard Serial Port Profile service UUID, used to open an RFCOMM channel to the
     * printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothAdapter getAdapter(){
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only bonded devices are searched, and their addresses are compared by exact, case-sensitive
     * string equality; null is returned when none match.
     */
    private static BluetoothDevice findPairedDevice(BluetoothAdapter adapter, iReapAssistant app){
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

        for (BluetoothDevice bt : pairedDevices) {
            if(bt.getAddress().equals(app.getPrinterBtAddress()))
                return bt;
        }

        return null;
    }

    private static BluetoothSocket openSocket(BluetoothDevice device) throws IOException {
        BluetoothSocket sock = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // connect blocks the calling thread until the link is made or fails with an IOException.
        sock.connect();
        return sock;
    }

    public static boolean connectPrinter(Context context, iReapAssistant app){
        // An existing socket is reused while it reports a live link; otherwise it is closed and
        // a new one is opened.
        if(socket != null && !socket.isConnected()){
            closeConnection(context);
            socket = null;
        }
        if(socket == null){
            // Each check shows its own toast and returns false, so callers only need to test the
            // result.
            if (getAdapter() == null) {
                Toast.makeText(context, R.string.toast_3, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!getAdapter().isEnabled()) {
                Toast.makeText(context, R.string.toast_4, Toast.LENGTH_SHORT).show();
                return false;
            }

            BluetoothDevice bluetoothDevice = findPairedDevice(getAdapter(), app);
            if (bluetoothDevice == null) {
                Toast.makeText(context, R.string.toast_5, Toast.LENGTH_SHORT).show();
                return false;
            }

            try {
                socket = openSocket(bluetoothDevice);
            } catch (IOException e) {
                Toast.makeText(context, R.string.toast_6, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // True means socket holds a connected link, either reused or newly opened.
        return true;
    }

    /**
     * Closes the output stream before the socket; if either close throws, the stack trace is
     * printed and socket keeps its old value.
     */
    public static void closeConnection(Context context){
        if(socket != null){
            try {
                socket.getOutputStream().close();
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the whole array in one call; when no socket is open, it only logs and nothing is
     * sent.
     */
    public static void sendBytes(byte[] bytes) {
        if(socket != null){

            try {
                // A write error is logged and drops the link, so the next connectPrinter opens a
                // new one; callers cannot tell that printing failed.
                socket.getOutputStream().write(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
                closeConnection(null);
                // The field is set to null here even when closeConnection threw and left it set.
                socket = null;
            }
        }else{
            Log.i("kaltin", "bluetoothSocketttt null");
        }
    }
}
