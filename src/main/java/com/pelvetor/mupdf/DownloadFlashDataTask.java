/*
 * Fetches the first head and page files of a book (head-0.docin and page-0.docin) into the cache
 * or books directory and reports the result through one OnDownloadListener. downloadHead skips
 * files already on disk, sets how many downloads must succeed, then queues one OkDownload task per
 * missing file. Each task writes to a .tmp file that is renamed only on completion, so a
 * half-written file is never counted as present. Running tasks are tracked by file name so release
 * can cancel them and drop the listener.
 */
package com.pelvetor.mupdf;

import app.plugin.PluginFileUtils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import app.cloud.CloudSettings;
import app.server.ServerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownloadFlashDataTask {
	
	public interface OnDownloadListener {
		void onFinish();
		void onFailed();
	}
	
	private OnDownloadListener  mDownloadListener;
	
	private final HashMap<String, DownloadTask> mDownloadTasks = new HashMap<>();
	
    /**
     * On failure the stored breakpoint and the .tmp file are removed so a retry starts from zero,
     * and onFailed is called once for each failing task. onFinish fires only when the completed
     * count reaches downloadCount.
     */
    private void downloadPage(String url, final String saveName) {
         final File saveFile = new File(saveName);
        final File saveTmpFile = new File(saveName+".tmp");
        DownloadTask.Builder builder = new DownloadTask.
                Builder(url, saveTmpFile)
                .setPriority(10);
        builder.addHeader("User-Agent", "android_docinshelf");
        final DownloadTask urls = builder.build();
        urls.enqueue(new DownloadListener2() {
                     @Override
                     public void taskStart(@NonNull DownloadTask task) {
                         if (mDownloadTasks != null) {
                             mDownloadTasks.put(task.getFilename(), task);
                         }
                     }
                     @Override
                     public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        if (mDownloadTasks != null) {
                             mDownloadTasks.remove(task.getFilename());
                        }
                        if (cause != EndCause.COMPLETED){
                            OkDownload.with().breakpointStore().remove(task.getId());
                            if (saveTmpFile.exists()) {
                                PluginFileUtils.deleteFolderQuietly(saveTmpFile);
                            }
                            if (mDownloadListener != null) {
                                mDownloadListener.onFailed();
                            }
                        } else {
                            if (saveTmpFile.renameTo(saveFile)) {
                                taskCount++;
                                // Example: with only the page file missing, downloadCount is 1 and
                                // the first successful rename finishes the job; with both files
                                // missing, two renames are needed.
                                if (taskCount == downloadCount) {
                                    if (mDownloadListener != null) {
                                        mDownloadListener.onFinish();
                                    }
                                }
                            } else {
                                if (mDownloadListener != null) {
                                    mDownloadListener.onFailed();
                                }
                            }
                        }
                    }
            
        });
    }
    /**
     * Set by downloadHead before any task is queued, because the completion callback compares
     * taskCount against it.
     */
    private int downloadCount;
    private int taskCount;
	
	public void downloadHead(boolean isCache,String bookNativeId,String bookOnlineId, String serialId,int pageIndex,OnDownloadListener onDownloadListener) {
		this.mDownloadListener = onDownloadListener;

        // An empty online id falls back to the native id when the URLs are built.
        if(TextUtils.isEmpty(bookOnlineId)) {
            bookOnlineId = bookNativeId;
        }

        File dir;
        if (isCache) {
            dir = new File(CloudSettings.cacheDir);
        } else {
            dir = new File(CloudSettings.booksDir);
        }
        if (!dir.exists()) { dir.mkdirs(); }
        File bookDir = new File(dir, bookNativeId);
        if (!bookDir.exists()) { bookDir.mkdirs(); }
        File[] sub = bookDir.listFiles();
		
        // Only complete head and page files count as already downloaded; then onFinish is called
        // with no network work.
        File headFile = new File(bookDir, "head-0.docin");
        File pageFile = new File(bookDir, "page-0.docin");
        if (sub != null && headFile.exists() && pageFile.exists()) {
           if (mDownloadListener != null) {
           	mDownloadListener.onFinish();
           } 
           return;
		 }
		 taskCount = 0;
		 // Counts only the files still missing, so a lone existing head or page file is not
		 // fetched again.
		 downloadCount = (headFile.exists() ? 0 : 1) + (pageFile.exists() ? 0 : 1);
		 // The URL is the flash base URL plus head_<onlineId>_0.docin with the serial id as sid;
		 // the file is saved as <dir>/<nativeId>/head-0.docin.
		 if (!headFile.exists())
		 downloadPage(String.format("%shead_%s_%d.docin?sid=%s", ServerConfig.getInstance().getFlashBaseUrl(), bookOnlineId, 0,serialId),
	                String.format(dir.getAbsolutePath() +"/"+ bookNativeId + "/head-%d.docin", 0));
		if (!pageFile.exists())
		downloadPage(String.format("%spage_%s_%d.docin?sid=%s", ServerConfig.getInstance().getFlashBaseUrl(), bookOnlineId, 0,serialId),
                String.format(dir.getAbsolutePath() +"/"+ bookNativeId + "/page-%d.docin", 0));
		
	}


	/**
	 * Cancels every tracked task and clears the listener, so callbacks that still arrive report
	 * nothing.
	 */
	public void release() {
        if (mDownloadTasks != null) {
            Set<Map.Entry<String, DownloadTask>> sets = mDownloadTasks.entrySet();
            for (Map.Entry<String, DownloadTask> entry : sets) {
                DownloadTask task = entry.getValue();
                if (task != null)
                    task.cancel();
            }
            mDownloadTasks.clear();
        }
        mDownloadListener = null;
	}


}
