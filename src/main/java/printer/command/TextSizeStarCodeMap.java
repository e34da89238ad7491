/*
 * Gives the last byte of the setTextSizeSimple command used by EscPosCommand; every TextSize has
 * an entry, so a non-null size never yields null.
 */
package printer.command;

final class TextSizeStarCodeMap extends java.util.HashMap<PrinterCommand.TextSize, Byte> {

        TextSizeStarCodeMap() {
            put(PrinterCommand.TextSize.Normal, (byte) 0x30);
            put(PrinterCommand.TextSize.DoubleWidth, (byte) 0x31);
            put(PrinterCommand.TextSize.DoubleHeight, (byte) 0x32);
            put(PrinterCommand.TextSize.DoubleWidthDoubleHeight, (byte) 0x33);
        }
}
