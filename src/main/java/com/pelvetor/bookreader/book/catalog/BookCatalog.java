/*
 * Keeps a book's chapter list and writes its catalog data under a configurable directory.
 * loadChapterList and reloadChapterList ask a ReadOrderPresenter for all chapters of bookId and
 * store them in chapters. Unless the call is a reload, they also write the list's toString text to
 * the info file. loadVolumeList fetches the volumes and writes them as JSON to content/info.opf,
 * which isContentPresent then detects. checkPurchase refreshes the cloud session, forces a login
 * with TokenProvider tokens, then downloads the book and sets purchased on a non-blank answer.
 * Every path comes from getDirectory, so setDirectory must be called before any file work.
 */
package com.pelvetor.bookreader.book.catalog;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.bookreader.book.order.TokenProvider;
import com.pelvetor.hereader.ReadOrderPresenter;
import com.pelvetor.hereader.ReaderListenerAdapter;
import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.ChapterCatalog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCatalog {
    private String bookId;
    /**
     * Null until the first successful chapter load; getChapters hands it out as is, so callers can
     * receive null.
     */
    private ArrayList<BookChapter> chapters;
    /**
     * Written directly inside the directory, while opfFileName lives one level down in the content
     * folder.
     */
    private String infoFileName = "heBookInfo";
    private String opfFileName = "info.opf";
    private String dir = "";
    /**
     * Only checkPurchase sets this, and only ever to true; it goes back to false only when a new
     * BookCatalog is built.
     */
    public boolean purchased = false;
    int count = 0;

    public BookCatalog(String bookId) {
        this.bookId = bookId;
        purchased = false;
        if (chapters != null) {
            chapters.clear();
        }
    }

    public ArrayList<BookChapter> getChapters() {
        return chapters;
    }

    /**
     * True only when directory/content/info.opf exists as a regular file, so a folder with that
     * name gives false. Calling it also creates the directory through getDirectory.
     */
    public boolean isContentPresent() {
        File file = new File(getDirectory() + "/" + "content" + "/" + opfFileName);
        if (file.isFile() && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the whole content of heBookInfo with result. An IOException is printed and
     * swallowed, so the caller gets no sign that the write failed.
     */
    public void writeInfoFile(String bookId, String result) {
        FileWriter fw = null;
        BufferedWriter writer = null;
        File file = new File(getDirectory(), infoFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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

            }
        }
    }

    /**
     * Builds {"all_purchased":false,"auto_purchase":true,"volumes":[...]}, with one
     * {"volumeName","chapters"} object per ChapterCatalog in input order. Each chapter becomes
     * {chapter_id,title,mode}. A JSONException stops the build midway, and the partly filled
     * object is returned.
     */
    private JSONObject buildVolumesJson(ArrayList<ChapterCatalog> chapterCatalogs) {
        JSONObject bookInfo = new JSONObject();
        try {
            // 设置整本书是否购买标记
            bookInfo.put("all_purchased", false);
            // 设置是否自动购买
            bookInfo.put("auto_purchase", true);
            JSONArray volumeInfos = new JSONArray();
            for (ChapterCatalog chapterCatalog : chapterCatalogs) {
                String catalogName = chapterCatalog.getBookName();
                ArrayList<BookChapter> chapterInfos = chapterCatalog.getChapterList();
                JSONArray chaptersArray = new JSONArray();
                for (BookChapter chapterInfo : chapterInfos) {
                    JSONObject chapterObj = new JSONObject();
                    chapterObj.put("chapter_id", chapterInfo.getChapterID());
                    chapterObj.put("title", chapterInfo.getChapterName());
                    // 设置是否收费标记
                    chapterObj.put("mode", chapterInfo.getType() == 0 ? 1 : 2);
                    chaptersArray.put(chapterObj);
                }
                JSONObject catalogObj = new JSONObject();
                catalogObj.put("volumeName", catalogName);
                catalogObj.put("chapters", chaptersArray);
                volumeInfos.put(catalogObj);
            }
            bookInfo.put("volumes", volumeInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    /**
     * Returns false when the file could not be written.
     */
    public boolean writeVolumesFile(String content_id, ArrayList<ChapterCatalog> chapterCatalogs) {
        FileWriter fw = null;
        // The JSON is built before any file is touched, so an empty catalog list still yields an
        // object with an empty volumes array.
        JSONObject bookInfo = buildVolumesJson(chapterCatalogs);

        // mkdirs also creates any missing parents of the content folder.
        File path = new File(getDirectory(), "content");
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }
        File file = new File(path, opfFileName);
        // The data goes to content/.tmp first and is renamed onto info.opf only after the flush
        // succeeds. An IOException while writing therefore returns false before the rename and
        // leaves any earlier info.opf in place.
        File tmpFile = new File(path.getAbsolutePath(), ".tmp");

        BufferedWriter writer = null;
        try {
            fw = new FileWriter(tmpFile);
            writer = new BufferedWriter(fw);
            writer.write(bookInfo.toString());
            writer.flush();

            tmpFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null)
                    writer.close();
                if (fw != null)
                    fw.close();
            } catch (IOException e) {

            }
        }
        return true;
    }

    /**
     * Clears saveOnLoad so the next onNotesLoaded skips writing the info file. Both callbacks set
     * the flag back to true, so only this one load is affected. If two loads overlap, the first to
     * finish resets the flag for both.
     */
    public void reloadChapterList(final CatalogCallback callback){
        saveOnLoad = false;
        loadChapterList(callback);
    }

    private boolean saveOnLoad = true;

    /**
     * Asks for chapters from index 0 to Integer.MAX_VALUE, which means the whole list. The
     * presenter is bound to the application's last activity.
     */
    public void loadChapterList(final CatalogCallback callback) {
        final ReadOrderPresenter presenter = new ReadOrderPresenter(DocinApplication.getInstance().getLastActivity());
        presenter.loadChapterList(bookId, 0, Integer.MAX_VALUE, new ReaderListenerAdapter() {
            @Override
            public void onNotesLoaded(ArrayList<BookChapter> bookChapters) {
                super.onNotesLoaded(bookChapters);
                // A null or empty answer counts as failure and leaves the previous chapters list
                // untouched.
                if (bookChapters != null && bookChapters.size() > 0) {
                    chapters = bookChapters;
                    if (saveOnLoad) {
                        // The saved text is whatever the list's toString, and each BookChapter's
                        // toString, produce.
                        writeInfoFile(bookId, chapters.toString());
                    }
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
                saveOnLoad = true;
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                callback.onFailure();
                saveOnLoad = true;
            }
        });
    }

    /**
     * Reports success only when a non-empty volume list arrives and writeVolumesFile returns true.
     * A null list, an empty list or a failed write each lead to onFailure.
     */
    public void loadVolumeList(final CatalogCallback callback) {
        final ReadOrderPresenter presenter = new ReadOrderPresenter(DocinApplication.getInstance().getLastActivity());
        presenter.loadVolumeList(bookId, 0, Integer.MAX_VALUE, new ReaderListenerAdapter() {
            @Override
            public void onHighlightsLoaded(ArrayList<ChapterCatalog> chapterCatalogs) {
                if (chapterCatalogs != null && chapterCatalogs.size() > 0) {
                    if (writeVolumesFile(bookId, chapterCatalogs)) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                callback.onFailure();
            }
        });
    }

    /**
     * Builds a CloudAccount on the last activity and returns its refreshSession result; on false,
     * checkPurchase fails at once without any network call.
     */
    private boolean isCloudAvailable() {
        CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
        return account.refreshSession();
    }

    public void checkPurchase(final CatalogCallback checkCallBack) {
        if (!isCloudAvailable()) {
            checkCallBack.onFailure();
            return;
        }
        final ReadOrderPresenter presenter = new ReadOrderPresenter(DocinApplication.getInstance().getLastActivity());
        presenter.forceLogin(TokenProvider.fetchToken(), TokenProvider.getToken(), TokenProvider.getHereadToken(), new ReaderListenerAdapter() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                super.onLoadingChanged(isLoading);
                // The download request is issued from onLoadingChanged, so it starts each time the
                // login listener reports a loading change.
                presenter.downloadBook(bookId, new ReaderListenerAdapter() {
                    @Override
                    public void onSelectionChanged(String key, String value, String mark) {
                        super.onSelectionChanged(key, value, mark);
                        // For example, a value of "  " trims to empty and leaves purchased
                        // unchanged, while a non-blank value sets it true. onSuccess follows in
                        // both cases, so success means the query answered, not that the book is
                        // bought.
                        if (value != null) {
                            if (value.trim().length() > 0) {
                                // 已经购买
                                purchased = true;
                            }
                        }
                        if (checkCallBack != null) {
                            checkCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        Logger.log("获取图书购买信息失败");
                        if (checkCallBack != null) {
                            checkCallBack.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }
        });
    }

    /**
     * Creates dir and its parents when missing, then returns the string unchanged; every path in
     * this class goes through here, so folders exist before writes.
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

    /**
     * The load and check methods report their outcome to the caller through these two calls.
     */
    public interface CatalogCallback {
        void onSuccess();

        void onFailure();
    }
}
