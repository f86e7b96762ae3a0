package com.pelvetor.statistics.event;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of one statistics event. Unset strings stay "" and number stays 0, so every key is
 * always written.
 */
public class BookEventInfo implements Serializable {

    private static final long serialVersionUID = 8830318021551371211L;

    private String book_id = "";
    private String local_book = "";
    private String document_id = "";
    private String collect_origin = "";
    private String book_type = "";
    private String subject_id = "";
    private String shudan_id = "";
    private int number = 0;

    /**
     * @return the subject_id
     */
    public String getSubject_id() {
        return subject_id;
    }

    /**
     * @param subject_id the subject_id to set
     */
    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    /**
     * @return the shudan_id
     */
    public String getShudan_id() {
        return shudan_id;
    }

    /**
     * @param shudan_id the shudan_id to set
     */
    public void setShudan_id(String shudan_id) {
        this.shudan_id = shudan_id;
    }

    /**
     * @return the number
     */
    public int getNumber() {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * @return the book_id
     */
    public String getBook_id() {
        return book_id;
    }

    /**
     * @param book_id the book_id to set
     */
    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    /**
     * @return the local_book
     */
    public String getLocal_book() {
        return local_book;
    }

    /**
     * @param local_book the local_book to set
     */
    public void setLocal_book(String local_book) {
        this.local_book = local_book;
    }

    /**
     * @return the document_id
     */
    public String getDocument_id() {
        return document_id;
    }

    /**
     * @param document_id the document_id to set
     */
    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    /**
     * @return the collect_origin
     */
    public String getCollect_origin() {
        return collect_origin;
    }

    /**
     * @param collect_origin the collect_origin to set
     */
    public void setCollect_origin(String collect_origin) {
        this.collect_origin = collect_origin;
    }

    /**
     * @return the book_type
     */
    public String getBook_type() {
        return book_type;
    }

    /**
     * @param book_type the book_type to set
     */
    public void setBook_type(String book_type) {
        this.book_type = book_type;
    }

    /**
     * Builds the JSON stored with a local event. Only local_book is URL-encoded as UTF-8, e.g. "my
     * book" becomes "my+book".
     */
    public JSONObject getJsonObject() {

        JSONObject json = new JSONObject();
        try {
            json.put("book_id", book_id);
            // local_book must not be null, since URLEncoder.encode then throws
            // NullPointerException, which is not caught here.
            json.put("local_book", URLEncoder.encode(local_book, "UTF-8"));
            json.put("document_id", document_id);
            json.put("collect_origin", collect_origin);
            json.put("book_type", book_type);
            json.put("subject_id", subject_id);
            json.put("shudan_id", shudan_id);
            json.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }


}
