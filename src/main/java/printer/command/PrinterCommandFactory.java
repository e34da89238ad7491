/*
 * Maps each emulation to a new command object with its own empty buffer, so separate calls never
 * share output.
 */
package printer.command;

public class PrinterCommandFactory {
    public enum Emulation {
        None,
        StarPRNT,
        StarLine,
        StarGraphic,
        EscPos,
        EscPosMobile,
        StarDotImpact
    }

    public static PrinterCommand createCommand(Emulation emulation) {
        return switch (emulation) {
            case StarPRNT        -> new StarPrntCommand();
            case StarLine        -> new StarLineCommand();
            case StarGraphic     -> new StarGraphicCommand();
            case EscPos          -> new EscPosCommand();
            case EscPosMobile    -> new EscPosMobileCommand();
            case StarDotImpact   -> new StarDotImpactCommand();
            // None falls here and gets StarPRNT output; a null emulation throws
            // NullPointerException from the switch.
            default              -> new StarPrntCommand();
        };
    }
}
