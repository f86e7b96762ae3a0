/*
 * Plain holder of per-book reading statistics: last read time, counts of chapters, words,
 * bookmarks, notes and highlights, a remark and a sort position. No value is derived from another;
 * each is whatever the caller sets.
 */
package app.notify;

/**
 * 阅读信息
 */
public class ReadStatsEntity {
    /**
     * 阅读时间
     */
    public long lastReadTime;
    /**
     * 阅读章节
     */
    public int chapterCount;
    /**
     * 阅读字数
     */
    public int wordCount;
    /**
     * 阅读浏览
     */
    public int bookmarkCount;
    /**
     * 阅读笔记
     */
    public int noteCount;
    /**
     * 阅读高亮
     */
    public int highlightCount;
    /**
     * 阅读标记
     */
    public String remark;
    /**
     * 阅读序列
     */
    public int sortOrder;

    public String getRemark() {
        return remark;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getWordCount(){
        return wordCount;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    /**
     * lastReadTime is a long and stays 0 until set.
     */
    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * sortOrder and highlightCount have setters but no getters, so they can only be read through
     * the public fields.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setWordCount(int wordCount){
        this.wordCount = wordCount;
    }

    public void setBookmarkCount(int bookmarkCount) {
        this.bookmarkCount = bookmarkCount;
    }


    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setHighlightCount(int highlightCount) {
        this.highlightCount = highlightCount;
    }

}
