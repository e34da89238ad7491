/*
 * Gives the fourth of gsCut's five bytes. It matches FeedCutCodeMap for the two plain cuts and
 * differs for the two WithFeed types.
 */
package printer.command;

final class GsCutCodeMap extends java.util.HashMap<PrinterCommand.CutType, Byte> {
    GsCutCodeMap() {
        put(PrinterCommand.CutType.FullCut, (byte) 0x30);
        put(PrinterCommand.CutType.PartialCut, (byte) 0x31);
        put(PrinterCommand.CutType.FullCutWithFeed, (byte) 0x41);
        put(PrinterCommand.CutType.PartialCutWithFeed, (byte) 0x42);
    }
}
