/*
 * Attachment subtype with no fields; only its type distinguishes it.
 */
package com.pelvetor.bookreader.coretext.attachment;

public class TableAttachment extends Attachment{
	
}
