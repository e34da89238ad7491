/*
 * Gives the pin byte that buzzerPulse puts last in its command, one entry per DrawerPin.
 */
package printer.command;

final class BuzzerPinCodeMap extends java.util.HashMap<PrinterCommand.DrawerPin, Byte> {
        BuzzerPinCodeMap() {
            put(PrinterCommand.DrawerPin.No1, (byte) 0x07);
            put(PrinterCommand.DrawerPin.No2, (byte) 0x1A);
        }
    }
