/*
 * Holds one chapter of a decoded UMD book as a list of paragraphs and serves their text, cursors
 * and selections to the reader. The order of calls is onBookStructLoadStart, which takes the
 * chapter text for filePart and creates both lists, then toLoadBookStruct, which records the part
 * and splits that text on newlines. Every cursor is a triple of chapter part, paragraph index and
 * character offset within the paragraph. Line and sentence lookups cut paragraph text at
 * characters found in LineBreak. A selection that starts in a part other than the loaded one
 * yields null.
 */
package com.zenvivel.bookreader.bean.umd;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UMDBookStruct extends BookStruct {

    public UMD umd;
    public ArrayList<String> umdArticleList = null;
    /**
     * Raw text of the loaded chapter; it is kept from load start until toLoadBookStruct splits it.
     */
    String umdChapterContent = "";

    /**
     * Each entry is the length of the paragraph at the same index in umdArticleList, not a running
     * offset.
     */
    public ArrayList<Integer> mParaOffsets = null;

    public UMDBookStruct() {
    }

    @Override
    public int getParagraphNum() {
        // Valid only after onBookStructLoadStart has created the list, and before close.
        return umdArticleList.size();
    }

    @Override
    public int getOffsetInParagraph(int paraNum) {
        // The full length of the paragraph is the offset just past its last character.
        return umdArticleList.get(paraNum).length();
    }

    @Override
    public void close() {
        // Both lists are set to null, so every paragraph method here fails until a chapter is
        // loaded again.
        umdArticleList.clear();
        umdArticleList = null;

        mParaOffsets.clear();
        mParaOffsets = null;
    }

    @Override
    public String getEncoding() {
        return "UTF-8";
    }

    @Override
    public byte[] getParagraphContentForward(int paraIndex, int paraOffset) {
        byte[] ret = null;
        // An index outside the list returns null, which getOneLine and getForwardSentence treat as
        // the end of the text.
        if (paraIndex < umdArticleList.size() && paraIndex >= 0) {
            String content = umdArticleList.get(paraIndex);
            // An empty paragraph becomes one space so callers still get content; otherwise the
            // text from paraOffset to the end is returned, so "abcdef" at offset 2 gives "cdef".
            if (0 == content.length())
                content = " ";
            else
                content = content.substring(paraOffset,
                        content.length());

            ret = content.getBytes();
        }
        return ret;
    }

    @Override
    public byte[] getParagraphContentBackward(int paraIndex, int paraOffset) {

        byte[] ret = null;
        if (paraIndex < umdArticleList.size() && paraIndex >= 0) {
            String content = umdArticleList.get(paraIndex);
            // The counterpart of the forward read: "abcdef" at offset 2 gives "ab", the text
            // before the cursor.
            if (0 == content.length())
                content = " ";
            else
                content = content.substring(0, paraOffset);
            ret = content.getBytes();
        }
        return ret;
    }

    @Override
    protected void onBookStructLoadStart(File file, int filePart) {
        // The File must be a UMD; filePart selects its chapter, and the lists are recreated so
        // that nothing from a previous chapter remains.
        umd = (UMD) file;
        umdChapterContent = umd.getChapterContents().get(filePart);
        umdArticleList = new ArrayList<String>();
        mParaOffsets = new ArrayList<Integer>();
    }

    @Override
    protected void toLoadBookStruct(File file, int filePart) {
        mCurrentLoadPart = filePart;
        // String.split drops trailing empty strings but keeps inner ones, so "a\n\nb\n" gives the
        // three paragraphs "a", "", "b".
        String[] paraTemp = umdChapterContent.split("\n");
        for (int j = 0; j < paraTemp.length; j++) {
            String para = paraTemp[j];
            umdArticleList.add(para);
            int len = para.length();
            mParaOffsets.add(len);
        }
    }

    @Override
    protected boolean onBookStructLoadEnd(File file, int filePart) {
        return false;
    }

    @Override
    public String getContentBySelection(PageSelection currentSelection) {
        StringBuffer currentContent = new StringBuffer();
        PageCursor startPageCursor = currentSelection.getStartCursor();
        PageCursor endPageCursor_ = currentSelection.getEndCursor();
        int filePart_ = startPageCursor.fileIndex;
        // A selection in another chapter cannot be served from the paragraphs loaded here.
        if (filePart_ != mCurrentLoadPart)
            return null;
        int startParaIndex = startPageCursor.paraIndex;
        int startParaoffset = startPageCursor.paraOffset;
        int endParaIndex = endPageCursor_.paraIndex;
        int endParaoffset = endPageCursor_.paraOffset;

        // Within one paragraph, the text between the two offsets is returned with no newline
        // added.
        if (startParaIndex == endParaIndex) {
            currentContent.append(umdArticleList.get(startParaIndex).substring(
                    startParaoffset, endParaoffset));
        } else {
            // Across paragraphs: the tail of the first paragraph, each whole middle paragraph and
            // the head of the last, each ending in a newline. For paragraphs "abc", "de", "fgh", a
            // start of (0,1) and an end of (2,2) give "bc\nde\nfg\n".
            currentContent.append(umdArticleList.get(startParaIndex).substring(
                    startParaoffset,
                    umdArticleList.get(startParaIndex).length())
                    + "\n");
            if (endParaIndex - startParaIndex > 1) {
                for (int index = startParaIndex + 1; index < endParaIndex; index++) {
                    currentContent.append(umdArticleList.get(index) + "\n");
                }
            }
            // An end past the last paragraph is clamped to the last paragraph.
            if (endParaIndex >= umdArticleList.size())
                endParaIndex = umdArticleList.size() - 1;
            currentContent.append(umdArticleList.get(endParaIndex).substring(0,
                    endParaoffset) + "\n");
        }
        MM.sysout("~~~~~~~~~~~~~~" + currentContent.toString());
        return currentContent.toString();
    }

    public void setCurrentLoadPart(int umdFile) {
        mCurrentLoadPart = umdFile;
    }

    @Override
    public int getCurrentLoadPart() {
        return mCurrentLoadPart;
    }

    /**
     * The chapter part that is loaded; it is stamped into every cursor built here and checked
     * against selections.
     */
    private int mCurrentLoadPart;

    @Override
    public PageCursor getFirstCursor() {
        return new PageCursor(this.mCurrentLoadPart, 0, 0);
    }

    @Override
    public PageCursor getLastCursor() {
        PageCursor cursor = null;
        try {
            // With no paragraphs, get(-1) throws, and the caught exception leaves the result null.
            cursor = new PageCursor(this.mCurrentLoadPart,
                    this.umdArticleList.size() - 1, this.umdArticleList.get(
                            this.umdArticleList.size() - 1).length());
        } catch (Exception e) {
        }
        return cursor;
    }

    @Override
    public DocinPageRange getOneLine(DocinLocation cursor) {
        DocinLocation currnetCuror = null;
        if (cursor == null)
            currnetCuror = new DocinLocation();
        else
            currnetCuror = cursor.clone();

        // A cursor at or past the end of its paragraph moves to the start of the next paragraph;
        // chapterIndex is used as the paragraph index.
        if (umdArticleList.get(currnetCuror.chapterIndex).length() <= currnetCuror.stringIndex) {
            currnetCuror.chapterIndex++;
            currnetCuror.stringIndex = 0;
            MM.sysout("另一段：[" + currnetCuror.chapterIndex + ","
                    + currnetCuror.stringIndex + "]");
        }
        DocinPageRange selection = null;
        byte[] read = getParagraphContentForward(currnetCuror.chapterIndex,
                currnetCuror.stringIndex);
        if (null == read)
            return null;
        String paraContent = new String(read);
        // Text longer than MinLineLen is cut just after the first LineBreak character found from
        // index MinLineLen on, or kept whole if there is none. If MinLineLen were 3 and 'e' were
        // in LineBreak, "abcdefg" would be scanned from 'd' and become "abcde".
        if (paraContent.length() > MinLineLen) {
            int subIndex = MinLineLen;
            for (int i = MinLineLen; i < paraContent.length(); i++) {
                if (LineBreak.indexOf(paraContent.charAt(i)) != -1) {
                    subIndex = i;
                    break;
                }
                subIndex = i;
            }
            paraContent = paraContent.substring(0, subIndex + 1);
        }
        // The end offset is the start offset plus the length of the line.
        DocinLocation endCursor = new DocinLocation(currnetCuror.chapterIndex,
                currnetCuror.stringIndex + paraContent.length());
        selection = new DocinPageRange();
        selection.mStartLocation = currnetCuror.clone();
        selection.mStopLocation = endCursor.clone();
        selection.contentString = paraContent;
        return selection;
    }

    @Override
    public PageSelection getOneSentence(PageCursor cursor) {

        // The sentence is made of the text back to the previous LineBreak character plus the text
        // forward through the next one. Its bounds are the cursor offset minus the backward length
        // and plus the forward length.
        String forSen = getForwardSentence(cursor);
        String backSen = getBackwardSentence(cursor);
        String toBeSelectTxt2 = backSen + forSen;
        PageCursor currnetCuror = cursor.clone();
        String str = getBackwardSentence(cursor);
        String tmp = getForwardSentence(cursor);
        String toBeSelectTxt = str + tmp;
        PageCursor endCursor = new PageCursor(currnetCuror.fileIndex,
                currnetCuror.paraIndex, currnetCuror.paraOffset
                + forSen.length());
        PageCursor beginCursor = new PageCursor(currnetCuror.fileIndex,
                currnetCuror.paraIndex, currnetCuror.paraOffset
                - backSen.length());
        PageSelection selection = new PageSelection(null, beginCursor,
                endCursor, 0);
        selection.mSelectionText = toBeSelectTxt;
        return selection;
    }

    private String getForwardSentence(PageCursor cursor) {
        PageCursor currnetCuror = null;
        if (cursor == null)
            currnetCuror = new PageCursor();
        else
            currnetCuror = cursor.clone();
        String paraContent = "";
        if (currnetCuror.paraIndex >= umdArticleList.size())
            return "";

        // Like getOneLine, an offset at the end of a paragraph moves to the start of the next
        // paragraph.
        if (umdArticleList.get(currnetCuror.paraIndex).length() <= currnetCuror.paraOffset) {
            currnetCuror.paraIndex++;
            currnetCuror.paraOffset = 0;
            MM.sysout("另一段：[" + currnetCuror.paraIndex + ","
                    + currnetCuror.paraOffset + "]");
        }

        byte[] read = getParagraphContentForward(currnetCuror.paraIndex,
                currnetCuror.paraOffset);
        if (null == read)
            return "";
        try {
            paraContent = new String(read, getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int i = 0;
        int subIndex = 0;
        // The scan stops at the first LineBreak character and keeps it. If there is none, subIndex
        // ends at the last index and all of the remaining text is kept.
        for (i = 0; i < paraContent.length(); i++) {
            if (LineBreak.indexOf(paraContent.charAt(i)) != -1) {
                subIndex = i;
                break;
            }
            subIndex = i;
        }
        paraContent = paraContent.substring(0, subIndex + 1);
        return paraContent;
    }

    private String getBackwardSentence(PageCursor cursor) {
        PageCursor currnetCuror = null;
        if (cursor == null)
            currnetCuror = new PageCursor();
        else
            currnetCuror = cursor.clone();
        String paraContent = "";
        if (currnetCuror.paraIndex >= umdArticleList.size())
            return "";
        byte[] read = getParagraphContentBackward(currnetCuror.paraIndex,
                currnetCuror.paraOffset);
        if (null == read)
            return "";
        try {
            paraContent = new String(read, getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int i = 0;
        // i stops at the last LineBreak character before the cursor, or at -1 when there is none,
        // so the sentence starts just after it or at the start of the paragraph. For "abXcd" with
        // X in LineBreak and offset 5, i is 2 and the result is "cd".
        for (i = paraContent.length() - 1; i >= 0; i--) {
            if (LineBreak.indexOf(paraContent.charAt(i)) != -1) {
                break;
            }
        }
        try {
            paraContent = paraContent.substring(i + 1,
                    currnetCuror.paraOffset);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return paraContent;
    }
}
