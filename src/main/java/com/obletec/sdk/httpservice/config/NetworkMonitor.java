/*
 * Tracks the device's connectivity in static fields and tells interested Handlers when it changes.
 * register stores the context, reads the current network once and subscribes a
 * ConnectivityReceiver to connectivity broadcasts. Each broadcast re-reads the state and posts one
 * Message to every Handler in the handlers map. updateNetworkState turns the active network, the
 * carrier type and the preferred APN proxy into a connected flag and an HttpConfig type. register
 * must run before refresh, because refresh reads the connectivity manager that register sets.
 */
package com.obletec.sdk.httpservice.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obletec.sdk.httpservice.core.ContextHolder;
import com.obletec.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 网络状态监控类
 *
 */
public class NetworkMonitor {
	/** 上下文对象. */
	private static Context context;
	/** 网络信息. */
	private static NetworkInfo networkInfo;
	/** 网络连接状态原因. */
	private static String reason;
	/** 当前网络状态. */
	private static NetworkState state;
	/** 当前网络类型. */
	private static HttpConfig networkType;
	/** 系统连接管理对象(提供查询网络状态、连接状态信息服务). */
	private static ConnectivityManager connectivityManager;
	/** 广播监听器. */
	private static ConnectivityReceiver receiver;
	/** Handler门户. */
	private static HashMap<Handler, Integer> handlers;
	/** 是否注册标志. */
	private static boolean registered;

	/**
	 * Description: 网络连接标识 <br>
	 */
	public enum NetworkState {
		/** 未知. */
		UNKNOWN,
		/** 已连接. */
		CONNECTED,
		/** 未连接. */
		NOT_CONNECTED
	}

