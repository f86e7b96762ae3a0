/*
 * Fetches a book's reading-setting data from the server and caches the response body as
 * content/info.opf under a configurable directory. fetchBookInfo sends a ReadingSettingRequest
 * asynchronously; when it finishes, writeInfoFile saves the body. After that, the callback is
 * told, or, if there is none, the app's current book is reset. isInfoSaved checks for that file.
 * setDirectory must be called before either method, since every path starts from getDirectory.
 */
package com.pelvetor.bookreader.book.download;

import app.reader.BookDocument;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BaseNetRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BookInfoCache {
    private String dirName = "bookInfo";
    private String opfFileName = "info.opf";
    private String dir = "";
    String bookId;

    public BookInfoCache(String bookId) {
        this.bookId = bookId;
    }

    /**
     * True whenever the path exists, even if it is a folder rather than a file.
     */
    public boolean isInfoSaved() {
        File file = new File(getDirectory() + "/" + "content" + "/"
                + opfFileName);
        return file.exists();
    }

    /**
     * mkdir creates only the content folder itself, which works because getDirectory has just
     * created its parent. info.opf is overwritten in place, so an IOException midway can leave a
     * partial file; the error is only printed.
     */
    public void writeInfoFile(String content_id, String result) {
        FileWriter fw = null;
        BufferedWriter writer = null;
        File path = new File(getDirectory(), "content");
        if (!path.exists() || !path.isDirectory()) {
            path.mkdir();
        }
        File file = new File(path, opfFileName);

        try {
            fw = new FileWriter(file);
            writer = new BufferedWriter(fw);
            writer.write(result);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null)
                    writer.close();
                if (fw != null)
                    fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a 10-second timeout. With no callback, success lays out the current book again instead, and
     * errors are dropped.
     */
    public void fetchBookInfo(final BookInfoCallback callback) {
        final ReadingSettingRequest request = new ReadingSettingRequest();
        request.setBookId(bookId);
        request.settimeOut(10000);
        request.setListner(new BaseNetRequest.Listener() {
            @Override
            public void onFinish() {
                // The body is written on every finish. Write errors are not passed on, so onSaved
                // follows even if nothing was saved.
                writeInfoFile(bookId, request.getBodyString());
                if (callback != null) {
                    callback.onSaved();
                } else {
                    BookDocument myBook = DocinApplication.getInstance().getMyBook();
                    if (myBook != null) {
                        myBook.reset();
                    }
                }
            }

            @Override
            public void onLocalData() {

            }

            @Override
            public void onError(BaseNetRequest.ErrorType type) {
                // Without a callback, a network error leaves no trace here and the cached file
                // stays as it was.
                if (callback != null) {
                    callback.onError(type);
                }
            }
        });
        request.startAsynchronized();
    }

    /**
     * Creates the folder and its parents when missing, and returns dir unchanged.
     */
    public String getDirectory() {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public void setDirectory(String dir) {
        this.dir = dir;
    }

    public static interface BookInfoCallback {
        public void onSaved();

        public void onError(BaseNetRequest.ErrorType type);
    }
}
