/*
 * Static argument checks: fail always throws an IllegalArgumentException with a String.format
 * message, and checkNotNull hands back any non-null value.
 */
package app.concurrent;

public class Preconditions {
    public static void fail(String errorMessageTemplate, Object... errorMessageArgs) {
        throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
    }

    /** Returns the value; a null one throws NullPointerException. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
