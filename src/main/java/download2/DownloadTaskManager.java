/*
 * Keeps the list of active download tasks and the listeners told about them. addTask rejects a
 * task whose id is already queued. Otherwise it reports the task as added, attaches itself to the
 * task, records the id in app.download4's pendingNames and starts the task. Listeners are held
 * through weak references keyed by web id, plus one default listener, so a listener that has been
 * collected is skipped rather than kept alive. cancelTask and pauseTask stop a task by id, drop it
 * from the list, clear currentTask if it matches and call the onQueueChanged hook.
 */
package download2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class DownloadTaskManager {
    public ArrayList<DownloadTask2> tasks = null;
    public HashMap<String, WeakReference<DownloadListener>> listeners = new HashMap<String, WeakReference<DownloadListener>>();
    public WeakReference<DownloadListener> defaultListener = null;

    /**
     * Wraps one listener call so that notifyListeners can apply the same event to each live
     * registered listener.
     */
    public interface ListenerAction {
        public void invoke(DownloadListener listener);
    }

    public int getProgress(String webId) {
        for (DownloadTask2 task : tasks) {
            if (webId.equals(task.getTaskId())) {
                return task.getStatus();
            }
        }
        return 0;
    }

    /**
     * Reset to null by every removal path that drops this task.
     */
    public DownloadTask2 currentTask = null;

    public DownloadTaskManager() {
        tasks = new ArrayList<DownloadTask2>();
    }

    /**
     * Duplicates are found by comparing task ids. On a match, the default listener and every
     * registered listener get AlreadyOnDownload, and the new task is neither added nor started. A
     * default listener must already be set and still reachable, because it is called on both
     * paths.
     */
    public void addTask(final DownloadTask2 task) {
        for (final DownloadTask2 tmpTask : tasks) {
            if (task.getTaskId().equals(tmpTask.getTaskId())) {
                getDefaultListener()
                        .onDownloadFail(task.getTaskId(), DownloadListener.DownloadFailReason.AlreadyOnDownload);
                notifyListeners(new ListenerAction() {

                    @Override
                    public void invoke(DownloadListener listener) {
                        listener.onDownloadFail(task.getTaskId(), DownloadListener.DownloadFailReason.AlreadyOnDownload);
                    }
                });
                return;
            }
        }

        getDefaultListener().onAddToTasks(task.getTaskId());
        notifyListeners(new ListenerAction() {

            @Override
            public void invoke(DownloadListener listener) {
                listener.onAddToTasks(task.getTaskId());
            }
        });

        // 将当前任务放入属性对象
        task.setTaskManager(this);
        this.tasks.add(task);
        app.download4.DownloadTask2.pendingNames.add(task.getTaskId());
        // start is called last, once the task is in the list and knows its manager, so anything
        // start sets off can already find the task through the manager.
        task.start();
    }

    /**
     * Holds the listeners lock for the whole pass, so unregisterListener waits until the pass
     * ends. Entries whose listener was collected are skipped but not removed.
     */
    public void notifyListeners(ListenerAction listenerAction) {
        synchronized (listeners) {
            Iterator<Map.Entry<String, WeakReference<DownloadListener>>> ite = listeners.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, WeakReference<DownloadListener>> listener2 = ite.next();
                DownloadListener listener = listener2.getValue().get();
                if (listener != null) {
                    listenerAction.invoke(listener);
                }
            }
        }
    }

    public void cancelTask(String webId) {
        // The removal goes through the list rather than the iterator and is followed at once by
        // return, so the iterator never advances after the change. Only the first task with a
        // matching id is handled.
        synchronized (tasks) {
            Iterator<DownloadTask2> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask2 dt = iterator.next();
                if (dt.getTaskId().equals(webId)) {
                    dt.cancel();
                    tasks.remove(dt);
                    if (dt == currentTask) {
                        currentTask = null;
                    }
                    onQueueChanged();
                    return;
                }
            }
        }
    }

    /**
     * Unlike cancelTask and pauseTask, this neither stops the task nor calls onQueueChanged, and
     * it takes no lock on the list.
     */
    public void removeTask(DownloadTask2 task) {
        if (this.tasks.contains(task)) {
            this.tasks.remove(task);
        }
        if (currentTask == task) {
            currentTask = null;
        }
    }

    public void pauseTask(String webId) {
        synchronized (tasks) {
            Iterator<DownloadTask2> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask2 dt = iterator.next();
                if (dt.getTaskId().equals(webId)) {
                    dt.pause();
                    tasks.remove(dt);
                    if (dt == currentTask) {
                        currentTask = null;
                    }
                    onQueueChanged();
                    return;
                }
            }
        }
    }

    /**
     * A new registration under the same web id replaces the earlier one, because the map holds one
     * listener per key.
     */
    public void registerListener(String webId, DownloadListener listener) {
        this.listeners.put(webId, new WeakReference<DownloadListener>(listener));
    }

    /**
     * Removes the listener registered under webId while that entry still holds it, so a screen
     * that closes leaves a newer screen's registration under the same key in place.
     */
    public void unregisterListener(String webId, DownloadListener listener) {
        synchronized (listeners) {
            WeakReference<DownloadListener> registered = listeners.get(webId);
            if (registered != null && registered.get() == listener) {
                listeners.remove(webId);
            }
        }
    }

    public void setDefaultListener(DownloadListener listener) {
        this.defaultListener = new WeakReference<DownloadListener>(listener);
    }

    /**
     * 下载的任务队列有变化
     */
    public void onQueueChanged() {
    }

    /**
     * Returns null once the default listener has been garbage collected.
     */
    public DownloadListener getDefaultListener() {
        return this.defaultListener.get();
    }

    public boolean isEmpty() {
        if (this.tasks.size() == 0) {
            return true;
        }
        return false;
    }
}
