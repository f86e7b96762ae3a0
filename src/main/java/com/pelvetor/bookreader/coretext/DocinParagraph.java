/*
 * An abstract logical paragraph built from a list of HTMLElements. getContent joins each element's
 * trimmed text, and the rest of the text queries work on that joined string. getPassages splits
 * the joined text into sentence-like passages at punctuation, and getAttributeString builds the
 * styled runs, replacing leading blanks in the first non-empty run with zero-width spaces. Both
 * results are cached in fields, and clear empties both caches. The lookup methods map a character
 * index to its passage, or a page range to a substring, using cumulative passage lengths and
 * paragraph indices.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.datastruct.DocinPassage;
import com.pelvetor.bookreader.book.txt.StringRange;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 逻辑段落类
 */
public abstract class DocinParagraph {	
	public DocinLayoutConfig mConfig;
	/**
	 * Lazily built by getPassages; null means not yet computed.
	 */
	public ArrayList<DocinPassage> mPassages;

	/** 段落在章节中的序号 */
	public int paraIndex=-1;
	/** 段落的字符串索引区间 */
	public StringRange mStringRange=new StringRange();

	/** 这个自然段内所有HTML元素的组 */
	public ArrayList<HTMLElement> htmlElements=new ArrayList<HTMLElement>();
	
	/** 终止字符串*/
	String stopString = "\r\n()…、，,。.；;！!？?:：\"”．\t\u3000\u2028\u00a0";
	/** 空白字符串，段首的空白字符用零宽空格代替 */
	private String spaceString = "\r\n\t \u3000\u00a0";
	/** 空白用字符串*/
	private String replaceString = "\u200b";

	/** 段落所对应的位置区间[起，止] */
	public DocinPageRange mDocinPageRange=new DocinPageRange();

	public int length() {
		// Derived from the stored string range, not from getContent, so the two can differ if the
		// range is not kept in sync.
		return mStringRange.endString - mStringRange.startString;
	}

	/**
	 *日式符号、标点符号 ... 半角、全角都是包含的
	 */
	public boolean isInterpunction(char ch){
		// The stop set also contains whitespace such as CR, LF, tab, ideographic space and
		// no-break space, so those also count as passage ends.
		return stopString.indexOf(ch) >= 0;
	}

	/**
	 * 空白符号
	 */
	public boolean isBlankChar(char ch) {
		return spaceString.indexOf(ch) >= 0;
	}

	/**
	 * Cache for getAttributeString; reset to null by clear.
	 */
	private AttributeString mAttributeString;

	public abstract DocinParagraph clone();

	/**
	 * 获得句子列表
	 * @return ArrayList ＜docinpassage＞ passageList
	 */
	public ArrayList<DocinPassage> getPassages() {
		if(mPassages != null) {
			return mPassages;
		}
		mPassages = new ArrayList<DocinPassage>();

		String content = getContent();
		String onePassageString = "";
		DocinPassage docinPassage = new DocinPassage();
		// Every passage gets the chapter and paragraph of this paragraph's start, with string
		// offsets counted from 0 in the joined content.
		int chapterIndex = mDocinPageRange.mStartLocation.chapterIndex;
		int paragraphIndex = mDocinPageRange.mStartLocation.paragraphIndexInChapter;
		docinPassage.pageRange.mStartLocation = new DocinLocation(chapterIndex, paragraphIndex, 0);
		for(int i=0; i< content.length(); i++) {
			onePassageString += content.charAt(i);
			// A passage ends at the last character, or at a stop character not followed by a
			// blank; "你好。再见！" yields "你好。" as [0,3) and "再见！" as [3,6). Reading i+1 is guarded by
			// the first test short-circuiting on the last index.
			if(i == content.length()-1
					||
					(isInterpunction(content.charAt(i)) && !isBlankChar(content.charAt(i+1)))) {
				docinPassage.content = onePassageString;
				docinPassage.pageRange.mStopLocation = new DocinLocation(chapterIndex, paragraphIndex, i+1);
				// A clone is stored because the same working object is reused, with its start
				// moved to i+1 for the next passage.
				mPassages.add(docinPassage.clone());
				docinPassage.pageRange.mStartLocation = new DocinLocation(chapterIndex, paragraphIndex, i+1);
				onePassageString = "";
			}
		}
		return mPassages;
	}

