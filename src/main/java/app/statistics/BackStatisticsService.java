/*
 * Singleton that uploads three batches of local statistics on one worker thread: action records
 * from the events table, a notification registration carrying the device token and the user
 * address, and ad click records. start clears three busy flags together, and the main handler sets
 * each one back as its upload reports. So a new run can begin only after all three uploads have
 * posted a result. Results arrive as Message codes: the events upload uses the bd codes, the
 * registration uses the app codes, and the ad upload uses the ad codes.
 */
package app.statistics;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import ad.AdClickInfo;
import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.push.DeviceTokenStore;
import app.storage.BookDao;
import com.pelvetor.reader.base.base.BaseApplication;
import app.stats.ActionRecord;
import java.util.ArrayList;
import util.DateTimeHelper;
import util.Logger;

/**后台统计消息类，负责用户统计数据的收集和发送*/
public class BackStatisticsService {
	
	private static final String TAG = "BackStatisticsService";
	
	private final BookStoreApi sender;
	
	private final UserAccountManager statsStore;
	
	/**
	 * The holder builds the instance on the first call, and the field-initialized Handler is
	 * created with it, so it binds to the looper of that calling thread.
	 */
	public static BackStatisticsService getInstance() {
		return SingletonHolder.get();
	}
	/*初始化单例对象*/
	private BackStatisticsService() {
		sender = BookStoreApi.getInstance();
		statsStore = new UserAccountManager(BaseApplication.getContext());
	}

	private static class SingletonHolder {
		private static final BackStatisticsService INSTANCE = new BackStatisticsService();

		public static BackStatisticsService get() {
			return INSTANCE;
		}
	}

	/** 消息处理Code*/
	private final int bdSuccessCode = 0;
	/**
	 * Each pair of codes resets one flag in the handler: 0 and 1 reset bdProgress, 3 and 4 reset
	 * appProgress, 5 and 6 reset adProgress.
	 */
	private final int bdErrorCode = 1;
	private final int appSuccessCode = 3;
	private final int appErrorCode = 4;
	private final int adSuccessCode = 5;
	private final int adErrorCode = 6;
	
