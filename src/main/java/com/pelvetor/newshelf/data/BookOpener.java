/*
 * Routes a tapped shelf book to a viewer: the internal reader activities, the PDF viewer, the
 * picture viewer, an audio player screen, or another installed app chosen by MIME type. openBook
 * records the pending book and calls openBookDispatch. That method logs statistics and branches
 * first on book type and the mobi extension. For other books it checks a monthly-subscription
 * status and the local file, then picks a viewer by extension. openMigu and openSplit may first
 * download catalog data behind one progress dialog shared by both, then continue on the UI thread.
 * Most paths cast the context to Activity, so they need one.
 */
package com.pelvetor.newshelf.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.CBook.CBook;
import com.pelvetor.bookreader.book.storage.ExpireTimeWriter;
import com.pelvetor.bookreader.book.catalog.BookCatalog;
import com.pelvetor.bookreader.book.download.BookInfoCache;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.launch.ActivityTransition;
import app.model3.UserProfile;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cache.OpenByOtherAppUtil;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.comtools.AppConfig;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.ToastUtils2;
import app.util.UserPrefs;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.network.BaseNetRequest;
import com.pelvetor.newshelf.listener.InvalidBookListener;
import com.pelvetor.newshelf.plugin.PdfPluginManager;
import com.pelvetor.newshelf.plugin.X86ReaderPluginManager;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.statistics.StatisticsManager;
import com.pelvetor.statistics.event.BookEventInfo;
import com.pelvetor.xmly.activity.XMLYTrackPlayingActivity;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenvivel.mmbookreader.MMBookReader;
import com.zenvivel.mmbookreader.MMBookReaderH;
import com.zenvivel.mmpicturereader.MMPictureReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.simonvt.messagebar.MessageBar;

public class BookOpener {	
	public static String WPS_PACKAGE_NAME = "cn.wps.moffice_eng";
	private Context context;
	private MessageBar messageBar;
	/**
	 * Receives a book whose file is missing after the user confirms the missing-file prompt; may
	 * be null, in which case that step is skipped.
	 */
	InvalidBookListener invalidBookSolver;

	public BookOpener(Context context, MessageBar messageBar,
			InvalidBookListener invalidBookSolver) {
		this.messageBar = messageBar;
		this.context = context;
		this.invalidBookSolver = invalidBookSolver;
	}

	/**
	 * Shelf entry point: remembers the book in BookShelfHelper.pendingBook, then dispatches with
	 * isFromStore false, so type 11 books get the local-file check.
	 */
	public void openBook(BookMetaInfo book) {
		BookShelfHelper.pendingBook = book;
		openBookDispatch(book, false);
	}

