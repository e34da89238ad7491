/*
 * Each method appends one zero-length chunk. The reset implementations call them, so reset adds no
 * bytes and leaves earlier chunks in the buffer.
 */
package printer.command;

import java.util.List;

class EmptyCommands {
    static void addEmptyDefault(List<byte[]> buffer) {
        buffer.add(new byte[]{});
    }

    static void addEmptyStarGraphic(List<byte[]> buffer) {
        buffer.add(new byte[]{});
    }

    static void addEmptyEscPos(List<byte[]> buffer) {
        buffer.add(new byte[]{});
    }
}
