package app.listener;

import app.document.PlayDocument;

/**
 * 书籍状态监听器
 */
public interface BookStateListener {

    /**
     * 书籍名称变更回调
     * @param book 变更后的书名
     */
    void onNameChanged(String book);

    /**
     * 书籍选中状态变更回调
     * @param book 选中的书籍
     * @param isChecked 是否选中
     */
    void onBookChecked(PlayDocument book, boolean isChecked);
}
