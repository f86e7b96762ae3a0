// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): one chapter and the page of text it came with.
package com.obletec.sdk.model;

import java.io.Serializable;

public class ChapterInfo implements Serializable {
    private String chapterID;
    private String chapterName;
    private int type;
    private String volumnID;
    private String volumnName;
    private String pageContent;
    private int totalPage;

    public String getChapterID() {
        return chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getType() {
        return type;
    }

    public String getVolumnID() {
        return volumnID;
    }

    public String getVolumnName() {
        return volumnName;
    }

    public String getPageContent() {
        return pageContent;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
