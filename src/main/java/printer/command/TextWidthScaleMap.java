/*
 * Gives the width factor that setTextSizeStar writes just before the height: 2 for the two
 * DoubleWidth sizes, 1 otherwise.
 */
package printer.command;

import java.util.HashMap;

final class TextWidthScaleMap extends HashMap<PrinterCommand.TextSize, Byte> {
        TextWidthScaleMap() {
            put(PrinterCommand.TextSize.Normal, (byte) 0x01);
            put(PrinterCommand.TextSize.DoubleWidth, (byte) 0x02);
            put(PrinterCommand.TextSize.DoubleHeight, (byte) 0x01);
            put(PrinterCommand.TextSize.DoubleWidthDoubleHeight, (byte) 0x02);
        }
    }
