/*
 * Holds one passage of book text with its page range, chapter title, on-screen touch rectangle and
 * a note. getContent and length treat a missing text as empty.
 */
package com.pelvetor.bookreader.book.datastruct;

import android.graphics.Rect;

import com.pelvetor.bookreader.book.DocinPageRange;

public class DocinPassage {
	public DocinPageRange pageRange = new DocinPageRange();
	public String content;
	public String chapterTitle;
	public Rect touchRectInPageView;//在整个屏幕页坐标中的位置
	public String note;
	
	public String getContent(){
		if (content == null) {
			return "";
		}else {
			return content;
		}
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	/**
	 * Only content and a copy of pageRange are carried over to the new passage.
	 */
	public DocinPassage clone(){
		DocinPassage passage = new DocinPassage();
		passage.content = content;
		passage.pageRange = pageRange.clone();
		return passage;
	}
	
	@Override
	public String toString() {
		return content + pageRange;
	}

	public int length() {
	    return getContent().length();
    }
}
