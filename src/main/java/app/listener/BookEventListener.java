package app.listener;

import app.document.PlayDocument;

/**
 * 书籍事件监听器
 */
public interface BookEventListener {

    /**
     * 书籍事件回调
     * @param book 触发事件的书籍
     */
    void onBookEvent(PlayDocument book);
}
