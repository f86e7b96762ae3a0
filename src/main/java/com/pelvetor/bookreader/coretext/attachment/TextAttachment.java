/*
 * Attachment recording a start value plus an inline flag and a size. The one-argument constructor
 * leaves inline false and width and height at zero.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class TextAttachment extends Attachment{
	
	public int start;
	
	public boolean inline = false;
	public int width = 0;
	public int height = 0;
	
	public TextAttachment(int start)
	{
		this.start = start; 
	}
	
	public TextAttachment(int start,boolean inline,int width,int height)
	{
		this.start = start;
		this.inline = inline;
		this.width = width;
		this.height = height;
	}
}
