package http;

/**
 * A failed request as handed to ResultCallback.onFailure: a negative error code and either a
 * message or the exception that ended the call.
 */
public class HttpError {

    public final int code;
    public final String message;
    public final Throwable cause;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    public HttpError(int code, Throwable cause) {
        this.code = code;
        this.message = cause == null ? "" : String.valueOf(cause.getMessage());
        this.cause = cause;
    }
}
