/*
 * Gives the height factor that setTextSizeStar writes last: 2 for the two DoubleHeight sizes, 1
 * for Normal and DoubleWidth.
 */
package printer.command;

final class TextHeightScaleMap extends java.util.HashMap<PrinterCommand.TextSize, Byte> {
        TextHeightScaleMap() {
            put(PrinterCommand.TextSize.Normal, (byte) 0x01);
            put(PrinterCommand.TextSize.DoubleWidth, (byte) 0x01);
            put(PrinterCommand.TextSize.DoubleHeight, (byte) 0x02);
            put(PrinterCommand.TextSize.DoubleWidthDoubleHeight, (byte) 0x02);
        }
    }
