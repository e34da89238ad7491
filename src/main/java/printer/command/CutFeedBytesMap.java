/*
 * Supplies the array that starCut appends twice for a cut type; all four CutType values have an
 * entry, so a non-null type never yields null.
 */
package printer.command;

final class CutFeedBytesMap extends java.util.HashMap<PrinterCommand.CutType, byte[]> {
    CutFeedBytesMap() {
        put(PrinterCommand.CutType.FullCut, new byte[] {});
        put(PrinterCommand.CutType.PartialCut, new byte[] {});
        put(PrinterCommand.CutType.FullCutWithFeed, new byte[] {});
        put(PrinterCommand.CutType.PartialCutWithFeed, new byte[] {});
    }
}
