/*
 * Starts the analytics SDK with the key and secret from NetworkStatus and the channel read from
 * the APK, falling back to a fixed name when no channel data can be read.
 */
package app.startup;

import android.content.Context;

import com.pelvetor.reader.base.base.BaseApplication;
import com.umeng.commonsdk.UMConfigure;

import app.channel.ChannelUtils;
import network.NetworkStatus;

/**
 * Umeng SDK 初始化
 */
public class UmengInitializer {

    /**
     * 初始化 Umeng SDK
     */
    public static void initUmengSdk() {
        Context ctx = BaseApplication.getContext();
        // If the APK has channel data without a channel key, the channel passed on is null.
        String channel = ChannelUtils.getChannelOr(ctx, "DocIn");
        UMConfigure.init(ctx, NetworkStatus.appKey, channel,
                UMConfigure.DEVICE_TYPE_PHONE, NetworkStatus.appSecret);
    }
}
