/*
 * Wraps one Bitmap, readable through the public field or getBitmap.
 */
package app.reader;

import android.graphics.Bitmap;

public class BitmapHolder {
	public Bitmap bitmap=null;
	public BitmapHolder(Bitmap bitmap)
	{
		this.bitmap=bitmap;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
