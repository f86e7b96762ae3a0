/*
 * Abstract base for reading a local book's structure. loadBookStruct runs three subclass hooks in
 * a fixed order: start, load, then end. Subclasses also supply cursor, line and sentence lookups,
 * paragraph counts, the encoding, and raw bytes read forward or backward from a paragraph offset.
 * A caller must finish loadBookStruct before the lookups can be relied on, and
 * isLoadBookStructFinish reports whether that has happened.
 */
package com.zenvivel.bookreader.bean.BookFile;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

import java.io.File;
import java.io.IOException;

/**
 * 本地图书结构信息读取类
 */
public abstract class BookStruct {
    /**
     * 本地图书结构信息读取完成标识
     */
    protected boolean loadBookStructFinish = false;
    /**
     * 标点符号定义
     */
    public static String LineBreak = ".,?!:;\u3002\uff0c\uff1f\uff01\uff1a\uff1b\u3001\t\u3000\u201c\u201d'\"";
    /**
     * 最小行长
     */
    public static int MinLineLen = 10;

    /**
     * 获取本地图书结构信息读取完成标识
     *
     * @return
     */
    public boolean isLoadBookStructFinish() {
        return loadBookStructFinish;
    }

    /**
     * 读取本地图书结构信息并设置读取完成标识
     *
     * @param file
     * @param firstPart
     * @return
     * @throws IOException
     */
    public boolean loadBookStruct(File file, int firstPart) throws IOException {
        onBookStructLoadStart(file, firstPart);
        toLoadBookStruct(file, firstPart);
        // The flag is set after toLoadBookStruct returns and before the end hook, so
        // onBookStructLoadEnd already sees it as true. If either earlier hook throws, the flag
        // stays false.
        loadBookStructFinish = true;
        return onBookStructLoadEnd(file, firstPart);
    }

    /**
     * 关闭当前本地图书读取类
     */
    public abstract void close();
    /**
     * 以下是纯虚函数
     */
    public abstract int getCurrentLoadPart();

    protected abstract void onBookStructLoadStart(File file, int firstPart);

    protected abstract void toLoadBookStruct(File file, int part);

    protected abstract boolean onBookStructLoadEnd(File file, int firstPart);

    public abstract PageCursor getFirstCursor();

    public abstract PageCursor getLastCursor();

    public abstract int getOffsetInParagraph(int paragraphIndex);

    public abstract PageSelection getOneSentence(PageCursor cursor);

    public abstract DocinPageRange getOneLine(DocinLocation loc);

    public abstract byte[] getParagraphContentForward(int cursorParagraph, int cursorOffset);

    public abstract byte[] getParagraphContentBackward(int cursorParagraph, int cursorOffset);

    public abstract int getParagraphNum();

    public abstract String getEncoding();

    public abstract String getContentBySelection(PageSelection select);
}
