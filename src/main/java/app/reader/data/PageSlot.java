/*
 * Pairs a page index and its document with the bitmap it renders into, plus a ready flag that
 * starts false and changes only through setReady or the public field.
 */
package app.reader.data;

import android.graphics.Bitmap;

import app.reader.BookDocument;

public class PageSlot 
{
	public BookDocument page;
	public int pageIndex;	
	
	public boolean ready;
	public Bitmap bitmap;
	
	public PageSlot(int index, BookDocument page, Bitmap bitmap)
	{
		ready = false;
		this.pageIndex = index;
		this.page = page;
		this.bitmap = bitmap;
	}
	
	public boolean getReady()
	{
		return ready;
	}
	
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}
}
