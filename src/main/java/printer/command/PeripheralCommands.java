/*
 * Converts a pulse length in milliseconds into an on-time that is written twice into a five-byte
 * buzzer or drawer command. The pin byte comes from a map built on each call, and a null pin
 * throws NullPointerException when the looked-up Byte is unboxed.
 */
package printer.command;

import java.util.List;
import java.util.Map;

class PeripheralCommands {

    static void buzzerPulse(List<byte[]> buffer, PrinterCommand.DrawerPin pin, int timeMillis) {
        final Map<PrinterCommand.DrawerPin, Byte> pinMap = new BuzzerPinCodeMap();

        // Tenths of the time, clamped to 1..127: 200 ms gives 20, 5 ms gives 0 and then 1, and
        // 5000 ms gives 127.
        int onTime = timeMillis / 10;
        if (onTime < 1)   onTime = 1;
        if (onTime > 127) onTime = 127;

        buffer.add(new byte[] { 0x1B, 0x07, (byte) onTime, (byte) onTime, pinMap.get(pin) });
    }

    static void drawerPulse(List<byte[]> buffer, PrinterCommand.DrawerPin pin, int timeMillis) {
        final Map<PrinterCommand.DrawerPin, Byte> pinMap = new DrawerPinCodeMap();

        // Half the time, clamped to 1..255 so it fits in one unsigned byte: 200 ms gives 100, and
        // 1000 ms gives 500 and then 255.
        int onTime = timeMillis / 2;
        if (onTime < 1)   onTime = 1;
        if (onTime > 255) onTime = 255;

        buffer.add(new byte[] { 0x1B, 0x70, pinMap.get(pin), (byte) onTime, (byte) onTime });
    }

    static void noOpPulse(List<byte[]> buffer, PrinterCommand.DrawerPin pin, int timeMillis) {
        // EscPosMobile emulation does nothing on sendPulse()
    }
}
