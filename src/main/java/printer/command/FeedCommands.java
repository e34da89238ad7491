/*
 * Line-feed helpers: the Star and EscPos variants each append the single byte 0x0A, while the
 * StarGraphic one appends nothing, so feedLine there has no output.
 */
package printer.command;

import java.util.List;

class FeedCommands {

    static void addLineFeedStar(List<byte[]> buffer) {
        buffer.add(new byte[]{0x0A});
    }

    static void addNoOpStarGraphic(List<byte[]> buffer) {
        // StarGraphic emulation does nothing on feedLine()
    }

    static void addLineFeedEscPos(List<byte[]> buffer) {
        buffer.add(new byte[]{0x0A});
    }
}
