/*
 * Builds output for the EscPosMobile emulation, sharing line feed, raw and reset handling with
 * EscPosCommand but not its cut, size or pulse.
 */
package printer.command;

class EscPosMobileCommand extends AbstractPrinterCommand {

    @Override
    public void feedLine() {
        FeedCommands.addLineFeedEscPos(buffer);
    }

    @Override
    public void cut(CutType type) {
        // Appends one empty chunk, so a cut adds no bytes.
        CutCommands.noOpCut(buffer, type);
    }

    @Override
    public void setTextSize(TextSize size, int number) {
        // The size argument is ignored; number only sets a feed count ahead of a line feed.
        TextCommands.feedLines(buffer, size, number);
    }

    @Override
    public void sendPulse(DrawerPin pin, int timeMillis) {
        // Appends nothing, so openDrawer has no effect here.
        PeripheralCommands.noOpPulse(buffer, pin, timeMillis);
    }

    @Override
    public void addRaw(byte[] data) {
        RawBytesWriter.appendBytes(buffer, data);
    }

    @Override
    public void reset() {
        EmptyCommands.addEmptyEscPos(buffer);
    }
}
