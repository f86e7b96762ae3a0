/*
 * Plain holder for one chapter's title, integer index and link, with getters and setters over
 * public fields; index stays 0 until it is set.
 */
package app.model2;

public class ChapterItem {
    public String title; // 标题
    public int index; // 标识
    public String url; // 链接

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
