/*
 * Builds and parses byte frames for a printer protocol, and prefixes print text with format
 * commands. buildFrame writes a frame that starts with -64 and ends with -63. A data frame adds a
 * sequence digit, a four-digit ASCII length, the payload escaped by escapeInto and two XOR check
 * bytes from writeXorChecksum. parseFrame reverses this: it unescapes the payload, recomputes both
 * check bytes in the same order and rejects any mismatch. The static sequence counter is shared by
 * both directions, because parseFrame stores the peer's sequence value and the next buildFrame
 * call continues from it. formatText is separate from framing: it only joins the command prefix
 * and the encoded text.
 */
package app.printer.protocol;

import android.util.Log;

import app.printer.util.HexEncoder;

public class FrameCodec {
    /**
     * Value of the last sequence digit, 0 to 9, or -1 after parsing a frame whose sequence byte is
     * not a digit. nextSequence writes it, and so does parseFrame.
     */
    private static int sequence = 0;

    /**
     * 在输出缓冲区的指定位置写入指定宽度的十进制数字ASCII码，高位补'0'，超出宽度的高位被截断。
     *
     * @return 参数无效或缓冲区过小时返回-1，否则返回 pos - 1
     */
    private static int writeLongDigits(long val, byte[] outbuf, int pos, int width) {
        if (null == outbuf || pos < 0 || width < 1 || outbuf.length < pos + width)
            return -1;

        // Fills from the rightmost position leftwards, so the low digit lands at pos + width - 1.
        // When val runs out, the remaining positions get '0'. For example, 12 with width 4 gives
        // "0012", and 12345 with width 4 gives "2345".
        int p = pos + width - 1;
        // The value is worked on as a negative number, so that Long.MIN_VALUE can't overflow on
        // negation. Only the digits of its magnitude are written, with no sign.
        if (val > 0)
            val = -val;
        while (p >= pos) {
            int digit = 0;
            if (0 != val) {
                // Java's % keeps the sign of the dividend, so on a negative val this yields 0 to
                // -9, and the minus sign turns it into the digit.
                digit = (int) -(val % 10);
                val /= 10;
            }

            digit += '0';
            outbuf[p] = (byte) digit;
            --p;
        }

        return p;
    }

    /**
     * 帧内读出 width 位十进制整数，非数字字符或参数无效时返回-1
     */
    private static int parseDigits(byte[] src, int pos, int width) {
        int result = 0;
        int times = 1;

        if (null == src || pos < 0 || width < 1 || width > 10 || src.length < pos + width)
            return -1;

        // Walks from the rightmost digit, raising the place value by ten at each step. For
        // example, "0012" gives 2*1 + 1*10 = 12.
        int p = pos + width - 1;
        for (int i = 0; i < width; ++i) {
            if (src[p] < '0' || '9' < src[p])
                return -1;
            result += (src[p] - '0') * times;
            times *= 10;
            --p;
        }

        return result;
    }

    private static int escapeInto(byte[] src, int pos, int end, byte[] dest,
                                  int destPos) {
        int p = pos;
        int e = end;
        int q = destPos;

        // Copies src[pos, end) to dest from destPos onwards. Each -64, -63 or 125 becomes 125
        // followed by the byte XOR 0x20: for example, -64 (0xC0) becomes 0x7D 0xE0. The caller
        // must size dest for the extra bytes, and the return value is the next free index.
        while (p < e) {
            if (src[p] == -64 || src[p] == -63 || src[p] == 125) {
                dest[q] = 125;
                ++q;
                dest[q] = (byte) (((int) src[p]) ^ 0x20);
            } else {
                dest[q] = src[p];
            }
            ++p;
            ++q;
        }
        return q;
    }

