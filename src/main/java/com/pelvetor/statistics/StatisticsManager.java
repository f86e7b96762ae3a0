/*
 * Records analytics events as rows in the local ShelfDatabase and starts BackStatisticsService,
 * which uploads them. Recording and starting both require CloudAccount.refreshSession to return
 * true; otherwise the call does nothing.
 */
package com.pelvetor.statistics;

import android.content.Context;
import android.content.Intent;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.statistics.event.BookEventInfo;
import com.pelvetor.statistics.event.LocalEvent;

import org.json.JSONObject;

public class StatisticsManager {


    private Context context;
    private CloudAccount controller;

    private BookStoreApi netWorker;

    private StatisticsManager(Context context){

        this.context = context;
        controller = new CloudAccount(this.context);
        netWorker = DocinApplication.getInstance().bsNetWoker;
    }

    /**
     * Returns a new instance on every call; instances are not shared.
     */
    public static StatisticsManager create(Context context){
        return new StatisticsManager(context);
    }

    /**
     * 统计埋点，保存本地
     */
    public void logEvent(String type, BookEventInfo eventInfo){

        // Without a refreshed session the event is dropped, not kept for later.
        if(controller.refreshSession()){
            LocalEvent localEvent = new LocalEvent();
            localEvent.setType(type);
            JSONObject json = eventInfo.getJsonObject();
            localEvent.setExtra_info(json);
            // The uid field is filled with the session token that refreshSession has just checked.
            localEvent.setUid(controller.sessionToken);
            ShelfDatabase.getInstance().insertEvent(localEvent);
        }
    }

    /**
     * Drops the events stored for upload, so that none is sent for an account that logs out.
     */
    public void reset(){
        ShelfDatabase.getInstance().clearEvents();
    }

    /**
     * 启动后台服务
     */
    public void startBackService(){

        // The upload service is started only for a signed-in session. This avoids starting a
        // service that would then skip both jobs.
        if(controller.refreshSession()){
            Intent myService = new Intent(context, BackStatisticsService.class);
            myService.setAction("com.pelvetor.statistics");
            context.startService(myService);
        }
    }
}
