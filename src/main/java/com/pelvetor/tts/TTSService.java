/*
 * Foreground service that stays alive during read-aloud. onCreate registers a PhoneReceiver for
 * outgoing-call broadcasts and posts a low-priority play notification naming the last opened book.
 * onDestroy unregisters that receiver and removes the notification. Binding is not supported.
 */
package com.pelvetor.tts;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zenvivel.mmbookreader.MMBookReader;

import app.notify.BookInfo;

import app.cache.BookShelfHelper;

import util.Logger2;

public class TTSService extends Service {

    public static final int NOTIFICATION_ID = 1001;
    private static final String TAG = "TTSService";

    private BroadcastReceiver callReceiver;


    private void startForeground(Service service) {
        BookInfo lastBookInfo = BookShelfHelper.lastBookInfo;
        // An empty name is used when no book is recorded, which gives the text "正在阅读---".
        String bookName = "";
        if (lastBookInfo == null)
            bookName = "";
        else
            bookName = lastBookInfo.stripNameExtension();
        //用于点击通知后直接启动进入对应的页面
        Intent intent = new Intent(service, MMBookReader.class);
        // The intent matches the launcher's MAIN/LAUNCHER intent. With NEW_TASK and
        // RESET_TASK_IF_NEEDED, a tap on the notification brings back the app's existing task if
        // one is running.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
                intent, 0);
        //创建 NotificationCompat.Builder 对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "NotificationChannel_Play");
        builder
                .setTicker("语音阅读")
                .setSmallIcon(R.drawable.play_notification)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MIN)//将优先级设置为最小
                .setAutoCancel(true)
                .setContentTitle("豆丁书房")
                .setContentText("正在阅读" + "---" + bookName)
                .setContentIntent(pendingIntent);
        //发送通知
        service.startForeground(NOTIFICATION_ID, builder.build());
    }




    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.logWithTag(TAG, "服务创建了");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        callReceiver = new PhoneReceiver();
        // The receiver lives as long as the service and is paired with the unregister in
        // onDestroy. That method nulls the field afterwards, so the unregister runs only once.
        registerReceiver(callReceiver, intentFilter);
        startForeground(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logWithTag(TAG, "服务关闭了");
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A started-only service: returning null refuses any bind request.
        return null;
    }
}
