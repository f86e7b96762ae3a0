/*
 * Connects the reader's cloud shelf to the server and to the local shelf database. Server calls go
 * through getHelper(), and each anonymous callback turns the reply's "retcode" into one method on
 * the caller's CloudCallback or CloudCallback2. Local folder and book changes are passed straight
 * to the ShelfDatabase singleton. deleteBooks removes a book's rows, notes, cover, caches and
 * files and stops its uploads, while importLocalBook adds a device file to the database and to the
 * application-wide book lists.
 */
package com.pelvetor.cloud.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvetor.bookreader.book.storage.AnnotationManager;
import com.pelvetor.cloud.CloudActions;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.CloudTaskBase;
import com.pelvetor.cloud.account.callback.CloudCallback;
import com.pelvetor.cloud.account.callback.CloudCallback2;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.book.sync.BookInfo;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.docincore.DocinLog;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadListener;
import com.pelvetor.mupdf.DigestPDF;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import app.cover.PageState;
import com.pelvetor.newshelf.data.ShelfFileCache;
import com.pelvetor.newshelf.plugin.PluginPaths;
import net.zallario.CloudUploadTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CloudBookManager extends CloudTaskBase
{
	public CloudBookManager(Context context) {
		super(context);
	}
	
	/**
	 * Sends a MOVE of book bid into folder fid; note that updateBox takes the book id before the
	 * folder id. Only retcode 0 reaches onSuccess, with the whole reply; 1, 2, any other code, and
	 * a reply with no retcode (read as -1) all end in onNoResult.
	 */
	public void addBookToFolder(String uid, String loginToken, String fid, String bid, final CloudCallback callback)
	{
		getHelper().updateBox(CloudActions.CloudAction.MOVE, uid, loginToken, bid, fid, new CloudActions.CloudResponseCallback() {
			
			@Override
			public void onResponse(JSONObject result) {
				switch(result.optInt("retcode", -1)) {
				case 0:
					callback.onSuccess(result);
					break;
				case 1:
					callback.onNoResult();
					break;
				case 2:
					callback.onNoResult();
					break;
				default:
					callback.onNoResult();
					break;
				}
			}
		});
	}
	
	public void removeBookFromFolder(String uid, String loginToken, String fid, String bid, final CloudCallback callback)
	{
		// Removing is sent as the same MOVE, with CloudTools.RootFolderID as the target folder,
		// and the same reply mapping as addBookToFolder.
		getHelper().updateBox(CloudActions.CloudAction.MOVE, uid, loginToken, bid, String.valueOf(CloudTools.RootFolderID), new CloudActions.CloudResponseCallback() {
			
			@Override
			public void onResponse(JSONObject result) {
				switch(result.optInt("retcode", -1)) {
				case 0:
					callback.onSuccess(result);
					break;
				case 1:
					callback.onNoResult();
					break;
				case 2:
					callback.onNoResult();
					break;
				default:
					callback.onNoResult();
					break;
				}
			}
		});
	}

	public void fetchFolder(String uid, String loginToken, String insideFolderId) 
	{
		// The call passes true and no callback, so this method hands nothing back to its caller.
		getHelper().getBookInfo(uid, loginToken, insideFolderId, true, null);
	}

	public void getDownloadUrl(String uid, String loginToken, String insideFileId, boolean isDownload, final CloudCallback2 callback) 
	{
		getHelper().getBookInfo(uid, loginToken, insideFileId, isDownload, new CloudActions.CloudResponseCallback() {
			
			@Override
			public void onResponse(JSONObject result) {
				// optInt gives -1 when "retcode" is missing or not a number, so a reply such as
				// {"msg":"x"} falls to the default branch and reaches onNetworkError.
				int code = result.optInt("retcode", -1);
				Logger.log("downloadtest", "result: " + result);
				// Every failing code is written to the DocinLog pasteboard log before dispatch;
				// code 5 gets its own message, and all other codes have the number appended.
				if (code != 0) {
					if (code == 5) {
						DocinLog.saveLogToPasteboard("登录用户获取下载地址失败，原因：超限");
					} else {
						DocinLog.saveLogToPasteboard("登录用户获取下载地址失败，原因：" + code);						
					}
				}
				switch(code) {
				case 0:
					callback.onSuccess(result);
					break;
					
				case 1:
					callback.onRequestError();
					break;
					
				case 2:
					callback.onFailure();
					break;
					
				case 3:
					callback.onServerError();
					break;
					
				case 4:
					callback.onFileNotExists();
					break;
					
				case 5:
					// The server's "limit" is stored app-wide before onDownloadLimit runs, so the
					// callback can read it there; a reply without "limit" stores 0.
					DocinApplication.getInstance().bookDownloadLimit = result.optInt("limit");
					callback.onDownloadLimit();
					break;
					
				case 15:
					callback.onVipLimit();
					break;
				default:
					callback.onNetworkError();
					break;
				}
			}
		});
}
	
	/**
	 * Guest version of getDownloadUrl. It identifies the caller by trace and token instead of uid
	 * and login token, and it keeps the same logging, the same code-to-callback mapping and the
	 * same stored limit.
	 */
	public void getGuestDownloadUrl(String trace, String insideFileId, String token, final CloudCallback2 callback) 
	{
		getHelper().downloadWithoutLogin(trace, insideFileId, token, new CloudActions.CloudResponseCallback() {
			
			@Override
			public void onResponse(JSONObject result) {
				int code = result.optInt("retcode", -1);
				Logger.log("downloadtest", "result: " + result);
				if (code != 0) {
					if (code == 5) {
						DocinLog.saveLogToPasteboard("未登录用户获取下载地址失败，原因：超限");
					} else {
						DocinLog.saveLogToPasteboard("未登录用户获取下载地址失败，原因：" + code);						
					}
				}
				switch(code) {
				case 0:
					callback.onSuccess(result);
					break;
					
				case 1:
					callback.onRequestError();
					break;
					
				case 2:
					callback.onFailure();
					break;
					
				case 3:
					callback.onServerError();
					break;
					
				case 4:
					callback.onFileNotExists();
					break;
					
				case 5:
					DocinApplication.getInstance().bookDownloadLimit = result.optInt("limit");
					callback.onDownloadLimit();
					break;
				
				case 15:
					callback.onVipLimit();
					break;
					
				default:
					callback.onNetworkError();
					break;
				}
			}
		});
	}

	/**
	 * Asks for a download address by document URL. Unlike the other two download methods, it
	 * writes no log, stores no limit on code 5, and has no case for 15, so a 15 here reaches
	 * onNetworkError.
	 */
	public void getDocinDownloadUrl(String trace, String docinUrl, String token, final CloudCallback2 callback) 
	{
		getHelper().downloadOpenSource(trace, docinUrl, token, new CloudActions.CloudResponseCallback() {
			
			@Override
			public void onResponse(JSONObject result) {
				switch(result.optInt("retcode", -1)) {
				case 0:
					callback.onSuccess(result);
					break;
					
				case 1:
					callback.onRequestError();
					break;
					
				case 2:
					callback.onFailure();
					break;
					
				case 3:
					callback.onServerError();
					break;
					
				case 4:
					callback.onFileNotExists();
					break;
					
				case 5:
					callback.onDownloadLimit();
					break;
					
				default:
					callback.onNetworkError();
					break;
				}
			}
		});
	}

	/** Tells the server that a signed-in user downloaded the book (downloadrecord.do). */
	public void requestBookUrl(String uid, String loginToken, String insideFileId)
	{
		// No callback is passed, so nothing is reported back from this call.
		getHelper().getDownloadRecords(uid, loginToken, insideFileId, null);
	}

	/**
	 * Tells the server that a guest finished a download: a book of this service through
	 * nologinchangerecord.do, an open-source one through changedownload.do.
	 */
	public void deleteBookRecord(String trace, String documentId, boolean ownBook)
	{
		if (ownBook)
			getHelper().getNoLoginChangeRecords(trace);
		else
			getHelper().changeDownload(trace, documentId);
	}

	public void notifyAccountState(String uid, String loginToken, boolean loggedIn) 
	{
		// Uses the same two server calls as deleteBookRecord. When loggedIn, only uid is sent, in
		// the trace slot; otherwise uid and loginToken fill the trace and document-id slots of
		// changeDownload.
		if(loggedIn)
			getHelper().getNoLoginChangeRecords(uid);
		else
			getHelper().changeDownload(uid, loginToken);
	}

	public void updateBooksFolder(ArrayList<BookMetaInfo> datas, long folderId) {
		// Changes only the local database; no server request is made here.
		ShelfDatabase.getInstance().updateBooksFolderId(datas, folderId);
	}

	public void deleteBooks(boolean deletePlugins, ArrayList<BookMetaInfo> deletedBooks, boolean isDeleteLocalBook, boolean deleteRisouce) {
        // Database rows, reading locations and bookmarks are removed for the whole list first,
        // before any per-book file work.
        ShelfDatabase.getInstance().deleteBooks(deletedBooks);
        ReadRecordDao.getInstance().deleteReadLocations(deletedBooks);
        ReadRecordDao.getInstance().deleteBookmarks(deletedBooks);
        Activity activity = DocinApplication.getInstance().getLastActivity();
        SharedPreferences sharedPreferences = null;
        // PDF page keys live in the last activity's preferences file named after MuPDFActivity.
        // With no last activity, the editor stays null and those keys are left in place.
        if(activity != null)
        	sharedPreferences = activity.getSharedPreferences(MuPDFActivity.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences != null ? sharedPreferences.edit() : null;
        AnnotationManager mDocinNoteManager = new AnnotationManager();
        for(BookMetaInfo bookMetaInfo : deletedBooks) {
            // Digests are removed for every book, and for PDFs the native digest store is cleared
            // as well. The page key is "page" plus the book name, and it is committed once per
            // PDF.
            mDocinNoteManager.deleteDigests(bookMetaInfo.getBookId());
            if("pdf".equals(bookMetaInfo.getFileExtension())) {
            	DigestPDF.DAOOpearator.deletePDFDigestAllNative(bookMetaInfo.getBookId());
            	if (editor != null) {
            		editor.remove("page" + bookMetaInfo.getBookName());
            		editor.commit();            		
            	}
            }
            
        	String fileType = bookMetaInfo.getSourceType();
        	// Books of source type "13" or "14" keep their data under their directory name; every
        	// other book uses its numeric id as the key.
        	if("13".equals(fileType) || "14".equals(fileType))
        		ShelfDatabase.getInstance().deleteBookData(bookMetaInfo.getDirName());
			else
				ShelfDatabase.getInstance().deleteBookData("" + bookMetaInfo.getBookId());
	        
        	// The name joins the book id and the book name's hash code, as the cover loaders save it,
        	// e.g. id 42 with hash -17 gives "42-17.docinpng". A null book name throws here.
        	File imgFile = new File(CloudSettings.coversDir + File.separator + bookMetaInfo.getBookId() + bookMetaInfo.getBookName().hashCode() + ".docinpng");
            if(imgFile.exists() && imgFile.isFile()) {
                imgFile.delete();
            }

	        // deletePlugins removes the whole book path recursively, but never for source type
	        // "1", which importLocalBook gives to files imported from the device.
	        if(deletePlugins && !"1".equals(bookMetaInfo.getSourceType()))
			{
	        	File file = new File(bookMetaInfo.getBookPath());
	        	if(file.exists())
	        	{
	        		app.plugin.PluginFileUtils.deleteRecursively(file);
	        	}
			}

	        bookMetaInfo.deleteCacheFiles();
	        
	        //删除书籍的目录缓存
	        File jsonFile = new File(ShelfFileCache.getCategoryDir("json"), bookMetaInfo.getPassword());
	        // The directory cache file is looked up by getPassword() as its name inside the "json"
	        // category folder; a missing file is simply skipped.
	        if(jsonFile.exists() && jsonFile.isFile()) {  
	          jsonFile.delete();
	        }  
        }
        
        // A second pass over the same list handles the book files themselves and any pending
        // upload, after all records for every book are gone.
        for(BookMetaInfo metaInfo : deletedBooks)
        {
            File localFile = new File(metaInfo.getBookPath());
            if(isDeleteLocalBook) {
                // Only files that are not source type "1" and lie under CloudSettings.booksDir are
                // removed here, and the upload handling below is skipped for every book in this
                // mode.
                if(localFile.exists() && !"1".equals(metaInfo.getSourceType()) && metaInfo.getBookPath().contains(CloudSettings.booksDir)) {
                    localFile.delete();
                }
                continue;
            }

            String bookId = "" + metaInfo.getBookId();
            // Uploads that are running or waiting are both cancelled by book id, and an analytics
            // event is logged, but only when CloudUploadTask finds a task for that id.
            if(metaInfo.getUploadState() == BookShelfData.UploadState.UPLOADING)
            {
                CloudUploadTask uploadTask = CloudUploadTask.findByBookId(bookId);
                if(uploadTask != null)
                {
                    MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStop");
                    uploadTask.cancelByBookId(bookId);
                }
            }
            else if(metaInfo.getUploadState() == BookShelfData.UploadState.WAITING_FOR_UPLOAD)
            {
                CloudUploadTask uploadTask = CloudUploadTask.findByBookId(bookId);
                if(uploadTask != null)
                {
                    MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStop");
                    uploadTask.cancelByBookId(bookId);
                }
            }
        	
            // For imported device files (source type "1"), the file is deleted only when
            // deleteRisouce is true, and the general deletion below is skipped.
            if("1".equals(metaInfo.getSourceType()))
            {
                if(deleteRisouce) {
                    if(localFile.exists()) {
                        localFile.delete();
                    }
                }
        		continue;
            }
            
            // Files of all other source types are deleted wherever they lie; the booksDir check
            // applies only in the isDeleteLocalBook mode above.
            if(localFile.exists())
            {
				localFile.delete();
			}
			
		}
	}
	
	public long insertFolders(ArrayList<PageState> list) {
		// Returns the database's result for the insert; saveFolders makes the same call but
		// discards the result.
		return ShelfDatabase.getInstance().insertFolders(list);
	}

	public boolean hasFolderName(String name, String rootId) 
	{
		return ShelfDatabase.getInstance().hasFolderNamed(name, rootId);
	}
	
	public boolean hasBookName(String bookName, String rootId)
	{
		return ShelfDatabase.getInstance().hasBookName(bookName, rootId);
	}

	public void updateFolders(ArrayList<PageState> listItems) 
	{
		ShelfDatabase.getInstance().updateFoldersByWebId(listItems);
	}

	public void saveFolders(ArrayList<PageState> listItems) 
	{
		ShelfDatabase.getInstance().insertFolders(listItems);
	}

	public void updateBooks(ArrayList<BookMetaInfo> listItems) 
	{
		ShelfDatabase.getInstance().updateBooksDetails(listItems);
	}

	public void updateBook(BookMetaInfo data) 
	{
		ShelfDatabase.getInstance().updateBook(data);
	}

	public long insertBooks(ArrayList<BookMetaInfo> listItems) 
	{
		return ShelfDatabase.getInstance().insertBooks(listItems);
	}

	public float getTopOrder() 
	{
		// importLocalBook subtracts 100 from this minimum, so a new book's order lies below the
		// value returned here.
		return ShelfDatabase.getInstance().getMinOrderId();
	}

	public ArrayList<PageState> getFolders(String serverRootId) 
	{
		return ShelfDatabase.getInstance().getFolders(serverRootId);
	}

	public long getLocalBookId(String bid) 
	{
		return ShelfDatabase.getInstance().getLocalBookId(bid);
	}

	public int getBookStatus(String bid) 
	{
		return ShelfDatabase.getInstance().getBookStatus(bid);
	}

	/** Stores the server id (invoiceid) and order of a folder the server has just created. */
	public void updateBookFile(long folderId, String invoiceId, String orderId)
	{
		ShelfDatabase.getInstance().updateFolderWebIdAndOrder(folderId, invoiceId, orderId);
	}

	/** Reads the cloud shelf's changes of one kind since the last sync (getlist.do with an action). */
	public void queryBookReadStatus(String uid, String loginToken, String syncTime, String action, final CloudCallback callback)
	{
		getHelper().getBookListByAction(uid, loginToken, syncTime, action, listCallback(callback));
	}

	/** Reads one page of the cloud shelf, from the given entry on (getlist.do). */
	public void queryBookDownloadStatus(String uid, String loginToken, String syncTime, String startId, final CloudCallback callback)
	{
		getHelper().getBookList(uid, loginToken, syncTime, startId, listCallback(callback));
	}

	/**
	 * Shared reply mapping for both list queries: 0 goes to onSuccess, a missing retcode (-1) goes
	 * to onNetworkError, and any other code, for example 7, goes to onServerError.
	 */
	private CloudActions.CloudResponseCallback listCallback(final CloudCallback callback)
	{
		return new CloudActions.CloudResponseCallback() {
			@Override
			public void onResponse(JSONObject result) {
				int code = result.optInt("retcode", -1);
				if (code == 0)
					callback.onSuccess(result);
				else if (code == -1)
					callback.onNetworkError();
				else
					callback.onServerError();
			}
		};
	}

	public void updateServerIds(long localId, String rootId, String bid) 
	{
		ShelfDatabase.getInstance().updateServerIds(localId, rootId, bid);
	}

	// Deletes the folders and moves the books they held back to the root folder.
	public void deleteFolders(ArrayList<PageState> listItems) 
	{
		ArrayList<BookMetaInfo> books=new ArrayList<>();
		for(PageState bookShelfItemState : listItems)
		{
			// Each folder row is deleted before its books are looked up; the lookup goes by folder
			// id alone. Every book found becomes a BookMetaInfo carrying only its id.
			ShelfDatabase.getInstance().deleteFolder(bookShelfItemState.getId());
			for(BookInfo bookInfo : ShelfDatabase.getInstance().getBooksInFolder(bookShelfItemState.getId()))
			{
				BookMetaInfo book=new BookMetaInfo();
				book.setBookId(bookInfo.getBookId());
				books.add(book);
			}
		}
		// All collected books are moved to folder 0 in a single database call, and that call is
		// skipped when the folders held no books.
		if(books.size()!=0)
			updateBooksFolder(books, 0);
	}

	public String getFolderIdByName(String name) 
	{
		// Whatever id the database returns, including any sentinel for an unknown name, is turned
		// into text by String.valueOf.
		return String.valueOf(ShelfDatabase.getInstance().getFolderIdByName(name));
	}
	
	public long importLocalBook(Context context, String path) 
	{
		ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();
		// The method builds its own CloudBookManager and CloudAccount from the given context
		// rather than using this instance. A signed-in account supplies its root folder id,
		// otherwise the root id is "-1".
		CloudBookManager bm = new CloudBookManager(context);
		CloudAccount cm = new CloudAccount(context);
		String rootId = "";
		if(cm.isLoggedIn()) {
			rootId = cm.rootFolderId;
		}
		else
			rootId = "-1";
		
		BookMetaInfo metaInfo = new BookMetaInfo();
		float serverOrder = bm.getTopOrder();
		// The name ends at the last '.' after the last '/', else at the end; "/sd/a.b.pdf"
		// gives "a.b" and "/sd/a" gives "a".
		int nameEnd = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
		String name = path.substring(path.lastIndexOf("/") +1, nameEnd);
		// The new entry is marked as source type "1", not synced, fully downloaded and at 100
		// percent progress; its size is set only when the file exists.
		metaInfo.update(path, name, "1", "0", 0, rootId, "", serverOrder - 100, "0", "", 0);
		metaInfo.setBookPath(path);
		metaInfo.setSourceType("1");
		metaInfo.setSyncFlag("0");
		metaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
		metaInfo.setProgress(100);
		File local = new File(path);
		if(local != null && local.exists())
			metaInfo.setFileSize(local.length());
		metaInfo.setOrderDate(System.currentTimeMillis());
		metaInfos.add(metaInfo);
		long bid = bm.insertBooks(metaInfos);
		Logger.log("apkurl", "bookId: " + bid);
		// After the database insert, the entry goes to the front of the app-wide book list. It is
		// added to the open folder's list only when the open folder id is -2 or 0.
		DocinApplication.getInstance().mAllBookData.add(0, metaInfo);
		if(DocinApplication.getInstance().mCurrentOpenFolderID == -2 || 
				DocinApplication.getInstance().mCurrentOpenFolderID == 0)
		{
			DocinApplication.getInstance().mCurrentOpenBookData.add(0, metaInfo);
		}
		// Returns the value from insertBooks, which the log line above also records as the book
		// id.
		return bid;
	}
	
	/**
	 * Synchronized on this manager, so decodes made through one instance run one at a time;
	 * BitmapFactory returns null for a missing or undecodable file.
	 */
	public synchronized Bitmap decodeBitmap(String filePath)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		return bitmap;
	}
}
