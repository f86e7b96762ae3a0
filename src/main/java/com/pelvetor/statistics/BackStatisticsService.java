/*
 * A started-only background service that, on each start, uploads the locally stored tracking
 * events and registers the push device token, then stops itself once both jobs have reported.
 * onStartCommand clears two completion flags and runs both jobs on one new thread. Each job
 * reports through a message to a Handler that lives on the thread that created the service. There,
 * handleMessage sets the matching flag and calls killServiceSelf, which calls stopSelf only when
 * both flags are set. Local events are deleted only after a successful upload.
 */
package com.pelvetor.statistics;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.push.PushTokenStore;
import com.pelvetor.statistics.event.LocalEvent;

import java.util.ArrayList;

public class BackStatisticsService extends Service {
    private Context context;
    private CloudAccount controler;
    private BookStoreApi netWoker;
    /**
     * Message codes: the BD pair reports the event upload and the App pair reports the
     * notification registration. The handler's switch only needs the four values to be distinct.
     */
    private final int BDSuccess = 0, BDError = 1, AppSuccess = 3, AppError = 4;

    /**
     * Both flags are reset on every start. killServiceSelf stops the service only when both are
     * true.
     */
    private boolean isBDFinish = false;
    private boolean isAppFinish = false;

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Binding is not supported; the service only runs when started through startService.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
        // Uses the application's shared BookStoreApi instance instead of creating its own.
        netWoker = DocinApplication.getInstance().bsNetWoker;
        controler = new CloudAccount(context);
        Log.i("StatService", "Service is created");
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isBDFinish = false;
        isAppFinish = false;
        // Keeps the network work off the main thread. processAppOperationNetwork is called after
        // processBDOperationNetwork returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                processBDOperationNetwork();
                processAppOperationNetwork();
            }
        }).start();
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // a new start request arrives.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("StatService", "Service is destoryed");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case BDError:
                    isBDFinish = true;
                    killServiceSelf();
                    Log.i("StatService", "BDError");
                    break;
                case BDSuccess:
                    // The events are cleared only here. Every failure path keeps them for the next
                    // run.
                    deleteLocalAllEventData();
                    isBDFinish = true;
                    killServiceSelf();
                    Log.i("StatService", "BDSuccess");
                    break;
                case AppError:
                    isAppFinish = true;
                    killServiceSelf();
                    Log.i("StatService", "AppError");
                    break;
                case AppSuccess:
                    isAppFinish = true;
                    killServiceSelf();
                    Log.i("StatService", "AppSuccess");
                    break;

            }
        }
    };

    /** 删除本地所有埋点数据*/
    private void deleteLocalAllEventData(){

        ShelfDatabase.getInstance().clearEvents();
    }
    
    /** 获取本地所有埋点数据*/
    private ArrayList<LocalEvent> getLocalEventDatas(){
        return ShelfDatabase.getInstance().getEvents();
    }

    /** 处理埋点数据的网络操作
     */
    private void processBDOperationNetwork() {
        // The database is read before the checks, so it is queried even when the upload is then
        // skipped.
        final ArrayList<LocalEvent> localDatas = getLocalEventDatas();
        // One message serves every outcome, because only one branch or callback sends it.
        final Message msg = handler.obtainMessage();

        // The upload needs a refreshed session and CloudSettings.getNetworkType returning 2. Any
        // other case skips the request and reports BDError.
        if(controler.refreshSession() && CloudSettings.getNetworkType(context) == 2){

            if(localDatas != null){

                // An empty list makes no request and is reported as BDError, so nothing is
                // deleted.
                if(localDatas.size() != 0){

                    netWoker.uploadStatistics(new NetCallback.CountCallback() {
                        @Override
                        public void onError(String errorMessage) {
                            msg.what = BDError;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onData(int code) {
                            msg.what = BDSuccess;
                            handler.sendMessage(msg);
                        }
                    }, localDatas);
                }else{

                    msg.what = BDError;
                    handler.sendMessage(msg);
                }
            }else{

                msg.what = BDError;
                handler.sendMessage(msg);
            }
        }else{

            msg.what = BDError;
            handler.sendMessage(msg);
        }
    }

     /** 处理APP网络操作
      */
    private void processAppOperationNetwork(){
        final Message msg = handler.obtainMessage();
        // Registration needs a refreshed session and any network type other than 0.
        if(controler.refreshSession() && CloudSettings.getNetworkType(context) != 0){

            String session = controler.sessionToken;
            final String device_token = PushTokenStore.loadDeviceToken();
            Logger.log("deviceinfo", "DeviceToken = " + device_token);
            netWoker.registerNotification(new NetCallback.StatusCallback() {
                @Override
                public void onError(String errorMessage) {
                    msg.what = AppError;
                    handler.sendMessage(msg);
                }

                @Override
                public void onData(int code) {
                    msg.what = AppSuccess;
                    handler.sendMessage(msg);
                }
            }, device_token, session);
        }else{
            msg.what = AppError;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Called after each result. The service stops only once both jobs have reported, whichever
     * reports last.
     */
    private void killServiceSelf(){

        if(isAppFinish && isBDFinish){
            stopSelf();
        }
    }
}
