/*
 * Carries out the play/pause, next and open commands sent as broadcasts with fixed action strings.
 * Before any command it checks the running tasks for this app's package. If none is found, it
 * removes the player notification and does nothing else. Otherwise it drives the shared
 * XiMaPlayerManager singleton, or opens the track-playing screen for the current sound's album.
 */
package com.pelvetor.xmly.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.xmly.activity.XMLYTrackPlayingActivity;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;

import java.util.List;

public class PlayerControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The running check comes first, so no player call is made while no task of this app is
        // found.
        boolean isAPPRuning = isAppRunning(context, DocinApplication.getContext().getPackageName());
        if(!isAPPRuning){
            NotificationManager manager = (NotificationManager) DocinApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 32131 so its controls go away when there is nothing
            // to act on.
            manager.cancel(32131);
            return;
        }
        XiMaPlayerManager playerManager = XiMaPlayerManager.getInstance();
        String action = intent.getAction();
        // Pause takes priority. A play request with no network only shows a toast and leaves the
        // player untouched.
        if ("com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_PLAY_PAUSE".equals(action)) {
            if (playerManager.isPlaying()) {
                playerManager.pause();
            }else if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils2.showToast(DocinApplication.getInstance().getApplicationContext(),"网络连接错误，请检查网络");
            } else {
                // From the stopped state the current sound is passed in explicitly; otherwise the
                // no-argument play() is used.
                if (playerManager.isStop()) {
                    playerManager.play(playerManager.getCurrentSound());
                } else {
                    playerManager.play();
                }
            }
        } else if ("com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_PLAY_NEXT".equals(action)) {
            // A next request at the end of the list is ignored rather than passed on to the
            // player.
            if (playerManager.hasNextSound()) {
                playerManager.playNext();
            }
        } else if ("com.ximalaya.ting.android.opensdk.test.constants.ACTION_CONTROL_OPEN".equals(action)) {
            // Without a current sound there is no album to read an id from, so nothing is opened.
            if(XiMaPlayerManager.getInstance().getCurrentSound() == null){
                return;
            }
            Intent intentOp = new Intent(context, XMLYTrackPlayingActivity.class);
            // The album id is sent as a String extra under the key albumId.
            intentOp.putExtra("albumId", "" + XiMaPlayerManager.getInstance().getCurrentSound().getAlbum().getAlbumId());
            // A receiver's context is not an Activity, so the new activity has to be started in a
            // new task.
            intentOp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentOp);
        }
    }

    /**
     * Checks at most 100 running tasks and returns true at the first one whose top or base
     * activity belongs to the package. An empty list gives false.
     */
    private boolean isAppRunning(Context context, String packageName) {
        boolean isAppRuning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
                isAppRuning = true;
                break;
            }
        }
        return isAppRuning;
    }
}