	/**
	 * 网络状态切换监听器.
	 * 
	 * 负责从新的ConnectivityManager获取网络状态(NetworkInfo类型)，在进行初始处理后，将其分发给其它进程内线程的Handler.
	 */
	public static class ConnectivityReceiver extends BroadcastReceiver {
		/**
		 * Private, so register is the only place in this class that creates a receiver.
		 */
		private ConnectivityReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity broadcasts that arrive while registered are handled; anything else
			// is logged with the current state and ignored.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)
					&& isRegistered()) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// This info is read apart from the static networkInfo and is used only as the
				// message payload below.
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// Update state.
				refresh();
				// Save reason.
				setReason(intent
						.getStringExtra(ConnectivityManager.EXTRA_REASON));
				// Notify all Handlers.
				Set<Handler> handlers = getHandlers().keySet();
				Iterator<Handler> it = handlers.iterator();
				while (it.hasNext()) {
					Handler target = it.next();
					// The message code comes from the map value, so each Handler gets the code it
					// was added with.
					Message message = Message.obtain(target,
							((Integer) getHandlers().get(target)).intValue());
					// obj is set only when the network is connected; on a lost connection obj
					// stays null, which lets receivers tell the two cases apart.
					if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
						message.obj = info;
					}
					target.sendMessage(message);
				}
			} else {
				Logger.e("NetState", "onReceived() called with "
						+ getNetworkState().toString() + " and " + intent);
				return;
			}
		}
	}

	/**
	 * 设置连接状态原因.
	 * 
	 * @param reason
	 *            网络连接状态原因
	 */
	public static void setReason(String reason) {
		NetworkMonitor.reason = reason;
	}

	/**
	 * 注销广播接收者对象.
	 */
	public synchronized static void unregister() {
		// Only acts while registered. Clearing handlers means getHandlers returns null afterwards,
		// and a later register starts with an empty map.
		if (registered) {
			context.unregisterReceiver(receiver);
			context = null;
			networkInfo = null;
			reason = null;
			registered = false;
			receiver = null;
			handlers = null;

		}
	}

	/**
	 * 获取当前默认接入点Ip.
	 * 
	 * @return 失败返回null.
	 */
	private static String getPreferApnProxy() {

		Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor cursor = null;
		String proxy = null;
		try {
			cursor = context.getContentResolver().query(PREFERRED_APN_URI,
					null, null, null, null);
			if (cursor != null) {
				// If the cursor has no rows, moveToLast fails and getString throws; the catch
				// below then leaves proxy null.
				cursor.moveToLast();
				proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				Logger.f("PROXY IP", "IP = " + proxy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return proxy;
	}

	/**
	 * 更新网络状态.
	 */
	private static void updateNetworkState() {
		// Get state.
		networkInfo = connectivityManager.getActiveNetworkInfo();
		// Without a connected active network the type is reset to UNKNOWN, so a stale WIFI or
		// MOBILE value is not kept.
		if (networkInfo != null && networkInfo.isConnected()) {
			state = NetworkState.CONNECTED;
		} else {
			state = NetworkState.NOT_CONNECTED;
			networkType = HttpConfig.UNKNOWN;
		}
		// Get type.
		if (state == NetworkState.CONNECTED) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				networkType = HttpConfig.WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				int operatorType = CarrierUtil.getCarrierType(context);
				String extraInfo = networkInfo.getExtraInfo();
				// The APN name in extraInfo is checked first; the proxy address is a fallback when
				// the name matches neither value; anything else counts as MOBILE_NET.
				String apnIP = getPreferApnProxy();
				switch (operatorType) {
				// 中国移动
				case 1:
					if ("cmnet".equals(extraInfo)) {
						networkType = HttpConfig.MOBILE_NET;
					} else if ("cmwap".equals(extraInfo)) {
						networkType = HttpConfig.MOBILE_WAP;
					} else if ("10.0.0.172".equals(apnIP)) {
						networkType = HttpConfig.MOBILE_WAP;
					} else {
						networkType = HttpConfig.MOBILE_NET;
					}
					break;
				// 中国联通
				case 2:
					if ("3gnet".equals(extraInfo)) {
						networkType = HttpConfig.MOBILE_NET;
					} else if ("3gwap".equals(extraInfo)) {
						networkType = HttpConfig.MOBILE_WAP;
					} else if ("10.0.0.172".equals(apnIP)) {
						networkType = HttpConfig.MOBILE_WAP;
					} else {
						networkType = HttpConfig.MOBILE_NET;
					}
					break;
				// 中国电信
				case 3:
					if ("ctnet".equals(extraInfo)) {
						networkType = HttpConfig.MOBILE_NET;
					} else if ("ctwap".equals(extraInfo)) {
						// Only this carrier branch also sets a proxy in ContextHolder when it
						// detects WAP.
						networkType = HttpConfig.MOBILE_WAP;
						ContextHolder.setProxy("10.0.0.200");
					} else if ("10.0.0.200".equals(apnIP)) {
						networkType = HttpConfig.MOBILE_WAP;
						ContextHolder.setProxy("10.0.0.200");
					} else {
						networkType = HttpConfig.MOBILE_NET;
					}
					break;
				// Case 0 falls through to the default break; carrier values outside 0 to 3 leave
				// networkType as it was.
				case 0:
					networkType = HttpConfig.OTHER_NETWORKS;
				default:
					break;
				}
				break;
			default:
				// Connected networks that are neither Wi-Fi nor mobile are reported as UNKNOWN.
				networkType = HttpConfig.UNKNOWN;
				break;
			}
		}
	}

	/**
	 * 获取当前网络类型(wap,wifi,net,unknown) <br>
	 * 
	 * @return 网络类型(wap,wifi,net,unknown)
	 */
	public static HttpConfig getNetworkType() {
		return networkType;
	}

	/**
	 * 注册接收监听
	 * 
	 * @param ctx
	 *            系统上下文对象
	 */
	public synchronized static void register(Context ctx) {
		// A second call while registered is ignored, even with a different context.
		if (!registered) {
			context = ctx;
			receiver = new ConnectivityReceiver();
			handlers = new HashMap<Handler, Integer>();
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// State is computed before the receiver is registered, so the getters have values
			// before the first broadcast arrives.
			updateNetworkState();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	/**
	 * 获取是否已经注册广播接收者对象标志
	 * 
	 * @return 是否已经注册标志
	 */
	public static boolean isRegistered() {
		return registered;
	}

	/**
	 * 获取网络连接状态.
	 * 
	 * @return 返回枚举值
	 */
	public static NetworkState getNetworkState() {
		return state;
	}

	/** 返回系统上下文对象. */
	public static Context getContext() {
		return context;
	}

	/** 刷新函数. */
	public static void refresh() {
		updateNetworkState();
	}

	/** Handker门户获取函数. */
	public static HashMap getHandlers() {
		// A raw map from Handler to message code; callers add entries here to be notified. It is
		// null before register and after unregister.
		return handlers;
	}
}
