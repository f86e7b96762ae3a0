/*
 * Empty base class extended by the buy, hyperlink and image attachments.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class DocinAttachment {
	
}
