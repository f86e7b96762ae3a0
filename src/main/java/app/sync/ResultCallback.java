/*
 * BaseCallback variant receiving a RequestInfo result together with an untyped object.
 */
package app.sync;

public interface ResultCallback extends BaseCallback {
	public void onResult(RequestInfo res, Object obj);
}
