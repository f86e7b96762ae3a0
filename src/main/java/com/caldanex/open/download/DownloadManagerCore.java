/*
 * Schedules downloads keyed by URL across three static maps (running, paused and waiting),
 * allowing at most five running at once and announcing changes as broadcasts. getInstance creates
 * the single instance and, whenever all three maps are empty, refills them from the DownloadModel
 * given to setDownloadMode, so that setter must run first. Start, add, pause and remove calls move
 * tasks between the maps under one reentrant lock, and calls that free a running slot then call
 * startWaitingTask to promote one waiting task. saveAllTaskStatus writes every held task back as
 * paused and empties the maps.
 */
package com.caldanex.open.download;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 控制类
 * 
 * 对所有的下载任务进行调度控制、制定下载策略
 */
public class DownloadManagerCore {
	private static DownloadModel mDbService;// 数据库操作Service
	/**
	 * 核心要点：制定下载策略 如同一时刻只能下载5个任务，其他任务等待
	 */
	private static final int MAX_RUNNING_SIZE = 5;// 同一时刻允许的最大下载任务数
	/**
	 * 1、运行列表
	 */
	private static Map mRunningTaskMap = new ConcurrentHashMap();// <url,DownloadTask>

	/**
	 * 2、暂停列表
	 */
	private static Map mPauseTaskMap = new ConcurrentHashMap();// <url,DownloadTask>

	/**
	 * 3、等待运行列表
	 */
	private static Map mWaitingTaskMap = new ConcurrentHashMap();// <url,DownloadTask>

	private static DownloadManagerCore mDownloadManager;
	/**
	 * 与外部交换使用 广播信息
	 */
	public static String ACTION_DOWNLOAD = "android.intent.action.DOWNLOAD_BROADCAST";

	/**
	 * 临时文件夹
	 */
	public static String DOWNLOAD_FILE_PATH_TEMP = "caldanex/books/temp/";
	public static String DOWNLOAD_FILE_PATH_FORMAT = "caldanex/books/";
	/**
	 * Being reentrant lets startDownloadTask call addDownloadTask, and the pause and remove
	 * methods call startWaitingTask, while already holding it.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private static Context mContext;

	private DownloadManagerCore(Context context) {
		super();
		mContext = context;
	}

	public static void setDownloadMode(DownloadModel mDbService) {
		DownloadManagerCore.mDbService = mDbService;
	}

	/**
	 * Returns a copy made at call time, so later moves don't show in it and changing it leaves the
	 * scheduler untouched.
	 */
	public static Map getWaitingTask() {
		Map map = new ConcurrentHashMap();
		map.putAll(mWaitingTaskMap);
		return map;
	}

	public static Map getPauseTask() {
		Map map = new ConcurrentHashMap();
		map.putAll(mPauseTaskMap);
		return map;
	}

	public static Map getRuningTask() {
		Map map = new ConcurrentHashMap();
		map.putAll(mRunningTaskMap);
		return map;
	}

	/**
	 * Sums the sizes of the chosen maps; with 3 running, 1 paused and 2 waiting, (true, false,
	 * true) gives 5.
	 */
	public static int getCountForTask(boolean runingtask, boolean pausetask,
			boolean waitingtask) {
		int count = 0;
		if (runingtask) {
			count += mRunningTaskMap.size();
		}
		if (pausetask) {
			count += mPauseTaskMap.size();
		}
		if (waitingtask) {
			count += mWaitingTaskMap.size();
		}
		return count;
	}

