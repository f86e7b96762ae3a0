/*
 * Holds one shelf entry for a book, mixing local file data (path, extension, thumbnail bytes) with
 * cloud data (user id, server id, thumbnail URL). Besides accessors, it moves the book's file
 * inside the download directory named in CloudSettings. resolveLocalPath renames a file whose path
 * contains USERDOWNLOAD to a name built from bookId, and resolveCachedPath builds on it to rename
 * the file to bookName plus an extension. setExtensionFromName and setFileExtension both lowercase
 * the extension they store, and stripNameExtension compares against it.
 */
package app.notify;

import android.text.TextUtils;

import app.cloud.CloudSettings;

import java.io.File;
import java.util.Arrays;

public class BookInfo {
    /**
     * 图书id
     */
    public long bookId;
    /**
     * 图书路径
     */
    public String bookPath;
    /**
     * 图书名称
     */
    public String bookName;
    /**
     * 图书类型
     */
    public String bookType;
    public String bookIsCloud;
    /**
     * 图书文件夹
     */
    public int bookFolderId;
    /**
     * 图书用户id
     */
    public String bookUserId;
    /**
     * 图书服务器id
     */
    public String bookWebId = "";
    /**
     * 图书排序
     */
    public float bookOrderId;
    /**
     * 图书缩略图
     */
    public byte[] bookSlt;
    /**
     * 图书星级
     */
    public String bookStar;
    /**
     * 图书缩略图url
     */
    public String bookSltUrl;
    /**
     * 图书最近阅读时间
     */
    public Long bookRecentTime;
    /**
     * 其他图源的下载链接
     */
    public String othersDownloadUrl = "";
    /**
     * 书籍格式
     */
    public String fileExtension="";

    public int downloadState = 0;

    public int readState = 0;

    public String coverPath = "";

    public String note = "";

    public boolean isCloudSynced = false;

    public boolean isHidden = false;

    public BookInfo() {
    }

    /**
     * Replaces path, name, type, cloud flag, folder, user, server id, order, star and thumbnail
     * URL in one call. bookId, the thumbnail bytes, fileExtension and the later state fields are
     * left alone. recentTime is boxed into the Long field, so bookRecentTime is non-null after
     * this call.
     */
    public void update(String path, String name, String type, String isCloud,
                       int folderId, String userId, String webId, float orderId,
                       String star, String sltUrl, long recentTime) {
        this.bookPath = path;
        this.bookName = name;
        this.bookType = type;
        this.bookIsCloud = isCloud;
        this.bookFolderId = folderId;
        this.bookUserId = userId;
        this.bookWebId = webId;
        this.bookOrderId = orderId;
        this.bookStar = star;
        this.bookSltUrl = sltUrl;
        this.bookRecentTime = recentTime;
    }

    @Override
    public String toString() {
        // Labels itself BookInfoEntity and prints the thumbnail bytes one by one through
        // Arrays.toString. fileExtension and every field declared after it are left out.
        return "BookInfoEntity [bookId=" + bookId + ", bookPath=" + bookPath
                + ", bookName=" + bookName + ", bookType=" + bookType
                + ", bookIsCloud=" + bookIsCloud + ", bookFloderId="
                + bookFolderId + ", bookUserId=" + bookUserId + ", bookWebId="
                + bookWebId + ", bookOrderId=" + bookOrderId + ", bookSlt="
                + Arrays.toString(bookSlt) + ", bookStar=" + bookStar + ", bookSltUrl="
                + bookSltUrl + ", bookRecentTime=" + bookRecentTime
                + ", othersDownloadUrl=" + othersDownloadUrl + "]";
    }

    /**
     * 通过路径设置文件的后缀
     */
    public void setExtensionFromName(String bookPath) {
        // Takes everything after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // path becomes the extension. Example: "/sd/Book.EPUB" gives "EPUB", which the next line
        // turns into "epub". A null path throws NullPointerException.
        this.fileExtension = bookPath.substring(bookPath.lastIndexOf(".") + 1);
        this.fileExtension = this.fileExtension.toLowerCase();
    }

