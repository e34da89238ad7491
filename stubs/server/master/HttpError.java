// Part of the stand-in for the shop's back-office server ("master"): an error reply with its HTTP status.
package master;

/** Thrown by a handler; the server replies {url, exceptionMessage, code, internalMessage} with code = status. */
public class HttpError extends RuntimeException {
    public final int status;
    public final String internal;

    public HttpError(int status, String exceptionMessage, String internalMessage) {
        super(exceptionMessage);
        this.status = status;
        this.internal = internalMessage;
    }

    public static HttpError notFound(String what) {
        return new HttpError(404, "not found", what);
    }

    public static HttpError badRequest(String what) {
        return new HttpError(400, "bad request", what);
    }
}
