/*
 * Carries one reading mark: an exact BookLocation plus display text for the chapter title, the
 * quoted content and a location string.
 */
package app.notify;

import app.reader.data.BookLocation;

/**
 * 阅读标记
 */
public class ReadMark {
    /**
     * 章节标题
     */
    public String chapterTitle;
    /**
     * 阅读内容
     */
    public String content;
    /**
     * 书本位置
     */
    public BookLocation position;
    /**
     * 章节位置
     */
    public String location;

    public String getContent() {
        return content;
    }

    public BookLocation getPosition(){
        return position;
    }

    /**
     * location is free text rather than a position. ReadProgressEntity fills it from locationinfo,
     * which is 全书: followed by the progress text.
     */
    public String getLocation() {
        return location;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setPosition(BookLocation position) {
        this.position = position;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
