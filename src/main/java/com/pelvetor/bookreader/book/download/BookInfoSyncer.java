/*
 * Fetches reading-setting data for bookId, saves the body as content/info.opf and then notifies
 * others. fetchBookInfo starts the request, and its onFinish hands the body to writeInfoFile. The
 * finally block there does two things: unless silent, it posts a chapter-index broadcast carrying
 * broadcastType to the last activity's UI thread; then it calls listener.onSaved. setDirectory
 * must be called before fetching, and setListener too, because onError calls the listener without
 * a null check.
 */
package com.pelvetor.bookreader.book.download;

import com.pelvetor.broadcast.DocinBookBroadcastSender;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BaseNetRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BookInfoSyncer {
    private BookInfoSyncCallback listener;
    String bookId;
    private String dirName = "bookInfo";
    private String opfFileName = "info.opf";
    private String dir;
    /**
     * Suppresses only the broadcast; the listener is still called either way.
     */
    private boolean silent;
    /**
     * Passed unchanged to sendChapterIndex; it stays 0 unless setBroadcastType is called.
     */
    private int broadcastType;

    public BookInfoSyncer(String bookId) {
        this.bookId = bookId;
    }

    public void setListener(BookInfoSyncCallback listener) {
        this.listener = listener;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setBroadcastType(int type) {
        this.broadcastType = type;
    }

    public void setDirectory(String dir) {
        this.dir = dir;
    }

    /**
     * Builds a File from dir, so dir must be set first; creates the folder and parents when
     * missing.
     */
    private String getDirectory() {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * The notifications sit in the finally block, so they run even when the write throws. onSaved
     * therefore marks the end of the attempt, not a confirmed save.
     */
    public void writeInfoFile(String content_id, String result) {
        FileWriter fw = null;
        BufferedWriter writer = null;
        File path = new File(getDirectory(), "content");
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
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
                if (!silent) {
                    // The broadcast is posted to the last activity's UI thread and runs there
                    // later, not inside this call.
                    DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DocinBookBroadcastSender sender = new DocinBookBroadcastSender(DocinApplication.getInstance().getLastActivity());
                            sender.sendChapterIndex(broadcastType);
                        }
                    });
                }
                // onSaved runs before the streams are closed, but the data has already been
                // flushed to the file.
                if (listener != null) {
                    listener.onSaved();
                }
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
     * Unlike BookInfoCache, no timeout is set here, so the request's default applies.
     */
    public void fetchBookInfo() {
        final ReadingSettingRequest request = new ReadingSettingRequest();
        request.setBookId(bookId);
        request.setListner(new BaseNetRequest.Listener() {
            @Override
            public void onFinish() {
                writeInfoFile(bookId, request.getBodyString());
            }

            @Override
            public void onLocalData() {

            }

            @Override
            public void onError(BaseNetRequest.ErrorType type) {
                if (!silent) {

                }
                listener.onError();
            }
        });
        request.startAsynchronized();
    }

    /**
     * onSaved follows every finished request, and onError follows every failed one.
     */
    public static interface BookInfoSyncCallback {
        public void onSaved();

        public void onError();
    }
}
