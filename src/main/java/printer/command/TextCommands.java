/*
 * Builds the size command for each emulation after clamping the count to 1..255. Size codes come
 * from maps built on each call, and where size is looked up a null size throws
 * NullPointerException when the Byte is unboxed.
 */
package printer.command;

import java.util.List;
import java.util.Map;

class TextCommands {

    static void setTextSizeStar(List<byte[]> buffer, PrinterCommand.TextSize size, int number) {
        Map<PrinterCommand.TextSize, Byte> widthMap  = new TextWidthScaleMap();
        Map<PrinterCommand.TextSize, Byte> heightMap = new TextHeightScaleMap();
        if (number < 1)   number = 1;
        if (number > 255) number = 255;

        // Two-character key code derived from the number
        byte keyCode1;
        int keyCode2;
        // Below 100 the number becomes two decimal digits, each offset by 48, so 42 gives 52 and
        // 50. From 100 on, the number minus 100 is split into two base-95 digits offset by 32, so
        // 255 gives 155 and then 33 and 92.
        if (number < 100) {
            keyCode1 = (byte) (number / 10 + 48);
            keyCode2 = number % 10 + 48;
        } else {
            number -= 100;
            keyCode1 = (byte) (number / 95 + 32);
            keyCode2 = number % 95 + 32;
        }

        // The last two bytes are the width and height factors, so DoubleWidth gives 2 and then 1.
        buffer.add(new byte[] {
                0x1B, 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45, keyCode1, (byte) keyCode2,
                widthMap.get(size),
                heightMap.get(size)
        });
    }

    static void setTextSizeEscPos(List<byte[]> buffer, PrinterCommand.TextSize size, int number) {
        Map<PrinterCommand.TextSize, Byte> codeMap = new TextSizeCodeMap();
        if (number < 1) number = 1;
        buffer.add(new byte[] { 0x1B, 0x1C, 0x70, (byte) (number > 255 ? 255 : number), codeMap.get(size) });
    }

    static void setTextSizeNone(List<byte[]> buffer, PrinterCommand.TextSize size, int number) {
        // StarGraphic emulation does nothing on setTextSize()
    }

    static void setTextSizeSimple(List<byte[]> buffer, PrinterCommand.TextSize size, int number) {
        Map<PrinterCommand.TextSize, Byte> codeMap = new TextSizeStarCodeMap();
        if (number < 1) number = 1;
        // The same as setTextSizeEscPos without its leading 0x1B byte, with codes from
        // TextSizeStarCodeMap.
        buffer.add(new byte[] { 0x1C, 0x70, (byte) (number > 255 ? 255 : number), codeMap.get(size) });
    }

    static void feedLines(List<byte[]> buffer, PrinterCommand.TextSize size, int number) {
        if (number < 1)   number = 1;
        if (number > 255) number = 255;
        // Stored as one less than requested: 1 gives 0 and 255 gives 254.
        number--;
        buffer.add(new byte[] { 0x1B, 0x66, (byte) number, 0x0A });
    }
}
