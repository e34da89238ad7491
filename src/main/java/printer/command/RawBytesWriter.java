/*
 * Adds the caller's array itself rather than a copy, so later changes to it show up in toBytes;
 * null is skipped.
 */
package printer.command;

import java.util.List;

class RawBytesWriter {

    static void appendBytes(List<byte[]> buffer, byte[] data) {
        if (data != null) {
            buffer.add(data);
        }
    }
}
