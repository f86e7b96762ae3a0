/*
 * Serializable item with author, ids, cover and title, shared by books and documents. Two
 * converters build fresh model objects from the same fields: one a BookInfo keyed by book_id, the
 * other a DocumentDetail keyed by document_id. The caller picks whichever matches the id that is
 * set.
 */
package com.pelvetor.network.entity;

import java.io.Serializable;

import app.model3.BookInfo;
import app.model3.DocumentDetail;

/**
 * plus 会员专区 书对象
 */
public class PlusVipBookVTO implements Serializable {

    private String author, book_id, cover_url, document_id, title;

    /**
     * Copies cover, id, title and author into a new BookInfo and always sets the book type to "1";
     * document_id is not copied.
     */
    public BookInfo convertBookInfo() {
        BookInfo info = new BookInfo();
        info.setCover_url(cover_url);
        info.setBook_id(book_id);
        info.setTitle(title);
        info.setAuthor(author);
        info.setBook_type("1");
        return info;
    }
    
    /**
     * The author field is stored as the document's uploader. book_id is not copied, and no book
     * type is set.
     */
    public DocumentDetail convertDocInfo() {
        DocumentDetail info = new DocumentDetail();
        info.setCover_url(cover_url);
        info.setDocument_id(document_id);
        info.setTitle(title);
        info.setUploader(author);
        return info;
    }

    public String getAuthor() {
        return author;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getDocument_id() {
        return document_id;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