    private static byte[] concatFour(byte[] a, byte[] b, byte[] c, byte[] d) {
        int lena;
        // A null argument counts as an empty array, and the result is null only when all four are
        // null.
        if (a == null && b == null && c == null && d == null) {
            return null;
        }
        if (a == null) {
            lena = 0;
        } else {
            lena = a.length;
        }
        int lenb;
        if (b == null) {
            lenb = 0;
        } else {
            lenb = b.length;
        }
        int lenc;
        if (c == null) {
            lenc = 0;
        } else {
            lenc = c.length;
        }
        int lend;
        if (d == null) {
            lend = 0;
        } else {
            lend = d.length;
        }
        Log.i("a length", String.valueOf(lena));
        Log.i("b length", String.valueOf(lenb));
        Log.i("c length", String.valueOf(lenc));
        Log.i("d length", String.valueOf(lend));
        int len = (lena + lenb) + lenc + lend;
        byte[] result = new byte[len];
        Log.i("len", String.valueOf(len));
        if (a != null) {
            System.arraycopy(a, 0, result, 0, lena);
        }
        if (b != null) {
            System.arraycopy(b, 0, result, lena, lenb);
        }
        if (c != null) {
            System.arraycopy(c, 0, result, lena + lenb, lenc);
        }
        if (d != null) {
            System.arraycopy(d, 0, result, (lena + lenb) + lenc, lend);
        }
        Log.i("result ", HexEncoder.toHex(result));
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        int lena;
        if (a == null && b == null) {
            return null;
        }
        if (a == null) {
            lena = 0;
        } else {
            lena = a.length;
        }
        int lenb;
        if (b == null) {
            lenb = 0;
        } else {
            lenb = b.length;
        }
        // When b is null or empty, a itself is returned rather than a copy. This includes the case
        // where a is null.
        if (lenb == 0) {
            return a;
        }
        byte[] result = new byte[(lena + lenb)];
        if (a != null) {
            System.arraycopy(a, 0, result, 0, lena);
        }
        if (b != null) {
            System.arraycopy(b, 0, result, lena, lenb);
        }
        return result;
    }

    private static byte[] encodeUtf8(String charBuffer, int pos, int end) {
        // Each UTF-16 char takes at most three bytes, so end * 3 bytes is always enough. The
        // buffer is trimmed to bp bytes at the end.
        byte[] byteBuffer = new byte[(end * 3)];
        // end is a character count, not an end index.
        int ei = pos + end;
        int bp = 0;
        while (pos < ei) {
            char c = charBuffer.charAt(pos);
            if (c < 128) {
                byteBuffer[bp] = (byte) c;
                bp++;
            } else if (c < 2048) {
                // A char below 2048 takes two bytes. For example, 'é' (233) gives 233 >> 6 = 3 |
                // 192 = 0xC3, then 233 & 63 = 41 | 128 = 0xA9.
                byteBuffer[bp] = (byte) (((c >> 6) & 31) | 192);
                bp++;
                byteBuffer[bp] = (byte) ((c & 63) | 128);
                bp++;
            } else {
                // Any other char, including each surrogate half on its own, is written as three
                // bytes.
                byteBuffer[bp] = (byte) (((c >> 12) & 15) | 224);
                bp++;
                byteBuffer[bp] = (byte) (((c >> 6) & 63) | 128);
                bp++;
                byteBuffer[bp] = (byte) ((c & 63) | 128);
                bp++;
            }
            pos++;
        }
        byte[] byteBuffer2 = new byte[bp];
        System.arraycopy(byteBuffer, 0, byteBuffer2, 0, bp);
        return byteBuffer2;
    }

    private static byte nextSequence() {
        // Cycles 1 through 9, then 0. The result is the ASCII digit '0' to '9'. After a parsed
        // frame whose sequence byte is no digit (-1), it starts again at 0.
        sequence = sequence + 1;
        if (sequence >= 10) {
            sequence = 0;
        }
        return (byte) (sequence + 48);
    }

