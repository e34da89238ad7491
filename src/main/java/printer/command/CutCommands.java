/*
 * Appends the cut command for each emulation to a chunk buffer, looking the type's code up in a
 * map that is built anew on each call. In feedAndCut and gsCut a null type unboxes null and throws
 * NullPointerException.
 */
package printer.command;

import java.util.List;
import java.util.Map;

class CutCommands {

    static void feedAndCut(List<byte[]> buffer, PrinterCommand.CutType type) {
        buffer.add(new byte[] { 0x0A, 0x1B, 0x64, new FeedCutCodeMap().get(type) });
    }

    static void starCut(List<byte[]> buffer, PrinterCommand.CutType type) {
        Map<PrinterCommand.CutType, byte[]> map = new CutFeedBytesMap();

        // Adds six chunks: the type's array from CutFeedBytesMap twice, each with an empty chunk
        // before and after it.
        buffer.add(new byte[] {});
        buffer.add(map.get(type));
        buffer.add(new byte[] {});
        buffer.add(new byte[] {});
        buffer.add(map.get(type));
        buffer.add(new byte[] {});
    }

    static void gsCut(List<byte[]> buffer, PrinterCommand.CutType type) {
        buffer.add(new byte[] { 0x0A, 0x1D, 0x56, new GsCutCodeMap().get(type), 0x00 });
    }

    static void noOpCut(List<byte[]> buffer, PrinterCommand.CutType type) {
        // Whatever the type, one empty chunk is appended, which adds no bytes to toBytes.
        switch (type) {
            case FullCutWithFeed, PartialCutWithFeed -> buffer.add(new byte[] {});
            default -> buffer.add(new byte[] {});
        }
    }
}
