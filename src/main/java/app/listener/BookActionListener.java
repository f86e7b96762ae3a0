package app.listener;

import app.document.PlayDocument;

/**
 * 书籍操作监听器
 */
public interface BookActionListener {

    /**
     * 选中/取消选中书籍回调
     * @param book 操作的书籍
     * @param selected 是否选中
     */
    void onBookToggled(PlayDocument book, boolean selected);

    /**
     * 打开书籍回调
     * @param book 要打开的书籍
     */
    void onBookOpen(PlayDocument book);

    /**
     * 标签变化回调
     * @param label 当前标签
     */
    void onTagChanged(String label);
}
