/*
 * Paginates a chapter. Given a page range whose start (forward) or stop (backward) is known, it
 * collects the typeset lines that fit the config's draw rect and writes the other end back into
 * the same range object. Text books read paragraphs from the text manager and epub books from the
 * cached list; both paths follow the same steps. Forward filling stacks lines down from the rect
 * top, while backward filling stacks them up and then restacks them from the top.
 * Integer.MAX_VALUE in both stop fields marks the chapter's end.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.epub.DocinEpubParagraph;
import com.pelvetor.bookreader.book.txt.DocinTxtParagraph;
import com.pelvetor.bookreader.book.txt.DocinTxtParagraphManager;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;

public class CoreTextType {

    CoreText mCoreText;
    TypeSettingEngine mEngine;

    // constructor
    public CoreTextType(CoreText coreText) {
        mCoreText = coreText;
        mEngine = new TypeSettingEngine();
    }

    // function
    public ArrayList<DocinLine> fetchLineWithPageRange(DocinPageRange pageRange) {
        MM.debugAsset(pageRange);
        DocinTxtParagraphManager txtManager = mCoreText.mCoreTextGetData.getmDocinTxtParagraphManager();
        // Picks the text path whenever a text paragraph manager is set, otherwise the epub path.
        if (txtManager == null) {
            return epubFetchLineWithPageRange(pageRange);
        } else {
            return txtFetchLineWithPageRange(pageRange);
        }
    }

    public ArrayList<DocinLine> txtFetchLineWithPageRange(DocinPageRange pageRange) {
        MM.debugAsset(pageRange);
        ArrayList<DocinLine> docinLines = new ArrayList<DocinLine>();
        DocinTxtParagraphManager txtManager = mCoreText.mCoreTextGetData.getmDocinTxtParagraphManager();
        MM.debugAsset(txtManager);
        if (pageRange.isForward()) {
            DocinTxtParagraph paragraph;
            int paraIndex = pageRange.mStartLocation.paragraphIndexInChapter;
            paragraph = txtManager.getParagraphAtIndex(paraIndex);
            int stringIndex = pageRange.mStartLocation.stringIndexInParagraph;
            if (paragraph == null) {
                return null;
            }
            // A start at or past the paragraph's end, as a backward fetch leaves on a paragraph
            // boundary, moves to the next paragraph.
            if (stringIndex >= paragraph.length()) {
                paraIndex++;
                stringIndex = 0;
            }
            paragraph = txtManager.getParagraphAtIndex(paraIndex);
            if (paragraph != null) {
                int lineIndex = 0;
                int index = 0;
                ArrayList<DocinLine> lines = paragraph.getAttributeString().getLines();
                for (lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                    index += lines.get(lineIndex).length();
                    if (index > stringIndex) {
                        ++lineIndex;
                        break;
                    }
                }
                float maxTop = mCoreText.mDocinLayoutConfig.getDrawRect().top;
                float maxY = mCoreText.mDocinLayoutConfig.getDrawRect().bottom;
                --lineIndex;
                // index becomes that line's first offset (22 - 12 = 10 in the example), and the
                // start is snapped to it so the page begins on a whole line.
                index -= lines.get(lineIndex).length();
                pageRange.mStartLocation.stringIndexInParagraph = index;
                pageRange.mStartLocation.paragraphIndexInChapter = paraIndex;

                maxTop = getBottomOfLine(lines.get(lineIndex), maxTop);
                while (maxTop <= maxY || (docinLines.size() == 0)) { //add at lease one line
                    index += lines.get(lineIndex).length();
                    DocinLine line = lines.get(lineIndex++);
                    docinLines.add(line);

                    // Running out of lines moves to offset 0 of the next paragraph; if there is
                    // none, the loop stops.
                    if (lineIndex >= lines.size()) { //进入下一个段落
                        ++paraIndex;
                        paragraph = txtManager.getParagraphAtIndex(paraIndex);
                        if (paragraph == null)
                            break;
                        lineIndex = 0;
                        index = 0;
                        lines = paragraph.getAttributeString().getLines();
                    }
                    maxTop = getBottomOfLine(lines.get(lineIndex), maxTop);
                }
                // The end sentinel is written once the chapter's last paragraph has been fully
                // used.
                if (paragraph == null) {
                    paraIndex = index = Integer.MAX_VALUE;
                }
                // Otherwise the stop is the offset just past the last added line, or offset 0 of
                // the next paragraph.
                pageRange.mStopLocation.chapterIndex = pageRange.mStartLocation.chapterIndex;
                pageRange.mStopLocation.stringIndexInParagraph = index;
                pageRange.mStopLocation.paragraphIndexInChapter = paraIndex;
            } else {
                return null;
            }
        } else { //from MAX_VALUE to begin
            DocinTxtParagraph paragraph;
            ArrayList<DocinLine> lines;
            int paraIndex = pageRange.mStopLocation.paragraphIndexInChapter;
            int stringIndex = pageRange.mStopLocation.stringIndexInParagraph;
            // first paragraph's maxy is bottom default
            float maxy = mCoreText.mDocinLayoutConfig.getDrawRect().bottom;
            // From the end sentinel, filling starts at the last paragraph and at two thirds of the
            // rect bottom, so the page ending the chapter holds less text.
            if (paraIndex == Integer.MAX_VALUE) {
                paragraph = txtManager.getLastParagraph();
                paraIndex = paragraph.paraIndex;
                //next paragraph start at middle
                maxy = mCoreText.mDocinLayoutConfig.getDrawRect().bottom * 2 / 3;
            } else {
                paragraph = txtManager.getParagraphAtIndex(paraIndex);
            }
            if (paragraph == null) {
                return null;
            }
            // A stop at offset 0 means the page ends with the previous paragraph, so filling
            // starts from that paragraph's last line. At offset 0 of paragraph 0 there is no
            // earlier page, so the method returns null.
            if (stringIndex <= 0) {
                if (paraIndex <= 0) {
                    return null;
                }
                --paraIndex;
                stringIndex = Integer.MAX_VALUE;
            }
            paragraph = txtManager.getParagraphAtIndex(paraIndex);
            if (paragraph != null) {
                int lineIndex = 0;
                int index = 0;
                lines = paragraph.getAttributeString().getLines();
                for (lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                    index += lines.get(lineIndex).length();
                    if (index >= stringIndex) {
                        ++lineIndex;
                        break;
                    }
                }
                float minTop = mCoreText.mDocinLayoutConfig.getDrawRect().top;

                --lineIndex; //index is large than stringIndex one time
                maxy = getTopOfLine(lines.get(lineIndex), maxy);
                // Lines are prepended while their top stays at or below the rect top, and at least
                // one line is always taken.
                while (maxy >= minTop || (docinLines.size() == 0) ) { //add at lease one line
                    index -= lines.get(lineIndex).length();
                    DocinLine line = lines.get(lineIndex--);
                    docinLines.add(0, line);
                    // lineIndex < 0
                    if (lineIndex < 0) { //进入上一个段落
                        // Before the first paragraph the start becomes 0, 0. Otherwise index
                        // restarts at the previous paragraph's full length, so a start left there
                        // reads as its end, and a later forward fetch moves on from it.
                        --paraIndex;
                        paragraph = txtManager.getParagraphAtIndex(paraIndex);
                        if (paragraph == null) {
                            paraIndex = index = 0;
                            break;
                        }
                        lines = paragraph.getAttributeString().getLines();
                        lineIndex = lines.size() - 1;
                        index = paragraph.length();
                    }
                    maxy = getTopOfLine(lines.get(lineIndex), maxy);
                }
                pageRange.mStartLocation.chapterIndex = pageRange.mStopLocation.chapterIndex;
                pageRange.mStartLocation.paragraphIndexInChapter = paraIndex;
                pageRange.mStartLocation.stringIndexInParagraph = index;

                // The upward pass left y values measured from the bottom, so the lines are
                // restacked from the rect top.
                resetY(docinLines);
            } else {
                return null;
            }
        }// end backward
        return docinLines;
    }

    /**
     * Same steps as the text path over the cached epub paragraphs; returns null when those are not
     * built or are empty.
     */
    public ArrayList<DocinLine> epubFetchLineWithPageRange(DocinPageRange pageRange) {
        MM.debugAsset(pageRange);
        ArrayList<DocinLine> docinLines = new ArrayList<DocinLine>();
        ArrayList<DocinLine> lines = new ArrayList<DocinLine>();
        ArrayList<DocinEpubParagraph> paragraphs = mCoreText.mCoreTextGetData.docinParagraphs;
        if (paragraphs == null || paragraphs.size() == 0)
            return null;
        if (pageRange.isForward()) {
            int paraIndex = pageRange.mStartLocation.paragraphIndexInChapter;
            int stringIndex = pageRange.mStartLocation.stringIndexInParagraph;
            if (paraIndex >= paragraphs.size()) {
                return null;
            }
            if (stringIndex >= paragraphs.get(paraIndex).length()) {
                paraIndex++;
                stringIndex = 0;
            }
            if (paraIndex < paragraphs.size()) {
                int lineIndex = 0;
                int index = 0;
                lines = paragraphs.get(paraIndex).getAttributeString().getLines();
                for (lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                    index += lines.get(lineIndex).length();
                    if (index > stringIndex) {
                        ++lineIndex;
                        break;
                    }
                }

                float maxTop = mCoreText.mDocinLayoutConfig.getDrawRect().top;
                float maxY = mCoreText.mDocinLayoutConfig.getDrawRect().bottom;
                --lineIndex;
                index -= lines.get(lineIndex).length();
                pageRange.mStartLocation.stringIndexInParagraph = index;
                pageRange.mStartLocation.paragraphIndexInChapter = paraIndex;

                maxTop = getBottomOfLine(lines.get(lineIndex), maxTop);
                while (maxTop <= maxY || (docinLines.size() == 0)) { //add at lease one line
                    index += lines.get(lineIndex).length();
                    DocinLine line = lines.get(lineIndex++);
                    docinLines.add(line);
                    if (lineIndex >= lines.size()) { //进入下一个段落
                        ++paraIndex;
                        // Running past the last paragraph flags the final line as a paragraph end,
                        // which makes CoreText.getHeightFromLines add a third of the rect height,
                        // and writes the end sentinel.
                        if (paraIndex >= paragraphs.size()) {
                            if (docinLines.size() > 0) {
                                DocinLine line1 = docinLines.get(docinLines.size() - 1);
                                line1.isParagraphEnd = true;
                            }
                            paraIndex = index = Integer.MAX_VALUE;
                            break;
                        }
                        lineIndex = 0;
                        index = 0;
                        lines = paragraphs.get(paraIndex).getAttributeString().getLines();
                    }
                    maxTop = getBottomOfLine(lines.get(lineIndex), maxTop);
                }
                pageRange.mStopLocation.chapterIndex = pageRange.mStartLocation.chapterIndex;
                pageRange.mStopLocation.stringIndexInParagraph = index;
                pageRange.mStopLocation.paragraphIndexInChapter = paraIndex;
            } else {
                return null;
            }
        } else { //from MAX_VALUE to begin
            int paraIndex = pageRange.mStopLocation.paragraphIndexInChapter;
            int stringIndex = pageRange.mStopLocation.stringIndexInParagraph;
            float maxy = mCoreText.mDocinLayoutConfig.getDrawRect().bottom;
            boolean bWillFillToEndLine = false;
            // The end sentinel maps to the last paragraph; the flag marks the page's final line as
            // a paragraph end after restacking.
            if (paraIndex == Integer.MAX_VALUE) {
                paraIndex = paragraphs.size() - 1;
                //next paragraph start at middle
                maxy = mCoreText.mDocinLayoutConfig.getDrawRect().bottom * 2 / 3;
                bWillFillToEndLine = true;
            }
            if (stringIndex <= 0) {
                if (paraIndex <= 0) {
                    return null;
                }
                --paraIndex;
                stringIndex = Integer.MAX_VALUE;
            }
            if (paraIndex >= 0) {
                int lineIndex = 0;
                int index = 0;
                lines = paragraphs.get(paraIndex).getAttributeString().getLines();
                for (lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                    index += lines.get(lineIndex).length();
                    if (index >= stringIndex) {
                        ++lineIndex;
                        break;
                    }
                }
                float minTop = mCoreText.mDocinLayoutConfig.getDrawRect().top;

                --lineIndex; //index is large than stringIndex one time
                maxy = getTopOfLine(lines.get(lineIndex), maxy);
                while (maxy >= minTop || (docinLines.size() == 0) ) { //add at lease one line
                    index -= lines.get(lineIndex).length();
                    DocinLine line = lines.get(lineIndex--);
                    docinLines.add(0, line);
                    if (lineIndex < 0) { //进入上一个段落
                        --paraIndex;
                        // Before the first paragraph the start is clamped to 0, 0.
                        if (paraIndex <= -1) {
                            paraIndex = 0;
                            index = 0;
                            break;
                        }
                        // Continues from the previous paragraph's last line, with index restarting
                        // at that paragraph's full length.
                        lineIndex = (lines = paragraphs.get(paraIndex).getAttributeString().getLines()).size() - 1;
                        index = paragraphs.get(paraIndex).length();
                    }
                    maxy = getTopOfLine(lines.get(lineIndex), maxy);
                }
                pageRange.mStartLocation.chapterIndex = pageRange.mStopLocation.chapterIndex;
                pageRange.mStartLocation.paragraphIndexInChapter = paraIndex;
                pageRange.mStartLocation.stringIndexInParagraph = index;
                resetY(docinLines);
                // A page built back from the chapter's end gets the same paragraph-end flag that a
                // forward fetch to the end sets.
                if (bWillFillToEndLine) {
                    if (docinLines.size() > 0) {
                        DocinLine line = docinLines.get(docinLines.size() - 1);
                        line.isParagraphEnd = true;
                    }
                }
            } else {
                return null;
            }
        }// end backward
        return docinLines;
    }

    // helpers
    private void resetY(ArrayList<DocinLine> docinLines) {
        // 从绘制区顶部开始依次重排各行的 y
        int initialTop = mCoreText.mDocinLayoutConfig.getDrawRect().top;
        // Each line's y is its top, found by summing line heights from the rect top; MTop is not
        // added here.
        int drawY = initialTop;
        for (DocinLine line : docinLines) {
            line.y = drawY;
            drawY += line.lineHeight;
        }
    }

    /**
     * Used by forward filling: writes nowY as the line's top and returns its bottom.
     */
    private float getBottomOfLine(DocinLine line, float nowY) {
        line.y = nowY;
        return nowY + line.lineHeight;
    }

    /**
     * Used by backward filling: the line's top is nowY minus its height, and that top becomes the
     * next line's bottom.
     */
    private float getTopOfLine(DocinLine line, float nowY) {
        line.y = nowY - line.lineHeight;
        return nowY - line.lineHeight;
    }
}
