/*
 * Plain data holder for one stored book file: its name, type, size, path and URL, plus several
 * integrity values (md5, checksum, fileHash, etag). Nothing here computes or compares those
 * values; callers fill them in through the setters or the public fields.
 */
package app.notify;

/**
 * 图书文件实体表
 */
public class BookFileEntity {

    /**
     * 图书文件名
     */
    public String fileName;
    /**
     * 图书类型
     */
    public String fileType;
    /**
     * 图书大小
     */
    public long fileSize;
    /**
     * 图书路径
     */
    public String filePath;
    /**
     * 图书md5
     */
    public String md5;
    /**
     * 图书校验
     */
    public String checksum;
    /**
     * 图书url
     */
    public String url;
    /**
     * 图书hash
     */
    public String fileHash;
    /**
     * etag
     */
    public String etag;

    /**
     * Every field has a getter except fileType and md5, which can only be read through the public
     * fields.
     */
    public String getFileHash() {
        return fileHash;
    }

    public String getEtag() {
        return etag;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getUrl() {
        return url;
    }

    /**
     * fileSize is a plain long that defaults to 0, so an unset size reads the same as an empty
     * file.
     */
    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