	/**
	 * The instance is built once with the first context passed; later contexts are ignored. The
	 * database reload runs on any call that finds all three maps empty, not just the first.
	 */
	public static DownloadManagerCore getInstance(Context context) {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManagerCore(context);
		}
		if (mRunningTaskMap.size() == 0 && mPauseTaskMap.size() == 0 && mWaitingTaskMap.size()==0) {
			// 初始化任务状态
			initAllTaskStatus();
		}
		return mDownloadManager;
	}

	/**
	 * 删除所有未下载完成的任务
	 */
	public void removeAllUncompleted() {
		// Only running and waiting tasks get pause(); paused ones are simply dropped by the clear,
		// and then every uncompleted database record is deleted.
		try {
			lock.lock();
			Iterator it = mRunningTaskMap.values().iterator();
			while (it.hasNext()) {
				DownloadTask task = (DownloadTask) it.next();
				task.pause();
			}
			it = mWaitingTaskMap.values().iterator();
			while (it.hasNext()) {
				DownloadTask task = (DownloadTask) it.next();
				task.pause();
			}
			mRunningTaskMap.clear();
			mWaitingTaskMap.clear();
			mPauseTaskMap.clear();
			mDbService.deleteAllUncompleted();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			lock.unlock();
		}

	}

	/**
	 * Returns the live key view, not a copy, so it changes as tasks move.
	 */
	public Set getPauseDownloadTaskUris() {
		return mPauseTaskMap.keySet();
	}

	public Set getRunningDownloadTaskUris() {
		return mRunningTaskMap.keySet();
	}

	/**
	 * 从数据库恢复任务列表，上次运行中的任务归入暂停列表
	 */
	private static void initAllTaskStatus() {
		// Records saved as RUNNING go to the paused map, so nothing resumes on its own. The size
		// check always passes because this method never fills the running map and runs only when
		// all maps are empty. Records matching none of the three status ids are skipped.
		List<DownloadFileInfo> all = mDbService.query();
		DownloadFileInfo info;
		for (int i = 0; i < all.size(); i++) {
			info = (DownloadFileInfo) all.get(i);
			DownloadTask task = new DownloadTask(info.getFileName(),
					info.getDownloadPath(), mContext);
			if (mRunningTaskMap.size() < MAX_RUNNING_SIZE
					&& TaskStatus.RUNNING.getId() == info.getDownloadStatus()) {// 有空闲的
				mPauseTaskMap.put(info.getDownloadPath(), task);

			} else if (TaskStatus.WAITING.getId() == info.getDownloadStatus()) {
				mWaitingTaskMap.put(info.getDownloadPath(), task);
			} else if (TaskStatus.PAUSED.getId() == info.getDownloadStatus()) {
				mPauseTaskMap.put(info.getDownloadPath(), task);
			}
		}
	}

	public void sendNotification(String title, String content, String status,
			boolean isCompleted, DownloadTask task) {
		// The url extra is added only when a task is given.
		Intent intent = new Intent(ACTION_DOWNLOAD);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("status", status);
		intent.putExtra("isComplete", isCompleted);// 是否下载完成
		if (task != null) {
			intent.putExtra("url", task.getmUrl());
		}

		mContext.sendBroadcast(intent);
	}

	/**
	 * 开启一个等待中的任务
	 */
	public boolean startWaitingTask() {
		try {
			lock.lock();
			// Takes the first non-empty key the key set yields; ConcurrentHashMap iteration does
			// not follow insertion order, so this is not first-come-first-served. Returns true
			// whenever a slot was free and the waiting map was non-empty, even if no usable key
			// turned up.
			if (mRunningTaskMap.size() < MAX_RUNNING_SIZE
					&& mWaitingTaskMap.size() > 0) {
				Set<String> keys = mWaitingTaskMap.keySet();
				
				String key = null;
				for (String string : keys) {
					if (string != null && !"".equals(string)) {
						key = string;
						break;
					}
				}
				if (key != null) {
					DownloadTask task = (DownloadTask) mWaitingTaskMap.get(key);
					mRunningTaskMap.put(key, task);
					mWaitingTaskMap.remove(key);
					task.start();
					sendNotification(task.getmTaskName(), key, "下载开始", false,
							task);
				}
				return true;
			}
			return false;// 没有空闲的
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}

	}

	/**
	 * 删除一个未完成的任务
	 */
	public boolean removeOneUnCompleted(String key) {
		DownloadTask task;
		try {
			lock.lock();
			// Pauses the task in whichever map holds it, removes the key from all three maps and
			// from the database, then lets a waiting task take a freed slot. Returns true even
			// when the key was in no map.
			if (mRunningTaskMap.containsKey(key)) {
				task = (DownloadTask) mRunningTaskMap.get(key);
				task.pause();
			}
			if (mPauseTaskMap.containsKey(key)) {
				task = (DownloadTask) mPauseTaskMap.get(key);
				task.pause();
			}
			if (mWaitingTaskMap.containsKey(key)) {
				task = (DownloadTask) mWaitingTaskMap.get(key);
				task.pause();
			}
			mRunningTaskMap.remove(key);
			mPauseTaskMap.remove(key);
			mWaitingTaskMap.remove(key);
			// 删除数据库中保存的记录
			mDbService.deleteByUrl(key);
			startWaitingTask();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * 下载完成
	 * 
	 * @param key
	 */
	public boolean removeCompleted(String key) {
		DownloadTask task;
		try {
			lock.lock();
			// Paused and waiting entries are dropped silently. Only a key found in the running map
			// sends the completion broadcast with isComplete true, promotes a waiting task and
			// returns true.
			if (mPauseTaskMap.containsKey(key)) {
				task = (DownloadTask) mPauseTaskMap.remove(key);
			}
			if (mWaitingTaskMap.containsKey(key)) {
				task = (DownloadTask) mWaitingTaskMap.remove(key);
			}
			if (mRunningTaskMap.containsKey(key)) {
				task = (DownloadTask) mRunningTaskMap.remove(key);
				sendNotification(task.getmTaskName(), "下载完成", task.getmTaskName()
						+ "下载完成", true, task);
				startWaitingTask();
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
		return false;
	}

	/**
	 * 暂停某个任务的下载
	 */
	public boolean pauseDownloadTask(String key) {
		try {
			// 如果任务处于运行状态则进行暂停，并从运行列表中删除，加入暂停列表
			lock.lock();
			// Only a running task can be paused; a paused or waiting key gives false. The freed
			// slot passes straight to a waiting task.
			if (mRunningTaskMap.containsKey(key)) {
				DownloadTask task = (DownloadTask) mRunningTaskMap.get(key);
				mRunningTaskMap.remove(key);
				task.pause();
				mPauseTaskMap.put(key, task);
				startWaitingTask();
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * 开启或者恢复下载任务
	 */
	public boolean startDownloadTask(String title, String key) {
		try {
			lock.lock();
			DownloadTask task;
			// A paused task that finds all five slots busy moves to the waiting map and returns
			// false. A waiting task in the same case stays put and also returns false. A key in no
			// map goes to addDownloadTask, whose result is not checked, so that branch reports
			// true.
			if (mRunningTaskMap.containsKey(key)) {
				return false;
			} else if (mPauseTaskMap.containsKey(key)) {
				task = (DownloadTask) mPauseTaskMap.get(key);
				if (mRunningTaskMap.size() >= MAX_RUNNING_SIZE) {
					task.waiting();
					mPauseTaskMap.remove(key);
					mWaitingTaskMap.put(key, task);
					return false;
				} else {
					task.start();
					sendNotification(task.getmTaskName(), "正在下载", task.getmTaskName()
							+ "下载开始", false, task);
				}
				mPauseTaskMap.remove(key);
				mRunningTaskMap.put(key, task);
			} else if (mWaitingTaskMap.containsKey(key)) {
				task = (DownloadTask) mWaitingTaskMap.get(key);
				if (mRunningTaskMap.size() >= MAX_RUNNING_SIZE) {
					return false;
				} else {
					task.start();
					sendNotification(task.getmTaskName(), key, task.getmTaskName()
							+ "下载开始", false, task);
				}
				mWaitingTaskMap.remove(key);
				mRunningTaskMap.put(key, task);
			} else {
				// 不在任何列表中、添加新的下载任务
				addDownloadTask(title, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * 
	 * 要下载一个新的文件
	 * 
	 * @param url
	 *            下载文件的地址
	 */
	public boolean addDownloadTask(String fileName, String url) {
		DownloadTask task;
		try {
			lock.lock();
			// A URL already in any map gives false. Otherwise it starts at once if fewer than five
			// are running, or else it is queued as waiting for startWaitingTask to pick up later.
			if (mRunningTaskMap.containsKey(url)
					|| mPauseTaskMap.containsKey(url)
					|| mWaitingTaskMap.containsKey(url)) {
				return false;// 任务已经存在
			} else if (mRunningTaskMap.size() < MAX_RUNNING_SIZE) {
				task = new DownloadTask(fileName, url, mContext);
				mRunningTaskMap.put(url, task);
				task.start();
				sendNotification(task.getmTaskName(), "下载中", task.getmTaskName()
						+ "开始下载", false, task);
			} else {
				task = new DownloadTask(fileName, url, mContext);
				mWaitingTaskMap.put(url, task);
				task.waiting();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * 将运行中的、等待中的任务全部设置为暂停状态
	 */
	public void saveAllTaskStatus() {
		// Runs without the lock. Every record is marked PAUSED and running and waiting tasks are
		// paused, so the next getInstance call reloads all of them into the paused map.
		DownloadTask task;
		DownloadFileInfo info;
		Iterator it = mPauseTaskMap.values().iterator();
		while (it.hasNext()) {
			task = (DownloadTask) it.next();
			info =mDbService.query(task.getmUrl());
			info.setDownloadStatus(TaskStatus.PAUSED.getId());
			mDbService.update(info);
		}
		mPauseTaskMap.clear();
		it = mRunningTaskMap.values().iterator();
		while (it.hasNext()) {
			task = (DownloadTask) it.next();
			info = mDbService.query(task.getmUrl());
			task.pause();
			info.setDownloadStatus(TaskStatus.PAUSED.getId());
			mDbService.update(info);
		}
		mRunningTaskMap.clear();

		it = mWaitingTaskMap.values().iterator();
		while (it.hasNext()) {
			task = (DownloadTask) it.next();
			info = mDbService.query(task.getmUrl());
			task.pause();
			info.setDownloadStatus(TaskStatus.PAUSED.getId());
			mDbService.update(info);
		}
		mWaitingTaskMap.clear();
	}

	/**
	 * 清除列表
	 */
	public static void clearTaskMap() {
		// Empties the maps without pausing tasks or touching the database; a later getInstance
		// then reloads the saved records.
		mRunningTaskMap.clear();
		mPauseTaskMap.clear();
		mWaitingTaskMap.clear();
	}
}
