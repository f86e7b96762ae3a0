/*
 * Callback for when book uploads finish; DefaultWiFiUploadDelegate ignores it.
 */
package com.pelvetor.newshelf.wifi;

public interface WiFiUploadBookDelegate {
	void allBookUploadFinished();
	class DefaultWiFiUploadDelegate implements WiFiUploadBookDelegate {

		@Override
		public void allBookUploadFinished() {
			// do nothing
		}
	}
}
