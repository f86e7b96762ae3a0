/*
 * Holds one shelf entry in public fields with plain accessors. An entry is either a local file row
 * from the books database or a download row from the URL cache. The first constructor fills the
 * local-file fields. The second starts a download entry with zero size, parent and book id, an
 * empty path, and a trimmed thumbnail URL, or "" when tUrl is null. MyAdapter tells the two apart
 * by url, which only setURL changes.
 */
package com.pelvetor.reader.shelves;

import com.pelvetor.zlibrary.core.image.ZLImage;

public class ShelvesFileInfo {
	public long Id;
	public String Name;
	public String pathString;
	public long FileSize = -1;
	public String authorString;
	public long bookid = 0;
	public Boolean visited = false;
	public long Parent_id;
	public String thumbUrl = "";
	public String url = "";
	/**
	 * Kept as text; MyAdapter parses it back to an integer for display.
	 */
	public String progressValue = "0";
	public int download_flag = 1; //1 下载中，其他为暂停
	/**
	 * -1 means no sort id yet. initFileInfo replaces it with the file id.
	 */
	public long sort_id = -1;//文件的排序id

	public ShelvesFileInfo(long id ,String name,long filesize,long parent_id,long book_id,ZLImage image,String path) {
		Id = id;
		Name=name;
		FileSize=filesize;
		Parent_id=parent_id;
		pathString = path;
		bookid = book_id;
	}

	public ShelvesFileInfo(long id,String name,String tUrl) {
		Id = id;
		Name = name;
		if (tUrl != null ){
			thumbUrl = tUrl.trim();
		}

		FileSize=0;
		Parent_id=0;
		pathString = "";
		bookid = 0;
	}

	public int getDownload_flag() {
		return download_flag;
	}
	public void setDownload_flag(int download_flag) {
		this.download_flag = download_flag;
	}
	public void setURL(String url) {
		this.url = url;
	}
	public String getURL() {
		return url;
	}
	/**
	 * 设置文件的排序id
	 * @param sortid
	 */
	public void setSortId(long sortid) {
		this.sort_id = sortid;
	}
	/**
	 * 获取文件的排序id
	 * @return
	 */
	public long getSortId() {
		return sort_id;
	}

	public void setVisited(boolean flag) {
		this.visited= flag;
	}
	public boolean getVisited() {
		return visited;
	}

	public long getId() {
		return this.Id;
	}
	public String getFileName() {
		return Name;
	}
	public String getPath() {
		return this.pathString;
	}
	public long getFileSize() {
		return FileSize;
	}
	public long getParentId() {
		return Parent_id;
	}
	public long getBookId() {
		return bookid;
	}
	public void setProgressValue(String value) {
		progressValue = value;
	}
	public String getProgressValue() {
		return progressValue;
	}
}
