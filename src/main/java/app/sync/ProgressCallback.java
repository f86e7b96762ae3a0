/*
 * BaseCallback variant receiving ProgressInfo updates together with an untyped context object.
 */
package app.sync;

public interface ProgressCallback extends BaseCallback {
    public void onProgress(final ProgressInfo progress, final Object context);
}
