/*
 * Holds one book's record and manages where its file sits on disk. The record covers path, name,
 * type, cloud flag, folder, owner, remote id, order, star, thumbnail bytes and URL, and recent
 * time. getHKBookPath moves a file whose path contains "USERDOWNLOAD" into
 * CloudTools.CLOUD_BOOK_FOLDER, named by the book id. getUploadBookPath runs that first, then
 * renames the file to name.extension. Neither method writes bookPath, so a caller that wants the
 * new location kept must store the returned path itself.
 */
package com.pelvetor.database.entity;

import com.pelvetor.cloud.CloudTools;

import java.io.File;
import java.util.Arrays;

public class BookInfoEntity {
	long bookId;
	String bookPath;
	String bookName;
	String bookType;
	String bookIsCloud;
	int bookFloderId;
	String bookUserId;
	/**
	 * Starts as an empty string rather than null, as othersDownloadUrl does, so reading it before
	 * any setter gives "".
	 */
	String bookWebId="";
	float bookOrderId;
	byte[] bookSlt;
	String bookStar;
	String bookSltUrl;
	String othersDownloadUrl="";
	Long bookRecentTime;
	public Long getBookRecentTime() {
		return bookRecentTime;
	}
	public void setBookRecentTime(Long bookRecentTime) {
		this.bookRecentTime = bookRecentTime;
	}
	public String getBookSltUrl() {
		return bookSltUrl;
	}
	public void setBookSltUrl(String bookSltUrl) {
		this.bookSltUrl = bookSltUrl;
	}
	public String getBookStar() {
		return bookStar;
	}
	public void setBookStar(String bookStar) {
		this.bookStar = bookStar;
	}
	/**
	 * Sets every field except bookId, bookSlt and othersDownloadUrl, which keep their previous
	 * values; the primitive bookRecentTime is boxed into the Long field.
	 */
	public void init(String bookPath,String bookName,String bookType,String bookIsCloud,int bookFloderId,String bookUserId,String bookWebId,float bookOrderId,String bookStar,String bookSltUrl,long bookRecentTime){
		this.bookPath=bookPath;
		this.bookName=bookName;
		this.bookType=bookType;
		this.bookIsCloud=bookIsCloud;
		this.bookFloderId=bookFloderId;
		this.bookUserId=bookUserId;
		this.bookWebId=bookWebId;
		this.bookOrderId=bookOrderId;
		this.bookStar=bookStar;
		this.bookSltUrl=bookSltUrl;
		this.bookRecentTime=bookRecentTime;
	}
	
	public String getOthersDownloadUrl() {
		return othersDownloadUrl;
	}
	public void setOthersDownloadUrl(String othersDownloadUrl) {
		this.othersDownloadUrl = othersDownloadUrl;
	}
	public long getBookId() {
		return bookId;
	}
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
	/**
	 * 将用户下载目录中的书移到云书目录（以书ID命名），返回书的当前路径
	 */
	public String getHKBookPath(){
		String newPath = "",oldPath="";
		oldPath = getBookPath();
		// Target is the cloud folder plus the bare numeric id, e.g. bookId 42 gives
		// CLOUD_BOOK_FOLDER/42 with no extension.
		newPath = CloudTools.CLOUD_BOOK_FOLDER + File.separator + this.bookId;
		// Only paths containing the literal "USERDOWNLOAD" are moved; a null path goes to the else
		// branch.
		if(oldPath != null && oldPath.contains("USERDOWNLOAD")){
			File oldFile = new File(oldPath);
			if(oldFile.exists()){
				File p = new File(newPath);
				// After this branch newPath is returned whether or not the old file existed.
				oldFile.renameTo(p);
			}
		}else{
			// Otherwise the id-named path is returned only if a file already exists there; if not,
			// the stored path is returned as it is, possibly null.
			File p = new File(newPath);
			if(!p.exists()){
				newPath = oldPath;
			}
		}
		return newPath;
	}
	
	/**
	 * 将云书目录中的书重命名为“书名.类型”，返回上传用的书路径
	 * @param bookMiniType 文件扩展名
	 */
	public String getUploadBookPath(String bookMiniType){
		String newPath = "", oldPath = "";
		// Runs getHKBookPath first, so a downloaded book is moved to its id-named path before this
		// second rename.
		oldPath = getHKBookPath();
		// e.g. bookName "Tale" and bookMiniType "txt" give CLOUD_BOOK_FOLDER/Tale.txt.
		newPath = CloudTools.CLOUD_BOOK_FOLDER + File.separator
				+ this.bookName + "." + bookMiniType;
		// Renames only when the path contains the cloud folder string; any other path, including
		// null, is returned unchanged.
		if(oldPath != null && oldPath.indexOf(CloudTools.CLOUD_BOOK_FOLDER) != -1){
			File oldFile = new File(oldPath);
			if(oldFile.exists()){
				File p = new File(newPath);
				oldFile.renameTo(p);
			}
		}else{
			return oldPath;
		}
		return newPath;
	}

	public String getBookPath() {
		return bookPath;
	}
	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public String getBookIsCloud() {
		return bookIsCloud;
	}
	public void setBookIsCloud(String bookIsCloud) {
		this.bookIsCloud = bookIsCloud;
	}
	public int getBookFloderId() {
		return bookFloderId;
	}
	public void setBookFloderId(int bookFloderId) {
		this.bookFloderId = bookFloderId;
	}
	public String getBookUserId() {
		return bookUserId;
	}
	public void setBookUserId(String bookUserId) {
		this.bookUserId = bookUserId;
	}
	public String getBookWebId() {
		return bookWebId;
	}
	public void setBookWebId(String bookWebId) {
		this.bookWebId = bookWebId;
	}
	public float getBookOrderId() {
		return bookOrderId;
	}
	public void setBookOrderId(float bookOrderId) {
		this.bookOrderId = bookOrderId;
	}
	public byte[] getBookSlt() {
		return bookSlt;
	}
	public void setBookSlt(byte[] bookSlt) {
		this.bookSlt = bookSlt;
	}
	@Override
	public String toString() {
		// Prints the full thumbnail byte array through Arrays.toString, or "null" when none is
		// set.
		return "BookInfoEntity [bookId=" + bookId + ", bookPath=" + bookPath
				+ ", bookName=" + bookName + ", bookType=" + bookType
				+ ", bookIsCloud=" + bookIsCloud + ", bookFloderId="
				+ bookFloderId + ", bookUserId=" + bookUserId + ", bookWebId="
				+ bookWebId + ", bookOrderId=" + bookOrderId + ", bookSlt="
				+ Arrays.toString(bookSlt) + ", bookStar=" + bookStar
				+ ", bookSltUrl=" + bookSltUrl + ", bookRecentTime="
				+ bookRecentTime + ", othersDownloadUrl=" + othersDownloadUrl
				+ "]";
	}
	boolean didMovedOldPathToNewPath = false;
}
