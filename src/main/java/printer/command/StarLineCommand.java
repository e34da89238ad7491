/*
 * Builds StarLine output: one-byte line feeds, feedAndCut cuts, the setTextSizeEscPos size
 * command, buzzerPulse for openDrawer and raw bytes appended as given.
 */
package printer.command;

class StarLineCommand extends AbstractPrinterCommand {

    @Override
    public void feedLine() {
        FeedCommands.addLineFeedStar(buffer);
    }

    @Override
    public void cut(CutType type) {
        CutCommands.feedAndCut(buffer, type);
    }

    @Override
    public void setTextSize(TextSize size, int number) {
        TextCommands.setTextSizeEscPos(buffer, size, number);
    }

    @Override
    public void sendPulse(DrawerPin pin, int timeMillis) {
        PeripheralCommands.buzzerPulse(buffer, pin, timeMillis);
    }

    @Override
    public void addRaw(byte[] data) {
        RawBytesWriter.appendBytes(buffer, data);
    }

    @Override
    public void reset() {
        EmptyCommands.addEmptyDefault(buffer);
    }
}
