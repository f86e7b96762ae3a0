package com.zenvivel.bookreader.bean;

import com.pelvetor.bookreader.book.DocinLocation;

import java.util.ArrayList;

/**
 * The result of a full-text search in a book: the keyword and the location of each hit (chapter
 * and character offset), handed to DocinSearchListener.onResult.
 */
public class BookSearchResult {

	public String keyWord;
	public ArrayList<DocinLocation> result;

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public void setResult(ArrayList<DocinLocation> result) {
		this.result = result;
	}
}
