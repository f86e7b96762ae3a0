package app.order;

/**
 * 图书订阅的CallBack接口类
 */
public class OrderListener {
    /**
     * 查询失败通知
     *
     * @param errorCode 错误码
     * @param msg 错误消息
     */
    public void onQueryFailed(int errorCode, String msg) { }

    /**
     * 查询成功通知
     *
     * @param title 图书名称
     * @param price 图书价格
     */
    public void onQuerySucceeded(String title, String price, int bookCount) { throw null; }

    /**
     * 订阅成功
     *
     * @param position 位置
     */
    public void onOrderSucceeded(int position) { }

    /**
     * 订阅失败
     *
     * @param errorCode 错误码
     * @param position 位置
     */
    public void onOrderFailed(int errorCode, int position) { }
}
