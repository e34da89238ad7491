package app.printer.util;

import android.util.Log;

import app.printer.protocol.FrameCodec;

/**
 * 把文本编码为打印字节序列：在末尾追加 \n 后调用 FrameCodec.formatText。
 */
public class TextFrameBuilder {

    /**
     * @param text         待打印文本（可为多行）
     * @param printMode    打印模式
     * @param justify      对齐
     * @param lineSpacing  行距
     * @param textEncoding 编码（48 UTF8，其余按系统默认字符集）
     */
    public static byte[] encodeText(String text, byte printMode, byte justify,
                                    byte lineSpacing, byte textEncoding) {
        // Null or empty text still prints one blank line.
        String out = "\n";
        if (text != null && text.length() > 0) {
            Log.i("print==", text);
            out = text + "\n";
        }
        // The whole string, including the added newline, is passed with start 0, so pos and end
        // cover it all.
        return FrameCodec.formatText(out, 0, out.length(), textEncoding,
                printMode, justify, lineSpacing);
    }
}
