/*
 * Runs book uploads one at a time from a static queue shared by all instances. startTask executes
 * a task at once when the queue is empty and otherwise shows it as waiting; onPostExecute and
 * stopTask then start the queue head through isContinueTask. doInBackground asks a web service for
 * upload parameters, posts the book file and text fields as multipart, parses the reply and, on
 * success, updates the book's metadata in memory and in the database. Byte counts flow from the
 * entity's counting stream through publishProgress to onProgressUpdate, which draws the per-book
 * and total progress views.
 */
package com.pelvetor.upload;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.cloud.CloudBookOperation;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
import com.pelvetor.comtools.asynctask.DocinAsyncTask;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData.UploadState;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FileUpLoadTask extends
		DocinAsyncTask<Void, Integer, Void> {
	/**
	 * Static, so each constructor overwrites it; the most recently created task's callback
	 * receives every upLoadComplete and stopUpLoadComplete.
	 */
	private static FileUpLoadTaskCallBack mFileUpLoadTaskCallBack;
	/**
	 * Waiting and running tasks in order; index 0 is the running task or the next one
	 * isContinueTask starts.
	 */
	public static ArrayList<FileUpLoadTask> FileDownloadTaskS = new ArrayList<FileUpLoadTask>();
	/**
	 * Total-progress views shared by all tasks; onProgressUpdate draws them only when they are
	 * non-null.
	 */
	public static volatile ImageView mTotalProIv;
	public static volatile ProgressBar mTotalProB;
	public static volatile TextView mTotalProTv;
	public static FileUpLoadTask CurrentTask = null;
	MessageBar mMessageBar = null;
	private volatile ProgressBar mProgressBar;  //进度条
	private volatile TextView mProgressTv;
	private volatile ImageView mUpLoadStateIv;
	private volatile TextView mUpLoadStateTv;
	private Context mContext;
	private BookMetaInfo mUpLoadData;
	/**
	 * Set by stopSelf and cleared in onPreExecute; tells doInBackground to drop a late response
	 * and to suppress the failure message after an abort.
	 */
	public boolean isStopUpLoad = false;
	private boolean isSuccess = false;
	CustomMultipartEntity multipartContent;
	private String CHARSET = "iso-8859-1";
	/**
	 * Size of the file at getBookPath, read once here; it is the denominator for the progress
	 * percent.
	 */
	private long mBookLength;

	private String mTaskId;// 任务id

	private volatile Integer mProgress;

	public FileUpLoadTask(Context c, FileUpLoadTaskCallBack taskCallBack,
			BookMetaInfo uploadData, MessageBar messageBar) {
		mMessageBar = messageBar;
		mContext = c;
		mFileUpLoadTaskCallBack = taskCallBack;
		mUpLoadData = uploadData;
		MM.sysout("FileUpLoadTask   mUpLoadData   "+mUpLoadData.getBookFolderId());
		// Book id as a string; removeTask, stopTask and getTaskById match on it.
		mTaskId = mUpLoadData.getBookId()+"";
		File f = new File(mUpLoadData.getBookPath());
		mBookLength = f.length();

	}
	
	/**
	 * Drops every queued task with this id and resets its views, but neither stops a running
	 * upload nor starts the next one; the state change is applied to this task's book.
	 */
	public void removeTask(String hash){
		ArrayList<FileUpLoadTask> remove = new ArrayList<FileUpLoadTask>();
		for (int i = 0; i < FileDownloadTaskS.size(); i++) {
			if (FileDownloadTaskS.get(i).getTaskId().equals(hash)) {
				mUpLoadData.setUploadState(UploadState.CLICK_TO_UPLOAD);
				stopView(i);
				remove.add(FileDownloadTaskS.get(i));
			}
		}
		// Matches are collected and removed after the loop, because removing inside the indexed
		// loop would shift later entries and stopView needs index i to stay valid.
		FileDownloadTaskS.removeAll(remove);
	}

	/** 停止一个上传任务 **/
	public void stopTask(String hash) {
		ArrayList<FileUpLoadTask> remove = new ArrayList<FileUpLoadTask>();
		for (int i = 0; i < FileDownloadTaskS.size(); i++) {
			MM.sysout(FileDownloadTaskS.get(i).getTaskId()+",,,, "+hash);
			if (FileDownloadTaskS.get(i).getTaskId().equals(hash)) {
				FileDownloadTaskS.get(i).stopSelf();
				mUpLoadData.setUploadState(UploadState.CLICK_TO_UPLOAD);
				stopView(i);
				remove.add(FileDownloadTaskS.get(i));
			}
		}
		FileDownloadTaskS.removeAll(remove);
		// If the stopped task was the running head, the head is now another task or the queue is
		// empty, so the next one starts or the callback is told. For example, with [A running, B],
		// stopping A leaves [B] and B starts; stopping B leaves [A] and nothing restarts.
		if (FileDownloadTaskS.isEmpty() || FileDownloadTaskS.get(0) != CurrentTask) {
			isContinueTask();
		}
	}

	/** 停止所有上传任务 **/
	public static void stopAll() {
		// Only the current task needs stopSelf; the waiting ones never started, so resetting their
		// state and views and clearing the queue is enough.
		if (CurrentTask != null) {
			CurrentTask.stopSelf();
			CurrentTask = null;
			mFileUpLoadTaskCallBack.stopUpLoadComplete();
			for (int i = 0; i < FileDownloadTaskS.size(); i++) {
				FileDownloadTaskS.get(i)
						.mUpLoadData.setUploadState(UploadState.CLICK_TO_UPLOAD);
				// stopView reads the queue by index, so it must run before clear.
				stopView(i);
			}
			FileDownloadTaskS.clear();
		}

	}

	/**
	 * Either way the task is appended, so the running task stays at index 0 until onPostExecute or
	 * stopTask removes it. The upload state is set on this receiver's book, while the views come
	 * from task.
	 */
	public void startTask(FileUpLoadTask task) {
		MM.sysout("startTask  ");
		TextView mUpLoadStateTv = task.getUpLoadStateTextView();
		ImageView mUpLoadStateIv = task.getUpLoadStateImageView();
		TextView mProgressTv = task.getProgressTextView();
		ProgressBar mProgressBar = task.getProgressBar();
		
		if (FileDownloadTaskS.isEmpty()) {// 队列为空时直接开始上传
			this.mUpLoadData.setUploadState(UploadState.UPLOADING);
			// Views are touched only after setView; the progress views are assumed to be set
			// whenever the state views are.
			if (mUpLoadStateTv != null && mUpLoadStateIv != null) {
				mUpLoadStateTv.setText("上传中...");
				mUpLoadStateTv.setVisibility(View.VISIBLE);
				mUpLoadStateIv.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressTv.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				mProgressTv.setText("0%");
				MM.sysout("mProgressTv  "+mProgressTv.getVisibility());
			}
			task.execute();
			CurrentTask = task;
		} else {
			// 等待状态
			this.mUpLoadData.setUploadState(UploadState.WAITING_FOR_UPLOAD);
			if (mUpLoadStateTv != null && mUpLoadStateIv != null) {
				mUpLoadStateTv.setText("等待中...");
				mUpLoadStateIv
						.setImageResource(R.drawable.ns_bookshelf_bookstate_upload_wait);
				mUpLoadStateTv.setVisibility(View.VISIBLE);
				mUpLoadStateIv.setVisibility(View.VISIBLE);
				mProgressTv.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mProgressBar.setProgress(0);
			}
		}
		FileDownloadTaskS.add(task);

	}

	public void isContinueTask() {
		if (!FileDownloadTaskS.isEmpty()) {
			MM.sysout("isHaveContinueTask");
			FileDownloadTaskS.get(0).mUpLoadData.setUploadState(UploadState.UPLOADING);
			// A head started by startTask has already been removed by onPostExecute or stopTask
			// before this runs, so each task instance is executed once.
			FileDownloadTaskS.get(0).execute();
			CurrentTask = FileDownloadTaskS.get(0);
			TextView mUpLoadStateTv = FileDownloadTaskS.get(0).getUpLoadStateTextView();
			ImageView mUpLoadStateIv = FileDownloadTaskS.get(0).getUpLoadStateImageView();
			TextView mProgressTv = FileDownloadTaskS.get(0).getProgressTextView();
			ProgressBar mProgressBar = FileDownloadTaskS.get(0).getProgressBar();
			// Only a row still showing the waiting icon is switched to the uploading look.
			if (mUpLoadStateTv != null && mUpLoadStateIv != null //当等待队列中的第一个ui为null时则处理不到
					&& mUpLoadStateIv.getVisibility() == View.VISIBLE) {
				mUpLoadStateTv.setText("上传中...");
				mUpLoadStateTv.setVisibility(View.VISIBLE);
				mUpLoadStateIv.setVisibility(View.INVISIBLE);
				mProgressTv.setText("0%");
				mProgressTv.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.VISIBLE);
			}
 
		}else{
			CurrentTask = null;
			mFileUpLoadTaskCallBack.stopUpLoadComplete();
		}
	}

	/** 当上传中断时恢复上传时初始UI **/
	private static void stopView(int taskNumber) {
		TextView mUpLoadStateTv = FileDownloadTaskS.get(taskNumber)
				.getUpLoadStateTextView();
		ImageView mUpLoadStateIv = FileDownloadTaskS.get(taskNumber)
				.getUpLoadStateImageView();
		ProgressBar mProgressBar = FileDownloadTaskS.get(taskNumber)
				.getProgressBar();
		TextView mProgressTv = FileDownloadTaskS.get(taskNumber)
				.getProgressTextView();
		
		if (mUpLoadStateTv != null && mUpLoadStateIv != null & mProgressTv != null & mProgressBar != null) {
			mProgressBar.setProgress(0);
			mProgressBar.setVisibility(View.INVISIBLE);
			mProgressTv.setVisibility(View.INVISIBLE);
			mUpLoadStateTv.setText("");
			mUpLoadStateTv.setVisibility(View.INVISIBLE);
			mUpLoadStateIv.setImageResource(R.drawable.ns_menu_cloud);
			mUpLoadStateIv.setVisibility(View.VISIBLE);
		}

	}

	/** 上传成功 **/
	public void uploadSuccess() {
		isSuccess = true;
		mUpLoadData.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
	}

	/** 上传失败 **/
	public void uploadFail(final String msg) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				mMessageBar.show(msg,
						"Button", R.drawable.ic_messagebar_undo, null);
			}
		});
		isSuccess = false;
		mUpLoadData.setUploadState(UploadState.CLICK_TO_UPLOAD);
	}

	/**
	 * Returns the first queued task with that id, or null.
	 */
	public static FileUpLoadTask getTaskById(String fileId) {
		for (FileUpLoadTask task : FileDownloadTaskS) {
			if (task.mTaskId.equals(fileId)) {
				return task;
			}
		}
		return null;
	}

	/** 获取上传书籍数据 **/
	public BookMetaInfo getUpLoadData() {
		return mUpLoadData;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {//publishProgress后在ui线程中回调
		// Percent is bytes written over file length times 100: 512000 of 2048000 gives 25.
		// Multipart boundaries and text fields are counted too, so the total can pass the file
		// length, hence the clamp to 100.
		setProgress(values[0]);
		ProgressBar mProgressBar = getProgressBar();
		TextView mProgressTv = getProgressTextView();
		float percent = ((float)(getProgress()))/((float)mBookLength)*100;
		MM.sysout("onProgressUpdate"+percent);
		if (percent > 100) {
			percent = 100;
		}
		if (mTotalProB != null) {
			mTotalProB.setProgress((int) percent);
			mTotalProB.invalidate();

			if (mTotalProTv != null && mTotalProB.getMax() > 0) {
				mTotalProTv.setText((int) percent + "%");
				mTotalProTv.invalidate();

			}
		}
		
		if (mProgressBar != null) {
			mProgressBar.setProgress((int) percent);
			mProgressBar.invalidate();

			if (mProgressTv != null && mProgressBar.getMax() > 0) {
				mProgressTv.setText((int) percent + "%");
				mProgressTv.invalidate();
			}
		}
	}
	
	HttpPost httpPost;
	@Override
	protected Void doInBackground(Void... params) {
		// Credentials stay empty strings when the user is not logged in and are still sent inside
		// pkey.
		CloudUserControler ccc = new CloudUserControler(mContext);
		String bookType = mUpLoadData.getFileExtension();

		MM.sysout("mUpLoadData.getBookPath() : "+mUpLoadData.getUploadBookPath(bookType));
		MM.sysout("bookType : "+bookType+", bookName: "+mUpLoadData.getBookName());
		// 1|获取上传任务参数
		Object resultObject = WebService.connectWebService("getPidsByNames", bookType);
		String userName = "";
		String passWord = "";
		String userId = "";
		if (ccc.isLogin()) {
			userName = ccc.UserName;
			passWord = ccc.PassWord;
			userId = ccc.ID;
		}
		
		MM.sysout("WebServiceResult:  " + resultObject);
		// "-1", "anyType{}" and "-2" mean a generic failure and "-3" a network error. Any other
		// reply is used below, where the part before its first underscore becomes the start of
		// pkey.
		if ("-1".equals(resultObject.toString())
				|| "anyType{}".equals(resultObject.toString())) {
			uploadFail("上传失败！");
			return null;
		} else if ("-2".equals(resultObject.toString())) {
			uploadFail("上传失败！");
			return null;
		} else if("-3".equals(resultObject.toString())){
			uploadFail("网络连接错误，请检查网络！");
			return null;
		}else {
			// 2|构建上传请求Post，并加入multipart参数
			AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
			HttpContext localContext = new BasicHttpContext();
			httpPost = new HttpPost("https://upload.bookshelf.example/uploadmobile");
			String result = "";
			try {
				// The listener runs on the uploading thread with the running byte total. The cast
				// to int keeps the low 32 bits, so counts above Integer.MAX_VALUE would wrap.
				multipartContent = new CustomMultipartEntity(mContext,
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								mProgress = (int) (num);
								publishProgress(mProgress);// 更新后台任务的进度,根据http写入流得到数据progress
							}
						});

				multipartContent.addPart("Filedata", new FileBody(new File(
						mUpLoadData.getUploadBookPath(bookType))));// 文件名1,文件
				
				// The device's ANDROID_ID is sent as the did field.
				String did = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);

				// For example, a reply of "abc_x" gives "abc_" + userName + "_" + passWord.
				// Re-decoding UTF-8 bytes as ISO-8859-1 maps each byte to one char, so a
				// StringBody in ISO-8859-1 writes the original UTF-8 bytes back out unchanged.
				String pkey = new String((resultObject.toString().split("_")[0] +"_"+ userName+"_" + passWord).getBytes("utf-8"), CHARSET);
				String productName = mUpLoadData.getBookName();
				String da_productName = new String(productName.getBytes("utf-8"), CHARSET);
				String dd = new String(did.getBytes("utf-8"), CHARSET);
				multipartContent.addPart("pkey", new StringBody(pkey, Charset.forName("ISO-8859-1")));
				multipartContent.addPart("productName", new StringBody(da_productName, Charset.forName("ISO-8859-1")));
				multipartContent.addPart("did", new StringBody(dd, Charset.forName("ISO-8859-1")));

				httpPost.setEntity(multipartContent);
				// A stop during setup skips sending the request at all.
				if (isCancelled()) {
					return null;
				}
				// 3|发送请求，得到响应
				HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
				result = EntityUtils.toString(httpResponse.getEntity());
				MM.sysout("上传返回报文：" + result);
				// 4|获取解析返回结果
				if (isStopUpLoad) {
					return null;
				}
				if ("".equals(result) && result.equals(null)) {
					uploadFail("上传失败！");
					return null;
				} else {
					MM.sysout("成功：" + result);
					UpLoadParse struseload = new UpLoadParse();
					UploadResult upLoadEntity = struseload.getEntity(result);
					// A non-null count marks success. The count becomes the book's web id and the
					// order id is parsed as a float.
					if (null != upLoadEntity.getCount()) {

						MobclickAgent.onEvent(DocinApplication.getInstance().getApplicationContext(), "Event_CloudUpload");
						
						// Carries only the values that changeAllBookData copies into mUpLoadData
						// and changeAllBookDataForDB writes to the database.
						BookMetaInfo needModifyData = new BookMetaInfo();
						needModifyData.init("", "",
								"", "",
								mUpLoadData.getBookFolderId(),
								userId,
								upLoadEntity.getCount(),
								Float.valueOf(upLoadEntity.getOrderId()),
								mUpLoadData.getBookStar(),
								"",
								0);
						needModifyData.setBookId(Long.valueOf(mUpLoadData.getBookId()));

						// The in-memory copy is updated synchronously, while the database and
						// cloud updates run on their own thread so this method returns without
						// waiting.
						changeAllBookData(needModifyData);
						changeAllBookDataForDB(needModifyData);
						uploadSuccess();
					} else {
						MM.sysout("上传失败: " + (upLoadEntity.getCount() == null));
						uploadFail("上传失败！");
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				// An IOException also follows a stop, so the failure message is shown only when no
				// stop was requested.
				if (!isStopUpLoad) {
					uploadFail("上传失败！");
				}
			} finally {
				// Runs on every path once the client exists, including the early returns inside
				// the try.
				httpClient.close();
			}

			return null;
		}
	}

	/**
	 * Updates the database on a new thread. When the update succeeds, it syncs the folder link
	 * only for a book inside a cloud folder (folder id not 0) and syncs the star only when it is
	 * "1".
	 */
	private void changeAllBookDataForDB(final BookMetaInfo needModifyData) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (DatabaseModel.getInstance().updateBookInfo(Long.valueOf(needModifyData
						.getBookUserId()), Long.valueOf(needModifyData
						.getBookFolderId()), Long.valueOf(needModifyData
						.getBookId()), needModifyData.getBookWebId(),
						needModifyData.getBookOrderId() + "")) {
					MM.sysout("changeAllBookDataForDB");

					// 当前不是放在最外层时需更新所在文件夹信息
					if (mUpLoadData.getBookFolderId() != 0) {
						if (DatabaseModel.getInstance().IsFolderCloud(
								Long.valueOf(needModifyData.getBookFolderId()))) {
							CloudBookOperation
									.toCloudUpdateFolderIdBook(
											mContext,
											needModifyData
													.getBookWebId(),
											DatabaseModel.getInstance()
													.getFolderWebIdByFolderId(
															needModifyData
																	.getBookFolderId()),
											needModifyData
													.getBookFolderId());
						}
					}

					MM.sysout("changeAllBookDataForDB" + needModifyData.getBookStar());
					if ("1".equals(needModifyData.getBookStar())) {
						CloudBookOperation
								.toCloudBookStar(
										DocinApplication.getInstance().getApplicationContext(),
										needModifyData
												.getBookWebId(), "1");
						MM.sysout("111111111111111111111 star "
								+ needModifyData.getBookWebId());
					}

				}
				
			}
		}).start();
	}

	/**
	 * Copies the uploaded values into the shared book object and marks it as a cloud book with
	 * "1".
	 */
	private void changeAllBookData(BookMetaInfo needModifyData) {
		mUpLoadData.setBookUserId(needModifyData.getBookUserId());
		mUpLoadData.setBookFolderId(needModifyData.getBookFolderId());
		mUpLoadData.setBookWebId(needModifyData.getBookWebId());
		mUpLoadData.setBookIsCloud("1");
		mUpLoadData.setBookOrderId(needModifyData.getBookOrderId());
	}

	@Override
	protected void onPostExecute(Void result) {
		MM.sysout("onPostExecute");
		mFileUpLoadTaskCallBack.upLoadComplete(mUpLoadData, isSuccess);
		FileDownloadTaskS.remove(this);
		isContinueTask();
		mUpLoadData.getBookPath();
	}

	@Override
	protected void onPreExecute() {
		// Reset on each run so a flag left over from an earlier stop cannot drop this result.
		isStopUpLoad = false;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public TextView getProgressTextView() {
		return mProgressTv;
	}

	public TextView getUpLoadStateTextView() {
		return mUpLoadStateTv;
	}

	public ImageView getUpLoadStateImageView() {
		return mUpLoadStateIv;
	}

	/** 设置上传进度相关的UI **/
	public void setView(ProgressBar progressBar, TextView progressTv, ImageView upLoadStateIv, TextView upLoadStateTv) {
		mProgressBar = progressBar;
		mProgressTv = progressTv;
		mUpLoadStateIv = upLoadStateIv;
		mUpLoadStateTv = upLoadStateTv;
	}

	public String getTaskId() {
		return mTaskId;
	}

	public Integer getProgress() {
		return mProgress;
	}

	public void setProgress(Integer mProgress) {
		this.mProgress = mProgress;
	}

	public void stopSelf() {
		// Order: first flag doInBackground to skip handling the result, then mark the entity
		// cancelled so further writes close the stream, then abort the request.
		isStopUpLoad = true;
		if (multipartContent != null) {
			multipartContent.cancle();
		}
		if (httpPost != null) {
			httpPost.abort();
		}
		// cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so stopTask
		// and stopAll advance or clear the queue themselves.
		cancel(true);
		MM.sysout("stopSelf");
	}

	/**
	 * upLoadComplete reports each finished upload with its result; stopUpLoadComplete fires when
	 * stopAll runs or the queue empties.
	 */
	public interface FileUpLoadTaskCallBack {

		public void upLoadComplete(BookMetaInfo UpLoadData, boolean isSuccess);
		
		public void stopUpLoadComplete();
	}

}
