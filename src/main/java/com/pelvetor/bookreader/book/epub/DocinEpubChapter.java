/*
 * Represents one EPUB chapter whose paragraphs parse builds lazily through CoreText from the
 * chapter file. It uses the CEpub handle and layout config that the book sets beforehand. release
 * empties the paragraphs, after which isChapterLoaded reports false. Lookups by string index or
 * page range read the current paragraph list.
 */
package com.pelvetor.bookreader.book.epub;

import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinChapter;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.coretext.CoreText;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;
import java.util.HashMap;

public class DocinEpubChapter extends DocinChapter {
	public ArrayList<DocinEpubParagraph> paragraphsArray = new ArrayList<DocinEpubParagraph>();
	public CEpub cEpubLib;
	public HashMap<String, Integer> idMap = new HashMap<String, Integer>();
	
	public CEpub getcEpubLib() {
		return cEpubLib;
	}
	
	public void setcEpubLib(CEpub cEpubLib) {
		this.cEpubLib = cEpubLib;
	}
	@Override
	public DocinLocation beginnerLocation(){
		DocinLocation location = new DocinLocation();
		location.chapterIndex = chapterIndex;
		location.stringIndex = 0;
		return location;
	}
	
	@Override
	public void parse() {
		MM.sysout("coreText == null: " + chapterIndex + (coreText == null));
		
		// Double-checked locking keeps two threads from building the same chapter. coreText is
		// stored only when paragraphs came back, so an empty result leaves it null and the next
		// call tries again.
		if (coreText == null){
			synchronized (this) {
				if (coreText == null){
					MM.sysout("range","不同章节");
					CoreText coreText = new CoreText();
					coreText.setcEpubLib(cEpubLib);
					coreText.setFilePath(filePath);
					coreText.setmDocinLayoutConfig(layoutConfig);
					
					paragraphsArray = coreText.mCoreTextGetData.getParagraphs(this);
					
					if (paragraphsArray != null && paragraphsArray.size() > 0) {
						enderLocation = paragraphsArray.get(paragraphsArray.size() - 1).mDocinPageRange.mStopLocation.clone();
						this.coreText = coreText;
					}
				}
			}
		}else {
			MM.sysout("range","同一章节");
		}
	}
	
	@Override
	public void release(){
		if(paragraphsArray != null){
			paragraphsArray.clear();
		}
		
		super.release();
	}
	
	public DocinEpubParagraph getParagraphFromStringIndex(int stringIndex){
		// Assumes paragraphs are ordered by string range. Returns the first paragraph whose end
		// reaches stringIndex, or null when stringIndex lies past the last one.
		for(DocinEpubParagraph para : paragraphsArray){
			if(para.mStringRange.endString >= stringIndex){
				return para;
			}
		}
		return null;
	}
	
	
	public boolean isChapterLoaded() {
		return paragraphsArray != null && paragraphsArray.size() > 0;
	}
	
	public void setChapterPercentInBook(float chapterPercentInBook) {
		this.chapterPercentInBook = chapterPercentInBook;
	}
	
	public ArrayList<DocinEpubParagraph> getParagraphsArray() {
		return paragraphsArray;
	}
	
	@Override
	public String getcontextByPagerange(DocinPageRange mDocinPageRange) {
		String ss = "";
		// Joins every paragraph from the range's start paragraph to its stop paragraph inclusive,
		// each cut to the part inside the range.
		for (int i = mDocinPageRange.mStartLocation.paragraphIndexInChapter; i < mDocinPageRange.mStopLocation.paragraphIndexInChapter+1; i++) {
			DocinEpubParagraph para = paragraphsArray.get(i);
			ss += para.getContentFromPageRange(mDocinPageRange);
		}
		return ss;
	}
}
