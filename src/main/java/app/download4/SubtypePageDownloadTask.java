/*
 * Downloads one file in the same way as PageDownloadTask, but gets its URL from
 * BookStoreApi.getBookUrl using a mapped subtype plus extra and ext. It names the saved file with
 * documentId as its extension and always runs on the serial executor. doInBackground picks a free
 * path, tells prepare listeners, fetches and decrypts the URL and runs FileDownloader;
 * onPostExecute reports finish or fail and removes the task from the manager. The static helpers
 * read or write single fields: every listener getter returns the same taskManager and every name
 * or tag getter returns taskId.
 */
package app.download4;

import task.BackgroundTask;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.download.FileDownloader;
import download2.DownloadListener;
import download2.DownloadTask2;
import download2.DownloadTaskManager;
import download2.DownloadTaskManager.ListenerAction;
import download2.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class SubtypePageDownloadTask extends DownloadTask2 {
	
	/**
	 * Starts at Success and keeps it through a normal run. ConnectError or a user state from
	 * cancel or pause makes onPostExecute fire fail listeners.
	 */
	public DownloadListener.DownloadFailReason state = DownloadListener.DownloadFailReason.Success;	
	public String filePath;			
	/**
	 * Decrypted URL from getBookUrl, or null when the lookup fails or yields null.
	 */
	public String fileName3;		
    /**
     * Stored already mapped by mapSubType, so it holds "2", "1" or an empty string.
     */
    public String subType;    


    public String extra;		
    public String ext;
    /**
     * Name of the first parameter, used as the extension of the saved file.
     */
    public String documentId;

    public FileDownloader downloader;
	
	
	public SubtypePageDownloadTask(String name, ArrayList<NameValuePair> parms, 
			String defaultFileName, String subType, 
			String extra, String ext) {		
		super(name, parms, defaultFileName);
		// parms must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
		documentId = parms.get(0).getName();
		this.subType = mapSubType(subType);
		this.extra = extra;
		this.ext = ext;
	}		
	
	/**
	 * Maps "11" to "2", maps "12" and "2" to "1", and maps anything else, null included, to an
	 * empty string; equals is called on the literal, so a null argument does not throw.
	 */
	public final String mapSubType(String type) {
		if ("11".equals(type)) {
			return "2";
		}
		if ("12".equals(type) || "2".equals(type)) {
			return "1";
		}
		return "";
	}    
	
    public static final Executor SERIAL_EXECUTOR = new BackgroundTask.SerialExecutor();
    /**
     * Reassigning the volatile field changes the executor used by later start calls; the final
     * field keeps the initial instance.
     */
    public static volatile Executor serialExecutor = SERIAL_EXECUTOR;	    
	
	/**
	 * Cancels the async task and records the state onPostExecute will report; a downloader that
	 * already exists is told to keep reporting progress.
	 */
	@Override
	public void cancel() {		
		if (downloader != null) {
			downloader.setReportProgress(true);
		}
		downloadAsync.cancel(true);
		state = DownloadListener.DownloadFailReason.UserPause;
	}

	/**
	 * Works like cancel but turns progress reporting off and records a different state for fail
	 * listeners.
	 */
	@Override
	public void pause() {	
		if (downloader != null) {
			downloader.setReportProgress(false);		
		}
	    downloadAsync.cancel(true);
	    state = DownloadListener.DownloadFailReason.UserCancel;
	}

	@Override
	public void start() {		
	    // There is no executor choice here: every task runs on serialExecutor, and the 0 argument
	    // is not read by doInBackground.
	    downloadAsync.execute(serialExecutor, 0);
	}
	
	public AsyncDownloadTask<Object, Integer, Boolean> downloadAsync = new AsyncDownloadTask<Object, Integer, Boolean>() {
		public boolean downloadResult;		
				
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The task stays in the manager while it waits and downloads, so it can be paused or
			// cancelled there; onPostExecute removes it.
		}

		@Override
		public Boolean doInBackground(Object... params) {						
			// A task cancelled before it begins returns at once, and onPostExecute reports the
			// state that cancel or pause recorded.
			if (isCancelled()) {
				return false;
			}			

			int index;
			File dirFile = new File(CloudSettings.userDownloadDir);
			if (!dirFile.exists()) dirFile.mkdirs();
			
			// unique file names, numbering starts at 1
			index = 0;			
			// The trial path is base name plus "." plus documentId, then numbered variants: with
			// base report and documentId 42, if report.42 exists the loop tries report(1).42, then
			// report(2).42, until a path is free.
			File f = new File(CloudSettings.userDownloadDir + File.separator + SubtypePageDownloadTask.getDocumentName(SubtypePageDownloadTask.this) + "."+ getDocumentId(SubtypePageDownloadTask.this));
			while (f.exists()) {
				index ++;				
				f = new File(CloudSettings.userDownloadDir + File.separator + SubtypePageDownloadTask.getFileNameBase(SubtypePageDownloadTask.this) + "(" + index + ")." + getDocumentId(SubtypePageDownloadTask.this));
			}
			filePath = f.getAbsolutePath();
			
			// notify prepare listeners
			getPrepareListeners(SubtypePageDownloadTask.this).getDefaultListener().onPrepareToDownload(getPrepareTaskName(SubtypePageDownloadTask.this));
			getPrepareSetListeners(SubtypePageDownloadTask.this).notifyListeners(new ListenerAction() {
				@Override
				public void invoke(DownloadListener listener) {
					listener.onPrepareToDownload(SubtypePageDownloadTask.getPrepareTag(SubtypePageDownloadTask.this));
				}
			});

			// This lookup has no file-not-found outcome: a null text or an error leaves the URL
			// null, and the download step still runs.
			BookStoreApi.getInstance().getBookUrl(new Callback2.TextCallback() {										
				@Override
				public void onText(final String result) {									
					if (result != null) {																			
						String url = CloudSettings.desKey.decrypt(result);
						
						setFileName(SubtypePageDownloadTask.this, url);
					} else 
					{
						setFileName(SubtypePageDownloadTask.this, null);
					}
				}
				
				@Override
				public void onError(String err) {
					setFileName(SubtypePageDownloadTask.this, null);					
				}
			}, getSubType(SubtypePageDownloadTask.this), getExtra(SubtypePageDownloadTask.this), getExt(SubtypePageDownloadTask.this));

			
			try {
             	// The URL is read through getFileName, which returns fileName3 as set by the
             	// callback above.
             	downloader = new FileDownloader(downloadAsync, getFileName(SubtypePageDownloadTask.this), getFilePath());
             	// Each progress value is forwarded as onDownloadPause with the task id, to the
             	// default listener and then to the rest.
             	downloader.setProgressListener(new FileDownloader.ProgressListener() {				
						@Override
						public void onProgress(final int progress) {
							getPauseListeners(SubtypePageDownloadTask.this).getDefaultListener().onDownloadPause(getPauseTag(SubtypePageDownloadTask.this), progress);
							// notify listeners					
							getPauseSetListeners(SubtypePageDownloadTask.this).notifyListeners(new ListenerAction() {					
								@Override
								public void invoke(DownloadListener listener) {
									listener.onDownloadPause(SubtypePageDownloadTask.getDownloadTag(SubtypePageDownloadTask.this), progress);
								}
							} );
							
						}
				 });

				// A false return and any exception both set ConnectError and end the run with
				// false.
				downloadResult = downloader.download();
				if (!downloadResult) {
                	// network error
                    state = DownloadListener.DownloadFailReason.ConnectError;
                    return downloadResult;
				}

	        } catch (Exception e) {
	        	state = DownloadListener.DownloadFailReason.ConnectError;
	            e.printStackTrace();
	            return false;
	        }
			
			return downloadResult;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			
			// Failure covers a false result or a cancelled task, but fail listeners fire only when
			// state is not Success. Both branches then remove the task from the manager and signal
			// a queue change.
			if (!result || isCancelled()) {
				if (getState(SubtypePageDownloadTask.this) != DownloadListener.DownloadFailReason.Success) {
					// notify failed listeners
					getFailedListeners(SubtypePageDownloadTask.this).getDefaultListener().onDownloadFail(getFailedTaskName(SubtypePageDownloadTask.this), getState(SubtypePageDownloadTask.this));
					// notify listeners					
					getFailSetListeners(SubtypePageDownloadTask.this).notifyListeners(new ListenerAction() {					
						@Override
						public void invoke(DownloadListener listener) {
							listener.onDownloadFail(SubtypePageDownloadTask.getFailTag(SubtypePageDownloadTask.this), SubtypePageDownloadTask.getState(SubtypePageDownloadTask.this));
						}
					} );							
				}
			} else {
				// notify finish listeners
				getFinishListeners(SubtypePageDownloadTask.this).getDefaultListener().onDownloadFinish(getFinishTaskName(SubtypePageDownloadTask.this), getFilePath());
				// notify listeners					
				getFinishSetListeners(SubtypePageDownloadTask.this).notifyListeners(new ListenerAction() {					
					@Override
					public void invoke(DownloadListener listener) {
						listener.onDownloadFinish(SubtypePageDownloadTask.getFinishTag(SubtypePageDownloadTask.this), SubtypePageDownloadTask.this.getFilePath());
					}
				} );				
				
				
			}
			
			// remove this task from the manager
			getCancelListeners(SubtypePageDownloadTask.this).removeTask(SubtypePageDownloadTask.this);
			getCleanupListeners(SubtypePageDownloadTask.this).onQueueChanged();
			
		}
		
		// Negative values are clamped before being stored in status, so -1 becomes 0, and both
		// listener calls then read the stored value.
		@Override
		public void onProgressUpdate(Integer... values) {			 
			
			// update progress
            setProgress(SubtypePageDownloadTask.this, Math.max(values[0], 0));
			
            // notify default listener
            getDownloadSetListeners(SubtypePageDownloadTask.this).getDefaultListener().onDownload(getPauseTaskName(SubtypePageDownloadTask.this), getCurrentProgress(SubtypePageDownloadTask.this));
            // notify listeners
            getDownloadListeners(SubtypePageDownloadTask.this).notifyListeners(new ListenerAction() {					
				@Override
				public void invoke(DownloadListener listener) {
					listener.onDownload(getDownloadTaskName(SubtypePageDownloadTask.this), getProgress(SubtypePageDownloadTask.this));
				}
			} );	

		}
		
	};

	public String getFilePath() {
		return filePath;
	}
    
	/**
	 * The static helpers from here on each read or write one field of the passed task; the
	 * listener getters all return taskManager and the name and tag getters all return taskId.
	 */
	public static DownloadTaskManager getDownloadSetListeners(
			SubtypePageDownloadTask task) {

		return task.taskManager;
	}
	public static String getDownloadTaskName(SubtypePageDownloadTask task) {
		return task.taskId;
	}

	public static int getProgress(SubtypePageDownloadTask task) {
		return task.status;
	}
	public static DownloadTaskManager getDownloadListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}
	public static String getFailedTaskName(SubtypePageDownloadTask task) {
		return task.taskId;
	}

	public static DownloadTaskManager getFailedListeners(SubtypePageDownloadTask task) {
		return task.taskManager;
	}

	public static String getFailTag(SubtypePageDownloadTask task) {
		return task.taskId;
	}

	public static DownloadTaskManager getFailSetListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}			

	public static String getDocumentId(SubtypePageDownloadTask task) {
		return task.documentId;
	}


	public static String getFinishTaskName(SubtypePageDownloadTask task) {
		return task.taskId;
	}


	public static DownloadTaskManager getFinishListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}

	public static String getFinishTag(SubtypePageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getFinishSetListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}
	public static DownloadTaskManager getCancelListeners(SubtypePageDownloadTask task) {
		return task.taskManager;
	}
	public static DownloadTaskManager getCleanupListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}

	/**
	 * getFileNameBase and getDocumentName both return fileName, so the first trial path and the
	 * numbered ones share one base.
	 */
	public static String getFileNameBase(SubtypePageDownloadTask task) {
		return task.fileName;
	}

	public static String getPrepareTag(SubtypePageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getPrepareListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}
	public static String getPrepareTaskName(SubtypePageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getPrepareSetListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}

	/**
	 * getFileName reads fileName3, the download URL, and setFileName below writes it and returns
	 * the value stored.
	 */
	public static String getFileName(SubtypePageDownloadTask task) {
		return task.fileName3;
	}

	public static String setFileName(SubtypePageDownloadTask task, String fileName3) {
		return task.fileName3 = fileName3;
	}
	
	public static String getSubType(SubtypePageDownloadTask task) {
		return task.subType;
	}

	public static String getExtra(SubtypePageDownloadTask task) {
		return task.extra;
	}

	public static String getExt(SubtypePageDownloadTask task) {
		return task.ext;
	}
	public static FileDownloader getDownloader(SubtypePageDownloadTask task) {
		return task.downloader;
	}
	
	
	/**
	 * Stores the given downloader on the task and returns it.
	 */
	public static FileDownloader setDownloader(SubtypePageDownloadTask task, FileDownloader downloader) {
		task.downloader = downloader;
		return downloader;
	}

	
	public static String getPauseTag(SubtypePageDownloadTask task) {
		return task.taskId;
	}

	public static DownloadTaskManager getPauseListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}
	
	public static String getDownloadTag(SubtypePageDownloadTask task) {
		return task.taskId;
	}

	public static DownloadTaskManager getPauseSetListeners(
			SubtypePageDownloadTask task) {
		return task.taskManager;
	}
	public static DownloadListener.DownloadFailReason getState(
			SubtypePageDownloadTask task) {
		return task.state;
	}

	/**
	 * Stores the given state and returns it.
	 */
	public static DownloadListener.DownloadFailReason setState(
			SubtypePageDownloadTask task,
			DownloadListener.DownloadFailReason state) {
		return task.state = state;
	}

	/**
	 * Stores the progress in status and returns it; getProgress and getCurrentProgress read the
	 * same field.
	 */
	public static int setProgress(SubtypePageDownloadTask task, int progress) {
		return task.status = progress;
	}
	
	public static String getDocumentName(SubtypePageDownloadTask task) {				
		return task.fileName; 
	}
	
    public static String getPauseTaskName(SubtypePageDownloadTask task) {
		return task.taskId;
	}

	public static int getCurrentProgress(SubtypePageDownloadTask task) {
		return task.status;
	}
}