    public int getBookFolderId() {
        return bookFolderId;
    }

    public void setBookFolderId(int bookFolderId) {
        this.bookFolderId = bookFolderId;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Lowercases the argument, so passing null throws NullPointerException.
     */
    public void setFileExtension(String bookfileExtension) {
        this.fileExtension = bookfileExtension.toLowerCase();
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookIsCloud() {
        return bookIsCloud;
    }

    public void setBookIsCloud(String bookIsCloud) {
        this.bookIsCloud = bookIsCloud;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public float getBookOrderId() {
        return bookOrderId;
    }

    public void setBookOrderId(float bookOrderId) {
        this.bookOrderId = bookOrderId;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public Long getBookRecentTime() {
        return bookRecentTime;
    }

    public void setBookRecentTime(Long bookRecentTime) {
        this.bookRecentTime = bookRecentTime;
    }

    public byte[] getBookSlt() {
        return bookSlt;
    }

    public void setBookSlt(byte[] bookSlt) {
        this.bookSlt = bookSlt;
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

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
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

    public String getOthersDownloadUrl() {
        return othersDownloadUrl;
    }

    public void setOthersDownloadUrl(String othersDownloadUrl) {
        this.othersDownloadUrl = othersDownloadUrl;
    }

    /**
     * 尝试把图书移到用户下载目录<br>
     * 路径含USERDOWNLOAD的书移到下载目录下以图书id命名的文件
     *
     * @return 图书路径
     */
    public String resolveLocalPath() {
        String originalPath = getBookPath();
        // The target name is the bare book id inside the download directory, with no extension.
        // For example, bookId 42 gives userDownloadDir + separator + "42".
        String userDir = CloudSettings.userDownloadDir + File.separator + bookId;
        // Paths containing USERDOWNLOAD are moved to the id-based name. The id-based path is
        // returned even when the original file does not exist.
        if (originalPath != null && originalPath.contains("USERDOWNLOAD")){
            File originFile = new File(originalPath);
            if (originFile.exists()){
                originFile.renameTo(new File(userDir));
            }
            return userDir;
        }
        // An unmarked path still resolves to the id-based file when one is already there, so
        // repeated calls keep returning the same location.
        if (new File(userDir).exists()){
            return userDir;
        }
        return originalPath;
    }

    /**
     * 尝试把下载目录中的图书改名为书名加后缀
     *
     * @return 图书路径
     */
    public String resolveCachedPath(String bookExtends) {
        String originalPath = resolveLocalPath();
        String targetPath = CloudSettings.userDownloadDir + File.separator + bookName
                + "." + bookExtends;
        // Only a path inside the download directory is renamed, and the target path is returned
        // even if no file was there. For example, bookName "Novel" with bookExtends "epub" gives
        // userDownloadDir + separator + "Novel.epub". Other paths come back unchanged.
        if (originalPath.indexOf(CloudSettings.userDownloadDir) != -1) {
            File newFile = new File(targetPath);
            File originFile = new File(originalPath);
            if (originFile.exists()) {
                originFile.renameTo(newFile);
            }
            return targetPath;
        }

        return originalPath;
    }

    /**
     * Drops a trailing extension from bookName only when it matches fileExtension ignoring case,
     * and writes the result back to the field. Example: "Novel.EPUB" with fileExtension "epub"
     * becomes "Novel", while "Vol.1" is kept unless fileExtension is "1". An empty or null name is
     * returned as is.
     */
    public String stripNameExtension() {
        if (!TextUtils.isEmpty(bookName)) {
            if (bookName.contains(".")) {
                String nameExt = bookName
                        .substring(bookName.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(nameExt)
                        && nameExt.toLowerCase().equalsIgnoreCase(
                        fileExtension)) {
                    bookName = bookName.substring(0, bookName.lastIndexOf("."));
                }
            }
        }
        return bookName;
    }
}
