/*
 * Callback that signals when bitmap work starts and delivers the resulting Bitmap.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * Bitmap回调接口
 *
 */
public interface BitmapCallback {

    void onStart();

    void onResult(Bitmap bitmap);
}
