package com.zenvivel.bookreader.bean;

/**
 * 电子书游标
 */
public class PageCursor implements Comparable<PageCursor> {

    /**
     * -1 means the cursor is not a stored record.
     */
    public long dbId = -1;//根据数据库自动生成的ID
    public String dbContent = "";//当前记录（BOOMARK、SELECT、NOTE等）的内容
    public BookDrawType mDrableType = BookDrawType.text;//当前记录的类型（文字还是图片）

    public int fileIndex;
    public int paraIndex;
    public int paraOffset;

    public int _fileOffset;//文档游标，相对CUR文档的偏移量

    public int _pageLineIndex;//行号
    public int _lineCharIndex;//在行中的字符位置

    public int positionX;
    public int positionY;
    public int width;


    public PageCursor() {
        super();
    }

    public PageCursor(int fileIndex) {
        super();
        // A negative file index is clamped to 0.
        this.fileIndex = Math.max(0, fileIndex);
    }

    public PageCursor(int paraIndex, int paraOffset) {
        super();
        this.paraIndex = paraIndex;
        this.paraOffset = paraOffset;
    }

    public PageCursor(int fileIndex, int paraIndex, int paraOffset) {
        super();
        this.fileIndex = fileIndex;
        this.paraIndex = paraIndex;
        this.paraOffset = paraOffset;
    }

    @Override
    public PageCursor clone() {
        PageCursor cl = new PageCursor();
        cl.fileIndex = fileIndex;
        cl.paraIndex = paraIndex;
        cl.paraOffset = paraOffset;

        cl._fileOffset = _fileOffset;
        cl._pageLineIndex = _pageLineIndex;
        cl._lineCharIndex = _lineCharIndex;

        cl.positionX = positionX;
        cl.positionY = positionY;
        cl.width = width;

        cl.mDrableType = mDrableType;
        return cl;
    }

    public long compareValue() {
        // Sort key in file, paragraph, offset order; file 1, paragraph 2, offset 3 gives 2251799813685248
        // + 2097152 + 3 = 2251799815782403. The order holds only while paraOffset stays below 1048576 and
        // fileIndex below 4096, otherwise the fields overlap.
        return ((long) fileIndex << 51) + ((long) paraIndex << 20) + paraOffset;
    }

    @Override
    public int compareTo(PageCursor mPageCursor) {
        // The keys are compared directly, so their difference never has to fit in an int.
        return Long.compare(compareValue(), mPageCursor.compareValue());
    }

    @Override
    public String toString() {
        // fileIndex is not shown.
        return "[" + paraIndex + ", " + paraOffset + "]";
    }

}
