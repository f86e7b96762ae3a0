/*
 * Attachment carrying one public int count, set by the constructor.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class CountAttachment extends Attachment{
	
	public int count;
	
	public CountAttachment(int count){
		this.count = count;
	}
    
}
