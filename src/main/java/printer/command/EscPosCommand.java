/*
 * Builds output for the EscPos emulation: one-byte line feeds, five-byte gsCut cuts, the four-byte
 * setTextSizeSimple size command and drawerPulse for the drawer.
 */
package printer.command;

/**
 * ESC/POS emulation
 **/

class EscPosCommand extends AbstractPrinterCommand {

    @Override
    public void feedLine() {
        FeedCommands.addLineFeedEscPos(buffer);
    }

    @Override
    public void cut(CutType type) {
        CutCommands.gsCut(buffer, type);
    }

    @Override
    public void setTextSize(TextSize size, int number) {
        TextCommands.setTextSizeSimple(buffer, size, number);
    }

    @Override
    public void sendPulse(DrawerPin pin, int timeMillis) {
        // openDrawer's 200 ms arrives here and becomes an on-time of 100.
        PeripheralCommands.drawerPulse(buffer, pin, timeMillis);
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
