package callback2;

/**
 * Callback reporting success or an error message.
 */
public interface ResultCallback {

    void onSuccess();

    /**
     * Receives the failure description; the other outcome besides onSuccess.
     */
    void onError(String errorMessage);
}
