// Stand-in for the QR scanner library's BaseCaptureActivity (com.google.zxing.client.android, not served by
// the registry; the camera is a device that is not rebuilt): the screen opens with its views, but no camera
// preview starts, so nothing is ever decoded and dealDecode is never called.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseCaptureActivity extends Activity {
    protected CameraManager cameraManager = new CameraManager();

    public abstract void dealDecode(Result result, Bitmap barcode, float scaleFactor);

    public abstract SurfaceView getSurfaceView();

    /** Scans again after a result: with no camera there is nothing to restart. */
    public void reScan() {}

    /** Signals a decoded code to the user: a short vibration (the library's beep sound is not bundled). */
    public void playBeepSoundAndVibrate() {
        android.os.Vibrator vibrator = (android.os.Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }
}
