/*
 * Checked exception for Weibo failures, carrying an optional status code alongside the usual
 * message and cause.
 */
package app.share;

public class WeiboException extends Exception {
    private static final long serialVersionUID = 475022994858770424L;
    /**
     * Stays -1 for constructors that take no code; setStatusCode can change it after construction.
     */
    private int statusCode = -1;

    public WeiboException() {}

    public WeiboException(String msg) {
        super(msg);
    }

    public WeiboException(Exception cause) {
        super(cause);
    }

    public WeiboException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public WeiboException(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * An Exception argument selects this overload over the Throwable one, but both store it as the
     * cause.
     */
    public WeiboException(String msg, Exception cause) {
        super(msg, cause);
    }

    public WeiboException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public WeiboException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public WeiboException(Throwable cause) {
        super(cause);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
