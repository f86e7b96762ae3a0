package app.image;

/**
 * Told once a background step has finished.
 */
public interface SimpleCallback {

    void onComplete();
}
