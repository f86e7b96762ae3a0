/*
 * Supplies paragraphs to the typesetter from one of two sources: a plain-text paragraph manager
 * when one is set, or otherwise paragraphs built from a chapter's parsed HTML nodes. The HTML path
 * parses the file at filepath inside zipFile and groups nodes into paragraphs by whether their tag
 * is inline. It maps node ids to paragraph indexes and caches the result in docinParagraphs for
 * later calls. The config and library are forwarded to the parser as they are set, and the config
 * is also stamped onto each cached paragraph, so set it before building paragraphs.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.epub.DocinEpubChapter;
import com.pelvetor.bookreader.book.epub.DocinEpubParagraph;
import com.pelvetor.bookreader.book.txt.DocinTxtParagraphManager;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.zip.ZipFile;

public class CoreTextGetData {

    HTMLPaser mHtmlPaser;
    CoreText mCoreText;
    public CEpub cEpubLib;
    public DocinLayoutConfig mDocinLayoutConfig;
    public ArrayList<DocinEpubParagraph> docinParagraphs;
    public ArrayList<HTMLElement> htmlElements;
    public ZipFile zipFile;
    public String filepath;

    /**
     * Upper-cased tag names whose nodes join the current paragraph instead of starting a new one;
     * only key presence is checked. Text nodes (#TEXT), TD and HTML all count as inline here.
     */
    static HashMap<String, String> inlineElements = null;
    // txt 解析
    public DocinTxtParagraphManager mDocinTxtParagraphManager;

    // Getter setter
    public CEpub getcEpubLib() {
        return cEpubLib;
    }

    public void setcEpubLib(CEpub cEpubLib) {
        this.cEpubLib = cEpubLib;
        this.mHtmlPaser.cEpubLib = this.cEpubLib;
    }

    public DocinTxtParagraphManager getmDocinTxtParagraphManager() {
        return mDocinTxtParagraphManager;
    }

    public void setmDocinTxtParagraphManager(DocinTxtParagraphManager mDocinTxtParagraphManager) {
        this.mDocinTxtParagraphManager = mDocinTxtParagraphManager;
    }

    public DocinLayoutConfig getmDocinLayoutConfig() {
        return mDocinLayoutConfig;
    }

    public void setmDocinLayoutConfig(DocinLayoutConfig mDocinLayoutConfig) {
        this.mDocinLayoutConfig = mDocinLayoutConfig;
        mHtmlPaser.mDocinLayoutConfig = this.mDocinLayoutConfig;
    }

    public ArrayList<DocinEpubParagraph> getDocinParagraphs() {
        return docinParagraphs;
    }

    /**
     * Caches the list and gives each paragraph the current config. A null list throws
     * NullPointerException in the loop.
     */
    public void setDocinParagraphs(ArrayList<DocinEpubParagraph> docinParagraphs) {
        this.docinParagraphs = docinParagraphs;
        for (DocinParagraph paragraph : docinParagraphs) {
            paragraph.mConfig = this.mDocinLayoutConfig;
        }
    }

    /**
     * The text manager wins when it is present. Otherwise the cached epub list is indexed, giving
     * null when it is not built or the index is outside 0..size-1.
     */
    public DocinParagraph getParagraghFromIndex(int paragraphIndex){
        DocinTxtParagraphManager paragraphManager = getmDocinTxtParagraphManager();
        DocinParagraph paragraph = null;
        if (paragraphManager != null) {
            paragraph = paragraphManager.getParagraphAtIndex(paragraphIndex);
        } else {
            // get from epub
            MM.debugAsset(docinParagraphs);
            if (docinParagraphs == null || paragraphIndex >= docinParagraphs.size() ||
                    paragraphIndex < 0) {
                return null;
            }
            paragraph = docinParagraphs.get(paragraphIndex);
        }
        return paragraph;
    }

    /**
     * The no-argument form leaves mCoreText null.
     */
    public CoreTextGetData() {
        mHtmlPaser = new HTMLPaser();
    }

    public CoreTextGetData(CoreText coreText) {
        mCoreText = coreText;
        mHtmlPaser = new HTMLPaser();
    }

    // function

    // 全部解析有 html 标签的文章
    public ArrayList<HTMLElement> getHTMLArrayList() {
        // An already assigned htmlElements is returned; otherwise the parser reads the document at
        // filepath from zipFile.
        if (htmlElements != null) {
            return htmlElements;
        }
        MM.debugAsset(filepath);
        return mHtmlPaser.getHtmlElements(filepath, zipFile);
    }

    /**
     * Once docinParagraphs is cached it is returned as is, whatever chapter is passed. Example:
     * nodes #text(2), P(3), SPAN(1) give paragraph 0 with string range 0..2 and paragraph 1 with
     * range 2..6. The P closes the first paragraph and starts the second, which the SPAN then
     * joins.
     */
    public ArrayList<DocinEpubParagraph> getParagraphs(DocinEpubChapter chapter) {
        if (docinParagraphs != null) {
            return docinParagraphs;
        }

        ArrayList<HTMLElement> nodes = getHTMLArrayList();
        if (nodes == null) {
            return null;
        }

        ArrayList<DocinEpubParagraph> paragraphs = new ArrayList<DocinEpubParagraph>();

        // One paragraph object is reused: it is cloned into the result when closed and then
        // cleared, so the clone is what keeps each paragraph's contents.
        DocinEpubParagraph paragraph = new DocinEpubParagraph();
        paragraph.mDocinPageRange.mStartLocation = new DocinLocation(chapter.chapterIndex, 0, 0);
        paragraph.mStringRange.startString = 0;
        int stringIndex = 0, length = 0, paraIndex = 0;
        for (HTMLElement node : nodes) {
            boolean isInline = false;

            // Locale.ENGLISH keeps upper-casing independent of the device locale, so tag names
            // match the table's keys.
            String nodeNameUpper = node.node.getNodeName().toUpperCase(Locale.ENGLISH);
            if (inlineElements.get(nodeNameUpper) != null) {
                isInline = true;
            }

            if (isInline) {
                paragraph.htmlElements.add(node);
                stringIndex += node.length();
                length += node.length();
            } else { //非inline结束一个paragraph
                // A block node closes the current paragraph. An empty paragraph, such as the one
                // before a leading block node, is dropped without using up an index, and the block
                // node becomes the first element of the next paragraph.
                paragraph.mDocinPageRange.mStopLocation = new DocinLocation(chapter.chapterIndex, paraIndex, paragraph.length());
                paragraph.mStringRange.endString = length;
                if (paragraph.length() != 0) {
                    paragraph.paraIndex = paraIndex++;
                    paragraphs.add(paragraph.clone());
                }
                paragraph.clear();

                paragraph.mDocinPageRange.mStartLocation = new DocinLocation(chapter.chapterIndex, paraIndex, 0);
                paragraph.mStringRange.startString = length;
                paragraph.htmlElements.add(node);
                stringIndex += node.length();
                length += node.length();

            }
            // paraIndex here is the index the paragraph holding this node receives when it is
            // closed.
            String paragraphID = node.getId();
            if (paragraphID != null)
                chapter.idMap.put(paragraphID, paraIndex);
        }//end elements loop
        // The last paragraph is always added, even when empty, so a chapter with no nodes still
        // yields one paragraph at index 0.
        paragraph.mDocinPageRange.mStopLocation = new DocinLocation(chapter.chapterIndex, paraIndex, paragraph.length());
        paragraph.paraIndex = paraIndex++;
        paragraph.mStringRange.endString = length;
        paragraphs.add(paragraph.clone());
        setDocinParagraphs(paragraphs);
        return paragraphs;
    }

    static {
        inlineElements = new HashMap<String, String>();
        inlineElements.put("A", "A");
        inlineElements.put("ABBR", "ABBR");
        inlineElements.put("ACRONYM", "ACRONYM");
        inlineElements.put("B", "B");
        inlineElements.put("BDO", "BDO");
        inlineElements.put("BIG", "BIG");
        inlineElements.put("CITE", "CITE");
        inlineElements.put("CODE", "CODE");
        inlineElements.put("DFN", "DFN");
        inlineElements.put("EM", "EM");
        inlineElements.put("I", "I");
        inlineElements.put("IMG", "IMG");
        inlineElements.put("INPUT", "INPUT");
        inlineElements.put("KBD", "KBD");
        inlineElements.put("LABEL", "LABEL");
        inlineElements.put("Q", "Q");
        inlineElements.put("SAMP", "SAMP");
        inlineElements.put("SELECT", "SELECT");
        inlineElements.put("SMALL", "SMALL");
        inlineElements.put("SPAN", "SPAN");
        inlineElements.put("STRONG", "STRONG");
        inlineElements.put("SUB", "SUB");
        inlineElements.put("SUP", "SUP");
        inlineElements.put("TEXTAREA", "TEXTAREA");
        inlineElements.put("TT", "TT");
        inlineElements.put("TD", "TD");
        inlineElements.put("VAR", "VAR");
        inlineElements.put("#TEXT", "#TEXT");// 文本节点
        inlineElements.put("HTML", "HTML");// 网页 html
    }

}
