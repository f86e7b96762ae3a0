/*
 * Holds one laid-out line of a page: its draw style, index, y position, height, text and the word
 * cursors in display order. setLinePositionY also rewrites positionY on every word already added,
 * and mareXposition shifts every word horizontally, so word coordinates move with the line. The
 * no-argument constructor leaves index, y and height at 0 and the style at none.
 */
package com.zenvivel.bookreader.bean.BookPage;

import com.zenvivel.bookreader.bean.BookDrawType;
import com.zenvivel.bookreader.bean.PageCursor;

import java.util.ArrayList;

/**
 * 页行绘制结构数据类
 */
public class PageLineCursor {
    private BookDrawType mLineStyle = BookDrawType.none;
    private int mLineIndex;
    private int mLinePositionY;
    private int mLineHeight;
    public ArrayList<PageCursor> LineWords;
    public String Content;
    public PageLineCursor() {
        LineWords = new ArrayList<PageCursor>();
    }

    /**
     * Height stays 0 and style stays none until they are set.
     */
    public PageLineCursor(int lineIndex, int linePositionY) {
        this.mLineIndex = lineIndex;
        this.mLinePositionY = linePositionY;
        LineWords = new ArrayList<PageCursor>();
    }

    public PageLineCursor(BookDrawType lineStyle, int lineIndex, int linePositionY,
                          int lineHeight) {
        this.mLineIndex = lineIndex;
        this.mLinePositionY = linePositionY;
        this.mLineStyle = lineStyle;
        this.mLineHeight = lineHeight;
        LineWords = new ArrayList<PageCursor>();
    }

    public int getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.mLineHeight = lineHeight;
    }

    /**
     * 获取行绘制类型
     *
     * @return
     */
    public BookDrawType getLineStyle() {
        return mLineStyle;
    }

    /**
     * 设置行绘制类型
     *
     * @param lineStyle
     */
    public void setLineStyle(BookDrawType lineStyle) {
        this.mLineStyle = lineStyle;
    }

    /**
     * 设置行索引
     *
     * @param lineIndex
     */
    public void setLineIndex(int lineIndex) {
        this.mLineIndex = lineIndex;
    }

    /**
     * 设置行Y坐标
     *
     * @param linePositionY
     */
    public void setLinePositionY(int linePositionY) {
        this.mLinePositionY = linePositionY;
        // Only words present now are updated. Words added later keep whatever positionY they
        // carry.
        for (PageCursor LineWord : LineWords) {
            LineWord.positionY = linePositionY;
        }
    }

    /**
     * 获取行索引
     *
     * @return
     */
    public int getmLineIndex() {
        return mLineIndex;
    }

    /**
     * 获取行Y坐标
     *
     * @return
     */
    public int getmLinePositionY() {
        return mLinePositionY;
    }

    public void addWordCursor(PageCursor wordcursor) {
        LineWords.add(wordcursor);
    }

    /**
     * Inserts at the given index and shifts later words right. The index must be in 0..size.
     */
    public void addWordCursor(int index, PageCursor wordcursor) {
        LineWords.add(index, wordcursor);
    }

    /**
     * Adds offsetX to each word's x. The line keeps no x of its own, so only the words move.
     */
    public void mareXposition(int offsetX) {
        for (PageCursor cursor : LineWords) {
            cursor.positionX += offsetX;
        }
    }

}
