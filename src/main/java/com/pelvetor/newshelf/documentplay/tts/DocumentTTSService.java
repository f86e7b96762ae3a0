/*
 * Runs document text-to-speech playback as a foreground service. onCreate registers the service
 * with RxBus and a receiver for outgoing-call broadcasts, then posts an ongoing notification
 * titled with the cached play document. onDestroy undoes each of those steps. Binding returns a
 * TtsBinder, which declares no members, so a bound client gets a connection but no methods through
 * it.
 */
package com.pelvetor.newshelf.documentplay.tts;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.cache.BookShelfHelper;
import app.document.PlayDocument;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.tts.PhoneReceiver;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import util.Logger2;

public class DocumentTTSService extends Service {

    private static final String TAG = "TTSService";

    public static final int NOTIFICATION_ID = 1006;

    /**
     * Created once in the constructor; every onBind call returns this same instance.
     */
    private final TtsBinder mDocumentTTSServiceBinder;
    private Notification mNotification;

    public class TtsBinder extends Binder {

    }

    public DocumentTTSService() {
        this.mDocumentTTSServiceBinder = new TtsBinder();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return this.mDocumentTTSServiceBinder;
    }

    private void startForeground(Service service) {
        // The title comes from the shelf cache's current play document; when nothing is cached it
        // stays "", and the notification shows an empty title.
        PlayDocument playDocument = BookShelfHelper.cachedState;
        String title = "";
        if (playDocument != null) {
            title = playDocument.title;
        }
        long when = System.currentTimeMillis();
        NotificationCompat.Builder notice = new NotificationCompat.Builder(this);
        notice.setTicker("语音阅读");
        // 设置通知的图标
        notice.setSmallIcon(R.drawable.ico);
        notice.setWhen(when);
        notice.setAutoCancel(true);//单击自动取消
        // 自定制的remoteviews
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.doc_play_notification);
        views.setTextViewText(R.id.txt_title, title);
        notice.setContent(views);

        // Tapping the notification opens DocinHomeActivity, with request code 0 and no
        // PendingIntent flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, new Intent(service, DocinHomeActivity.class), 0);
        notice.setContentIntent(pendingIntent);
        mNotification = notice.build();

        // This id is the notification that stopForeground(true) in onDestroy removes.
        service.startForeground(NOTIFICATION_ID, mNotification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log(TAG, "服务创建了");

        // Registration is needed for the @Subscribe method below to receive events; onDestroy
        // unregisters it.
        RxBus.get().register(this);
        // The receiver is kept in a field so onDestroy can unregister it. Nulling it there keeps a
        // second onDestroy from unregistering it twice.
        callReceiver = new PhoneReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(callReceiver, filter);
        
        // Promotes the service to the foreground last, after the bus and receiver registrations.
        startForeground(this);
    }

    private BroadcastReceiver callReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log(TAG, "服务关闭了");
        RxBus.get().unregister(this);
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }
        stopForeground(true);
    }

    /**
     * Receives "DOCUMENT TTS CHANGE" events on the main thread; the body takes no action with the
     * state value.
     */
    @Subscribe(tags = {
            @Tag("DOCUMENT TTS CHANGE")
    }, thread = EventThread.MAIN_THREAD)
    public void updatePlayDocumentTitle(Integer state) {
    }
}
