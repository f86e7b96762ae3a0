/*
 * Queues book uploads in a static list shared by all tasks and starts the next one when one
 * finishes. enqueue starts a task at once when the list is empty and otherwise shows it as
 * waiting; onPostExecute removes the finished task, notifies the shelf listener and calls
 * startNext. doInBackground checks the file name with WebServiceClient, posts the file and ids as
 * a multipart request and parses the XML reply with ResponseParser. On success it copies the file,
 * rewrites the book's metadata and shelf row, and syncs folder, star and order data through
 * CloudBookSync. Byte counts flow from UploadEntity through publishProgress into onProgressUpdate,
 * which updates the bound row views and the shared views.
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

import com.pelvetor.cloud.CloudBookSync;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.listener.UploadCompleteListener;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData.UploadState;
import com.pelvetor.newshelf.plugin.PluginPaths;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncDownloadTask<Void, Integer, Void> {

	/**
	 * Static views shared by every task; onProgressUpdate writes to them as well as to the task's
	 * own bound views.
	 */
	public static volatile ProgressBar sharedProgressBar;
	public static volatile TextView sharedPercentText;
	public static volatile ImageView sharedStatusIcon;

	/**
	 * Static, so each new task replaces it, and every task, older ones included, reports to the
	 * listener passed in last.
	 */
	private static UploadCompleteListener bookShelf;
	/**
	 * The running task stays at index 0 until onPostExecute removes it, with waiting tasks after
	 * it.
	 */
	public static ArrayList<UploadTask> queue = new ArrayList<UploadTask>();
	/**
	 * The task last started by enqueue or startNext; cancelAll sets it to null, and so does
	 * startNext when the queue is empty.
	 */
	public static UploadTask current = null;

	private volatile ProgressBar progressBar;
	private volatile TextView percentText;
	private volatile TextView statusText;
	private volatile ImageView iconView;
	/**
	 * The byte count reported by UploadEntity, not a percentage.
	 */
	private volatile Integer progress;

	/**
	 * Kept as fields so cancel() can abort the request and stop the entity from writing.
	 */
	HttpPost request;
	UploadEntity entity;

	private Context context;

	MessageBar messageBar  = null;

	private String bookId;
	private long fileSize;
	/**
	 * Used to turn UTF-8 bytes into a string one char per byte (see doInBackground).
	 */
	private String charsetName = "iso-8859-1";

	public BookMetaInfo bookInfo;
	public boolean stopped = false;

	/**
	 * Passed to the listener in onPostExecute; markNotAllowed sets it after a successful upload
	 * and showFailure clears it.
	 */
	private boolean notAllowedUpload = false;

	public UploadTask(Context context, UploadCompleteListener uploadCompleteListener,
			BookMetaInfo mUpLoadData, MessageBar messageBar) {
		this.messageBar  = messageBar;
		
		this.context = context;
		bookShelf = uploadCompleteListener;
		bookInfo = mUpLoadData;
		Logger.log("FileUpLoadTask   mUpLoadData   " + bookInfo.getBookFolderId());

		// The id in string form, which the lookup methods compare against.
		bookId = "" + bookInfo.getBookId();
		// Measured once here; onProgressUpdate divides the byte count by it.
		fileSize = new File(bookInfo.getBookPath()).length();
	}

	/**
	 * Drops matching tasks from the queue without cancelling them or starting another. Matches are
	 * collected and removed after the loop, because resetItemView looks tasks up by index and
	 * removing inside the loop would shift those indexes. The state is set on this task's bookInfo
	 * for each match.
	 */
	public void removeByBookId(String bookId) {
		ArrayList<UploadTask> taskToBeRemoved = new ArrayList<>();
		for (int i = 0; i < queue.size(); i++) {
			if (queue.get(i).getBookId().equals(bookId)) {
				bookInfo.setUploadState(UploadState.CLICK_TO_UPLOAD);
				resetItemView(i);
				taskToBeRemoved.add(queue.get(i));
			}
		}
		queue.removeAll(taskToBeRemoved);
	}

	/**
	 * Like removeByBookId, but it also cancels each matching task. If the running task was among
	 * them, startNext runs the new head.
	 */
	public void cancelByBookId(String bookId) {
		ArrayList<UploadTask> taskToBeRemoved = new ArrayList<>();
		for (int i = 0; i < queue.size(); i++) {
			Logger.log(queue.get(i).getBookId() + ",,,, " + bookId);
			if (queue.get(i).getBookId().equals(bookId)) {
				queue.get(i).cancel();
				bookInfo.setUploadState(UploadState.CLICK_TO_UPLOAD);
				resetItemView(i);
				taskToBeRemoved.add(queue.get(i));
			}
		}
		queue.removeAll(taskToBeRemoved);
		if (taskToBeRemoved.contains(current)) {
			startNext();
		}
	}

	/**
	 * Does nothing when no task is current. Views are reset before clear() because resetItemView
	 * reads tasks from the queue by index.
	 */
	public static void cancelAll() {
		if (current != null) {
			current.cancel();
			current = null;
			bookShelf.stopUpLoadComplete();

			for (int i = 0; i < queue.size(); i++) {
				queue.get(i).bookInfo
						.setUploadState(UploadState.CLICK_TO_UPLOAD);
				resetItemView(i);
			}
			queue.clear();
		}
	}

	/**
	 * newTask's views may be null if bindViews has not run yet, which the checks below allow for.
	 * In both branches newTask is appended, so a task started here sits at index 0 until it
	 * finishes. The upload state is set on this task's bookInfo.
	 */
	public void enqueue(UploadTask newTask) {
		TextView statusText = newTask.getStatusText();
		ImageView iconView = newTask.getIconView();
		TextView percentText = newTask.getPercentText();
		ProgressBar progressBar = newTask.getProgressBar();
		if (queue.isEmpty()) {
			bookInfo.setUploadState(UploadState.UPLOADING);
			if (statusText != null && iconView != null) {
				statusText.setText("");
				statusText.setVisibility(View.VISIBLE);
				iconView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				percentText.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				percentText.setText("0%");
				Logger.log("mProgressTv  " + percentText.getVisibility());
			}
			newTask.execute();
			current = newTask;
		} else {
			bookInfo.setUploadState(UploadState.WAITING_FOR_UPLOAD);
			if (statusText != null && iconView != null) {
				statusText.setText("");
				iconView.setImageResource(R.drawable.ns_bookshelf_bookstate_upload_wait);
				statusText.setVisibility(View.VISIBLE);
				iconView.setVisibility(View.VISIBLE);
				percentText.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setProgress(0);
			}
		}
		queue.add(newTask);
	}

	/**
	 * Runs the head of the queue, which is a waiting task once the finished or cancelled one has
	 * been removed. With an empty queue it clears current and calls stopUpLoadComplete on the
	 * listener.
	 */
	public void startNext() {
		if (!queue.isEmpty()) {
			Logger.log("isHaveContinueTask");
			queue.get(0).bookInfo.setUploadState(UploadState.UPLOADING);
			queue.get(0).execute();
			current = queue.get(0);
			TextView statusText = queue.get(0).getStatusText();
			ImageView iconView = queue.get(0).getIconView();
			TextView percentText = queue.get(0).getPercentText();
			ProgressBar progressBar = queue.get(0).getProgressBar();
			if (statusText != null && iconView != null) {
				// Only rows showing the wait icon are switched to the progress look.
				if (iconView.getVisibility() == View.VISIBLE) {
					statusText.setText("");
					statusText.setVisibility(View.VISIBLE);
					iconView.setVisibility(View.INVISIBLE);
					percentText.setText("0%");
					percentText.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			current = null;
			bookShelf.stopUpLoadComplete();
		}
	}

	/**
	 * The view references are read now, while index i is still valid, and changed later on the
	 * last activity's UI thread.
	 */
	private static void resetItemView(int i) {
		final TextView statusText = queue.get(i).getStatusText();
		final ImageView iconView = queue.get(i).getIconView();
		final ProgressBar progressBar = queue.get(i).getProgressBar();
		final TextView percentText = queue.get(i).getPercentText();
		Activity activity = DocinApplication.getInstance().getLastActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (statusText != null && iconView != null) {
					// 当iconView \textview 被加载出后，才可更改显示的内容
					int marker = (progressBar == null ? 0 : 1)
							& (percentText == null ? 0 : 1);
					// marker is 1 only when both the bar and the percent text exist; a null bar
					// gives 0 & 1 = 0 and the row is left as it is.
					if (marker != 0) {
						progressBar.setProgress(0);
						progressBar.setVisibility(View.INVISIBLE);
						percentText.setVisibility(View.INVISIBLE);
						statusText.setText("");
						statusText.setVisibility(View.INVISIBLE);
						iconView.setImageResource(R.drawable.ns_menu_cloud);
						iconView.setVisibility(View.VISIBLE);
					}
				}

			}
		});

	}

	public void markNotAllowed() {
		notAllowedUpload = true;
		bookInfo.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
		bookInfo.getBookPath();
	}

	/**
	 * Sends one {document_id, order_date} entry; if building it fails, the array stays empty and
	 * nothing is sent.
	 */
	private void reportOrder(String docId, long value) {
		JSONArray orderInfos = new JSONArray();
		JSONObject orderInfo = new JSONObject();
		try {
			orderInfo.put("document_id", docId);
			orderInfo.put("order_date", value);
			orderInfos.put(orderInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (orderInfos.length() > 0) {
			CloudBookSync.updateBookOrderDates(orderInfos);
		}
	}

	/**
	 * Keeps the value of each &-separated pair, cutting at the first "=". For example, "a=1&b=x=y"
	 * gives ["1", "x=y"]; a piece with no "=" is kept whole, since indexOf returns -1.
	 */
	private String[] parseParams(String string) {
		String[] params = string.split("&");
		for (int i = 0; i < params.length; i++) {
			int indexEqual = params[i].indexOf("=");
			params[i] = params[i].substring(indexEqual + 1, params[i].length());
		}
		return params;
	}
	
	/**
	 * context must be an Activity, since the message is posted to its UI thread. The book goes
	 * back to CLICK_TO_UPLOAD and onPostExecute reports notAllowedUpload as false.
	 */
	public void showFailure(final String msgToBardisplay){
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageBar.show(msgToBardisplay, "Button", R.drawable.ic_messagebar_undo, null);
			}
		});
		notAllowedUpload = false;
		bookInfo.setUploadState(UploadState.CLICK_TO_UPLOAD);
		bookInfo.getBookPath();
	}

	/**
	 * Returns the first queued task with this id, or null.
	 */
	public static UploadTask findByBookId(String bookId) {
		for (UploadTask task : queue)
			if (task.bookId.equals(bookId))
				return task;
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		setProgress(values[0]);
		ProgressBar progressBar = getProgressBar();
		TextView percentText = getPercentText();
		// Bytes written over fileSize times 100, clamped because the multipart body is larger than
		// the file. For example, 1500 of 2000 bytes gives 75, and 2100 gives 105, which shows as
		// 100. With fileSize 0 any positive count gives infinity, which is also clamped to 100.
		float percent = (((float) getProgress()) / fileSize) * 100;
		Logger.log("onProgressUpdate" + percent);
		if (percent > 100) {
			percent = 100;
		}
		if (sharedProgressBar != null) {
			sharedProgressBar.setProgress((int) percent);
			sharedProgressBar.invalidate();
			// The text is set only when the bar has a positive maximum.
			if (sharedPercentText != null && sharedProgressBar.getMax() > 0) {
				sharedPercentText.setText((int) percent + "%");
				sharedPercentText.invalidate();
			}
		}
		if (progressBar != null) {
			progressBar.setProgress((int) percent);
			progressBar.invalidate();
			if (percentText != null && progressBar.getMax() > 0) {
				percentText.setText((int) percent + "%");
				percentText.invalidate();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// These defaults are sent when the session cannot be refreshed, and the upload still goes
		// ahead.
		String userId = "";
		String userName = "";
		String level = "-1";
		
		CloudAccount cloudAccount = new CloudAccount(context);
		if (cloudAccount.refreshSession()) {
			userId = cloudAccount.userId;
			userName = cloudAccount.userName;
			level = cloudAccount.level;
		}
		String fileName = bookInfo.getBookName();
		Logger.log("mUpLoadData.getBookPath() : " + bookInfo.getUploadPath(fileName));
		Logger.log("bookType : " + fileName + ", bookName: " + bookInfo.getBookName());
		Object Result = WebServiceClient.callWebService("getPidsByNames",
				fileName);
		Logger.log("WebServiceResult:  " + Result);
		// "-1", "-2" and "-3" are WebServiceClient's codes for a failed call. Any other value
		// except "anyType{}" supplies the id used in pkey.
		if (!"-1".equals(Result.toString())
				&& !"anyType{}".equals(Result.toString())) {
			if ("-2".equals(Result.toString())) {
				showFailure("");
			} else if("-3".equals(Result.toString())){
				showFailure("");
			} else {
				AndroidHttpClient client = AndroidHttpClient
						.newInstance("Android");
				AppUtils.UrlBean urlBean = AppUtils.resolveUrl(DocinConfig.uploadUrl);
				request = new HttpPost(urlBean.url);
				request.setHeader("Host", urlBean.hostName);

				HttpContext localContext = new BasicHttpContext();
				String result;
				try {

					entity = new UploadEntity(context,
							new UploadEntity.ProgressListener() {
								@Override
								public void onProgress(long progress) {
									// The byte count goes to publishProgress, which leads to
									// onProgressUpdate.
									UploadTask.this.progress = (int) progress;
									publishProgress(UploadTask.this.progress);
								}
							});
					entity.addPart("Filedata", new FileBody(new File(bookInfo.getUploadPath(fileName))));

					String[] fileMessage = Result.toString().split("_");
					// Joins the first "_" part of the service reply with the user id and name. For
					// example, reply "123_abc" with user id "7" and name "u" gives "123_7_u".
					String pkey = fileMessage[0] + "_" + userId + "_"
							+ userName;
					String did = Settings.System.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
					// Reading the UTF-8 bytes as ISO-8859-1 gives one char per byte. The
					// ISO-8859-1 StringBody turns each char back into the same byte, so the UTF-8
					// bytes go over the wire unchanged.
					pkey = new String(pkey.getBytes("utf-8"), charsetName);
					String productName = new String(bookInfo.getBookName().getBytes(
							"utf-8"), charsetName);
					did = new String(did.getBytes("utf-8"), charsetName);
					entity.addPart("pkey", new StringBody(pkey, Charset.forName("ISO-8859-1")));
					entity.addPart("productName", new StringBody(productName, Charset.forName("ISO-8859-1")));
					entity.addPart("did", new StringBody(did, Charset.forName("ISO-8859-1")));
					request.setEntity(entity);

					// Skips sending if the task was cancelled while the body was being built.
					if(isCancelled()){
						return null;
					}
					
					HttpResponse response = client.execute(request, localContext);
					Logger.logTag("upload", "statusCode: "
							+ response.getStatusLine().getStatusCode());

					HttpEntity he = response.getEntity();
					result = EntityUtils.toString(he);
					Logger.log("上传返回报文："+result);
					if (stopped) {
						return null;// 设置为停止下载的时候，不更新界面
					}
					if("".equals(result) && result.equals(null)){
						Logger.logTag("uploadfile", "");
						showFailure("");
					}else{
						Logger.log("" + result);
						ResponseParser parser = new ResponseParser();
						UploadResult uploadResult = parser.parse(result);
						// A reply without a count element, including one that failed to parse,
						// counts as a failure.
						if (uploadResult.getCount() != null) {
							MobclickAgent.onEvent(DocinApplication.getInstance().getApplicationContext(), "Event_CloudUpload");
							// The document id is the first parameter value in the returned url.
							String[] string = parseParams(uploadResult.getUrl());
							String docId = string[0];

							BookMetaInfo paramBookInfo = new BookMetaInfo();
							String allNums = uploadResult.getCount();
							String orderId = uploadResult.getOrderId();
							float order = Float.valueOf(orderId);
							paramBookInfo.initCloudBook("", "",
									"", "", bookInfo.getBookFolderId(),
									level, allNums, order,
									bookInfo.getBookStar(), "", 0L);
							paramBookInfo.setBookId(Long.valueOf(bookInfo.getBookId())
									.longValue());
							paramBookInfo.setBookType("2");
							paramBookInfo.setDirName(docId);
							String cloudPath = CloudSettings.userDownloadDir
									+ File.separator + bookInfo.getBookName();
							paramBookInfo.setBookPath(cloudPath);
							// Must run before applyUploadResult, which replaces bookInfo's path
							// with cloudPath, because copyBookFile reads its source path from
							// bookInfo.
							copyBookFile(cloudPath);
							
							
							applyUploadResult(paramBookInfo);
							syncBookData(paramBookInfo);
							// Sets notAllowedUpload, so onPostExecute passes true to the listener.
							markNotAllowed();
							reportOrder(docId, bookInfo.getOrderDate());
						} else {
							Logger.logTag("uploadfile", ""
									+ (uploadResult.getCount() == null));
							showFailure("");
						}
					}
				} catch (IOException e) {
					Logger.logTag("uploadfile", "");
					e.printStackTrace();
					showFailure("");
				} finally {
					// Runs on every path through the try, so the client is closed after success,
					// failure or an early return.
					client.close();
				}
			}
		} else {
			showFailure("");
		}
		return null;
	}

	/**
	 * Copies the book into the cloud download folder, creating the folder first. The source is
	 * deleted only when its path contains docinDir. Errors are printed and ignored.
	 */
	private void copyBookFile(String cloudPath) {
		try {
			String srcPath = bookInfo.getBookPath();
			File srcBook = new File(srcPath);
			File dstPath = new File(CloudSettings.userDownloadDir);
			if (!dstPath.exists()) {
				dstPath.mkdirs();
			}
			File dstBook = new File(cloudPath);
			PluginPaths.copyFile(srcBook, dstBook);
			if(srcPath.contains(CloudSettings.docinDir)){
				srcBook.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread. It removes any shelf row with the same web id and writes the cloud
	 * fields, and only if that write succeeds does it sync folder membership and the star flag
	 * with the server.
	 */
	private void syncBookData(final BookMetaInfo paramBookInfo) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (ShelfDatabase.getInstance().hasBookWebId(paramBookInfo.getBookWebId(), paramBookInfo.getBookWebId())) {
					ShelfDatabase.getInstance().deleteBookByWebId(paramBookInfo.getBookWebId(), paramBookInfo.getBookWebId());
				}
				if (ShelfDatabase.getInstance().updateCloudBook(
						Long.valueOf(paramBookInfo.getBookWebId()).longValue(), 
						Long.valueOf(paramBookInfo.getBookFolderId()).longValue(), 
						Long.valueOf(paramBookInfo.getBookId()).longValue(), 
						paramBookInfo.getBookWebId(), 
						paramBookInfo.getDirName(), 
								""+paramBookInfo.getBookOrderId(), 
								paramBookInfo.getBookType(), 
								paramBookInfo.getBookPath(), 
								paramBookInfo.getSyncState())) {
					Logger.log("changeAllBookDataForDB");
					//文件夹同步
					if (bookInfo.getBookFolderId() != 0) {
						// The nonzero check above reads bookInfo, whose folder id
						// applyUploadResult copied from paramBookInfo before this thread started.
						if (ShelfDatabase.getInstance().isFolderSynced(Long.valueOf(paramBookInfo.getBookFolderId()).longValue())) {
							String type = paramBookInfo.getBookType();
							// With the type "2" set in doInBackground, this takes the
							// syncBookFolder branch.
							if ("13".equals(type) || "14".equals(type)) {
								JSONArray items = new JSONArray();
								JSONObject item = new JSONObject();
								try {
									item.put("book_id", paramBookInfo.getDirName());
									item.put("book_type", type);
									item.put("folder_id", ShelfDatabase.getInstance().getFolderWebId(paramBookInfo.getBookFolderId()));
									items.put(item);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								CloudBookSync.syncBookOperations(context, "3", items);
							}else {
								CloudBookSync.syncBookFolder(context, paramBookInfo.getBookWebId(),
										paramBookInfo.getBookType(), "" + paramBookInfo.getBookId(),
										"" + paramBookInfo.getBookFolderId(),
										ShelfDatabase.getInstance().getFolderWebId(paramBookInfo.getBookFolderId()),
										paramBookInfo.getBookFolderId());
							}
						}
					}
					Logger.log("changeAllBookDataForDB"+paramBookInfo.getBookStar());
					//收藏夹同步
					if ("1".equals(paramBookInfo.getBookStar())) {
						String type = paramBookInfo.getBookType();
						if ("13".equals(type) || "14".equals(type)) {
							JSONArray items = new JSONArray();
							JSONObject item = new JSONObject();
							try {
								item.put("book_id",paramBookInfo.getBookWebId());
								item.put("isStar",Integer.parseInt(paramBookInfo.getBookStar()));
								items.put(item);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							CloudBookSync.starBooksOnline(context, paramBookInfo.getBookWebId(),
									"", paramBookInfo.getBookType(), "" + paramBookInfo.getBookId());
						}
					}

				}
				

			}
		}).start();
	}

	/**
	 * Copies the cloud fields onto the displayed book; the web id is stored both as the web id and
	 * as the cloud book id.
	 */
	private void applyUploadResult(BookMetaInfo paramBookInfo) {
		bookInfo
				.setBookWebId(paramBookInfo.getBookWebId());
		bookInfo.setBookFolderId(paramBookInfo.getBookFolderId());
		bookInfo.setCloudBookId(paramBookInfo
				.getBookWebId());
		bookInfo.setCloudFlag("1");
		bookInfo.setBookOrderId(paramBookInfo.getBookOrderId());
		bookInfo.setDirName(paramBookInfo
				.getDirName());
		bookInfo.setBookType(paramBookInfo.getBookType());
		bookInfo.setBookPath(paramBookInfo.getBookPath());

		bookInfo.getBookPath();
	}

	@Override
	protected void onPostExecute(Void result) {
		// Removing this first keeps startNext from running the finished task again.
		queue.remove(this);
		bookShelf.upLoadComplete(bookInfo, notAllowedUpload);
		startNext();
		bookInfo.getBookPath();
	}

	@Override
	protected void onPreExecute() {
		stopped = false;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getPercentText() {
		return percentText;
	}

	public TextView getStatusText() {
		return statusText;
	}

	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * The parameter order differs from the fields: mProgressTv becomes percentText, mStatusIv
	 * becomes iconView and mTvUploadFlag becomes statusText. Until this is called all four are
	 * null, and the other methods check for that.
	 */
	public void bindViews(ProgressBar progressBar, TextView mProgressTv,
			ImageView mStatusIv, TextView mTvUploadFlag) {
		this.progressBar = progressBar;
		this.percentText = mProgressTv;
		this.iconView = mStatusIv;
		this.statusText = mTvUploadFlag;
	}

	public String getBookId() {
		return bookId;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	/**
	 * Stops the entity writing and aborts the request, so an upload in progress ends early.
	 * stopped makes doInBackground return before touching the UI or the book's state.
	 */
	public void cancel() {
		if (entity != null) {
			entity.cancel();
		}
		if (request != null) {
			request.abort();
		}

		stopped = true;
		cancelTask(true);
		Logger.log("stopSelf");
	}
}
