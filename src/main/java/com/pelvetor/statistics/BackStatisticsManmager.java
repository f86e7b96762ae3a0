/*
 * Records reading, collecting, purchase and download events for the logged-in user, and starts the
 * background statistics service. Both methods check login at call time and do nothing for a guest.
 * getinstance builds a new manager on every call, each with its own CloudUserControler, so
 * instances share no state. Events are written to the local database through DatabaseModel,
 * stamped with the controller's uid.
 */
package com.pelvetor.statistics;

import android.content.Context;
import android.content.Intent;

import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.statistics.bean.EventData;

public class BackStatisticsManmager {
    /**
     * Event type codes "1" to "7", passed as the Type argument and stored in EventData.
     */
    public static final String EventType_Read_Document = "1";
    public static final String EventType_Read_Book = "2";
    public static final String EventType_Read_LocalBook = "3";
    public static final String EventType_Collect_Document = "4";
    public static final String EventType_Purchase_Book = "5";
    public static final String EventType_Download_Document = "6";
    public static final String EventType_Download_Book = "7";

    private Context context;
    private CloudUserControler controler;

    private BackStatisticsManmager(Context context) {
        this.context = context;
        controler = new CloudUserControler(context);
    }


	/* BackStatisticsManmager
	 * @Title： getinstance
	 * @Description： 返回统计管理器实例对象
	 * @return BackStatisticsManmager
	 */
    public static BackStatisticsManmager getinstance(Context context) {
        // Returns a fresh object on every call, not a shared instance, so the login state is read
        // anew each time.
        return new BackStatisticsManmager(context);
    }

    /* void
     * @Title： addEventDataToLocal
     * @Description： 登录时添加事件对象到数据库
     */
    public void addEventDataToLocal(String Type, String document_id, String book_id, String local_book) {
        // Events from a guest are dropped, not kept until a later login.
        if (controler.isLogin()) {
            EventData eventData = new EventData();
            eventData.setType(Type);
            eventData.setBook_id(book_id);
            eventData.setLocal_book(local_book);
            eventData.setDocument_id(document_id);
            eventData.setUid(controler.uid);
            DatabaseModel.getInstance().insertEventData(eventData);
        }
    }

    /* void
     * @Title： startStatisticsService
     * @Description： 登录时启动后台统计服务
     */
    public void startStatisticsService() {
        if (controler.isLogin()) {
            // The explicit class picks the service; the action is set on the intent as well.
            Intent intent = new Intent(context, BackStatisticsService.class);
            intent.setAction("com.pelvetor.statistics");
            context.startService(intent);
        }
    }
}
