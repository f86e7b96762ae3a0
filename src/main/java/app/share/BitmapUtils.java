/*
 * Encodes a bitmap as PNG bytes in memory, optionally recycling the bitmap once it is encoded.
 */
package app.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    static public byte[] toPngBytes(Bitmap bitmap, boolean r) {

        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);

        // Recycling comes after compress has written the pixels to the stream, so callers passing
        // true must not touch the bitmap again.
        if (r) {
            bitmap.recycle();
        }

        byte[] data = bmpStream.toByteArray();
        try {
            bmpStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
