// Stand-in for Epson ePOS2's ReceiveListener: told on the main thread when sent data has been printed.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
