/*
 * Downloads one file through a task queued in a DownloadTaskManager. doInBackground picks a free
 * path in the user download folder, tells prepare listeners, gets a URL from
 * BookStoreApi.getDocumentUrl and decrypts it with the DES key, then runs FileDownloader. start
 * queues downloadAsync on an executor chosen by type; cancel and pause stop it and record a state
 * that onPostExecute reports. Each phase goes first to the manager's default listener and then to
 * its other listeners, and the task is removed from the manager when it ends.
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

public class PageDownloadTask extends DownloadTask2 {
	
	/**
	 * Starts at Success and keeps it through a normal run. doInBackground sets FileNotExists or
	 * ConnectError, and cancel or pause set a user state. onPostExecute fires fail listeners only
	 * when this is not Success.
	 */
	public DownloadListener.DownloadFailReason state = DownloadListener.DownloadFailReason.Success;	
	/**
	 * Absolute target path chosen in doInBackground; null until a run reaches that step.
	 */
	public String filePath;			
	/**
	 * Holds the decrypted download URL stored by the BookStoreApi callback, or null when the
	 * lookup fails or returns no text.
	 */
	public String fileName2;
	/**
	 * Taken from the name of the first parameter and used as the saved file's extension.
	 */
	public String extension;
	/**
	 * A value of 2 selects threadPoolExecutor in start and any other value selects serialExecutor;
	 * it is also sent to getDocumentUrl.
	 */
	public int type;
	public String suffix;
    /**
     * Created anew in each doInBackground run, so it stays null until a run reaches the download
     * step; cancel and pause check for that.
     */
    public FileDownloader downloader;
	
	public PageDownloadTask(String name, ArrayList<NameValuePair> parms, 
			String defaultFileName, int type, String suffix) {		
		super(name, parms, defaultFileName);
		// parms must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
		extension = parms.get(0).getName();
		this.type = type;
		this.suffix = suffix;
	}		
	
    public static final Executor SERIAL_EXECUTOR = new BackgroundTask.SerialExecutor();
    /**
     * The volatile fields can be reassigned to change which executor later start calls use; the
     * final fields keep the initial instances.
     */
    public static volatile Executor serialExecutor = SERIAL_EXECUTOR;	
    public static final Executor THREAD_POOL_EXECUTOR = new BackgroundTask.SerialExecutor();
    public static volatile Executor threadPoolExecutor = THREAD_POOL_EXECUTOR;	    
	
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
	 * Works like cancel but turns progress reporting off and records a different state, so fail
	 * listeners can tell the two apart.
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
	    if (this.type == 2) {
	    	// The trailing 0 is the only argument, and doInBackground does not read its params.
	    	downloadAsync.execute(threadPoolExecutor, 0);
	    } else {
	    	downloadAsync.execute(serialExecutor, 0);
	    }		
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
			// A task cancelled before it begins returns at once, and onPostExecute then reports
			// the state that cancel or pause recorded.
			if (isCancelled()) {
				return false;
			}			

			int index;
			File dirFile = new File(CloudSettings.userDownloadDir);
			if (!dirFile.exists()) dirFile.mkdirs();
			
			// unique file names, numbering starts at 1
			index = 0;			
			// The first trial path is the base name plus the extension. If that path is taken, the
			// loop tries base(1).ext, base(2).ext and so on: with report.pdf and report(1).pdf
			// present, filePath becomes report(2).pdf. The path is only chosen here, and no file
			// is created.
			File f = new File(CloudSettings.userDownloadDir + File.separator + PageDownloadTask.getDocumentName(PageDownloadTask.this) + "."+ getExtension(PageDownloadTask.this));
			while (f.exists()) {
				index ++;				
				f = new File(CloudSettings.userDownloadDir + File.separator + PageDownloadTask.getFileNameBase(PageDownloadTask.this) + "(" + index + ")." + getExtension(PageDownloadTask.this));
			}
			filePath = f.getAbsolutePath();
			
			// notify prepare listeners
			getPrepareListeners(PageDownloadTask.this).getDefaultListener().onPrepareToDownload(getPrepareTag(PageDownloadTask.this));
			getPrepareSetListeners(PageDownloadTask.this).notifyListeners(new ListenerAction() {
				@Override
				public void invoke(DownloadListener listener) {
					listener.onPrepareToDownload(PageDownloadTask.getPrepareTaskName(PageDownloadTask.this));
				}
			});

			BookStoreApi.getInstance().getDocumentUrl(new Callback2.TextResultCallback() {										
				@Override
				public void onResultText(int ret, String result) {
					// The URL is cleared first, so a FileNotExists reply leaves no URL from an
					// earlier run. A ret of 1 is the only code treated as a missing file; any
					// other code with text decrypts that text as the URL, and without text the URL
					// stays null.
					setFileName(PageDownloadTask.this, null);
					if (ret == 1) {
						state = DownloadListener.DownloadFailReason.FileNotExists;
						return;
					}
					if (result != null) {																			
						String url = CloudSettings.desKey.decrypt(result);						
						setFileName(PageDownloadTask.this, url);
					} 
				}
				
				@Override
				public void onError(String err) {
					setFileName(PageDownloadTask.this, null);					
				}
			}, getType(PageDownloadTask.this), getSuffix(PageDownloadTask.this));
			// This check sees FileNotExists only if onResultText has already run by the time
			// getDocumentUrl returns.
			if (state == DownloadListener.DownloadFailReason.FileNotExists) {
				return false;
			}

			
			try {
								
             	// The source URL is fileName2 as set by the callback above, and the target is
             	// filePath.
             	downloader = new FileDownloader(downloadAsync, getUrl(PageDownloadTask.this), getFilePath());
             	// Each progress value from the downloader is forwarded as onDownloadPause with the
             	// task id, first to the default listener and then to the rest.
             	downloader.setProgressListener(new FileDownloader.ProgressListener() {				
						@Override
						public void onProgress(final int progress) {	    
							getPauseListeners(PageDownloadTask.this).getDefaultListener().onDownloadPause(getPauseTag(PageDownloadTask.this), progress);
							// notify listeners					
							getPauseSetListeners(PageDownloadTask.this).notifyListeners(new ListenerAction() {					
								@Override
								public void invoke(DownloadListener listener) {
									listener.onDownloadPause(PageDownloadTask.getPauseTaskName(PageDownloadTask.this), progress);
								}
							} );
							
						}
				 });

				// Both a false return and an exception set ConnectError.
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
			
			// A false result or a cancelled task counts as failure, but fail listeners fire only
			// when state is not Success, so a false result with state still Success reports
			// nothing. Both branches then remove the task from the manager and signal a queue
			// change.
			if (!result || isCancelled()) {
				if (getState(PageDownloadTask.this) != DownloadListener.DownloadFailReason.Success) {
					// notify failed listeners
					getFailedListeners(PageDownloadTask.this).getDefaultListener().onDownloadFail(getFailedTaskName(PageDownloadTask.this), getState(PageDownloadTask.this));
					// notify listeners					
					getFailSetListeners(PageDownloadTask.this).notifyListeners(new ListenerAction() {					
						@Override
						public void invoke(DownloadListener listener) {
							listener.onDownloadFail(PageDownloadTask.getFailTag(PageDownloadTask.this), PageDownloadTask.getState(PageDownloadTask.this));
						}
					} );							
				}
			} else {
				// notify finish listeners
				getFinishListeners(PageDownloadTask.this).getDefaultListener().onDownloadFinish(getFinishTaskName(PageDownloadTask.this), getFilePath());
				// notify listeners					
				getFinishSetListeners(PageDownloadTask.this).notifyListeners(new ListenerAction() {					
					@Override
					public void invoke(DownloadListener listener) {
						listener.onDownloadFinish(PageDownloadTask.getFinishTag(PageDownloadTask.this), PageDownloadTask.this.getFilePath());
					}
				} );				
				
				
			}
			
			// remove this task from the manager
			getCancelListeners(PageDownloadTask.this).removeTask(PageDownloadTask.this);
			getCleanupListeners(PageDownloadTask.this).onQueueChanged();
			
		}
		
		// Negative values are clamped before being stored in status, so -1 is stored as 0; both
		// listener calls then read the stored value.
		@Override
		public void onProgressUpdate(Integer... values) {			 
			
			// update progress
            setProgress(PageDownloadTask.this, Math.max(values[0], 0));
			
            // notify default listener
            getDownloadSetListeners(PageDownloadTask.this).getDefaultListener().onDownload(getDownloadTag(PageDownloadTask.this), getCurrentProgress(PageDownloadTask.this));            
            // notify listeners            
            getDownloadListeners(PageDownloadTask.this).notifyListeners(new ListenerAction() {					
				@Override
				public void invoke(DownloadListener listener) {
					listener.onDownload(getTaskName(PageDownloadTask.this), getProgress(PageDownloadTask.this));
				}
			} );	

		}
		
	};

	public String getFilePath() {
		return filePath;
	}
    
	/**
	 * The static helpers below each read or write one field of the passed task. Every listener
	 * getter returns the same taskManager, and every name or tag getter returns taskId, so each
	 * default-listener call and its notifyListeners pair reach the same manager.
	 */
	public static String getTaskName(PageDownloadTask task) {
		return task.taskId;
	}

	public static int getProgress(PageDownloadTask task) {
		return task.status;
	}

	public static DownloadTaskManager getDownloadListeners(PageDownloadTask task) {
		return task.taskManager;
	}

	public static String getFailedTaskName(PageDownloadTask task) {
		return task.taskId;
	}

	public static DownloadTaskManager getFailedListeners(PageDownloadTask task) {
		return task.taskManager;
	}

	public static String getFailTag(PageDownloadTask task) {
		return task.taskId;
	}

	public static DownloadTaskManager getFailSetListeners(PageDownloadTask task) {
		return task.taskManager;
	}			

	public static DownloadTaskManager getDownloadSetListeners(PageDownloadTask task) {
		return task.taskManager;
	}		

	public static String getFinishTaskName(PageDownloadTask task) {
		return task.taskId;
	}

	public static String getExtension(PageDownloadTask task) {
		return task.extension;
	}


	public static DownloadTaskManager getFinishListeners(PageDownloadTask task) {
		return task.taskManager;
	}

	public static String getFinishTag(PageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getFinishSetListeners(PageDownloadTask task) {
		return task.taskManager;
	}
	public static DownloadTaskManager getCancelListeners(PageDownloadTask task) {
		return task.taskManager;
	}
	public static DownloadTaskManager getCleanupListeners(PageDownloadTask task) {
		return task.taskManager;
	}

	/**
	 * getFileNameBase and getDocumentName both return fileName, so the first trial path and the
	 * numbered ones share the same base.
	 */
	public static String getFileNameBase(PageDownloadTask task) {
		return task.fileName;
	}

	public static String getPrepareTag(PageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getPrepareListeners(PageDownloadTask task) {
		return task.taskManager;
	}
	public static String getPrepareTaskName(PageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getPrepareSetListeners(PageDownloadTask task) {
		return task.taskManager;
	}

	/**
	 * getUrl reads fileName2, the URL handed to FileDownloader, and setFileName below writes it
	 * and returns the value stored.
	 */
	public static String getUrl(PageDownloadTask task) {
		return task.fileName2;
	}

	public static String setFileName(PageDownloadTask task, String fileName2) {
		return task.fileName2 = fileName2;
	}
	
	public static DownloadListener.DownloadFailReason getState(PageDownloadTask task) {
		return task.state;
	}

	/**
	 * Stores the given state and returns it.
	 */
	public static DownloadListener.DownloadFailReason setState( 
			PageDownloadTask task, DownloadListener.DownloadFailReason state) {
		return task.state = state;
	}

	public static int getType(PageDownloadTask task) {
		return task.type;
	}

	public static String getSuffix(PageDownloadTask task) {
		return task.suffix;
	}
	public static FileDownloader getDownloader(PageDownloadTask task) {
		return task.downloader;
	}		
	
	/**
	 * Stores the given downloader on the task and returns it.
	 */
	public static FileDownloader setDownloader(PageDownloadTask task, FileDownloader downloader) {
		task.downloader = downloader;
		return downloader;
	}

	public static String getPauseTag(PageDownloadTask task) {
		return task.taskId;
	}
	
	public static DownloadTaskManager getPauseListeners(PageDownloadTask task) {
		return task.taskManager;
	}
	
	public static String getPauseTaskName(PageDownloadTask task) {
		return task.taskId;
	}
	public static DownloadTaskManager getPauseSetListeners(PageDownloadTask task) {
		return task.taskManager;
	}

	/**
	 * Stores the progress in status and returns it; getProgress and getCurrentProgress read the
	 * same field.
	 */
	public static int setProgress(PageDownloadTask task, int progress) {
		return task.status = progress;
	}
	public static String getDownloadTag(PageDownloadTask task) {
		return task.taskId;
	}
	public static String getDocumentName(PageDownloadTask task) {				
		return task.fileName; 
	}
	
    public static int getCurrentProgress(PageDownloadTask task) {
		return task.status;
	}

}