    /**
     * 异或校验：输入数据的字节交替异或到两个校验字节中，并统计转义后所需的长度
     *
     * @return 转义后的数据与两个校验字节所需的字节数
     */
    private static int writeXorChecksum(byte[] inbuf, int pos, int length,
                                        byte[] out, int posout) {
        // Bytes alternate between the two check values, starting with xor1. For example, data {1,
        // 2, 3} gives xor1 = 1 ^ 3 = 2 and xor2 = 2.
        byte xor1 = 0;
        byte xor2 = 0;
        boolean xor2turn = true;
        int n = 0;
        for (int i = pos; i < pos + length; i++) {
            if (xor2turn) {
                xor1 ^= inbuf[i];
            } else {
                xor2 ^= inbuf[i];
            }
            xor2turn = !xor2turn;
            // Each byte that escapeInto will expand adds one to the count. For {1, 2, 3} the
            // result is 3 data bytes + 2 check bytes = 5.
            if (inbuf[i] == -64 || inbuf[i] == -63 || inbuf[i] == 125) {
                n++;
            }
            n++;
        }
        if (xor1 == -64 || xor1 == -63 || xor1 == 125) {
            n++;
        }
        if (xor2 == -64 || xor2 == -63 || xor2 == 125) {
            n++;
        }
        n += 2;
        out[posout + 0] = xor1;
        out[posout + 1] = xor2;
        return n;
    }

    /**
     * 构建指令帧 说明：普通指令或有数据域指令
     */
    public static byte[] buildFrame(byte command, byte[] request_data, int offset, int length) {
        // These commands carry no sequence or payload. The frame is a run of three -64 bytes, the
        // command, then three -63 bytes.
        if (command == 21 || command == 6 || command == 5 || command == 4) {
            return new byte[]{-64, -64, -64, command, -63, -63, -63};
        } else if (command == 3) {
            return new byte[]{-64, -64, -64, command, nextSequence(), -63, -63, -63};
        } else if (command == 80 || command == 82 || command == 68
                || command == 77 || command == 80
                || command == 72 || command == 79) {
            if (offset < 0 || length < 1 || offset + length > request_data.length) {
                return null;
            }
            int p;
            byte[] xorCS = new byte[2];
            // 帧头(1) + 命令(1) + 序号(1) + 长度(4) + 转义数据与校验 + 帧尾(1)
            int out = writeXorChecksum(request_data, offset, length, xorCS, 0) + 7 + 1;
            // The command and sequence bytes are written unescaped. For the data {1, 2, 3} the
            // frame is 13 bytes: -64, command, sequence, '0', '0', '0', '3', 1, 2, 3, 2, 2, -63.
            byte[] output = new byte[out];
            output[0] = -64;
            output[1] = command;
            output[2] = nextSequence();
            // The length field holds the unescaped payload length. A length above 9999 keeps only
            // its low four digits.
            writeLongDigits((long) length, output, 3, 4);
            int p2 = escapeInto(request_data, offset, offset + length, output, 7);
            // The check bytes are escaped like the payload, which the count from writeXorChecksum
            // already includes.
            p = escapeInto(xorCS, 0, xorCS.length, output, p2);
            output[p] = -63;
            return output;
        }
        return null;
    }

