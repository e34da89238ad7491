// Stand-in for the Star port exception of the F6 family (printer.star.port.StarIoPortException, b.i.a.c_2).
package printersdk.star;

public class StarIoPortException extends Exception {
    public StarIoPortException(String message) {
        super(message);
    }
}
