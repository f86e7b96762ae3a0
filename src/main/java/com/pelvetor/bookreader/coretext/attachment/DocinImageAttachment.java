/*
 * Image attachment that only stores an image URL string, given at construction and replaceable
 * later.
 */
package com.pelvetor.bookreader.coretext.attachment;

// 附件类型：图片
public class DocinImageAttachment extends DocinAttachment {

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	String imgUrl;
	
	public DocinImageAttachment(String u) {
		this.imgUrl = u;
	}
};