	/**
	 * 获得从所给字符索引所在句子开始的所有句子
	 * @param stringIndex
	 * @return 句子列表
	 */
	public LinkedList<DocinPassage> getPassagesFromStringindex(int stringIndex) {
		ArrayList<DocinPassage> allPassages = getPassages();
		LinkedList<DocinPassage> reArrayList = new LinkedList<DocinPassage>();

		boolean isFound = false;
		int nowStringNumber = 0;
		for(DocinPassage onePassges : allPassages) {
			nowStringNumber += onePassges.length();
			// Finds the first passage whose cumulative end exceeds the index, then keeps every
			// later one. With lengths 3 and 3, index 3 returns only the second passage, and an
			// index of 6 or more returns an empty list.
			if(nowStringNumber > stringIndex
					||
					false != isFound) {
				reArrayList.add(onePassges);
				isFound = true;
			}
		}
		return reArrayList;
	}

	/**
	 * Each leading blank is replaced by one zero-width space, so the string length and character
	 * offsets stay the same; scanning stops at the first non-blank.
	 */
	protected String delSpace(String nowString) {
		int s = 0;
		while (s < nowString.length()) {
			if(spaceString.indexOf(nowString.charAt(s)) >= 0) {
				nowString = nowString.substring(0, s)+ replaceString+nowString.substring(s+1, nowString.length());
				s++;
			}else {
				break;
			}
		}
		return nowString;
	}

	/**
	 * Rebuilt on every call; String.trim drops only characters up to U+0020 from each run, and the
	 * runs are joined with no separator.
	 */
	public String getContent() {
		String reString = "";
		for(HTMLElement htmlElement : htmlElements) {
			BaseString tmpSt = htmlElement.getBaseString();
			reString += tmpSt.string.trim();
		}
		return reString;
	}
	

    public AttributeString getAttributeString() {
        if (mAttributeString != null) {
            return mAttributeString;
        }

        AttributeString reAttributeString = new AttributeString();
        for (HTMLElement hElement : htmlElements) {
            BaseString baseString = hElement.getBaseString();
            // addBaseString's return value is used, so the variable is reassigned rather than
            // mutated in place.
            reAttributeString = reAttributeString.addBaseString(baseString);
        }
        DocinPageRange newPageRange = mDocinPageRange.clone();
        reAttributeString.setDocinPageRange(newPageRange);
        reAttributeString.mConfig = mConfig;

        //给其加一个空的basestring
        if (reAttributeString.baseStrings.size() == 0) {
            // An empty paragraph gets one empty run so that callers always find at least one
            // BaseString.
            reAttributeString.baseStrings.add(new BaseString());
        }
        //del space
        for(int i=0; i<reAttributeString.baseStrings.size(); i++) {
            if(reAttributeString.baseStrings.get(i).string != null
                    &&
                    !reAttributeString.baseStrings.get(i).string.isEmpty()){
                reAttributeString.baseStrings.get(i).string = delSpace(reAttributeString.baseStrings.get(i).string);
                break;
            }
        }

        mAttributeString = reAttributeString;
        return mAttributeString;
    }
	
	public void clear() {
		htmlElements.clear();
		mDocinPageRange.clear();
		paraIndex=-1;
		mPassages = null;
		mAttributeString = null;
	}
	
	@Override
	public String toString() {
		String reString="";
		for(HTMLElement element:htmlElements) {
			reString+=element;
		}
		return reString;
	}

	/**
	 * Same cumulative rule as getPassagesFromStringindex but returns only the matching passage, or
	 * null past the end.
	 */
	public DocinPassage getOnePassageFromStringindex(int stringIndex) {
		ArrayList<DocinPassage> allPassages = getPassages();

		int nowStringNumber = 0;
		for(DocinPassage onePassges : allPassages) {
			nowStringNumber += onePassges.length();
			if(nowStringNumber > stringIndex){
				return onePassges;
			}
		}
		return null;
	}

	public String getContentFromPageRange(DocinPageRange docinPageRange) {
		// Only paragraph indices are compared. A paragraph strictly inside the range returns its
		// whole content, the stop paragraph returns a prefix, the start paragraph returns a
		// suffix, and one that is both returns the slice between the two string indexes.
		if(docinPageRange.mStartLocation.paragraphIndexInChapter <= paraIndex
				&&
				paraIndex <= docinPageRange.mStopLocation.paragraphIndexInChapter) {
			if(docinPageRange.mStartLocation.paragraphIndexInChapter == paraIndex
					||
					paraIndex == docinPageRange.mStopLocation.paragraphIndexInChapter) {
				if(docinPageRange.mStartLocation.paragraphIndexInChapter != paraIndex) {
					return getContent().substring(0, docinPageRange.mStopLocation.stringIndexInParagraph);
				}else if(docinPageRange.mStopLocation.paragraphIndexInChapter != paraIndex) {
					return getContent().substring(docinPageRange.mStartLocation.stringIndexInParagraph);
				}else {
					return getContent().substring(docinPageRange.mStartLocation.stringIndexInParagraph,
							docinPageRange.mStopLocation.stringIndexInParagraph);
				}
			}
			return getContent();
		}
		return "";
	}
}
