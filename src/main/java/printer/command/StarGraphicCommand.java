/*
 * Builds StarGraphic output in which feedLine, setTextSize and addRaw append nothing, so printRaw
 * has no effect; only cut, reset and the buzzer pulse add chunks.
 */
package printer.command;

/**
 * StarGraphic emulation
 **/

class StarGraphicCommand extends AbstractPrinterCommand {

    @Override
    public void feedLine() {
        FeedCommands.addNoOpStarGraphic(buffer);
    }

    @Override
    public void cut(CutType type) {
        CutCommands.starCut(buffer, type);
    }

    @Override
    public void setTextSize(TextSize size, int number) {
        TextCommands.setTextSizeNone(buffer, size, number);
    }

    @Override
    public void sendPulse(DrawerPin pin, int timeMillis) {
        PeripheralCommands.buzzerPulse(buffer, pin, timeMillis);
    }

    @Override
    public void addRaw(byte[] data) {
        // StarGraphic emulation ignores raw data
    }

    @Override
    public void reset() {
        EmptyCommands.addEmptyStarGraphic(buffer);
    }
}
