/*
 * Finds the installed APK through the application's sourceDir and reads its channel data through
 * ChannelParser, returning null rather than throwing when the path or data can't be had.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 *  APK 渠道信息读取工具类
 *
 */
public final class ChannelUtils {

	@Nullable
	public static String getApkPath(@NonNull Context context) {
		// Any Throwable raised during the lookup is swallowed and reported as a null path.
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo == null) {
				return null;
			}
			String apkPath = appInfo.sourceDir;
			return apkPath;
		} catch (Throwable tr) {
		}
		return null;
	}

	@Nullable
	public static String getChannelOr(@NonNull Context context, @NonNull String defaultChannel) {
		ChannelInfo channelInfo = readChannelInfo(context);
		// The default applies only when no channel data could be read; data that lacks a channel
		// key still returns null.
		if (channelInfo == null) {
			return defaultChannel;
		}
		return channelInfo.getChannel();
	}

	@Nullable
	public static ChannelInfo readChannelInfo(@NonNull Context context) {
		String apkPath = getApkPath(context);
		if (TextUtils.isEmpty(apkPath)) {
			return null;
		}
		File apkFile = new File(apkPath);
		ChannelInfo channelInfo = ChannelParser.parseChannelInfo(apkFile);
		return channelInfo;
	}

	@Nullable
	public static String getChannel(@NonNull Context context) {
		// With a null default, an unreadable APK and a missing channel key both give null.
		return getChannelOr(context, null);
	}
}
