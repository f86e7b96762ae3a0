/*
 * Plain data holder for one book's catalogue record: an id, eight descriptive text fields and the
 * time of the last sync. Every field is public, so the getters and setters are only one way in,
 * and update rewrites all the descriptive fields in a single call.
 */
package app.notify;

/**
 * 图书实体表
 */
public class BookEntity {

    /**
     * 图书id
     */
    public long bookId;
    /**
     * 图书题目
     */
    public String title;
    /**
     * 图书作者
     */
    public String author;
    /**
     * 图书类别
     */
    public String category;
    /**
     * 图书描素
     */
    public String description;
    /**
     * 图书语言
     */
    public String language;
    /**
     * 图书发行者
     */
    public String publisher;
    /**
     * 图书的isbn
     */
    public String isbn;
    /**
     * 图书版本号
     */
    public String edition;
    /**
     * 上次同步时间
     */
    public long lastSyncTime = 0;

    /**
     * Overwrites title, author, category, description, language, publisher, ISBN and edition
     * together, storing nulls as given. bookId and lastSyncTime keep their values, so refreshing
     * metadata never changes the record's identity or its sync time.
     */
    public void update(String title, String author, String category,
                       String description, String language, String publisher,
                       String isbn, String edition) {
        this.title = title;
        this.author = author;
        this.category = category;
        this.description = description;
        this.language = language;
        this.publisher = publisher;
        this.isbn = isbn;
        this.edition = edition;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getEdition() {
        return edition;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public long getBookId() {
        return bookId;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns 0 for an object whose lastSyncTime was never set, because the field starts at 0.
     */
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

}
