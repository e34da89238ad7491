// Part of the printer SDK stand-ins (no vendor class): the SPP link that a byte-stream family's printer holds, and its closing.
package printersdk.spp;

public abstract class SppPrinter {
    protected SppLink link;

    /** Closes the link; nothing happens when it is not open. */
    public void close() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    public void disconnect() {
        close();
    }
}
