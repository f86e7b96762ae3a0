/*
 * Presents a whole TXT book as one chapter. It holds the byte range, the shared buffer stream and
 * the paragraph manager that DocinTxtBook sets, and builds a CoreText layout object wired to that
 * manager on first parse. Text for a page range is assembled paragraph by paragraph from the
 * manager.
 */
package com.pelvetor.bookreader.book.txt;

import com.pelvetor.bookreader.book.DocinChapter;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.coretext.CoreText;
import com.pelvetor.comtools.MM;

public class DocinTxtChapter extends DocinChapter {
    public CursorRange cursorRange = new CursorRange();//段落范围
    public StringRange stringRange = new StringRange();//字符串范围
    public PercentRange percentRange = new PercentRange();
    DocinTxtBufferStream txtBufferStream;//chapter对CBook的管理

    public void setTxtBufferStream(DocinTxtBufferStream txtfuStream) {
        this.txtBufferStream = txtfuStream;
    }
    public DocinTxtBufferStream getTxtBufferStream() {
        return txtBufferStream;
    }

    public DocinTxtParagraphManager getParagraphManager() {
        return paragraphManager;
    }

    public void setParagraphManager(DocinTxtParagraphManager paragraphManager) {
        this.paragraphManager = paragraphManager;
    }
    DocinTxtParagraphManager paragraphManager;
    @Override
    public void parse() {
        MM.sysout("range", "coreText == null: " + (coreText == null));
        // The CoreText is created only on the first parse. The second null check inside the lock
        // stops a thread that waited on the lock from replacing an object another thread has just
        // built. setParagraphManager must be called beforehand, since the manager is handed to
        // CoreText here.
        if(coreText == null) {
            synchronized (this) {
                if(coreText == null) {
                    CoreText ccTT = new CoreText();
                    ccTT.setFilePath(filePath);
                    ccTT.setmDocinLayoutConfig(layoutConfig);
                    ccTT.mCoreTextGetData.setmDocinTxtParagraphManager(paragraphManager);
                    coreText = ccTT;
                }

            }
        }else {
            MM.sysout("range", "同一章节");
        }

    }

    /**
     * 起始位置
     * @return
     */
    @Override
    public DocinLocation beginnerLocation() {
        // Only the chapter index and a string index from stringRange are set on the returned
        // location.
        DocinLocation locationInTXT = new DocinLocation();
        locationInTXT.chapterIndex = this.chapterIndex;
        locationInTXT.stringIndex = stringRange.startString;
        return locationInTXT;
    }

    /**
     * 结束位置
     * @return
     */
    @Override
    public DocinLocation enderLocation() {
        DocinLocation locationInTXT = new DocinLocation();
        locationInTXT.chapterIndex = this.chapterIndex;
        locationInTXT.stringIndex = stringRange.endString;
        return locationInTXT;
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        super.release();
        // Also clears the cache of the paragraph manager, which the book holds as well.
        paragraphManager.clearCache();

    }

    @Override
    public boolean isChapterLoaded() {
        return false;
    }

    @Override
    public String getcontextByPagerange(DocinPageRange mDocinPageRange) {
        String ss = "";
        // Both end paragraphs are included: a range from paragraph 3 to 5 concatenates paragraphs
        // 3, 4 and 5, each adding its part for the range through getContentFromPageRange.
        for(int i=mDocinPageRange.mStartLocation.paragraphIndexInChapter;i<mDocinPageRange.mStopLocation.paragraphIndexInChapter+1;i++){
            DocinTxtParagraph para = paragraphManager.getParagraphAtIndex(i);
            ss += para.getContentFromPageRange(mDocinPageRange);
        }
        return ss;
    }
}
