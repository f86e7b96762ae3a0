/*
 * Holds one book's metadata as a mutable set of public fields, and its setters and three getters
 * only assign or read those fields with no checks or derived values. Because of this, callers may
 * use the fields directly instead. Paging values (totalCount, pageNum, pageSize) are kept in the
 * same object as the book fields.
 */
package app.chapter;

import java.util.List;
import java.util.Map;

/**
 * 书籍的详细信息
 * 
 */
public class BookDetail {
	public String bookId;
	public String folderId;
	public String folderName;
	public String format;
	public String language;
	public String cover;
	public String source;
	public String path;
	public String url;
	public String title;
	public String author;
	public String md5;
	public String summary;
	public String description;
	public String category;
	public int flag;
	public int rank;
	public int status;
	public boolean enabled;
	public boolean hasCover;
	public String publisher;
	public String remark;
	public String version;
	public int totalCount;
	public int pageNum;
	public int pageSize;
	/**
	 * The three time fields are long, but their setters take int and widen it on assignment, so
	 * any value set through a setter lies in the int range.
	 */
	public long createTime;
	public long updateTime;
	public long lastReadTime;
	/**
	 * Both setters store the caller's map or list itself, so later changes the caller makes to it
	 * show up here; both stay null until set.
	 */
	public Map<String, String> extras;
	public List<String> tags;

	/**
	 * Leaves every String, Map and List field null, every int zero and both booleans false, so
	 * readers must allow for those defaults.
	 */
	public BookDetail() {
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setHasCover(boolean hasCover) {
		this.hasCover = hasCover;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setLastReadTime(int lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCategory(String category) {
		this.category = category;
	}

}
