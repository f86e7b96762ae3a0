/*
 * Adds a checked flag and an integer status to reading progress, set together in one call.
 */
package com.pelvetor.newshelf.data;

import com.pelvetor.book.sync.ReadingProgress;

public class BookShelfItemState extends ReadingProgress {
	
	public boolean checked;
    public int status;
    
	public void update(int status, boolean checked) {
		this.status = status;
		this.checked = checked;
	}
}
