/*
 * Holds one phonetic-symbol entry of an English dictionary result: the symbol text plus its parts,
 * each carrying a part of speech as title and its meanings as lines.
 */
package com.pelvetor.bookreader.readview;

import java.util.ArrayList;

public class EnglishTranslateItem {
	// 词典查询英文查询结果(Item)
	private int translateType;
	private String wordSymbol;
	private ArrayList<ChapterInfo2> parts;
	
	public void setTranslateType(int translateType) {
		this.translateType = translateType;
	}
	public String getWordSymbol() {
		return wordSymbol;
	}
	public void setWordSymbol(String word_symbol) {
		this.wordSymbol = word_symbol;
	}
	public ArrayList<ChapterInfo2> getParts() {
		return parts;
	}
	public void setParts(ArrayList<ChapterInfo2> parts) {
		this.parts = parts;
	}
}
