/*
 * Callbacks that start and stop the WiFi upload service.
 */
package com.pelvetor.newshelf.wifi;

public interface WiFiUploadServiceDelegate {
	void startWifiUploadService();

	void stopWifiUploadService();
}
