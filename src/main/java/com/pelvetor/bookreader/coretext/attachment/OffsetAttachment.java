/*
 * Attachment carrying one public int index, supplied at construction.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class OffsetAttachment extends Attachment{
	
	public int index;
	
	public OffsetAttachment(int index)
	{
		this.index = index;
	}
}
