/*
 * Gives the pin byte that drawerPulse places right after its two leading bytes, one entry per
 * DrawerPin.
 */
package printer.command;

import java.util.HashMap;

final class DrawerPinCodeMap extends HashMap<PrinterCommand.DrawerPin, Byte> {
    DrawerPinCodeMap() {
        put(PrinterCommand.DrawerPin.No1, (byte) 0x30);
        put(PrinterCommand.DrawerPin.No2, (byte) 0x31);
    }
}
