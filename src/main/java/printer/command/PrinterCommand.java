/*
 * Declares the operations of an emulation-specific command builder: commands are added one call at
 * a time, and toBytes returns the accumulated bytes.
 */
package printer.command;

public interface PrinterCommand {
    enum CutType {
        FullCut,
        PartialCut,
        FullCutWithFeed,
        PartialCutWithFeed
    }

    enum TextSize {
        Normal,
        DoubleWidth,
        DoubleHeight,
        DoubleWidthDoubleHeight
    }

    enum DrawerPin {
        No1,
        No2
    }

    void feedLine();

    void cut(CutType type);

    void setTextSize(TextSize size, int number);

    void openDrawer(DrawerPin pin);

    void addRaw(byte[] data);

    void printRaw(byte[] data);

    byte[] toBytes();

    void reset();
}
