/*
 * Wraps the cloud book and folder requests and the local book and folder storage used by the sync
 * code. Each request wrapper reads the server's "retcode" and calls exactly one listener method: 0
 * success, 1 bad user name, 2 not on the white list, any unlisted value onError. The file-info
 * variants add 3 fail, 4 missing file and 5 download limit. The remaining methods pass straight
 * through to the DatabaseModel singleton. Some of them also remove cover, cache and book files, or
 * add a new local document to the shared shelf list.
 */
package com.pelvetor.cloud.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelvetor.network.BSNetWoker;
import com.pelvetor.cloud.CloudControler;
import com.pelvetor.cloud.CloudNetWorker;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.BookInfoEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWokerListener;
import app.cover.PageState;
import com.pelvetor.newshelf.data.BookMetaInfo;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CloudBookControler extends CloudControler {

	public CloudBookControler(Context context) {
		super(context);
	}

	public void toGetBookList(String userName, String passWord, String lastSynTime, String start, final CloudNetWorkListener.CloudGetBookListListener listener) {
		getNetworker().postGetFileList(userName, passWord, lastSynTime, start, new CloudNetWorker.NetworkListener() {
			
			@Override
			public void onFinish(JSONObject jsonResult) {
				// A response without "retcode" reads as -1 and falls to onError.
				switch(jsonResult.optInt("retcode", -1)) {
				case 0:
					listener.onSuccess(jsonResult);
					break;
				case 1:
					listener.onUserNameError();
					break;
				case 2:
					listener.onNotWhiteList();
					break;
				default:
					listener.onError();
				}				
			}
		});
	}
	
	public void toGetFolderList(String userName, String passWord, String lastSynTime, final CloudNetWorkListener.CloudGetBookListListener listener) {
		getNetworker().postGetFolderList(userName, passWord, lastSynTime, new CloudNetWorker.NetworkListener() {
			
			@Override
			public void onFinish(JSONObject jsonResult) {
				switch(jsonResult.optInt("retcode", -1)) {
				case 0:
					listener.onSuccess(jsonResult);
					break;
				case 1:
					listener.onUserNameError();
					break;
				case 2:
					listener.onNotWhiteList();
					break;
				default:
					listener.onError();
				}		
			}
		});
	}
	
	public void toCallDownLoadFinish(String userName, String passWord, String iNVv) {
		getNetworker().postDownLoadFinish(userName, passWord, iNVv, null);
	}

	public void toGetBooksMessage(String userName, String passWord, String invoiceID, boolean isfolder, final CloudNetWorkListener.CloudGetFileInfoListener listener) {
		getNetworker().postGetFileInfo(userName, passWord, invoiceID, isfolder, new CloudNetWorker.NetworkListener() {
			
			@Override
			public void onFinish(JSONObject jsonResult) {
				switch(jsonResult.optInt("retcode", -1)) {
				case 0:
					listener.onSuccess(jsonResult);
					break;
				case 1:
					listener.onUserNameError();
					break;
				case 2:
					listener.onNotWhiteList();
					break;
				case 3:
					listener.onFail();
					break;
				case 4:
					listener.onFileNotExits();
					break;
				case 5:
					// The server's "limit" is stored in the application before onDownloadMax
					// fires, so the listener can read it; 20 is used when the field is absent.
					DocinApplication.getInstance().bookDownloadLimit = jsonResult.optInt("limit", 20);
					listener.onDownloadMax();
					break;
				default:
					listener.onError();
				}		
			}
		});
	}
	
	public void toGetBooksMessageNoLogin(String openid, String desopenid, String documentid, final CloudNetWorkListener.CloudGetFileInfoListener listener) {
		getNetworker().postGetUnLoginFileInfo(openid, desopenid, documentid, new CloudNetWorker.NetworkListener() {
			
			@Override
			public void onFinish(JSONObject jsonResult) {
				switch(jsonResult.optInt("retcode", -1)) {
				case 0:
					listener.onSuccess(jsonResult);
					break;
				case 1:
					listener.onUserNameError();
					break;
				case 2:
					listener.onNotWhiteList();
					break;
				case 3:
					listener.onFail();
					break;
				case 4:
					listener.onFileNotExits();
					break;
				case 5:
					DocinApplication.getInstance().bookDownloadLimit = jsonResult.optInt("limit", 20);
					listener.onDownloadMax();
					break;
				default:
					listener.onError();
				}		
			}
		});
	}
	
	/**
	 * 获取推荐书籍下载地址
	 * ***/
	public void toGetRecommendBookDownloadUrl(String bookName,final CloudNetWorkListener.CloudGetFileInfoListener listener){
		
		MM.sysout("recommend", "bookName: "+bookName);
		new BSNetWoker(DocinApplication.getInstance()).getRecommendBookDownloadUrl(bookName, new BSNetWokerListener.GetRecommendBookUrlListener() {
			
			@Override
			public void onFinish(JSONObject jsonResult) {
				// Success here is the string "0000" in "result", not a numeric retcode.
				String retCode=jsonResult.optString("result");
				if("0000".equals(retCode)){
					MM.sysout("recommend", "成功");
					listener.onSuccess(jsonResult);
				}else{
					MM.sysout("recommend", "失败");
					listener.onError();
				}
			}
		});
	}
	
	public void toGetThirdBooksMessageNoLogin(String openid, String desopenid, String documentid, final CloudNetWorkListener.CloudGetFileInfoListener listener) {
		getNetworker().postGetUnLoginThirdFileInfo(openid, desopenid, documentid, new CloudNetWorker.NetworkListener() {
			
			@Override
			public void onFinish(JSONObject jsonResult) {
				switch(jsonResult.optInt("retcode", -1)) {
				case 0:
					listener.onSuccess(jsonResult);
					break;
				case 1:
					listener.onUserNameError();
					break;
				case 2:
					listener.onNotWhiteList();
					break;
				case 3:
					listener.onFail();
					break;
				case 4:
					listener.onFileNotExits();
					break;
				// Unlike the other file-info requests, this one reports the limit without updating
				// bookDownloadLimit.
				case 5:
					listener.onDownloadMax();
					break;
				default:
					listener.onError();
				}		
			}
		});
	}
	
	public void toDownloadFinishNoUserName(String openID, boolean isDocin) {
		// The flag selects which of the two signed-out finish calls is posted; no listener is
		// attached.
		if(isDocin) 
			getNetworker().postNoLoginFinishDownloadDocin(openID);
		else 
			getNetworker().postNoLoginFinishDownloadFile(openID);
	}
	public void moveBooksIntoFolder(ArrayList<BookMetaInfo> mChangeFolderData, long FilderID) {
		DatabaseModel.getInstance().updateBookFolder(mChangeFolderData, FilderID);
		
	}
	/**
	 * Database rows and table-of-contents rows are removed before any files are touched.
	 */
	public void delBooks(ArrayList<BookMetaInfo> needDelList) {
		DatabaseModel.getInstance().deleteBookInfo(needDelList);
		DatabaseModel.getInstance().deleteBookTOC(needDelList);
		for (BookMetaInfo bookInfo : needDelList) {
			
			// The cover name joins book id and name hash with no separator: id 12 with hash 345
			// gives "12345.docinpng" in the cover cache directory.
			File file = new File(CloudTools.getCoverCacheDir()+ File.separator + bookInfo.getBookId() +  bookInfo.getBookName().hashCode() + ".docinpng");	
			if(file.exists()){
				file.delete();
			}

			File bookPath = new File(CloudTools.WIFI_BOOK_PATH+"/"+String.valueOf(bookInfo.getBookId()));
			if(bookPath.exists()) {
				FileUtils.deleteFolder(bookPath.getAbsolutePath());
			}
		}
		// The book file itself is deleted only when its path lies under external storage plus
		// "/docin", compared case-insensitively. Files elsewhere stay on disk, and a null book
		// path throws here.
		for (BookMetaInfo bookInfo : needDelList) {
			if(bookInfo.getBookPath().toLowerCase().contains((Environment.getExternalStorageDirectory().getPath()+"/docin").toLowerCase())) {
				File book = new File(bookInfo.getBookPath());
				if(book.exists()) {
					book.delete();
				}
			}
		}
	}
	public long insertFolder(ArrayList<PageState> needAllList){
		return DatabaseModel.getInstance().insertFolder(needAllList);
	}
	public boolean isFolderExistWithInvoiceid(String InvoiceId, String Uid){
		return DatabaseModel.getInstance().isFolderExistWithInvoiceid(InvoiceId, Uid);
	}
	public boolean isBookExistWithInvoiceid(String InvoiceId, String Uid){
		return DatabaseModel.getInstance().isBookExistWithInvoiceid(InvoiceId, Uid);
	}
	public boolean isBookDownLoadWithInvoiceid(String InvoiceId, String Uid){
		return DatabaseModel.getInstance().isBookDownLoadWithInvoiceid(InvoiceId, Uid);
	}
	public boolean isFolderExistWithName(String name, String Uid){
		return DatabaseModel.getInstance().isFolderExistWithName(name, Uid);
	}
	public void updateFolderNameAndOrderIdByInvoiceID(ArrayList<PageState> needModifyList){
		DatabaseModel.getInstance().updateFolderNameAndOrderIdByInvoiceID(needModifyList);
	}
	public void updateFolderInfoByNameAndUid(ArrayList<PageState> needModifyList){
		DatabaseModel.getInstance().updateFolderInfoByNameAndUid(needModifyList);
	}
	public void updateBookInfoByInvoiceIDAndUid(ArrayList<BookMetaInfo> needModifyList){
		DatabaseModel.getInstance().updateBookInfoByInvoiceIDAndUid(needModifyList);
	}
	public void updateBookInfoByBookID(BookMetaInfo bookShelfData){
		DatabaseModel.getInstance().updateBookInfoByBookID(bookShelfData);
	}
	public long insertBookInfoToDB(ArrayList<BookMetaInfo> bookList){
		return DatabaseModel.getInstance().insertBookInfo(bookList);
	}
	public float getBookMinSort(){
		return DatabaseModel.getInstance().getBookMinSort();
	}
	public ArrayList<PageState> getFolderListByUserID(String uid){
		return DatabaseModel.getInstance().getFolderList(uid);
	}
	public long getBookIDByInvoiceid(String invoiceid){
		return DatabaseModel.getInstance().getBookIDByInvoiceid(invoiceid);
	}
	public int getBookFolderIDByInvoiceid(String invoiceid){
		return DatabaseModel.getInstance().getBookFolderIDByInvoiceid(invoiceid);
	}
	public void saveFolderWebIdAndOrderId(long id, String webID,String orderid){
		DatabaseModel.getInstance().updateFolderWebIDAndOrderId(id, webID, orderid);
	}
	/**
	 * Books from every deleted folder are gathered first and moved to folder 0 in one database
	 * call.
	 */
	public void delFolder(ArrayList<PageState> delList){
		ArrayList<BookMetaInfo> mChangeFolderData = new ArrayList<BookMetaInfo>();
		for(PageState folderDate : delList){
			/*
			 * 删除数据库中的文件夹信息
			 */
			DatabaseModel.getInstance().deleteFolder(folderDate.getId());
			/*
			 * 把文件夹中内容全部移到“我的书房”
			 */
			ArrayList<BookInfoEntity> list = DatabaseModel.getInstance().getBookInfoListByFolder(folderDate.getId());
			for(BookInfoEntity bookInfoEntity : list){			
				BookMetaInfo bookData = new BookMetaInfo();
				bookData.setBookId(bookInfoEntity.getBookId());
				mChangeFolderData.add(bookData);
			}
		}
		
		// With nothing collected, no move is issued.
		if(mChangeFolderData.size()!=0){
			moveBooksIntoFolder(mChangeFolderData,0L);
		}
	}
	public String getflodeIdByWebId(String webID){
		return DatabaseModel.getInstance().getflodeIdByWebId(webID);
	}
	public BookInfoEntity getBookInfoByPath(String path){
		return DatabaseModel.getInstance().getBookInfoByPath(path);
	}
	public String getBookTypeByBookId(int bookId){
		return DatabaseModel.getInstance().getBookTypeByBookId(bookId);
	}

	/**添加一本外部文档
	 */
	public long addNewBook(Context mContext,String bookPath){
		ArrayList<BookMetaInfo> bookList = new ArrayList<BookMetaInfo>();
		long result;
		CloudBookControler bookControler = new CloudBookControler(mContext);
		CloudUserControler userControler = new CloudUserControler(mContext);
		// "-1" is the uid for documents added while signed out.
		String userId = "-1";
		if(userControler.isLogin()){
			userId = userControler.ID;
		}
		BookMetaInfo bookData= new BookMetaInfo();
		float orderId = bookControler.getBookMinSort();
		// The name is the text between the last "/" and the last ".", so "/sdcard/a/b.txt" gives
		// "b". A path with no "." after its last "/" makes substring throw.
		String bookName = bookPath.substring(bookPath.lastIndexOf("/")
				+ 1, bookPath.lastIndexOf("."));
		
		// The sort value is set 100 below the current minimum, so the new book orders past every
		// existing one.
		bookData.update(bookPath, bookName, "1", "0", 0, userId, "", orderId-100, "0","",0L);
		bookList.add(bookData);
		result=bookControler.insertBookInfoToDB(bookList);
		// The book is also added to the in-memory shelf list, so it appears without a database
		// reload.
		DocinApplication.getInstance().mAllBookData.add(bookData);
		return result;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
	 * that null is passed back as is.
	 */
	public synchronized Bitmap getBitMapByPath(String srcPath){
		Bitmap mBitmap = BitmapFactory.decodeFile(srcPath);
		return mBitmap;
	}
}
