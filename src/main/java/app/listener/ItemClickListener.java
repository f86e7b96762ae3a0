package app.listener;

/**
 * 列表项点击回调
 * @param <T> 列表数据类型
 */
public interface ItemClickListener<T> {

    /**
     * 点击事件回调
     * @param log 被点击的数据项
     */
    void onItemClick(T log);

    /**
     * 删除按钮点击事件回调
     * @param log 要删除的数据项
     * @param position 列表中的位置
     */
    void onItemRemoveClick(T log, int position);
}
