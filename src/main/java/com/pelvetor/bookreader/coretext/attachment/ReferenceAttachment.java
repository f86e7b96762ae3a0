/*
 * Attachment pointing to a ReadPosition target, which stays null until setTarget is called.
 */
package com.pelvetor.bookreader.coretext.attachment;

import com.pelvetor.bookreader.book.ReadPosition;

public class ReferenceAttachment extends Attachment{
	
	ReadPosition target;
	public ReadPosition getTarget(){return target;};
	public void setTarget(ReadPosition pt){this.target = pt;}
	
}
