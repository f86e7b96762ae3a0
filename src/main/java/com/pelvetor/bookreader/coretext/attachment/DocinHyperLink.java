/*
 * Attachment that wraps one DocinLink, given at construction and replaceable through the setter.
 */
package com.pelvetor.bookreader.coretext.attachment;

import com.pelvetor.bookreader.coretext.DocinLink;

public class DocinHyperLink extends DocinAttachment {
	/**
	 * Package-private, so same-package code can read or replace it without the accessors.
	 */
	DocinLink link;
	
	public DocinHyperLink(DocinLink link) {
		this.link = link;
	}
	
	public DocinLink getLink() {
		return link;
	}

	public void setLink(DocinLink link) {
		this.link = link;
	}
}