	/**
	 * 回调中处理消息
	 * */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Every upload outcome ends here. Each case sets its busy flag back to true, which lets
		// start() run again. Only a successful events report clears the local events table, so
		// failed events are kept for the next run.
		@Override
		public void handleMessage(Message msg) {
			// Only the no-data messages carry a String; callback messages carry none, so their log
			// lines get an empty suffix.
			String message = msg.obj instanceof String ? (String) msg.obj : "";
			switch (msg.what) {
			case bdSuccessCode:
				clearLocalRecords();
				bdProgress = true;
				// 日志记录
				Logger.info(TAG, "BDSuccess " + message);
				break;
			case bdErrorCode:
				bdProgress = true;
				Logger.error(TAG, "BDError " + message);
				break;
			case appSuccessCode:
				appProgress = true;
				Logger.info(TAG, "AppSuccess " + message);
				break;
			case appErrorCode:
				appProgress = true;
				Logger.info(TAG, "AppError " + message);
				break;
			case adSuccessCode:
				adProgress = true;
				Logger.error(TAG, "AdStatisticsDataSuccess " + message);
				break;
			case adErrorCode:
				adProgress = true;
				Logger.error(TAG, "AdStatisticsDataError " + message);
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * true means idle. All three flags start true, so the first start() call runs.
	 */
	private boolean bdProgress = true;
	
	private boolean appProgress = true;
	
	private boolean adProgress = true;
	
	/**
	 * @param callback 如果传递的CallBack不为null，则在百度推送统计发送成功之后 调用CallBack的run方法
	 * */
	public void start(final Runnable callback) {
		// A call made while any earlier upload has not reported is only logged, and its callback
		// is never run.
		if (appProgress && bdProgress && adProgress) {
			appProgress = false;
			bdProgress = false;
			adProgress = false;

			Logger.info(TAG, "开始统计....");
			// Runs off the calling thread; the three uploads are called in this order, and each
			// one reports to the handler on its own.
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadAppStats();
					uploadBdStats(callback);
					uploadAdStats();
				}
			}).start();
		} else {
			Logger.error(TAG, "上次统计请求尚未结束....");
		}
	}
	
	private void uploadAdStats() {
		// 如果是广告相关数据 直接上传
		ArrayList<AdClickInfo> list = getAdStats();
		// An empty or null list still posts a message so that adProgress is reset. Without it,
		// start() would stay blocked.
		if (list == null || list.isEmpty()) {
			Message msg = Message.obtain();
			msg.what = adErrorCode;
			msg.obj = "无数据";
			handler.sendMessage(msg);
		} else {
			sender.reportAdStatistics(list, new Callback2.VoidCallback() {

				@Override
				public void onDone() {
					Message msg = Message.obtain();
					msg.what = adSuccessCode;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(String message) {
					// The error text is not passed on, so the handler logs an empty message.
					Message msg = Message.obtain();
					msg.what = adErrorCode;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	private void uploadBdStats(@Nullable final Runnable callback) {
		// 判断是否有数据连接
		if (CloudSettings.getNetworkType(BaseApplication
				.getContext()) == 0) {
			Message msg = Message.obtain();
			msg.what = appErrorCode;
			msg.obj = "无数据";
			handler.sendMessage(msg);
			return;
		}
		// 百度推送数据上传
		String address = "0";
		// The address stays "0" unless syncUserInfo returns true, in which case the account
		// manager's userAddress is sent.
		if (statsStore.syncUserInfo()) {
			address = statsStore.userAddress;
		}
		String deviceToken = DeviceTokenStore.getDeviceToken();
		// 网络请求
		sender.registerNotification(new Callback2.CountCallback() {

			@Override
			public void onError(String message) {
				// appError
				Message msg = Message.obtain();
				msg.what = appErrorCode;
				handler.sendMessage(msg);
			}

			@Override
			public void onCount(int count) {
				// appSuccess
				Message msg = Message.obtain();
				msg.what = appSuccessCode;
				handler.sendMessage(msg);
				if (callback != null) {
					// Runs right after the success message is queued, so it may run before the
					// handler has set appProgress back.
					callback.run();
				}

			}
		}, deviceToken, address);
	}
	private void uploadAppStats() {
		// 上传程序操作数据到服务器
		ArrayList<ActionRecord> list = getAppStats();
		// An empty list still posts a message so the busy flag is reset and start() is not blocked.
		if (list == null || list.isEmpty()) {
			Message msg = Message.obtain();
			msg.what = bdErrorCode;
			msg.obj = "无数据";
			handler.sendMessage(msg);
		} else {
			Logger.debug("BackStatisticsManager",
					"发送网络请求.." + DateTimeHelper.currentTime());
			Logger.debug("BackStatisticsManager", list.toString());
			// Any onStatus call, whatever its status code, counts as success, and the handler then
			// clears the events table.
			sender.reportBackStatistics(new Callback2.StatusCallback() {
				@Override
				public void onStatus(int statusCode) {
					// bdSuccess
					Message msg = Message.obtain();
					msg.what = bdSuccessCode;
					handler.sendMessage(msg);
				}
				@Override
				public void onError(String message) {
					// bdError
					Message msg = Message.obtain();
					// The events table is left untouched, so the same records are sent again on
					// the next run.
					msg.what = bdErrorCode;
					handler.sendMessage(msg);
				}
			}, list);
		}
	}
	
	/**上传完成后，清除本地数据*/
	private void clearLocalRecords() {
		BookDao.getInstance().clearEventData();
	}
	
	/**获取广告统计数据*/
	private ArrayList<AdClickInfo> getAdStats() {
		// Reads the ad records stored by the BookDao singleton; a null or empty result is reported
		// as no data.
		return BookDao.getInstance().getAdStatistics();
	}
	
	private ArrayList<ActionRecord> getAppStats() {
		return BookDao.getInstance().getEvents();
	}
}
