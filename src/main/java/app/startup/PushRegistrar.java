/*
 * Sets up the push SDK in one call. It registers with a callback that stores the device token,
 * sets a click handler that can bring the app to the front, and sets a message handler that shows
 * each notification and then hands it to the survey handler. It also caps the visible
 * notifications and sets a mute period, using the base application context throughout.
 */
package app.startup;

import android.content.Context;
import android.content.Intent;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.reader.base.base.BaseApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import app.push.DeviceTokenStore;
import app.push.PushMessageHandler;
import app.survey.SurveyPushHandler;
import util.Logger;

/**
 * 推送 SDK 注册和消息处理注册
 * <p>
 * 封装推送的 register、setNotificationClickHandler、setMessageHandler、
 * setDisplayNotificationNumber、setMuteDurationSeconds 全部流程。
 */
public class PushRegistrar {

    /**
     * 初始化推送注册、点击处理、消息处理、免打扰设置
     */
    public static void registerPush() {
        Context context = BaseApplication.getContext();
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //注册推送服务
        mPushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Logger.d("UmengPushHelper", "device_token= " + deviceToken);
                // The token is saved only here on success; a failed registration saves nothing and
                // this code does not retry it.
                DeviceTokenStore.saveDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });

        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                PushMessageHandler handler = new PushMessageHandler(context, uMessage);
                // Only messages that routeMessage() accepts bring the app forward.
                // When getLastActivity() is null, the app's launcher intent is used instead.
                if(handler.routeMessage()) {
                    Intent intent;
                    if (DocinApplication.getInstance().getLastActivity() != null) {
                        intent = new Intent(context,
                                DocinApplication.getInstance().getLastActivity().getClass());
                    } else {
                        intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    }
                    // MAIN and LAUNCHER together with NEW_TASK and RESET_TASK_IF_NEEDED make this
                    // start behave like a launcher tap, so a running task comes to the front.
                    // NEW_TASK is also required when starting an activity from a context that is
                    // not an activity.
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);

                }
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {

            }
        });

        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                Logger.d("UmengPushHelper", "dealWithNotificationMessage");
                // The superclass call comes first so the SDK's default notification display still
                // happens, and the survey handler then sees every notification message.
                super.dealWithNotificationMessage(context, uMessage);
                SurveyPushHandler.handleSurveyPush(uMessage);
            }
        });

        /* 最多显示10条通知，通知免打扰：30s */
        //设置显示在通知栏的通知数量
        mPushAgent.setDisplayNotificationNumber(10);
        //设置通知免打扰持续时长（秒）
        mPushAgent.setMuteDurationSeconds(30);
    }
}
