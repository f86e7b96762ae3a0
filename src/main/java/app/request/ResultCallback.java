/*
 * Two-way result callback; both methods take untyped Object values.
 */
package app.request;

/**
 * 结果回调
 *
 */
public interface ResultCallback {
  public void onSuccess(Object response);
  public void onFailure(Object request);

}
