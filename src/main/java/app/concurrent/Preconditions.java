package app.concurrent;

public class Preconditions {
    /**
     * Always throws IllegalArgumentException; the template is filled by String.format.
     */
    public static void fail(String errorMessageTemplate, Object... errorMessageArgs) {
        throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
    }
}
