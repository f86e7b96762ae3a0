package app.listener;

import app.document.PlayDocument;

/**
 * 书籍索引监听器
 */
public interface BookIndexListener {

    /**
     * 索引位置回调
     * @param book 定位到的书籍
     * @param position 在列表中的位置
     */
    void onBookIndexChanged(PlayDocument book, int position);
}
