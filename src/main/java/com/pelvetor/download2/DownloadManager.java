/*
 * Holds the active download tasks and fans task events out to listeners. There is one main
 * listener, told first, and any number of keyed listeners, all held through weak references.
 * addTask rejects a duplicate id; otherwise it wires the task to this manager and starts it. Tasks
 * remove themselves when they end, and pauseTask and cancelTask stop and remove them on request.
 */
package com.pelvetor.download2;

import com.pelvetor.download.task.CloudDownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager {
	/**
	 * A new listener under an existing key replaces the old one. An entry whose listener was
	 * collected stays in the map but is skipped.
	 */
	private HashMap<String, WeakReference<DownloadListener>> listeners = new HashMap<String, WeakReference<DownloadListener>>();
	private WeakReference<DownloadListener> mainListener = null;
	public ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	protected DownloadTask currentTask = null;

	// 将外部监听器包装成弱引用保存
	public void addListener(String key, DownloadListener listener) {
		listeners.put(key, new WeakReference<DownloadListener>(listener));
	}

	public void setMainListener(DownloadListener listener) {
		mainListener = new WeakReference<DownloadListener>(listener);
	}

	/**
	 * Dereferenced directly, so setMainListener must have been called, and callers use the result
	 * without a null check.
	 */
	public DownloadListener getMainListener() {
		return mainListener.get();
	}

	// 添加任务
	public void addTask(final DownloadTask task) {
		boolean found = false;
		// 判断Task是否存在,如果存在的话,报错
		for (DownloadTask tempTask : this.tasks) {
			// Ids are compared with equals across the whole list; a match means the new task is
			// reported as AlreadyOnDownload and never started.
			if (task.getTaskId().equals(tempTask.getTaskId())) {
				found = true;
				break;
			}
		}
		if (found) {
			getMainListener().onDownloadFail(task.getTaskId(), DownloadListener.FailReason2.AlreadyOnDownload);
			notifyListeners(new ListenerAction() {
				@Override
				public void notifyListener(DownloadListener listener) {
					listener.onDownloadFail(task.getTaskId(), DownloadListener.FailReason2.AlreadyOnDownload);
				}
			});
		} else {
			getMainListener().onAddToTasks(task.getTaskId());
			notifyListeners(new ListenerAction() {
				@Override
				public void notifyListener(DownloadListener listener) {
					listener.onAddToTasks(task.getTaskId());
				}
			});
			// The manager is set before start because the task's worker reports through it.
			task.setManager(this);
			tasks.add(task);
			CloudDownloadTask.queuedIds.add(task.getTaskId());
			task.start();
		}
	}

	public void removeTask(DownloadTask task) {
		if (tasks.contains(task)) {
			tasks.remove(task);
		}
		if (currentTask == task) {
			currentTask = null;
		}
	}

	public void onTasksChanged() {

	}

	public void pauseTask(String taskId){
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				if (task.getTaskId().equals(taskId)) {
					task.pause();
					// The break right after remove keeps the for-each from advancing over a
					// modified list, which would throw ConcurrentModificationException.
					tasks.remove(task);
					if (task == currentTask) {
						currentTask = null;
					}
					onTasksChanged();
					break;
				}
			}
		}
	}
	//取消任务
	public void cancelTask(String taskId) {
		synchronized (tasks){
			for (DownloadTask task : tasks) {
				if (task.getTaskId().equals(taskId)) {
					task.cancel();
					tasks.remove(task);
					if (task == currentTask) {
						currentTask = null;
					}
					onTasksChanged();
					break;
				}
			}
		}
	}
	public int getTaskProgress(String taskId) {
		for (DownloadTask task : tasks) {
			if (taskId.equals(task.getTaskId())) {
				return task.getProgress();
			}
		}
		// An unknown id gives 0, the same as a task that has not progressed.
		return 0;
	}

	public interface ListenerAction {
		public void notifyListener(DownloadListener listener);
	}

	public void notifyListeners(ListenerAction action) {
		synchronized (listeners) {
			Iterator<Map.Entry<String, WeakReference<DownloadListener>>> it = listeners.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, WeakReference<DownloadListener>> entry = it.next();
				DownloadListener listener = entry.getValue().get(); // 拿到弱引用的真正对象
				if (listener != null) {
					action.notifyListener(listener); // 回调通知
				}
			}
		}
	}
	public boolean isEmpty() {
		return tasks.size() ==0;
	}


}
