/*
 * Callback run when font uploads through WiFi have finished.
 */
package com.pelvetor.newshelf.wifi;

public interface WiFiUploadFontDelegate {
	 void allFontUploadFinished();

}
