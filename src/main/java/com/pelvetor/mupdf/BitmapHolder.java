/*
 * Holds one bitmap under a lock; setBm recycles the bitmap it replaces, while drop only forgets
 * it.
 */
package com.pelvetor.mupdf;

import android.graphics.Bitmap;

public class BitmapHolder {
  private Bitmap bm = null;
  public synchronized void setBm(Bitmap bm) {
	  if (this.bm != null && this.bm != bm) {
	      this.bm.recycle();
	  }
  	this.bm = bm;
  }
  public synchronized void drop() {
  	this.bm = null;
  }
  public synchronized Bitmap getBm() { return bm; }
}
