// Stand-in for the QR scanner library's CameraManager (com.google.zxing.client.android, not served by the
// registry; the camera is a device that is not rebuilt): it opens no camera.
package com.google.zxing.client.android.camera;

public class CameraManager {
}