    /**
     * 解析指令
     *
     * @return 命令码及其后的数据域，无法解析或校验失败时返回null
     */
    public static byte[] parseFrame(byte[] src, int pos, int len) {
        byte command;
        if (pos < 0 || len < 1 || pos + len > src.length) {
            return null;
        }
        int end = pos + len;
        int i = pos;
        // Skips to the first -64 that is not followed by another -64, so a run of start bytes is
        // treated as one. src[i + 1] is only read while it is before end.
        while (i < end && (src[i] != -64 || (i + 1 < end && src[i + 1] == -64))) {
            i++;
        }
        // At least the -64 byte and a command byte must lie inside the range.
        if (i + 2 > end) {
            return null;
        }
        int cmdpos = i + 1;
        command = src[cmdpos];
        // src[cmdpos + 1] is read only when it lies before end.
        if ((command == 21 || command == 6 || command == 5 || command == 4)
                && cmdpos + 1 < end && src[cmdpos + 1] == -63) {
            return new byte[]{command};
        } else if (command == 3) {
            if (cmdpos + 2 <= end && src[cmdpos + 2] == -63) {
                // Stores the digit value of the peer's sequence byte, or -1 when it is not a
                // digit, so nextSequence continues from it.
                sequence = parseDigits(src, cmdpos + 1, 1);
                return new byte[]{command};
            }
        } else if (command == 80 || command == 82
                || command == 72 || command == 77
                || command == 80 || command == -112) {
            // The data layout is the same as in buildFrame: sequence digit, four length digits,
            // escaped payload, two escaped check bytes, then -63.
            int seqpos = cmdpos + 1;
            // This requires room for the sequence, the length digits and at least the unescaped
            // check bytes and trailer.
            if (cmdpos + 4 + 4 <= end) {
                int ptr = seqpos + 1;
                sequence = parseDigits(src, seqpos, 1);
                int datalen;
                try {
                    // datalen counts unescaped payload bytes. The loop below checks end before
                    // each read, so a truncated frame is rejected.
                    datalen = parseDigits(src, ptr, 4);
                } catch (Exception exception) {
                    datalen = -1;
                }
                int ptr2 = ptr + 4;
                if (datalen >= 0 && ptr2 + datalen <= end) {
                    byte[] data = new byte[(datalen + 1)];
                    data[0] = command;
                    byte xor1 = 0;
                    byte xor2 = 0;
                    boolean xor2turn = true;
                    // data[0] holds the command, so the payload fills data[1..datalen]. A 125 byte
                    // consumes the next byte as the escaped value, and the check bytes are folded
                    // in the same alternating order as writeXorChecksum.
                    for (int i2 = 1; i2 <= datalen; i2++) {
                        if (ptr2 >= end) {
                            return null;
                        }
                        if (src[ptr2] == 125) {
                            ptr2++;
                            if (ptr2 >= end) {
                                return null;
                            }
                            data[i2] = (byte) (((int) src[ptr2]) ^ 0x20);
                        } else {
                            data[i2] = src[ptr2];
                        }
                        if (xor2turn) {
                            xor1 ^= data[i2];
                        } else {
                            xor2 ^= data[i2];
                        }
                        xor2turn = !xor2turn;
                        ptr2++;
                    }
                    // Two unescaped check bytes and the -63 trailer need three more bytes. Escaped
                    // check bytes need more, and the later bounds checks cover that.
                    if (ptr2 + 3 > end) {
                        return null;
                    }
                    byte xorCheck1 = src[ptr2];
                    if (src[ptr2] == 125) {
                        ptr2++;
                        xorCheck1 = (byte) (((int) src[ptr2]) ^ 0x20);
                    }
                    if (xor1 != xorCheck1) {
                        return null;
                    }
                    int ptr3 = ptr2 + 1;
                    byte xorCheck2 = src[ptr3];
                    if (src[ptr3] == 125) {
                        ptr3++;
                        if (ptr3 >= end) {
                            return null;
                        }
                        xorCheck2 = (byte) (((int) src[ptr3]) ^ 0x20);
                    }
                    if (xor2 != xorCheck2) {
                        return null;
                    } else if (ptr3 + 1 < end && src[ptr3 + 1] == -63) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 在待打印的内容前加上格式指令（编码、打印模式、对齐、行距）
     *
     * @param str          待打印的内容
     * @param pos          内容起始位置
     * @param end          内容长度
     * @param textEncoding 为48时按UTF-8编码内容，否则按系统默认字符集
     * @return 格式指令与内容字节
     */
    public static byte[] formatText(String str, int pos, int end,
                                    byte textEncoding, byte printMode, byte charEncoding, byte lineSpacing) {
        byte[] bs;

        // end is a character count in both encodings.
        if (textEncoding == 48) {
            bs = encodeUtf8(str, pos, end);
        } else {
            bs = str.substring(pos, pos + end).getBytes();
        }

        // Each group begins with 27 (ESC). In ESC/POS, ESC ! sets the print mode, ESC a sets the
        // alignment and ESC 3 sets the line spacing. The charEncoding argument is the byte placed
        // after 27, 97, and textEncoding closes the first group.
        byte[] textEncodingByte = {27, 75, 49, 27, 82, textEncoding};
        byte[] printeMode = {27, 33, printMode};
        byte[] charLocation = {27, 97, charEncoding};
        byte[] linesSpacing = {27, 51, lineSpacing};
        byte[] formatText = concatFour(textEncodingByte, printeMode, charLocation, linesSpacing);
        Log.i("formate value = ", HexEncoder.toHex(formatText));
        // The result is the 15 prefix bytes followed by the encoded text. When the text encodes to
        // no bytes, concat returns the prefix array itself.
        return concat(formatText, bs);
    }
}
