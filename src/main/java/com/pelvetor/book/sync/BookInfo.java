/*
 * Describes one library book as a mutable bean: where its file is, its display name and extension,
 * cloud and folder placement, ordering, thumbnail and recent-use time. Most members only store
 * values. resolveLocalPath and renameWithSuffix also move the file on disk, and getBookName
 * rewrites the stored name. renameWithSuffix calls resolveLocalPath first, so a file is first
 * moved to a name built from bookId and only then to one built from bookName and the suffix.
 */
package com.pelvetor.book.sync;

import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;

import java.io.File;
import java.util.Arrays;

public class BookInfo {
	
	protected long bookId;
	String bookPath;
	String bookName;
	protected String bookType;
	String bookIsCloud;
	int folderId;
	String userId;
	String webId="";
	float orderId;
	byte[] thumbnail;
	String star;
	String thumbnailUrl;
	Long recentTime;
	String othersDownloadUrl="";//云书下载链接
	public String othersFileName = "";

	/**
	 * Both setters keep this lower-case; getBookName compares name suffixes against it, and while
	 * it is empty no suffix is stripped.
	 */
	protected String fileExtension="";
	
	public int syncStatus = 0;
	public int downloadStatus = 0;
	public String msg = "";

	public Long getRecentTime() {
		return recentTime;
	}

	public void setRecentTime(Long recentTime) {
		this.recentTime = recentTime;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public void setOthersDownloadUrl(String othersDownloadUrl) {
		this.othersDownloadUrl = othersDownloadUrl;
	}

	public String getOthersDownloadUrl() {
		return othersDownloadUrl;
	}

	/**
	 * Builds userDownloadDir/bookName.suffix. If the resolved path lies under userDownloadDir, it
	 * renames the file there when the file exists and returns that path whether or not anything
	 * moved; otherwise it returns the resolved path, possibly null. bookName is read raw, so
	 * "a.epub" with suffix "epub" ends in "a.epub.epub" unless getBookName has already stripped
	 * the extension.
	 */
	public String renameWithSuffix(String suffix) {

		// This runs first so that a file still under a USERDOWNLOAD path is moved to its bookId
		// name before being renamed again. It can return null, and then null is returned.
		String newPath = resolveLocalPath();
		String destPath = CloudSettings.userDownloadDir + File.separator
				+ bookName + "." + suffix;
		if(newPath!=null && newPath.indexOf(CloudSettings.userDownloadDir)!=-1){
			File f = new File(newPath);
			if (f.exists()) {
				f.renameTo(new File(destPath));
			}
		}else{
			destPath=newPath;
		}
		return destPath;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	/**
	 * A bookPath containing "USERDOWNLOAD" has its file moved to userDownloadDir/bookId, and that
	 * path is returned even when no file existed. Any other path is swapped for the bookId path
	 * only if a file is already there; otherwise bookPath itself is returned. bookPath is not
	 * updated, so a repeat call returns the bookId path again. Example: bookId 42 gives
	 * userDownloadDir/42.
	 */
	public String resolveLocalPath() {

		String oldPath = getBookPath();
		String newPath = CloudSettings.userDownloadDir + File.separator
				+ bookId;
		if (oldPath != null && oldPath.contains("USERDOWNLOAD")) {
			File f = new File(oldPath);
			if (f.exists()) {
				f.renameTo(new File(newPath));
			}
		} else {
			if (!new File(newPath).exists()) {
				newPath = oldPath;
			}
		}
		return newPath;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	/**
	 * Strips one trailing extension when it equals fileExtension ignoring case and writes the
	 * result back to the field, so each call can shorten it further: with "epub", "a.EPUB.epub"
	 * becomes "a.EPUB" on one call and "a" on the next.
	 */
	public String getBookName() {
		if (!TextUtils.isEmpty(bookName) && bookName.contains(".")) {
			String suffix = bookName.substring(bookName.lastIndexOf(".") + 1);
			if (!TextUtils.isEmpty(suffix)) {
				if (suffix
						.toLowerCase()
						.equalsIgnoreCase(fileExtension)) {
					bookName = bookName.substring(0,
							bookName.lastIndexOf("."));

				}
			}
		}
		return bookName;
	}

	public void setBookIsCloud(String string) {
		this.bookIsCloud = string;
	}

	public String getBookType() {
		return this.bookType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookIsCloud() {
		return this.bookIsCloud;
	}

	public void setWebId(String webId) {
		this.webId = webId;
	}

	public int getFolderId() {
		return this.folderId;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension.toLowerCase();
	}

	public String getUserId() {
		return this.userId;
	}

	/**
	 * Keeps the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name is
	 * kept, so "README" becomes "readme".
	 */
	public void setFileExtensionFromName(String file) {
		this.fileExtension = file.substring(file.lastIndexOf(".") + 1);
		this.fileExtension = this.fileExtension.toLowerCase();
	}

	public String getWebId() {
		return this.webId;
	}

	public float getOrderId() {
		return orderId;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getFileExtension() {
		return this.fileExtension;
	}
	

	/**
	 * Leaves bookId, fileExtension, thumbnail, othersDownloadUrl, othersFileName and the status
	 * fields unchanged.
	 */
	public void fill(String filePath, String fileName, String fileType,
			String isCloud, int folderId, String userId, String webId,
			float orderId, String star, String thumbUrl,long recentTime) {
		this.bookPath = filePath;
		this.bookName = fileName;
		this.bookType = fileType;
		this.bookIsCloud = isCloud;
		this.folderId = folderId;
		this.userId = userId;
		this.webId = webId;
		this.orderId = orderId;
		this.star=star;
		this.thumbnailUrl = thumbUrl;
		this.recentTime = recentTime;
	}

	public void setOrderId(float orderId) {
		this.orderId = orderId;
	}

	public void setFolderId(int folderId2) {
		this.folderId = folderId2;

	}

	public void setBookId(long bookId) {
		this.bookId = bookId;

	}

	@Override
	public String toString() {
		return "BookInfoEntity [bookId=" + bookId + ", bookPath=" + bookPath
				+ ", bookName=" + bookName + ", bookType=" + bookType
				+ ", bookIsCloud=" + bookIsCloud + ", bookFloderId="
				+ folderId + ", bookUserId=" + userId + ", bookWebId="
				+ webId + ", bookOrderId=" + orderId + ", bookSlt=" + Arrays.toString(thumbnail)
				+ ", bookStar=" + star + ", bookSltUrl=" + thumbnailUrl
				+ ", bookRecentTime=" + recentTime + ", othersDownloadUrl="
				+ othersDownloadUrl + "]";
	}

	
}
