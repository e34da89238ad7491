/*
 * Gives the last byte of the feedAndCut command for each of the four cut types, so any non-null
 * type finds an entry.
 */
package printer.command;

final class FeedCutCodeMap extends java.util.HashMap<PrinterCommand.CutType, Byte> {
    FeedCutCodeMap() {
        put(PrinterCommand.CutType.FullCut, (byte) 0x30);
        put(PrinterCommand.CutType.PartialCut, (byte) 0x31);
        put(PrinterCommand.CutType.FullCutWithFeed, (byte) 0x32);
        put(PrinterCommand.CutType.PartialCutWithFeed, (byte) 0x33);
    }
}
