/*
 * Copies SDK model objects into the reader's own BookChapter and BookInfo models, one static
 * method per type, with no state shared between calls. Each method returns null for null input.
 * Otherwise it builds a fresh model and fills it with plain setter calls, so the result holds the
 * same references that the SDK getters return.
 */
package com.pelvetor.hereader.convert;

import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.ContentInfo;
import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.BookInfo;

public class ModelConverter {
	/**
	 * The chapter ID goes into the constructor and is then set again with the same value. Fields
	 * that are never read from the SDK object, such as the previous and next chapter links, order
	 * and play numbers, total count and page list, keep their Java defaults of null or 0.
	 */
	public static BookChapter toBookChapter(ChapterInfo chapterInfo){
		BookChapter bookChapterInfo = null;
		if(chapterInfo == null){
			return bookChapterInfo;
		}
		String chapterID = chapterInfo.getChapterID();
		bookChapterInfo = new BookChapter(chapterID); 
		bookChapterInfo.setChapterID(chapterID);
		bookChapterInfo.setChapterName(chapterInfo.getChapterName());
		bookChapterInfo.setType(chapterInfo.getType());
		bookChapterInfo.setVolumnID(chapterInfo.getVolumnID());
		bookChapterInfo.setVolumnName(chapterInfo.getVolumnName());
		bookChapterInfo.setPageContent(chapterInfo.getPageContent());
		bookChapterInfo.setTotalPage(chapterInfo.getTotalPage());
		
		return bookChapterInfo;
	}
	
	/**
	 * Sets every BookInfo field except extraInfo, which therefore stays null on a converted book.
	 */
	public static BookInfo toBookInfo(ContentInfo contentInfo){
		BookInfo bookInfo = null;
		if(contentInfo == null){
			return bookInfo;
		}
		bookInfo = new BookInfo();
		bookInfo.setCanDownload(contentInfo.isCanDownload());
		bookInfo.setAuthorName(contentInfo.getAuthorName());
		bookInfo.setContentId(contentInfo.getContentID());
		bookInfo.setContentName(contentInfo.getContentName());
		// Click, favorite and comment counts pass through int setters and are widened into long
		// fields inside BookInfo.
		bookInfo.setClickValue(contentInfo.getClickValue());
		bookInfo.setFavoriteValue(contentInfo.getFavoriteValue());
		bookInfo.setChargeDesc(contentInfo.getChargeDesc());
		bookInfo.setBigLogo(contentInfo.getBigLogo());
		bookInfo.setDescription(contentInfo.getDescription());
		bookInfo.setLongDescription(contentInfo.getLongDescription());
		bookInfo.setAuthorId(contentInfo.getAuthorID());
		bookInfo.setChargeMode(contentInfo.getChargeMode());
		bookInfo.setCommentValue(contentInfo.getCommentValue());
		bookInfo.setContentMark(contentInfo.getContentMark());
		bookInfo.setContentType(contentInfo.getContentType());
		bookInfo.setCount(contentInfo.getCount());
		bookInfo.setFascicleDesc(contentInfo.getFascicleDesc());
		bookInfo.setFlowerValue(contentInfo.getFlowerValue());
		
		
		bookInfo.setFreeChapterLimit(contentInfo.getFreeChapterSize());
		bookInfo.setFreeChapterSize(contentInfo.getFreeChapterSize());
		bookInfo.setLastestChapter(contentInfo.getLastestChapter());
		bookInfo.setMark(contentInfo.getMark());
		bookInfo.setMarkUsersCount(contentInfo.getMarkUsersCount());
		bookInfo.setMyMark(contentInfo.getMyMark());
		bookInfo.setReaderValue(contentInfo.getReaderValue());
		bookInfo.setRecommendedValue(contentInfo.getRecommendedValue());
		bookInfo.setSmallLogo(contentInfo.getSmallLogo());
		bookInfo.setSubscriptionValue(contentInfo.getSubscriptionValue());
		bookInfo.setTotalChapterCount(contentInfo.getTotalChapterCount());
		
		// BookInfo keeps the list it is handed as is, without copying it.
		bookInfo.setVolumnInfoList(contentInfo.getVolumnInfoList());
		bookInfo.setSerial(contentInfo.isSerial());
		return bookInfo;
	}

}
