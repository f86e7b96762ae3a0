/*
 * Uploads books to a cloud service through a static FIFO queue of tasks, where index 0 is the
 * running task. enqueue starts a task at once when the queue is empty and otherwise marks it
 * waiting; onPostExecute removes the finished task, reports through the shared static callback and
 * calls startNext to launch the new head. doInBackground asks WebServiceClient for a key by book
 * type, posts the file and ISO-8859-1 form fields as multipart, and parses the XML reply with
 * ResponseParser. On success it copies the file into the download directory, updates the book
 * record and syncs shelf state on a separate thread.
 */
package net.zallario;

import com.pelvetor.upload.UploadEntity;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.storage.BookDao;
import newshelf.callback.UploadCallback;
import app.cloud.CloudSettings;
import app.cloud.ShelfSync;
import app.util.AppConfig;
import http.HttpClients;
import app.plugin.PluginFileUtils;
import task.BackgroundTask;
import util.AppContext;
import util.Logger2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.messagebar.MessageBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUploadTask extends BackgroundTask<Void, Integer, Void> {
	/**
	 * Static and overwritten by every constructor, so the callback passed to the most recently
	 * constructed task receives completion events for all queued tasks.
	 */
	public static UploadCallback uploadCallback;
	/**
	 * Set through bindViews and null until then; the UI updates test some or all of these for null
	 * before touching them.
	 */
	public volatile ProgressBar progressBar;
	public volatile TextView percentText;
	public volatile TextView statusText;
	public volatile ImageView iconView;
	public BookMetaInfo bookInfo;
	public Context context;
	public String bookId;
	public UploadEntity progressEntity;
	/**
	 * Assigned only after HttpClients.post returns; cancel aborts it when it is non-null.
	 */
	public HttpPost uploadRequest;
	/**
	 * Byte count reported by UploadEntity, narrowed to int; onProgressUpdate divides it by
	 * fileSize to get a percentage.
	 */
	public volatile Integer progress;
	/**
	 * Measured once in the constructor; File.length gives 0 for a missing file.
	 */
	public long fileSize;
	public MessageBar messageBar;
	/**
	 * Set by cancel and cleared in onPreExecute; doInBackground checks it after reading the
	 * response so that a cancelled upload skips all result handling.
	 */
	public boolean cancelled = false;
	/**
	 * Becomes true only through markNotAllowed after a successful upload, and is passed to
	 * upLoadComplete.
	 */
	public boolean notAllowed = false;

	/**
	 * Static views shared by all tasks; onProgressUpdate writes the progress of whichever task is
	 * publishing into them.
	 */
	public static volatile ProgressBar sharedProgressBar;
	public static volatile TextView sharedPercentText;
	public static volatile ImageView sharedIconView;

	/**
	 * FIFO of pending uploads; enqueue appends, while onPostExecute and the cancel methods remove
	 * entries.
	 */
	public static ArrayList<CloudUploadTask> uploadQueue = new ArrayList<CloudUploadTask>();
	public static CloudUploadTask currentTask = null;

	/**
	 * Linear scan comparing the string book ids; returns the first match, or null.
	 */
	public static CloudUploadTask findByBookId(String bookId) {
		for (CloudUploadTask item : uploadQueue) {
			if (item.bookId.equals(bookId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns without doing anything when no task is running, even if the queue is not empty. Only
	 * currentTask is cancelled; the other queued tasks never started, so resetting their state to
	 * CLICK_TO_UPLOAD and clearing the queue is enough.
	 */
	public static void cancelAll() {
		if (currentTask == null)
			return;

		currentTask.cancel();
		currentTask = null;
		uploadCallback.stopUpLoadComplete();

		for (int i = 0; i < uploadQueue.size(); i++) {
			uploadQueue.get(i).bookInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
			resetViews(i);
		}

		uploadQueue.clear();
	}

	/**
	 * Reads the four views of queue entry i on the calling thread and posts the reset to the main
	 * thread, restoring the cloud icon. Nothing is reset unless all four views are bound.
	 */
	public static void resetViews(int i) {
		final TextView statusView = uploadQueue.get(i).getStatusText();
		final ImageView iconView = uploadQueue.get(i).getIconView();
		final ProgressBar progressBar = uploadQueue.get(i).getProgressBar();
		final TextView percentView = uploadQueue.get(i).getPercentText();

		// The views are captured in finals first, so removing the entry from the queue afterwards
		// does not change which views get reset.
		AppContext.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (statusView != null && iconView != null && progressBar != null && percentView != null) {
					progressBar.setProgress(0);
					progressBar.setVisibility(View.INVISIBLE);
					percentView.setVisibility(View.INVISIBLE);
					statusView.setText("");
					statusView.setVisibility(View.INVISIBLE);
					iconView.setImageResource(R.drawable.ns_menu_cloud);
					iconView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Matching tasks are marked and removed without being cancelled, and no next task is started.
	 * They are collected first and removed afterwards so that the indexes stay valid during the
	 * loop.
	 */
	public void cancelByBookId(String bookId) {
		List<CloudUploadTask> tasksToRemove = new ArrayList<CloudUploadTask>();
		for (int i = 0; i < uploadQueue.size(); i++) {
			if (uploadQueue.get(i).getBookId().equals(bookId)) {
				uploadQueue.get(i).bookInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
				resetViews(i);
				tasksToRemove.add(uploadQueue.get(i));
			}
		}
		uploadQueue.removeAll(tasksToRemove);
	}

	public CloudUploadTask(Context context, UploadCallback callback, BookMetaInfo bookMetaInfo, MessageBar messageBar) {
		this.messageBar = messageBar;
		this.context = context;
		CloudUploadTask.uploadCallback = callback;
		this.bookInfo = bookMetaInfo;
		// String form of the numeric book id, as compared by findByBookId and the cancel methods.
		this.bookId = "" + bookInfo.getBookId();
		this.fileSize = new File(bookInfo.getBookPath()).length();
	}

	public void bindViews(ProgressBar progressBar, TextView percentText, ImageView iconView, TextView statusView) {
		this.progressBar = progressBar;
		this.percentText = percentText;
		this.iconView = iconView;
		this.statusText = statusView;
	}

	public void enqueue(CloudUploadTask task) {
		TextView statusView = task.getStatusText();
		ImageView iconView = task.getIconView();
		TextView percentText = task.getPercentText();
		ProgressBar progressBar = task.getProgressBar();

		// An empty queue means nothing is running, so the task starts now and becomes currentTask;
		// otherwise it shows the waiting icon until startNext reaches it.
		if (uploadQueue.isEmpty()) {
			// The upload state is written to this instance's bookInfo, while the views and execute
			// belong to the task argument.
			bookInfo.setUploadState(BookShelfData.UploadState.UPLOADING);

			if (statusView != null && iconView != null) {
				statusView.setText("上传中...");
				statusView.setVisibility(View.VISIBLE);
				iconView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				percentText.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				percentText.setText("0%");
			}

			task.execute();
			currentTask = task;

		} else {
			bookInfo.setUploadState(BookShelfData.UploadState.WAITING_FOR_UPLOAD);

			if (statusView != null && iconView != null) {
				statusView.setText("等待中...");
				iconView.setImageResource(R.drawable.ns_bookshelf_bookstate_upload_wait);
				statusView.setVisibility(View.VISIBLE);
				iconView.setVisibility(View.VISIBLE);
				percentText.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setProgress(0);
			}
		}

		// Added after the isEmpty test so that the test sees the queue as it was; a task started
		// here ends up at index 0.
		uploadQueue.add(task);
	}

	/**
	 * Stops the progress entity and aborts the HTTP request, which may be blocked in the network
	 * call. Then it sets the flag checked in doInBackground and cancels the background task
	 * itself.
	 */
	public void cancel() {
		if (progressEntity != null) progressEntity.cancel();
		if (uploadRequest != null) uploadRequest.abort();
		cancelled = true;
		cancel(true);
	}

	/**
	 * Cancels and removes every matching task. When the running head was one of them, the new
	 * head is started.
	 */
	public void cancelRunningByBookId(String bookId) {
		List<CloudUploadTask> tasksToRemove = new ArrayList<CloudUploadTask>();
		// True only when index 0, the running task, was among those removed; only then must
		// startNext launch the new head.
		boolean headRemoved = false;
		for (int i = 0; i < uploadQueue.size(); i++) {
			if (uploadQueue.get(i).getBookId().equals(bookId)) {
				uploadQueue.get(i).cancel();
				uploadQueue.get(i).bookInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
				resetViews(i);
				tasksToRemove.add(uploadQueue.get(i));
				if (i == 0) headRemoved = true;
			}
		}
		uploadQueue.removeAll(tasksToRemove);
		if (headRemoved) startNext();
	}

	/**
	 * The context must be an Activity because of the cast. Clearing notAllowed and resetting the
	 * state to CLICK_TO_UPLOAD lets the user try the book again.
	 */
	public void showError(final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageBar.show(message, "Button", R.drawable.messagebar_undo,
						null);
			}
		});

		notAllowed = false;
		bookInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
		bookInfo.getBookPath();
	}

	/**
	 * Called after a successful upload: the book is marked as not uploadable and the flag reaches
	 * upLoadComplete.
	 */
	public void markNotAllowed() {
		notAllowed = true;
		bookInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
		bookInfo.getBookPath();
	}

	/**
	 * Starts the head of the queue and records it as currentTask. Its views are switched to the
	 * uploading layout only while the icon is visible, which is the waiting layout set by enqueue.
	 * With an empty queue, currentTask is cleared and the callback is told that uploading stopped.
	 */
	public void startNext() {
		if (!uploadQueue.isEmpty()) {
			uploadQueue.get(0).bookInfo.setUploadState(BookShelfData.UploadState.UPLOADING);
			uploadQueue.get(0).execute();
			currentTask = uploadQueue.get(0);

			final TextView statusView = uploadQueue.get(0).getStatusText();
			ImageView iconView = uploadQueue.get(0).getIconView();
			TextView percentText = uploadQueue.get(0).getPercentText();
			ProgressBar progressBar = uploadQueue.get(0).getProgressBar();

			if (statusView != null && iconView != null) {
				if (iconView.getVisibility() == View.VISIBLE) {
					statusView.setText("上传中...");
					statusView.setVisibility(View.VISIBLE);
					iconView.setVisibility(View.INVISIBLE);
					percentText.setText("0%");
					percentText.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			currentTask = null;
			uploadCallback.stopUpLoadComplete();
		}
	}

	@Override
	public void onPreExecute() {
		cancelled = false;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		setProgress(values[0]);

		ProgressBar progressBar = getProgressBar();
		TextView progressText = getPercentText();
		float progressF = (getProgress() / (float) fileSize) * 100;
		if (progressF > 100) progressF = 100;

		if (sharedProgressBar != null) {
			sharedProgressBar.setProgress((int) progressF);
			sharedProgressBar.invalidate();
			if (sharedPercentText != null && sharedProgressBar.getMax() > 0) {
				sharedPercentText.setText((int) progressF + "%");
				sharedPercentText.invalidate();
			}
		}

		if (progressBar != null) {
			progressBar.setProgress((int) progressF);
			progressBar.invalidate();

			if (progressText != null && progressBar.getMax() > 0) {
				progressText.setText((int) progressF + "%");
				progressText.invalidate();
			}
		}
	}

	@Override
	public void onPostExecute(Void param) {
		// Removal must come before startNext so that the next task sits at index 0.
		uploadQueue.remove(CloudUploadTask.this);
		uploadCallback.upLoadComplete(bookInfo, notAllowed);
		startNext();
		bookInfo.getBookPath();
	}

	@Override
	public Void doInBackground(final Void... params) {
		// If syncUserInfo fails, the blank name and nickname and the score "-1" are sent instead.
		UserAccountManager account = new UserAccountManager(context);
		// 账号信息
		String userName = "";
		String userNickname = "";
		String userScore = "-1";
		if (account.syncUserInfo()) {
			userName = account.userName;
			userNickname = account.userNickname;
			userScore = account.userScore;
		}

		String bookType = bookInfo.getBookType();
		Logger2.info("upload-file", "mUpLoadData.getBookPath() : " + bookInfo.getBookPath());

		Logger2.info("upload-file", "bookType : " + bookType + ", bookName: " + bookInfo.getBookName());

		Object WebServiceResult = WebServiceClient.callWebService("getPidsByNames", bookType);
		Logger2.info("upload-file", "WebServiceResult:  " + WebServiceResult);

		// "-1", "-2" and "-3" are the error codes returned by WebServiceClient.callWebService; the
		// literal anyType{} reply is treated as a failure too.
		if ("-1".equals(WebServiceResult.toString()) || "anyType{}".equals(WebServiceResult.toString())) {
			showError("上传失败！");
			return null;
		}

		if ("-2".equals(WebServiceResult.toString())) {
			showError("上传失败！");
			return null;
		}

		if ("-3".equals(WebServiceResult.toString())) {
			showError("网络连接错误，请检查网络！");
			return null;
		}

		MultipartEntity multipartEntity;

		// Checked before the request is built, so a task cancelled during the lookup sends
		// nothing.
		if (isCancelled()) return null;

		HttpClients.HttpExchange exchange = null;
		HttpClient httpClient = null;
		try {
			// Each byte count from the entity is stored in progress and published to
			// onProgressUpdate on the UI side.
			progressEntity = new UploadEntity(this.context, new UploadEntity.ProgressListener() {
				@Override
				public void onProgress(long progress) {
					CloudUploadTask.this.progress = (int) progress;
					publishProgress(CloudUploadTask.this.progress);
				}
			});
			multipartEntity = progressEntity;
			multipartEntity.addPart("Filedata", new FileBody(new File(bookInfo.getBookPath())));

			// Only the part before the first "_" is used, for example "abc_12" with user "u" and
			// nickname "n" gives pkey "abc_u_n".
			String[] scoreName = WebServiceResult.toString().split("_");
			StringBuilder sbfname = new StringBuilder();
			sbfname.append(scoreName[0]).append("_").append(userName).append(
					"_").append(userNickname);

			// UTF-8 bytes are read as ISO-8859-1 so that the ISO-8859-1 StringBody sends them unchanged
			byte[] fname = sbfname.toString().getBytes("utf-8");
			String fnameValue = new String(fname, charset);

			byte[] productName = bookInfo.getBookName().getBytes("utf-8");
			String productNameValue = new String(productName, charset);

			// The device's ANDROID_ID is sent as "did", re-encoded the same way as the other
			// fields.
			byte[] cid = Settings.System.getString(
					this.context.getContentResolver(), Settings.System.ANDROID_ID).getBytes("utf-8");
			String cidValue = new String(cid, charset);

			multipartEntity.addPart("pkey", new StringBody(fnameValue, Charset.forName("ISO-8859-1")));
			multipartEntity.addPart("productName", new StringBody(productNameValue, Charset.forName("ISO-8859-1")));
			multipartEntity.addPart("did", new StringBody(cidValue, Charset.forName("ISO-8859-1")));
			multipartEntity.addPart("platform", new StringBody("android", Charset.forName("ISO-8859-1")));
			multipartEntity.addPart("version", new StringBody(Logger2.getVersionName(AppContext.getContext()), Charset.forName("ISO-8859-1")));

			// Blocks until the response arrives; the request is kept so that cancel can abort it.
			exchange = HttpClients.post(AppConfig.uploadUrl, multipartEntity);
			httpClient = exchange.client;

			uploadRequest = (HttpPost) exchange.request;
			HttpResponse httpResponse = exchange.response;
			HttpEntity entity = httpResponse.getEntity();
			final String responseString = EntityUtils.toString(entity);

			if (cancelled) return null;

			if (!TextUtils.isEmpty(responseString)) {
				ResponseParser parser = new ResponseParser();
				UploadResponse response = parser.parse(responseString);

				// A count element in the XML reply is what marks success; the url and orderId
				// elements are used only in this branch.
				if(response.getCount() != null) {
					MobclickAgent.onEvent(AppContext.getContext(), "Event_CloudUpload");

					// The value of the first query parameter becomes the document id, for example
					// "id=42&x=7" gives "42".
					String documentId = parseParamValues(response.getUrl())[0];
					String count = response.getCount();
					float orderId = Float.valueOf(response.getOrderId());

					// Builds the cloud record with type "2", the document id as dirName and a path
					// in the download directory. The file is then copied, the fields are merged
					// into bookInfo, the database is synced, and the book is marked as not
					// uploadable.
					BookMetaInfo to = new BookMetaInfo();
					to.update("", "", "", "", bookInfo.getBookFolderId(), userScore, count, orderId, String.valueOf(bookInfo.getStatus()), "", 0L);
					to.setBookId(Long.valueOf(bookInfo.getBookId()));
					to.setBookType("2");
					to.setDirName(documentId);
					to.cloudSynced = true;

					String destPath = CloudSettings.userDownloadDir + File.separator + bookInfo.getBookName();
					to.setBookPath(destPath);

					copyUploadedFile(destPath);
					saveBookInfo(to);
					syncBookRecords(to);
					markNotAllowed();

					// This local shadows the fileSize field and is passed to saveOrderDate as the
					// order_date value.
					long fileSize = bookInfo.getDownloadedSize();
					saveOrderDate(documentId, fileSize);
				}
				else {
					Logger2.info("upload-file", "上传失败1: " + (response.getCount() == null));
					showError("上传失败！");
				}
			}
			else {
				Logger2.info("upload-file", "上传失败2");
				showError("上传失败！");
			}
		} catch (IOException e) {
			Logger2.info("upload-file", "上传失败3");
			e.printStackTrace();
			showError("上传失败！");
		} finally {
			// Runs also on the early return after cancellation; httpClient is still null when post
			// never returned.
			HttpClients.shutdownClient(httpClient);
		}

		return null;
	}

	public ProgressBar getProgressBar() {
		return this.progressBar;
	}

	public TextView getPercentText() {
		return this.percentText;
	}

	public String getBookId() {
		return bookId;
	}

	public ImageView getIconView() {
		return this.iconView;
	}

	public TextView getStatusText() {
		return this.statusText;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Integer getProgress() {
		return this.progress;
	}

	/**
	 * Replaces each "&" segment with the text after its first "=", so "a=1&b=2" gives ["1","2"]. A
	 * segment without "=" has indexOf -1 and is kept whole.
	 */
	public final String[] parseParamValues(String url) {
		String[] prarms = url.split("&");
		for (int i = 0; i < prarms.length; i++) {
			String pram = prarms[i];
			int offset = pram.indexOf("=");
			prarms[i] = pram.substring(offset + 1, pram.length());
		}
		return prarms;
	}

	/**
	 * Creates the download directory if needed and copies the file. The original is deleted only
	 * when its path contains docInDir. Exceptions are printed and swallowed, so the record updates
	 * still follow when the copy fails.
	 */
	public final void copyUploadedFile(String destPath) {
		try {
			String fromFilePath = bookInfo.getBookPath();
			File fromFile = new File(fromFilePath);
			File toDir = new File(CloudSettings.userDownloadDir);
			if (!toDir.exists()) {
				toDir.mkdirs();
			}

			File toPath = new File(destPath);
			PluginFileUtils.copyFile(fromFile, toPath);
			if (fromFilePath.contains(CloudSettings.docInDir)) {
				fromFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a one-element array to ShelfSync.fetchOrderDates. If the JSON put fails, the array
	 * stays empty and nothing is sent.
	 */
	public final void saveOrderDate(String documentId, long fileSize) {
		JSONArray jsonOrderDateArray = new JSONArray();

		JSONObject dataJsonObAll = new JSONObject();
		try {
			dataJsonObAll.put("document_id", documentId);
			dataJsonObAll.put("order_date", fileSize);
			jsonOrderDateArray.put(dataJsonObAll);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonOrderDateArray.length() > 0) {
			ShelfSync.fetchOrderDates(jsonOrderDateArray);
		}
	}

	/**
	 * Runs on a new thread. Any existing row with the same web id for the user is deleted before
	 * updateCloudBook writes the new one. Only when that write succeeds is a linked folder synced:
	 * types "13" and "14" through submitOperations with "3", other types through moveFolder. For
	 * status 1, types other than "13" and "14" go through runFolderOperation.
	 */
	public final void syncBookRecords(final BookMetaInfo updatedBookInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(BookDao.getInstance().hasBookByWebId(updatedBookInfo.getBookWebId(), updatedBookInfo.getBookUserId())) {
					BookDao.getInstance().deleteBookByUserWebId(updatedBookInfo.getBookUserId(), updatedBookInfo.getBookWebId());
				}
				boolean updateResult = BookDao.getInstance().updateCloudBook(
						Long.parseLong(updatedBookInfo.getBookUserId()),
						updatedBookInfo.getBookFolderId(),
						updatedBookInfo.getBookId(),
						updatedBookInfo.getBookWebId(),
						updatedBookInfo.getDirName(),
						updatedBookInfo.getBookOrderId() + "",
						updatedBookInfo.getBookType(),
						updatedBookInfo.getBookPath(),
						updatedBookInfo.getProgress(),
						updatedBookInfo.cloudSynced);

				if (updateResult){
					if (bookInfo.getBookFolderId() != 0) {
						if (BookDao.getInstance().isFolderLinked(updatedBookInfo.getBookFolderId())) {
							String type = updatedBookInfo.getBookType();
							if ("13".equals(type)||"14".equals(type)){
								JSONArray array = new JSONArray();
								JSONObject obj = new JSONObject();
								try {
									obj.put("book_id",updatedBookInfo.getDirName());
									obj.put("book_type",type);
									obj.put("folder_id", BookDao.getInstance().getFolderWebId(updatedBookInfo.getBookFolderId()));
									array.put(obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ShelfSync.submitOperations(context, "3", array);	
							}else{
								ShelfSync.moveFolder(context, updatedBookInfo.getBookWebId(),
										updatedBookInfo.getBookType(),
										updatedBookInfo.getBookId() + "",
										updatedBookInfo.getBookFolderId() + "",
										BookDao.getInstance().getFolderWebId(updatedBookInfo.getBookFolderId()),
										updatedBookInfo.getBookFolderId());
							}
						}
					}
					if(updatedBookInfo.getStatus() == 1){
						String type = updatedBookInfo.getBookType();
						if ("13".equals(type)||"14".equals(type)){
							JSONArray array = new JSONArray();
							JSONObject obj = new JSONObject();
							try {
								obj.put("book_id",updatedBookInfo.getBookWebId());
								obj.put("isStar",updatedBookInfo.getStatus());
								array.put(obj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							ShelfSync.runFolderOperation(context, updatedBookInfo.getBookWebId(), "1", updatedBookInfo.getBookType(), updatedBookInfo.getBookId() + "");
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Copies the new cloud record's fields into the live bookInfo, setting the cloud flag to "1",
	 * so the shelf entry shown to the user reflects the uploaded state.
	 */
	public final void saveBookInfo(BookMetaInfo bookMetaInfo) {
		bookInfo.setBookUserId(bookMetaInfo.getBookUserId());
		bookInfo.setBookFolderId(bookMetaInfo.getBookFolderId());
		bookInfo.setBookWebId(bookMetaInfo.getBookWebId());
		bookInfo.setCloudFlag("1");
		bookInfo.setBookOrderId(bookMetaInfo.getBookOrderId());
		bookInfo.setDirName(bookMetaInfo.getDirName());
		bookInfo.setBookType(bookMetaInfo.getBookType());
		bookInfo.setBookPath(bookMetaInfo.getBookPath());
		bookInfo.getBookPath();
		bookInfo.cloudSynced = bookMetaInfo.cloudSynced;
	}

	/**
	 * Charset used to rebuild strings from UTF-8 bytes before they go into ISO-8859-1 StringBody
	 * parts.
	 */
	public String charset = "iso-8859-1";
}
