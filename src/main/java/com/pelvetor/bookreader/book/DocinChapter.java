/*
 * Abstract base for one chapter of a book. It holds the chapter's index, title, file path, share
 * of the book and its begin and end locations, along with the CoreText layout that subclasses fill
 * in. Every text query (lines for a range, passages from a location) calls parse() first and then
 * reads coreText. Subclasses decide what parse() does and how isChapterLoaded() answers. release()
 * drops coreText, so later queries rely on parse() to supply it again.
 */
package com.pelvetor.bookreader.book;

import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.datastruct.DocinPassage;
import com.pelvetor.bookreader.book.epub.DocinEpubChapter;
import com.pelvetor.bookreader.coretext.CoreText;
import com.pelvetor.bookreader.coretext.DocinLine;
import com.pelvetor.bookreader.coretext.DocinParagraph;
import com.pelvetor.comtools.MM;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

public abstract class DocinChapter {
	
    /**
     * Stored bounds may be null; beginnerLocation() and enderLocation() build fresh objects rather
     * than return these.
     */
    public DocinLocation beginnerLocation;
    public DocinLocation enderLocation;
    public int chapterIndex;
    public int totalStringLength;
    public int fileSize;
    public float startPercentInBook;// 在book中出现的百分比
    public float chapterPercentInBook;// 本章在书中占用的百分比
    
    public String title;
    public String filePath;
    public CoreText coreText;
    public DocinLayoutConfig layoutConfig;
    public CEpub cEpubLib;
    public ExecutorService executorService;

    public CEpub getcEpubLib() {
        return cEpubLib;
    }

    public void setcEpubLib(CEpub cEpubLib) {
        this.cEpubLib = cEpubLib;
    }

    public DocinLayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    public void setLayoutConfig(DocinLayoutConfig layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    abstract public boolean isChapterLoaded();
    
    /**
     * 调用时，执行解析
     */
    abstract public void parse();
    
    public String getTitle() {
        // A null title is replaced by "" once, so callers never receive null.
        if (this.title == null) {
            this.title = "";
        }
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public ArrayList<DocinLine> fetchLinesWithPageRange(DocinPageRange pageRange) {
        // Parse first so coreText is in place before it is read.
        parse();
        return this.coreText.mCoreTextType.fetchLineWithPageRange(pageRange);
    }

    
    public float getStartPercentInBook() {
		return startPercentInBook;
	}

	public void setStartPercentInBook(float startPercentInBook) {
		this.startPercentInBook = startPercentInBook;
	}

	public float getChapterPercentInBook() {
		return chapterPercentInBook;
	}

    public DocinLocation getBeginnerLocation() {
        return this.beginnerLocation;
    }

    public void setBeginnerLocation(DocinLocation beginnerLocation) {
        this.beginnerLocation = beginnerLocation;
    }

    public DocinLocation getEnderLocation() {
        return this.enderLocation;
    }

    public void setEnderLocation(DocinLocation enderLocation) {
        this.enderLocation = enderLocation;
    }

    public DocinLocation beginnerLocation() {
        // Starts from the chapter-start sentinel (stringIndex 0), stamps this chapter's index and
        // copies only stringIndex from the stored bound when one exists.
        DocinLocation l = DocinLocation.beginnerLocation();
        l.chapterIndex = this.chapterIndex;
        if (this.beginnerLocation != null) {
            l.stringIndex = this.beginnerLocation.stringIndex;
        }
        return l;
    }

    public DocinLocation enderLocation() {
        // Same as beginnerLocation(), but the default stringIndex is kDTChapterEndIndex
        // (Integer.MAX_VALUE).
        DocinLocation l = DocinLocation.enderLocation();
        l.chapterIndex = this.chapterIndex;
        if (this.enderLocation != null) {
            l.stringIndex = this.enderLocation.stringIndex;
        }
        return l;
    }

    public LinkedList<DocinPassage> playingItemFromLocation(DocinLocation location) {
        parse();
        int paragraphIndex = location.paragraphIndexInChapter;
        int stringindex = location.stringIndexInParagraph;
        DocinParagraph para = coreText.mCoreTextGetData
                .getParagraghFromIndex(paragraphIndex);
        LinkedList<DocinPassage> passages = null;
        // Returns null if the starting paragraph does not exist. Otherwise it looks for passages
        // from the given character onward.
        if (para != null) {
            passages = para.getPassagesFromStringindex(stringindex);
            // Walks forward one paragraph at a time from character 0 until it finds a non-empty
            // list or runs out of paragraphs. The first pass repeats the initial lookup, and each
            // later pass reads the paragraph fetched at the end of the previous one. The result
            // can still be null or empty.
            while ((passages == null || passages.size() == 0) && para != null) {
                passages = para.getPassagesFromStringindex(stringindex);
                paragraphIndex++;
                stringindex = 0;
                para = coreText.mCoreTextGetData.getParagraghFromIndex(paragraphIndex);
            }
        } else {
            return null;
        }

        return passages;
    }

    public void release() {
        // Drops the layout; the other fields stay set.
        this.coreText = null;
    }

    public DocinPassage onePassageFromLocation(DocinLocation location) {
        parse();
        int paragraphIndex = location.paragraphIndexInChapter;
        int stringindex = location.stringIndexInParagraph;
        DocinParagraph para = coreText.mCoreTextGetData
                .getParagraghFromIndex(paragraphIndex);
        DocinPassage passage = null;
        if (para != null) {
            passage = para.getOnePassageFromStringindex(stringindex);
            // Same forward walk as playingItemFromLocation, ending at the first paragraph that
            // yields one passage.
            while (passage == null  && para != null) {
                passage = para.getOnePassageFromStringindex(stringindex);
                paragraphIndex++;
                stringindex = 0;
                para = coreText.mCoreTextGetData.getParagraghFromIndex(paragraphIndex);
            }
        } else {
            return null;
        }
        return passage;
    }
    
    public String getcontextByPagerange(DocinPageRange mDocinPageRange) {
    	// The base class always returns an empty string.
    	return "";
    }

	public boolean isHyperCharper(String charperID) {
		MM.debugAsset(this instanceof DocinEpubChapter);
		try {
			// URL-decodes the id; if the charset name is rejected, the undecoded id is used.
			charperID = URLDecoder.decode(charperID, "UTF8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int lastIndex = charperID.lastIndexOf("/");
		if (lastIndex != -1) {
			// Keeps the text from the last '/' onward, slash included, so "Text%2Fch1.html"
			// becomes "/ch1.html" and must appear in filePath right after a slash.
			charperID = charperID.substring(lastIndex);
		}
		return filePath.contains(charperID);
	}
}
