// Stand-in for Epson ePOS2's Printer: connects to a paired ("BT:<mac>") or reachable ("TCP:<ip>") printer, keeps the queued commands, and on sendData keeps them as sent and calls the ReceiveListener back on the main thread.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import printersdk.spp.SppLink;

public class Printer {
    public static final int PARAM_DEFAULT = -2;
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int FONT_B = 1;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_ON = 1;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    /** The code sendData's callback reports when the data was printed. */
    public static final int CODE_SUCCESS = 0;
    private static final int PAPER_OK = 0;
    private static final int NO_ERROR = 0;
    private static final int BATTERY_LEVEL_FULL = 6;
    /** Raw printing port of LAN receipt printers. */
    private static final int TCP_PORT = 9100;
    private static final int DEFAULT_TIMEOUT_MILLIS = 15000;

    private static volatile Printer lastCreated;

    private final List<String> commandBuffer = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    private volatile ReceiveListener listener;
    private Closeable connection;

    /** A printer of this model series; nothing is connected yet. */
    public Printer(int series, int lang, Context context) {
        // Series and language are ignored here and nothing is checked; the real constructor uses
        // them to select the model and language, and it declares Epos2Exception.
        lastCreated = this;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /** "BT:" + the MAC address of a paired printer, or "TCP:" + the address of a printer that answers on port 9100; otherwise ERR_CONNECT. */
    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (connection != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (target.startsWith("BT:")) {
            SppLink link = SppLink.open(SppLink.findByAddress(target.substring(3)));
            if (link == null) {
                throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
            }
            connection = link::close;
        } else if (target.startsWith("TCP:")) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(target.substring(4), TCP_PORT),
                        timeout == PARAM_DEFAULT ? DEFAULT_TIMEOUT_MILLIS : timeout);
            } catch (IOException | IllegalArgumentException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
            }
            connection = socket;
        } else {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (connection == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        try {
            connection.close();
        } catch (IOException ignored) {
        }
        connection = null;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        requireConnection();
    }

    public synchronized void endTransaction() throws Epos2Exception {
        requireConnection();
    }

    /** Online and without errors while connected; offline and unreachable otherwise. */
    public synchronized PrinterStatusInfo getStatus() {
        int state = connection != null ? TRUE : FALSE;
        // Apart from connection and online, every field has a fixed value, so cover, paper, error
        // and battery problems are never reported; the real SDK asks the printer.
        return new PrinterStatusInfo(state, state, FALSE, PAPER_OK, FALSE, FALSE, NO_ERROR, NO_ERROR, BATTERY_LEVEL_FULL);
    }

    /** Sends the queued commands (they move to the sent list) and calls the listener back on the main thread with CODE_SUCCESS; ERR_ILLEGAL when not connected. */
    public void sendData(int timeout) throws Epos2Exception {
        final PrinterStatusInfo status;
        synchronized (this) {
            requireConnection();
            // Nothing is written to the socket or SPP link; the buffer only moves to the sent
            // list, whereas the real sendData sends it to the printer.
            sent.addAll(commandBuffer);
            commandBuffer.clear();
            status = getStatus();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ReceiveListener current = listener;
            if (current != null) {
                // Always CODE_SUCCESS with an empty print job id; the real callback reports the
                // printer's actual result.
                current.onPtrReceive(this, CODE_SUCCESS, status, "");
            }
        });
    }

    public synchronized void clearCommandBuffer() {
        commandBuffer.clear();
    }

    public void addText(String text) throws Epos2Exception {
        if (text == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        add(text);
    }

    /** Line feeds, kept as that many "\n". */
    public void addFeedLine(int lines) throws Epos2Exception {
        StringBuilder feed = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            feed.append('\n');
        }
        add(feed.toString());
    }

    public void addTextAlign(int align) throws Epos2Exception {
        add("[align " + align + "]");
    }

    public void addTextFont(int font) throws Epos2Exception {
        add("[font " + font + "]");
    }

    public void addFeedPosition(int position) throws Epos2Exception {
        add("[feedPosition " + position + "]");
    }

    public void addCut(int type) throws Epos2Exception {
        add("[cut " + type + "]");
    }

    public void addPulse(int drawer, int time) throws Epos2Exception {
        add("[pulse " + drawer + " " + time + "]");
    }

    public void addLogo(int key1, int key2) throws Epos2Exception {
        add("[logo " + key1 + " " + key2 + "]");
    }

    public void addImage(Bitmap image, int x, int y, int width, int height, int color, int mode, int halftone,
            double brightness, int compress) throws Epos2Exception {
        if (image == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        add("[image " + width + "x" + height + "]");
    }

    /** What sendData has sent so far: texts as given, feeds as "\n", other commands as "[name args]". */
    public synchronized List<String> getSentCommands() {
        // A read-back hook that the real ePOS2 Printer does not have.
        return new ArrayList<>(sent);
    }

    /** The printer created last, for reading back what was printed. */
    public static Printer getLastCreated() {
        return lastCreated;
    }

    private synchronized void add(String command) {
        commandBuffer.add(command);
    }

    private void requireConnection() throws Epos2Exception {
        if (connection == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
    }
}
