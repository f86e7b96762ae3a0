/*
 * Attachment holding a package-private content string, read through getContent.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class ContentAttachment extends Attachment{
	
	String content;
	public String getContent(){return content;}
}