	/**
	 * The first checks go by book type and the mobi extension, so those four routes skip both the
	 * subscription check and the file check. For everything else, a property type of 2 triggers
	 * the subscription check. The local file is then verified or its path rewritten, and only
	 * after that does the extension pick the viewer. Example: a txt book with property type 2, for
	 * a signed-in user whose isMonth() is false, stops at the expired dialog and never reaches the
	 * reader.
	 */
	public void openBookDispatch(BookMetaInfo book, boolean isFromStore) {
		// Stored before any branching, so it is set even when the open later stops at a dialog.
		app.cache.BookShelfHelper.lastBookInfo = book;
		reportReadStatistics(book);
		Logger.log("openBooks: "
				+ new Date(System.currentTimeMillis()).toLocaleString());
		// Used as the analytics event label and for every viewer choice below.
		String bookFormat = book.getFileExtension();
		MobclickAgent.onEvent(DocinApplication.getInstance()
				.getApplicationContext(), "Event_Read", bookFormat);
		if ("15".equals(book.getBookType())) {

			openXimaAlbum(book);

		} else if ("mobi".equals(book.getFileExtension())) {
			openMobi(book, isFromStore, -1);
		} else if (book.getBookType().equals("14")) {
			openMigu(book, isFromStore, -1);
		} else if (book.getBookType().equals("13")) {
			openSplit(book, isFromStore, -1);
		} else {
			// 检测包月是否到期，本地书是否存在。
			int month_status = book.getBookPropertyType();
			// 检测包月是否过期
			if (2 == month_status) {
				// A loaded user profile decides alone; the stored expiry timestamps are consulted
				// only when no profile is available.
				UserProfile userInfo = DocinApplication.getInstance()
						.getUserAccountInfo();
				if (userInfo != null) {
					boolean isMonth = userInfo.isMonth();
					if (!isMonth) {
						showMonthExpiredDialog();
						return;
					}
				} else {
					UserPrefs sp = DocinApplication.getInstance()
							.getUserAccountInfoSpUtil();
					long currentTimestamp = System.currentTimeMillis();
					long expiryCurrent = sp.getExpiryCurrent();
					long expiryStart = sp.getExpiryStart();
					long expiryEnd = sp.getExpiryEnd();
					// Treated as expired when now lies before the recorded current time or after
					// the end, or when the recorded current time precedes the start. Example:
					// start=100, current=150, end=200 with now=180 passes; now=140 or now=210
					// shows the dialog.
					if (currentTimestamp < expiryCurrent
							|| currentTimestamp > expiryEnd
							|| expiryCurrent < expiryStart) {
						showMonthExpiredDialog();
						return;
					}
				}
			}
			// 检测本地文件是否存在
			if (!"11".equals(book.getBookType())
					&& 3 != book.getBookPropertyType()) {
				if (!book.isFileAvailable()) {
					showMissingFileDialog(book);
					return;
				}
			} else {
				if (!isFromStore
						&& "11".equals(book.getBookType())) {
					if (!book.isFileAvailable()) {
						showMissingFileDialog(book);
						return;
					}
				} else {
					String filePath = book.resolveLocalPath();
					if (TextUtils.isEmpty(filePath)
							|| !filePath.contains("USERDOWNLOAD")) {
						// Example: book id 42 becomes userDownloadDir + "/42"; the new path is
						// stored on the book so the viewers below read it.
						filePath = CloudSettings.userDownloadDir
								+ "/"
								+ book.getBookId();
						book.setBookPath(filePath);
					}
				}
			}
			if ("pdf".equals(bookFormat)) {
				// 检测PDF插件
				if (PdfPluginManager.getInstance().needsInstall()) {
					if ((DocinApplication.getInstance().isPdfPluginDownloading)) {
						ToastUtils2
								.showToast(DocinApplication.getInstance(), "PDF插件正在下载中，请稍候...");
					} else {
						PdfPluginManager.getInstance().promptDownload(context);
					}
					return;
				}
				// Pauses and releases the audio player before the PDF viewer starts.
				stopXimaPlayer();
				Intent i = new Intent(context, MuPDFActivity.class);
				Logger.log("book.BookPath : " + book.resolveLocalPath() + ",  "
						+ book.getBookId());
				i.setData(Uri.fromFile(new File(book.resolveLocalPath())))
						.setAction(Intent.ACTION_VIEW)
						.putExtra("BookId", book.getBookId())
						.putExtra("BookName", book.getBookName())
						.putExtra("book_type", book.getBookType())
						.putExtra("BookExten", bookFormat)
						.putExtra("book_documentid", book.getDirName())
						.putExtra("IsFromStore", isFromStore)
						.putExtra("Book_CoverUrl", book.getBookSltUrl());
				context.startActivity(i);
				((Activity) context).overridePendingTransition(
						R.anim.press_down_in, R.anim.press_down_hold);
			} else if (bookFormat.equals("txt") || bookFormat.equals("epub")
					|| bookFormat.equals("umd") || bookFormat.equals("doc")
					|| bookFormat.equals("docx")) {
				// Defaults to the internal reader; only doc and docx can turn it off.
				boolean readerflag = true;
				if (bookFormat.equals("doc") || bookFormat.equals("docx")) {
					// 标识文件存在时，由其内容决定是否用阅读器打开
					File mfile = new File(book.getBookDir(),
							"enableConvertOpen");
					if (mfile.exists() && mfile.isFile()) {
						try {
							String value = ShelfFileCache.readFile(mfile);
							readerflag = "yes".equals(value);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (AppUtils.isX86()) {
						if (X86ReaderPluginManager.getInstance().needsInstall()) {
							Activity activity = null;
							if (context instanceof Activity) {
								activity = (Activity) context;
							}
							if (activity == null) {
								openAsDoc(book);
								return;
							}
							// The dialog is kept in pluginDialog so a later open, once the plugin
							// no longer needs installing, can dismiss it. Cancel reruns the doc
							// support check and picks the reader or an external app.
							pluginDialog = X86ReaderPluginManager.getInstance()
									.showInstallDialog(activity,
											new X86ReaderPluginManager.InstallDialogListener() {

												@Override
												public void onInstallClick() {
													// 安装
												}

												@Override
												public void onCancelClick() {
													// 取消
													if (CBook
															.checkIsSupportDoc(book
																	.resolveLocalPath())) {
														startReader(book,
																isFromStore,
																bookFormat, -1);
													} else {
														openAsDoc(book);
													}
												}
											});
							return;
						} else if (pluginDialog != null) {
							pluginDialog.dismiss();
							pluginDialog = null;
						}

						// CBook decides from the file at the resolved path whether the internal
						// reader can show it.
						readerflag = (CBook.checkIsSupportDoc(book
								.resolveLocalPath()));
					} else {
						readerflag = (CBook.checkIsSupportDoc(book
								.resolveLocalPath()));
					}
				}
				if (readerflag) {
					startReader(book, isFromStore, bookFormat, -1);
				} else {
					openAsDoc(book);
				}
			} else if (bookFormat.equals("")) {
				Logger.log("null");
			} else if ("doc".equals(bookFormat) || "docx".equals(bookFormat)
					|| "wps".equals(bookFormat) || "wpt".equals(bookFormat)) {
				// Office-style types go to whichever installed app handles the given MIME type,
				// then a device-stats report that uses the Activity window.
				OpenByOtherAppUtil.openWithApp(context, book,
						"application/msword");
				AppConfig.getInstance().sendDeviceStats(context,
						((Activity) context).getWindow());
			} else if ("xls".equals(bookFormat) || "xlsx".equals(bookFormat)) {
				OpenByOtherAppUtil.openWithApp(context, book,
						"application/vnd.ms-excel");
				AppConfig.getInstance().sendDeviceStats(context,
						((Activity) context).getWindow());
			} else if ("ppt".equals(bookFormat) || "pptx".equals(bookFormat)
					|| "pps".equals(bookFormat) || "dps".equals(bookFormat)
					|| "dpt".equals(bookFormat)) {
				OpenByOtherAppUtil.openWithApp(context, book,
						"application/vnd.ms-powerpoint");
				AppConfig.getInstance().sendDeviceStats(context,
						((Activity) context).getWindow());
			} else if ("jpg".equals(bookFormat) || "jpeg".equals(bookFormat)
					|| "bmp".equals(bookFormat) || "png".equals(bookFormat)) {// picture
				// Images open in the built-in picture viewer with the same extras as the PDF path
				// except IsFromStore.
				Intent i = new Intent(context, MMPictureReader.class);
				Logger.log("book.BookPath : " + book.resolveLocalPath() + " , "
						+ System.currentTimeMillis());
				i.setData(Uri.fromFile(new File(book.resolveLocalPath())))
						.setAction(Intent.ACTION_VIEW)
						.putExtra("BookId", book.getBookId())
						.putExtra("BookName", book.getBookName())
						.putExtra("book_type", book.getBookType())
						.putExtra("BookExten", book.getFileExtension())
						.putExtra("book_documentid", book.getDirName())
						.putExtra("Book_CoverUrl", book.getBookSltUrl());
				((Activity) context).startActivity(i);
				((Activity) context).overridePendingTransition(
						R.anim.press_down_in, R.anim.press_down_hold);
			} else if ("rtf".equals(bookFormat)) { // rtf
				OpenByOtherAppUtil.openWithApp(context, book,
						"application/rtf");

				AppConfig.getInstance().sendDeviceStats(context,
						((Activity) context).getWindow());
			} else if ("zip".equals(bookFormat)) {
				OpenByOtherAppUtil.openWithApp(context, book,
						"application/x-zip-compressed");

				AppConfig.getInstance().sendDeviceStats(context,
						((Activity) context).getWindow());
			} else {// 默认打开方式
				// Any other extension goes to an external viewer only when the file exists;
				// otherwise a file-does-not-exist toast appears.
				File file = new File(book.resolveLocalPath());
				if (file != null && file.exists()) {
					openWithExternalApp(file, bookFormat);
				} else {
					ToastUtils2.showLongToast(AppContext.getAppContext(),
							"文件不存在");
				}
			}
		}
	}

	/**
	 * Pause then release, so playback stops before a reader or PDF viewer takes the screen; called
	 * from startReader and the PDF branch.
	 */
	private void stopXimaPlayer() {
		XiMaPlayerManager playerManager = XiMaPlayerManager.getInstance();
		playerManager.pause();
		playerManager.release();
	}

	/**
	 * Records the book as lastOpenedBook before the network check. Without a network a toast asks
	 * the user to check it, and nothing opens. The album id is read from the book's coverPath
	 * field and the track count from lastReadTime cast to int.
	 */
	private void openXimaAlbum(BookMetaInfo book) {
		BookShelfHelper.lastOpenedBook = book;
		if (!NetworkUtils.isNetworkAvailable(DocinApplication.getContext())) {
			ToastUtils2.showToast(DocinApplication.getInstance()
					.getApplicationContext(), "请检查网络");
			return;
		}
		String albumId = book.coverPath;
		Intent i = new Intent(context, XMLYTrackPlayingActivity.class);
		i.putExtra("albumId", albumId);
		i.putExtra("origin", "ShelfClickBean");
		i.putExtra("dbStoreId", book.getBookId());
		i.putExtra("trackCount", (int) book.lastReadTime);
		i.putExtra("albumTitle", book.getBookName());
		i.putExtra("coverUrl", book.getBookSltUrl());
		((Activity) context).startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.press_down_in,
				R.anim.press_down_hold);
	}

	/**
	 * Goes straight to the reader; isOnlyOpen is passed through as the IsFromStore extra.
	 */
	public void openMobi(BookMetaInfo book, boolean isOnlyOpen, int chapterIndex) {
		startReader(book, isOnlyOpen, "mobi", chapterIndex);
	}

	/**
	 * Opens once the catalog for the book's web id is present on disk; otherwise it loads the
	 * catalog behind the progress dialog. Both callbacks post to the Activity's UI thread before
	 * touching the dialog. On success the reader opens only if the catalog is now present. On
	 * failure a toast shows; when isDeleteError is true, the book is also deleted through
	 * CloudBookManager and removed from both in-memory book lists.
	 */
	public void openMigu(final BookMetaInfo book, final boolean isDeleteError,
			final int chapterIndex) {
		final BookCatalog catalog = new BookCatalog(book.getBookWebId());
		catalog.setDirectory(book.getBookDir());
		if (catalog.isContentPresent()) {
			startReader(book, isDeleteError, "migu", chapterIndex);
		} else {
			// Created on first use and reused; cancelable, so the callbacks check isShowing before
			// dismissing it.
			if (progressDialog == null) {
				progressDialog = new NormalProgressDialog1(context,
						"正在加载章节信息...");
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
			catalog.loadVolumeList(new BookCatalog.CatalogCallback() {

				@Override
				public void onSuccess() {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (catalog.isContentPresent()) {
								startReader(book, isDeleteError,
										"migu", chapterIndex);
							}
						}
					});
				}

				@Override
				public void onFailure() {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							ToastUtils2
									.showToast(
											DocinApplication.getInstance()
													.getApplicationContext(),
											"获取章节信息失败");
							if (isDeleteError) {
								CloudBookManager cloudBookMgr = new CloudBookManager(
										context);
								ArrayList<BookMetaInfo> deletingBooks = new ArrayList<BookMetaInfo>();
								deletingBooks.add(book);
								cloudBookMgr.deleteBooks(true,
										deletingBooks, true, false);
								DocinApplication.getInstance().mAllBookData
										.remove(book);
								DocinApplication.getInstance()
										.mCurrentOpenBookData.remove(book);
							}
						}
					});

				}
			});
		}
	}

	/**
	 * Same flow as openMigu but keyed on saved book info. After a successful fetch it opens the
	 * reader and writes an expire time for the web id. Example: a TimeOut or DisConnection error
	 * shows the failure text plus a check-network suffix, while any other error type shows only
	 * the failure text.
	 */
	public void openSplit(final BookMetaInfo book,
			final boolean isDeleteError, final int chapterIndex) {
		final BookInfoCache cache = new BookInfoCache(book.getBookWebId());
		cache.setDirectory(book.getBookDir());
		if (cache.isInfoSaved()) {
			startReader(book, isDeleteError, "split", chapterIndex);
		} else {
			if (progressDialog == null) {
				progressDialog = new NormalProgressDialog1(context,
						"正在加载章节信息...");
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
			cache.fetchBookInfo(new BookInfoCache.BookInfoCallback() {

				@Override
				public void onSaved() {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Logger.log(Boolean.valueOf(cache.isInfoSaved()));
							startReader(book, isDeleteError,
									"split", chapterIndex);
							// Runs only on the fetch path, after startReader; a book whose info
							// was already saved opens without this write.
							ExpireTimeWriter writer = new ExpireTimeWriter();
							writer.saveExpireTime(context, book.getBookWebId());
						}
					});
				}

				@Override
				public void onError(final BaseNetRequest.ErrorType errcode) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							String string = "获取章节信息失败";
							if (errcode == BaseNetRequest.ErrorType.TimeOut
									|| errcode == BaseNetRequest.ErrorType.DisConnection) {
								string += ",请检查网络!";
							}
							ToastUtils2.showToast(DocinApplication
									.getInstance().getApplicationContext(),
									string);
							if (isDeleteError) {
								CloudBookManager cloudBookMgr = new CloudBookManager(
										context);
								ArrayList<BookMetaInfo> deletingBooks = new ArrayList<BookMetaInfo>();
								deletingBooks.add(book);
								cloudBookMgr.deleteBooks(true,
										deletingBooks, true, false);
								DocinApplication.getInstance().mAllBookData
										.remove(book);
								DocinApplication.getInstance()
										.mCurrentOpenBookData.remove(book);
							}
						}
					});

				}
			});
		}
	}

	/**
	 * Fallback for doc-like files the internal reader won't take: opens with the Word MIME type
	 * and reports device stats.
	 */
	private void openAsDoc(BookMetaInfo book) {
		OpenByOtherAppUtil.openWithApp(context, book, "application/msword");
		AppConfig.getInstance().sendDeviceStats(context,
				((Activity) context).getWindow());
	}

	/**
	 * Builds the intent shared by every internal-reader format. A stored orientation of 1 selects
	 * MMBookReaderH, and any other value selects MMBookReader. The audio player is stopped first.
	 * book_ispushed carries getBookFlag(), book_fileType carries getSyncState(), and
	 * openBookDispatch always passes chapter index -1.
	 */
	private void startReader(BookMetaInfo book, boolean isOnlyOpen,
			String bookFormat, int chapterIndex) {
		stopXimaPlayer();

		Intent i;
		if (CloudSettings.getScreenOrientation(context) == 1)
			i = new Intent(context, MMBookReaderH.class);
		else
			i = new Intent(context, MMBookReader.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logger.log("path", "book.BookPath: " + book.resolveLocalPath() + ", "
				+ new Date(System.currentTimeMillis()).toLocaleString());
		i.setData(Uri.fromFile(new File(book.resolveLocalPath())))
				.setAction(Intent.ACTION_VIEW)
				.putExtra("BookId", book.getBookId())
				.putExtra("BookName", book.getBookName())
				.putExtra("book_type", book.getBookType())
				.putExtra("BookExten", bookFormat)
				.putExtra("book_documentid", book.getDirName())
				.putExtra("book_webid", book.getBookWebId())
				.putExtra("Book_CoverUrl", book.getBookSltUrl())
				.putExtra("IsFromStore", isOnlyOpen)
				.putExtra("Book_ChapterIndex", chapterIndex)
				.putExtra("book_extradata_path", book.getBookDir())
				.putExtra("book_ispushed", book.getBookFlag())
				.putExtra("book_fileType", book.getSyncState());
		// Only type 11 books carry the purchased book id extra.
		if ("11".equals(book.getBookType())) {
			i.putExtra("LITE_PURCHASEBOOKID", book.getPurchasedBookID());
		}
		((Activity) context).startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.press_down_in,
				R.anim.press_down_hold);
	}

	/**
	 * Shared by openMigu and openSplit; created lazily on first use and kept for reuse.
	 */
	NormalProgressDialog1 progressDialog = null;

	/**
	 * Asks the system for any app that can view the file's MIME type; resolveActivity guards
	 * startActivity, so a missing handler shows a toast instead of throwing
	 * ActivityNotFoundException.
	 */
	private void openWithExternalApp(final File file, String fileExtension) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = OpenByOtherAppUtil.getMimeType(file, fileExtension);
		intent.setDataAndType(Uri.fromFile(file), type);
		Activity activity = (Activity) context;
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.press_down_in,
					R.anim.press_down_hold);
		} else {
			ToastUtils2.showLongToast(AppContext.getAppContext(),
					"目前没有找到支持打开该格式文档的应用");
		}
	}

	/**
	 * Types 2, 5 and 12 count here; the result only picks the wording of the missing-file prompt.
	 */
	private boolean isOnlineBook(BookMetaInfo book) {
		return "2".equals(book.getBookType())
				|| "5".equals(book.getBookType())
				|| "12".equals(book.getBookType());
	}

	/**
	 * Sends one statistics event per open: types 2 and 5 by document id as event 1, type 12 by web
	 * id as event 2, type 1 by book name as event 3. Other types send nothing.
	 */
	private void reportReadStatistics(BookMetaInfo book) {
		String bookType = book.getBookType();
		if ("2".equals(book.getBookType())
				|| "5".equals(book.getBookType())) {
			BookEventInfo eventInfo = new BookEventInfo();
			eventInfo.setDocument_id(book.getDirName());
			StatisticsManager.create(context).logEvent("1", eventInfo);
		} else if ("12".equals(bookType)) {
			BookEventInfo eventInfo = new BookEventInfo();
			eventInfo.setBook_id(book.getBookWebId());
			StatisticsManager.create(context).logEvent("2", eventInfo);
		} else if ("1".equals(bookType)) {
			BookEventInfo eventInfo = new BookEventInfo();
			eventInfo.setLocal_book(book.getBookName());
			StatisticsManager.create(context).logEvent("3", eventInfo);
		}
	}

	/**
	 * Confirming resets the book to a placeholder path built from its extension (epub gives
	 * 新增书籍.epub), zero progress, not-downloaded state and cleared cache files. It then passes the
	 * book and the dialog's delete checkbox to the listener and stores the new path in the
	 * database. The wording differs for online types, but confirm runs the same steps.
	 */
	private void showMissingFileDialog(final BookMetaInfo book) {
		String cont;
		if (isOnlineBook(book)) {
			cont = "文件不存在，是否重新下载？";
		} else {
			cont = "文件不存在，是否移出书架？";
		}
		Dialog dialog = DialogUtils.showTwoButtonDialog(
				new DialogUtils.DialogButtonListener() {
					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						String path = "新增书籍." + book.getFileExtension();
						book.setBookPath(path);
						book.setProgress(0);
						book.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO
								.getValue());
						book.deleteCacheFiles();
						if (invalidBookSolver != null) {
							invalidBookSolver.solveInvalidBook(book,
									deleteCheckBox);
						}
						ShelfDatabase.getInstance().updateBookPath(
								book.getBookId(), path);
					}

					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
					}

				}, (Activity) context, "温馨提示", cont, "确定", "取消");
		// Looked up after the dialog is built; the OK handler reads this field only when clicked,
		// so it sees this dialog's checkbox.
		deleteCheckBox = (CheckBox) dialog
				.findViewById(R.id.cb_delete_nativebook);
	}

	private CheckBox deleteCheckBox;

	/**
	 * Makes the close icon and its parent visible on a one-button dialog. The open button
	 * dismisses and slides in the monthly products screen, while close only dismisses. Both log a
	 * Y_Bookshelf_Expire event with different labels.
	 */
	private void showMonthExpiredDialog() {
		final Dialog dialog = DialogUtils.showOneButtonDialog((Activity) context,
				"温馨提示", "您的包月已到期", "开通包月");
		final ImageView expiredDialogCloseBtn = (ImageView) dialog
				.findViewById(R.id.iv_common_onebtndialog_close);
		expiredDialogCloseBtn.setVisibility(View.VISIBLE);
		((View) expiredDialogCloseBtn.getParent()).setVisibility(View.VISIBLE);
		TextView expiredOpenBtn = (TextView) dialog
				.findViewById(R.id.tv_common_onebtndialog_ok_btn);
		expiredOpenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dialog.dismiss();
				Intent upIntent = new Intent(context,
						MonthProductsActivity.class);
				ActivityTransition.startSlideInAlt(upIntent, (Activity) context);
				StatisticsLogger.logEventWithLabel(context,
						"Y_Bookshelf_Expire",
						"开通包月点击");
			}
		});

		expiredDialogCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dialog.dismiss();
				StatisticsLogger.logEventWithLabel(context,
						"Y_Bookshelf_Expire",
						"关闭开通包月");
			}
		});
	}

	/**
	 * Holds the x86 plugin install dialog between opens; dismissed and cleared once the plugin no
	 * longer needs installing.
	 */
	private Dialog pluginDialog;
}
