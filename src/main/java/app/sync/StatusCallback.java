/*
 * BaseCallback variant receiving a status value together with an untyped object.
 */
package app.sync;

public interface StatusCallback extends BaseCallback {
	public void onStatus(anetwork.channel.aidl.c_2 status, Object obj);
}
