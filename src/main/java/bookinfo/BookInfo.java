/*
 * Fetches a book's chapter data, stores it on the object and writes it under the book's directory.
 * Loads run asynchronously through a SubscribeManager, and their results reach the caller only
 * through Listener callbacks. loadChapters keeps the flat list in chapters and writes its string
 * form to the info file. loadVolumes turns grouped volumes into JSON in content/info.opf, the file
 * isInfoSaved checks. purchaseAll checks login, forces a login, and once the sync callback fires
 * starts the download that can set purchased.
 */
package bookinfo;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.chapter.ChapterInfo2;
import app.chapter.ChapterList;
import app.order.OrderKeyProvider;
import app.subscribe.OrderListenerAdapter;
import app.subscribe.SubscribeManager;
import app.account.UserAccountManager;
import util.AppContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo {
    public String bookId;
    public String bookDir;
    public String infoFileName;
    public String opfFileName;
    /**
     * Set to true only inside purchaseAll, when the pay-params callback delivers a non-blank "one"
     * value.
     */
    public boolean purchased;
    /**
     * Null until loadChapters receives a non-empty list; getChapters hands out this same list
     * reference.
     */
    public ArrayList<ChapterInfo2> chapters;

    /**
     * One-shot switch: reloadChapters clears it so one load skips writing, and each load outcome
     * sets it back to true.
     */
    public boolean saveEnabled;
    public int index;

    /**
     * Every file path resolves against bookDir, so setBookDir must be called before any load or
     * write.
     */
    public BookInfo(String bookId) {
        this.infoFileName = "heBookInfo";
        this.opfFileName = "info.opf";
        this.bookDir = "";
        this.saveEnabled = true;
        this.index = 0;
        this.bookId = bookId;
        this.purchased = false;
        if (chapters != null) {
            chapters.clear();
        }
    }

    /**
     * Completion callback shared by the asynchronous load and purchase methods.
     */
    public interface Listener {
        void onFinish();

        void onFail();
    }

    public ArrayList<ChapterInfo2> getChapters() {
        return chapters;
    }

    public void setBookDir(String bookDir) {
        this.bookDir = bookDir;
    }

    /**
     * Serialises the volumes with buildVolumesJson and writes them to a temp file that is then
     * renamed to content/info.opf, so that name never points at a half-written file. An
     * IOException is printed and swallowed, so the caller gets no signal.
     */
    public void writeVolumes(String bookId, ArrayList<ChapterList> volumes) {
        JSONObject root = buildVolumesJson(volumes);
        File f2 = new File(getBookDir(), "content");
        if (!f2.exists() || !f2.isDirectory()) {
            f2.mkdirs();
        }
        File f = new File(f2, opfFileName);
        // The temp file sits in the same content directory, so the rename stays within one
        // directory.
        File tempFile = new File(f2.getAbsolutePath(), ".tmp");
        BufferedWriter bw = null;
        FileWriter fw = null;

        try {
            fw = new FileWriter(tempFile);
            bw = new BufferedWriter(fw);
            bw.write(root.toString());
            bw.flush();
            tempFile.renameTo(f);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Fails at once when no user is logged in; otherwise the download is requested only after the
     * forced login reports a sync change.
     */
    public void purchaseAll(Listener listener) {
        if (!canPurchase()) {
            listener.onFail();
        } else {
            // The manager is tied to the application's last activity and is captured by both
            // nested callbacks.
            final SubscribeManager sm = new SubscribeManager(DocinApplication.getInstance().getLastActivity());
            sm.loginForced(OrderKeyProvider.loadAuthKey(), OrderKeyProvider.getSecretKey(), OrderKeyProvider.getSecretHeadKey(), new OrderListenerAdapter() {

                @Override
                public void onSyncChanged(boolean isBookshelop) {
                    super.onSyncChanged(isBookshelop);

                    sm.startDownload(bookId, new OrderListenerAdapter() {
                        @Override
                        public void onPayParamsReady(String orderNO, String one, String two) {
                            super.onPayParamsReady(orderNO, one, two);
                            // A blank or null "one" leaves purchased false, yet the listener still
                            // gets onFinish.
                            if(one!=null&&one.trim().length()>0){
                                purchased =  true;
                            }
                            if(listener != null)
                                listener.onFinish();
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            super.onError(errorCode, msg);
                            if(listener != null)
                                listener.onFail();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String msg) {
                    super.onError(errorCode, msg);

                }
            });
        }
    }

    /**
     * Requests indexes 0 to Integer.MAX_VALUE, which asks for the whole chapter list in one call.
     */
    public void loadChapters(final Listener listener) {
        SubscribeManager sm = new SubscribeManager(DocinApplication.getInstance().getLastActivity());
        sm.loadChapterList(bookId, 0, Integer.MAX_VALUE, new OrderListenerAdapter() {
            @Override
            public void onItemsLoaded(ArrayList<ChapterInfo2> chapters) {
                super.onItemsLoaded(chapters);
                // A null or empty result counts as failure and leaves the previous chapters value
                // untouched.
                if(chapters != null && chapters.size() > 0) {
                    BookInfo.this.chapters = chapters;
                    if(saveEnabled) {
                        // The saved text is the list's toString output, so its format depends on
                        // ChapterInfo2.toString.
                        writeInfo(bookId, chapters.toString());
                    }
                    listener.onFinish();
                } else {
                    listener.onFail();
                }
                // Resetting here, after both success and failure, limits a reload's skip to a
                // single load.
                saveEnabled = true;
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                listener.onFail();
                saveEnabled = true;
            }
        });
    }

    public void reloadChapters(final Listener listener) {
        saveEnabled = false;
        loadChapters(listener);
    }

    /**
     * Fetches chapters grouped into ChapterList volumes and, when any arrive, always writes them,
     * whatever the value of saveEnabled.
     */
    public void loadVolumes(final Listener listener) {
        SubscribeManager sm = new SubscribeManager(DocinApplication.getInstance().getLastActivity());
        sm.loadChapterListPaged(bookId, 0, Integer.MAX_VALUE, new OrderListenerAdapter() {
            @Override
            public void onChaptersLoaded(ArrayList<ChapterList> chapterList) {
                if(chapterList != null && chapterList.size() > 0) {
                    writeVolumes(bookId, chapterList);
                    listener.onFinish();
                } else {
                    listener.onFail();;
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);

                listener.onFail();;
            }
        });
    }

    /**
     * Creates the directory as a side effect on first use and returns the stored path string
     * unchanged.
     */
    public String getBookDir() {
        File file = new File(bookDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return bookDir;
    }

    /**
     * Produces {"all_purchased":false,"auto_purchase":true,"volumes":[{volumeName,
     * chapters:[{chapter_id,title,mode}]}]}. If a JSONException occurs, the partly built object is
     * returned.
     */
    public final JSONObject buildVolumesJson(ArrayList<ChapterList> volumes) {
        JSONObject result = new JSONObject();

        try {
            result.put("all_purchased",false);
            result.put("auto_purchase",true);
            JSONArray jvList = new JSONArray();
            for (ChapterList volume : volumes) {
                String volumeName = volume.getBookName();
                ArrayList<ChapterInfo2> chapterList = volume.getChapters();

                JSONArray chapterArray = new JSONArray();
                for (ChapterInfo2 chapter : chapterList) {
                    JSONObject jc = new JSONObject();
                    jc.put("chapter_id", chapter.getChapterID());
                    jc.put("title", chapter.getChapterName());
                    // Type 0 maps to mode 1 and any other type maps to mode 2, so type 0 gives 1
                    // and type 3 gives 2.
                    jc.put("mode", chapter.getType()==0?1:2);
                    chapterArray.put(jc);
                }

                JSONObject jv = new JSONObject();
                jv.put("volumeName", volumeName);
                jv.put("chapters", chapterArray);
                jvList.put(jv);
            }

            result.put("volumes", jvList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a fresh account manager on each call, so the current login state is read each time.
     */
    public final boolean canPurchase() {
        UserAccountManager accountManager = new UserAccountManager(AppContext.getContext());
        return accountManager.isLoggedIn();
    }

    /**
     * Replaces the whole info file in place, because FileWriter opens without append. Unlike
     * writeVolumes, it uses no temp file.
     */
    public void writeInfo(String bookId, String info) {
        File extDir = new File(getBookDir());
        File infoFile = new File(extDir, infoFileName);
        if (!infoFile.exists()) {
            try {
                infoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bw = null;
        FileWriter fw = null;

        try {
            fw = new FileWriter(infoFile);
            bw = new BufferedWriter(fw);
            bw.write(info);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Checks only the volume JSON written by writeVolumes, not the file written by writeInfo.
     */
    public boolean isInfoSaved() {
        File file = new File(getBookDir() + "/content/" + opfFileName);
        return file.isFile() && file.exists();
    }
}
