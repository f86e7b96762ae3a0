/*
 * Adapts a CBook engine to the BookDocument interface. Each reader call builds a CBookInterfaceImp
 * callback object, passes it to the matching CBook method and reads the answer back from that
 * callback's fields. onResume must run before any forwarding call: it creates and opens the CBook,
 * loads the navigation list, sets the start location, pushes layout settings, creates the shared
 * ChapterQueue and builds the page turner, bookmark and annotation helpers. Missing chapter files
 * are fetched either through the queue or through a ChapterDownloadTask purchase, with
 * downloadStarted blocking a second purchase while one is running. The whole-book purchase state
 * is kept as text in a file under description and refreshed from a server query when it is
 * unknown.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.pelvetor.CBook.CBook;
import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.mmbookreader.MMBookReader;

import app.tts.model.Record;
import app.order.BookOrderManager;
import app.order.ChapterPurchase;
import app.order.OrderListener;
import app.order.PurchaseCallback;
import app.cloud.CloudSettings;
import bookinfo.BookInfo;
import attachments.Attachment;
import util.Logger2;
import util.ToastUtil;
import app.gesture2.ReaderSettings;
import app.reader.data.AppDisplayHelper;
import app.reader.data.BookLocation;
import app.reader.data.BookmarkManager;
import app.reader.data.Note;
import app.reader.data.PageSlot;
import app.reader.data.PageTurner;
import app.reader.data.ProgressManager;
import app.reader.data.ReadingRecord;
import app.reader.style.Link;
import app.reader.style.LinkListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class CBookReader extends BookDocument {
    /**
     * Static, so every instance shares one queue; onResume replaces it only when contextRef still
     * holds a context, and downloadChapter needs it to be non-null.
     */
    public static ChapterQueue downloader;
    /**
     * Weak reference to the context passed to create; methods that reload the page or add the book
     * to the shelf act only while it still refers to an MMBookReader.
     */
    public static WeakReference<Context> contextRef;
    public BookmarkManager bookmarkHelper;
    public BookLocation location;
    public PageTurner pageTurner;
    public ProgressManager annotationHelper;
    /**
     * True while a chapter purchase is running; loadChapter and ChapterDownloadTask set it, and
     * the purchase callbacks clear it on both success and failure.
     */
    public boolean downloadStarted;

    /**
     * Passed to BookDocument.detectFormat in create and to the engine's BookInfoCallbackImp in
     * onResume.
     */
    public String bookId2;
    /**
     * Compared as a string: "11" sets the flag passed to openBook, "13" and "14" enable chapter
     * downloads for blank pages, and "14" also runs the buy-state check in onResume.
     */
    public String bookType;
    public CBook book;
    /**
     * These three strings are the same values that queryBuyState writes with saveBuyState and that
     * applyBuyState compares against.
     */
    public final String trueValue;
    public final String falseValue;
    public final String unknownValue;
    /**
     * Name of the file, inside the directory in description, that holds the saved buy state.
     */
    public String buyStateKey;
    public String payModeKey;

    public CBookReader() {
        this.downloadStarted = false;
        this.buyStateKey = "buystate";
        this.payModeKey = "paymode";
        this.trueValue = "true";
        this.falseValue = "false";
        this.unknownValue = "unkonw";
    }

    /**
     * Stores the context weakly in the static field shared by all instances; bookId becomes
     * filePath and bookId2 selects the format, while the CBook itself is not opened until
     * onResume.
     */
    public static CBookReader create(Context context, String bookId, String title, String bookId2, long fileLength, String bookType) {
        contextRef = new WeakReference<Context>(context);
        BookDocument.BookFormat docType = BookDocument.detectFormat(bookId2);
        CBookReader document = new CBookReader();
        document.setFormat(docType);
        document.setTitle(title);
        document.filePath = bookId;
        document.bookId2 = bookId2;
        document.fileLength = fileLength;
        document.bookType = bookType;
        return document;
    }

    @Override
    public void onTouchDown(int pageIndex, float x, float y) {
        // Starts a text selection in the engine at this point on the page; onTouchMove extends it
        // and onTouchUp ends it.
        CBook.SelectInfoProviderCallback callback = new CBook.SelectInfoProviderCallback(pageIndex, x, y);
        this.book.selectStart(callback);
    }

    @Override
    public void onTouchUp(int pageIndex, float x, float y) {
        Log.e("index select stop", pageIndex + "");
        CBook.SelectInfoProviderCallback callback = new CBook.SelectInfoProviderCallback(pageIndex, x, y);
        this.book.selectStop(callback);
    }

    public final void writeFile(String content, String fileName) {
        // The file is named fileName inside the directory held in description; FileWriter replaces
        // any previous content.
        File f = new File(super.description, fileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(f));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            // IO errors are printed and swallowed, so the caller gets no sign that the write
            // failed.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex3) {
                }
            }
        }
    }

    /**
     * Like the other set* forwarders, wraps the value in a provider object for the engine;
     * this.book must already be open through onResume.
     */
    public void setEntryPlus(final boolean b) {
        final CBookInterfaceImp.EntryPlusProviderImp callback = new CBookInterfaceImp.EntryPlusProviderImp(b);
        this.book.setEntryPlus(callback);
    }

    /**
     * Stores the layout, then recycle pushes it to the engine together with font, theme and
     * animation settings, but only when the book is already open.
     */
    public void setLayoutInfo(final AppDisplayHelper layoutInfo) {
        super.layoutInfo = layoutInfo;
        this.recycle();
    }

    public void setSpecialPrice(final int n, int n2) {
        final CBookInterfaceImp.Special_priceProviderImp callback = new CBookInterfaceImp.Special_priceProviderImp(n, n2);
        this.book.setSpecial_price(callback);
    }

    @Override
    public void addPage(final Note note) {
        final CBookInterfaceImp.PlayingRangeCallbackImp callback = new CBookInterfaceImp.PlayingRangeCallbackImp(note);
        this.book.setPlayingRange(callback);
    }

    public void setLiteBookType(final int n) {
        final CBookInterfaceImp.LiteBookTypeProviderImp callback = new CBookInterfaceImp.LiteBookTypeProviderImp(n);
        this.book.setLiteBookType(callback);
    }

    @Override
    public void setPosition(BookLocation location) {
        super.setPosition(location);

        this.location = location;
        if (this.book != null) {
            if (location == null) {
                this.location = new BookLocation(0, 0, 0);
            }
            this.book.setZeroLocation(new CBook.LocationProviderCallback(this.location));
        }
    }

    /**
     * Callers pass chapterMode == 1, so a chapter in mode 1 is never shelved here; loaded becomes
     * true only when the book was shelved and cached is already set.
     */
    public void addToShelfIfNeeded(boolean b) {
        if (!b && CBookReader.contextRef.get() != null && CBookReader.contextRef.get() instanceof MMBookReader) {
            ((MMBookReader) CBookReader.contextRef.get()).addMiguBookToShelf(this);
            if (super.cached) {
                super.loaded = true;
            }
        }
    }

    public void setSmoothPermit(final int n) {
        final CBookInterfaceImp.SmoothPermitProviderImp callback = new CBookInterfaceImp.SmoothPermitProviderImp(n);
        this.book.setSmoothPermit(callback);
    }

    /**
     * Searches for keyword from bookLocation and reports to linkListener: code 1 for each hit, 2 when
     * limit hits are reached, 3 when the text runs out. A null listener, empty keyword or null location
     * returns without any report.
     */
    @Override
    public void searchKeyword(final String keyword, final BookLocation bookLocation, final int limit, final LinkListener linkListener) {
        if (linkListener == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword) || bookLocation == null) {
            return;
        }
        BookLocation location2 = bookLocation;
        // loaded is cleared here and checked after each batch; anything that sets it true during
        // the search ends the loop after the current batch, without the code 3 report.
        super.loaded = false;
        // pageCount is reused as the running hit counter for the limit check.
        super.pageCount = 0;
        Link link = null;
        // Keep searching after the last found range until nothing is left, the limit is reached or the search is stopped
        while (true) {
            // Each round asks the engine, in the book's encoding, for ranges matching keyword that
            // start at location2.
            final CBookInterfaceImp.SearchAboutKeywordCallbackImp callback = new CBookInterfaceImp.SearchAboutKeywordCallbackImp(this.getEncoding(), keyword, location2);
            this.book.searchAboutKeyword(callback);
            final ArrayList<Note> rangeList = callback.rangeList;
            if (rangeList.size() <= 0) {
                break;
            }
            for (final Note note : rangeList) {
                // Offset of the keyword inside the range's text; for content "see key here" and
                // keyword "key" the link spans 4 to 7.
                final int index = note.content.indexOf(keyword);
                if (index != -1) {
                    link = new Link(note.startLocation, note.endLocation, note.content, index, keyword.length() + index);
                    linkListener.onLink(link, 1);
                    // With a limit of 0 or less, the first hit already ends the search.
                    if (++super.pageCount >= limit) {
                        linkListener.onLink(link, 2);
                        return;
                    }
                }
                // Every returned range moves the start forward, even one whose text lacks the
                // keyword, so the next round begins after the last range.
                location2 = note.endLocation;
            }
            if (super.loaded) {
                return;
            }
        }
        // link is null here when no hit was found at all.
        linkListener.onLink(link, 3);
    }

    public void setUserType(final int n) {
        final CBookInterfaceImp.UserTypeProviderImp callback = new CBookInterfaceImp.UserTypeProviderImp(n);
        this.book.setUserType(callback);
    }

    @Override
    public int getPageIndexOf(final int n, final BookLocation startLocation) {
        final Note note = new Note();
        // startLocation is passed to Logger2.checkNotNull before it is used.
        Logger2.checkNotNull(startLocation);
        note.startLocation = startLocation;
        final CBookInterfaceImp.PointInPageIndexWithRangeCallbackImp callback = new CBookInterfaceImp.PointInPageIndexWithRangeCallbackImp(n, note);
        this.book.topPointInPageIndexWithRange(callback);
        return callback.pointY;
    }

    public Attachment getAttachmentAtPage(final int pageIndex, final float x, final float y) {
        final CBookInterfaceImp.AttachmentOnPageCallbackImp callback = new CBookInterfaceImp.AttachmentOnPageCallbackImp(pageIndex, x, y);
        this.book.attachmentOnPage(callback);
        return callback.attachment;
    }

    /**
     * Posts a ChapterDownloadTask to the last activity's UI thread when the chapter file is
     * missing, which starts a purchase only if none is running; when the file exists it reloads
     * the current page instead; a null filePath does nothing.
     */
    public void openChapter(int pageIndex, final Runnable runnable) {
        CBookInterfaceImp.ChatperInfoCallbackImp callback = this.getChapterInfo(pageIndex);
        if (callback.filePath != null) {
            File file = new File(callback.filePath);
            if (!file.isFile() || !file.exists()) {
                DocinApplication.getInstance().getLastActivity().runOnUiThread(new ChapterDownloadTask(this, callback, runnable));
            } else {
                if (CBookReader.contextRef.get() != null && CBookReader.contextRef.get() instanceof MMBookReader) {
                    ((MMBookReader) CBookReader.contextRef.get()).docinReadView2.reloadCurrentPage();
                }
            }
        }
    }

    /**
     * True only for an existing regular file; a directory or a missing path gives false.
     */
    public final boolean fileExists(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * After this, forwarding methods that do not check book for null fail until onResume opens a
     * new CBook.
     */
    public void closeBook() {
        this.book.closeBook();
        this.book = null;
    }

    /**
     * Requires downloader, which onResume creates only when the context was still alive.
     */
    public void downloadChapter(CBookInterfaceImp.ChatperInfoCallbackImp chapter) {
        CBookReader.downloader.enqueue(chapter);
        CBookReader.downloader.processNext();
    }

    /**
     * Same check as openChapter, but a missing file goes through the shared download queue instead
     * of a purchase task.
     */
    public void loadChapterIfMissing(int pageIndex) {

        CBookInterfaceImp.ChatperInfoCallbackImp chapter = getChapterInfo(pageIndex);
        if (chapter.filePath != null) {
            File file = new File(chapter.filePath);
            if (file.isFile() && file.exists()) {
                if (CBookReader.contextRef.get() != null && CBookReader.contextRef.get() instanceof MMBookReader) {
                    ((MMBookReader) CBookReader.contextRef.get()).docinReadView2.reloadCurrentPage();
                }
            } else {
                downloadChapter(chapter);
            }
        }
    }

    public void notifyDownloadFail(int pageIndex) {
        // A call made after closeBook is ignored.
        CBookInterfaceImp.DowloadFailCallbackImp callback = new CBookInterfaceImp.DowloadFailCallbackImp(pageIndex);
        if (this.book != null) {
            this.book.DowloadFail(callback);
        }
    }

    public BitmapHolder getBitmapAtPage(int pageIndex) {
        // energy is cast to float before the division, so an energy of 80 gives a scale of 0.8
        // rather than 0.
        float scale = (float) (DocinApplication.getInstance().energy) / 100;
        CBookInterfaceImp.BitmapProviderCallbackImp callback = new CBookInterfaceImp.BitmapProviderCallbackImp(pageIndex, scale);
        this.book.bitmaptAtPageIndex(callback);

        // An invalid result from the engine is turned into a null bitmap.
        if (!callback.validFlag) {
            callback.bitmap = null;
        } else if (callback.isBlank && !callback.isDownFail) {
            if ("14".equals(this.bookType) || "13".equals(this.bookType)) {
                CBookInterfaceImp.ChatperInfoCallbackImp chat = this.getChapterInfo(pageIndex);
                Logger2.checkNotNull(chat.filePath);
                String filePath = chat.filePath;
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // The file is already on disk, so the page only needs to be drawn again.
                    if (file.isFile() && file.exists()) {
                        if (CBookReader.contextRef.get() != null && CBookReader.contextRef.get() instanceof MMBookReader) {
                            ((MMBookReader) CBookReader.contextRef.get()).docinReadView2.reloadCurrentPage();
                        }
                    } else if (pageIndex == 0) {
                        downloadChapter(chat);
                    } else if (!chat.isDownloadFail) {
                        downloadChapter(chat);
                    }
                }
            }
        }
        Bitmap bitmap = (Bitmap) callback.bitmap;
        // The holder may wrap a null bitmap; createPageInfo checks for that.
        return new BitmapHolder(bitmap);
    }

    @Override
    public boolean isOpen() {
        // Returns the engine's needShowMenu answer.
        final CBookInterfaceImp.NeedShowMenuCallbackImp callback = new CBookInterfaceImp.NeedShowMenuCallbackImp();
        this.book.needShowMenu(callback);
        return callback.isNeedShouMenu;
    }

    public String getEncoding() {
        final CBookInterfaceImp.EncodingCallbackImp callback = new CBookInterfaceImp.EncodingCallbackImp();
        this.book.getEncoding(callback);
        final String encoding = callback.encoding;
        boolean b = false;
        // Logger2.check receives whether the encoding is non-empty; the engine's value is returned
        // either way, even when null or empty.
        if (encoding != null && callback.encoding.length() > 0) {
            b = true;
        }
        Logger2.check(b);
        return callback.encoding;
    }

    public final void requestBuyInfo() {
        BookOrderManager manager = new BookOrderManager();
        // Uses the encoding field, not getEncoding, as the book key for the order query.
        manager.fetchBookInfo(this.encoding, new OrderListener() {
            @Override
            public void onQuerySucceeded(String s, String s2, int i) {
                // Applies only when s parses to 1, s2 is non-blank and i > 0: ("1", "u", 5) sets
                // cached and coverUrl "u", ("0", "u", 5) changes nothing; a non-numeric s makes
                // Integer.valueOf throw NumberFormatException.
                if (s != null && s.trim().length() > 0 && s2 != null && s2.trim().length() > 0 && i > 0 && Integer.valueOf(s).intValue() == 1) {
                    CBookReader.this.cached = true;
                    CBookReader.this.coverUrl = s2;
                }
            }

            @Override
            public void onQueryFailed(int code, String message) {
                super.onQueryFailed(code, message);
            }
        });
    }

    public final void queryBuyState() {
        // Checks whether the whole book is purchased and saves "true", "false" or "unkonw"; a
        // saved "unkonw" makes the next applyBuyState ask again.
        final BookInfo bookInfo = new BookInfo(this.encoding);
        bookInfo.purchaseAll(new BookInfo.Listener() {
            @Override
            public void onFail() {
                Logger2.error("获取全书购买信息失败");
                CBookReader.this.saveBuyState("unkonw");
            }

            @Override
            public void onFinish() {
                if (bookInfo.purchased) {
                    CBookReader.this.loaded = true;
                    CBookReader.this.saveBuyState("true");
                } else {
                    CBookReader.this.saveBuyState("false");
                }
            }
        });
    }

    /**
     * getContent and getSelectedRange each call this, so buildSelectionInfo asks the engine for
     * the selection twice.
     */
    public final CBookInterfaceImp.SelsectRangeCallbackImp fetchSelectInfo() {
        final CBookInterfaceImp.SelsectRangeCallbackImp callback = new CBookInterfaceImp.SelsectRangeCallbackImp();
        this.book.getSelectRange(callback);
        return callback;
    }

    /**
     * The engine fills in the chapter that contains the given page index, including the file path
     * that the download methods check.
     */
    public final CBookInterfaceImp.ChatperInfoCallbackImp getChapterInfo(int index) {
        final CBookInterfaceImp.ChatperInfoCallbackImp callback = new CBookInterfaceImp.ChatperInfoCallbackImp(index);
        this.book.getChapterInfoAtPageIndex(callback);
        return callback;
    }

    @Override
    public void loadChapter(Context context, ReadingRecord readingRecord, final Runnable runnable) {
        // Returns at once while a purchase is running; the flag is cleared only in the callbacks
        // below, so the runnable runs only after a successful purchase.
        if (this.downloadStarted) {
            return;
        }
        this.downloadStarted = true;
        final ChapterPurchase purchase = new ChapterPurchase(this.encoding);
        // The chapter fields come from readingRecord rather than from the engine: its chapterTitle
        // is used as the chapter ID, getBookName() as the title and getNote() as the file path.
        final CBookInterfaceImp.ChatperInfoCallbackImp callback = new CBookInterfaceImp.ChatperInfoCallbackImp(0);
        callback.setChapterID(readingRecord.chapterTitle);
        callback.setChapterTitle(readingRecord.getBookName());
        callback.setChapterFilePath(readingRecord.getNote());
        purchase.startPurchase(this.title, context, callback, null, new PurchaseCallback() {
            @Override
            public void onFailure(final String str) {

                super.onFailure(str);
                setDownloading(CBookReader.this, false);
                ToastUtil.show(str);
            }

            @Override
            public void onSuccess(final int n) {
                super.onSuccess(n);
                // A result of 2 marks the book as cached, as ChapterDownloadCallback also does.
                if (n == 2) {
                    CBookReader.this.cached = true;
                }
                CBookReader.this.addToShelfIfNeeded(callback.chapterMode == 1);
                setDownloading(CBookReader.this, false);
                runnable.run();
            }
        });
    }

    /**
     * Created once and reused; onResume calls it, so pageTurner is non-null afterwards, which
     * buildSelectionInfo and setPageTurnerHelper depend on.
     */
    public PageTurner getPageTurner() {
        if (this.pageTurner == null) {
            this.pageTurner = new PageTurner();
            this.pageTurner.document = this;
            this.pageTurner.init();
        }
        return this.pageTurner;
    }

    @Override
    public int getChapterSize(int chapterId) {
        final ArrayList<ReadingRecord> chapters = this.chapters;
        boolean b = false;
        if (chapters != null && this.chapters.size() > 0) {
            b = true;
        }
        Logger2.check(b);
        int chapterIndex = 0;
        for (final ReadingRecord chapter : this.chapters) {
            // A non-empty title that is not a number makes parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(chapter.getChapterTitle()) && chapterId == Integer.parseInt(chapter.getChapterTitle())) {
                chapterIndex = chapter.getLocation().chapterIndex;
                break;
            }
        }
        return chapterIndex;
    }

    /**
     * Combines the engine's selected range with its text, the page turner's line colour and the
     * book title; pageTurner must already exist.
     */
    public Note buildSelectionInfo() {
        final Note selectedRange = this.getSelectedRange();
        selectedRange.content = this.getContent();
        selectedRange.lineColor = this.pageTurner.lineColor;
        selectedRange.chapterTitle = this.title;
        return selectedRange;
    }

    /**
     * Engine exceptions are printed, and the page index is read from the callback afterwards.
     */
    public int getFirstPageIndex() {
        CBookInterfaceImp.PageIndexGetterImp callback = null;
        try {
            callback = new CBookInterfaceImp.PageIndexGetterImp();
            this.book.getFirstPageIndex(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callback.pageIndex;
    }

    /**
     * Resolves the typeface file for the layout: server fonts live in CloudSettings.fontsDir and
     * Wi-Fi fonts in CloudSettings.wifiDir as name plus ".ttf"; the result is "" when the source
     * is unknown or the chosen file is not on disk.
     */
    public final String resolveFontPath() {
        String path = "";
        String fontPath;
        try {
            String settingsType = ReaderSettings.getInstance().getFontSource();
            // An empty font source is replaced by "SOURCE_FONT_SERVER" and saved, so later calls
            // read a set value.
            if (TextUtils.isEmpty(settingsType)) {
                ReaderSettings.getInstance().setFontSource("SOURCE_FONT_SERVER");
                settingsType = "SOURCE_FONT_SERVER";
            }
            if ("SOURCE_FONT_SERVER".equals(settingsType)) {
                String fontName = ReaderSettings.getInstance().getChineseFont();
                // An empty font name is replaced by the default name and saved in the same way.
                if (TextUtils.isEmpty(fontName)) {
                    ReaderSettings.getInstance().setChineseFont("系统字体");
                    fontName = "系统字体";
                }
                // The default name maps to one fixed file that is returned whether or not it
                // exists; the result of fileExists is not used.
                if (fontName.equals("系统字体")) {
                    path = CloudSettings.fontsDir + "/" + "微软雅黑.ttf";
                    this.fileExists(path);
                    return path;
                } else if (!fontName.equals("推荐字体")) {
                    fontPath = CloudSettings.fontsDir + "/" + fontName + ".ttf";
                } else {
                    fontPath = "";
                }
            } else if ("SOURCE_FONT_WIFI".equals(settingsType)) {
                String f1 = ReaderSettings.getInstance().getWifiFont();
                fontPath = CloudSettings.wifiDir + "/" + f1 + ".ttf";
            } else {
                fontPath = "";
            }
        } catch (Exception e) {
            Logger2.error("字体库加载失败");
            e.printStackTrace();
            return path;
        } catch (Throwable t) {
            return path;
        }
        try {
            File f = new File(fontPath);
            // The candidate is used only when it is an existing regular file; otherwise path stays
            // "".
            if (f.isFile() && f.exists()) {
                path = fontPath;
            }
        } catch (Exception e) {
            path = fontPath;
            Logger2.error("字体库加载失败");
            e.printStackTrace();
        } catch (Throwable t) {
            return fontPath;
        }
        return path;
    }

    public int getLastPageIndex() {
        CBookInterfaceImp.PageIndexGetterImp callback = null;
        try {
            callback = new CBookInterfaceImp.PageIndexGetterImp();
            this.book.getLastPageIndex(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callback.pageIndex;
    }

    @Override
    public BookLocation getPageAt(int pageIndex) {
        if (this.book == null) {
            return new BookLocation(0, 0, 0);
        }
        CBookInterfaceImp.RangeAtPageIndexCallbackImp callback = new CBookInterfaceImp.RangeAtPageIndexCallbackImp(pageIndex);
        this.book.getRangeFromPageIndex(callback);
        if (callback.startLocation == null) {
            return null;
        }
        int chapterIndex = callback.startLocation.chapterIndex;
        return callback.startLocation;
    }

    /**
     * percent is in hundredths of a percent: 5000 becomes 0.5 for the engine, and 0 to 10000
     * covers the whole book.
     */
    public BookLocation getLocationFromPercent(int percent) {
        double n = (double) percent;
        Double.isNaN(n);
        final CBookInterfaceImp.LocationFromPercentCallbackImp callback = new CBookInterfaceImp.LocationFromPercentCallbackImp(n * 1.0 / 10000.0);
        this.book.locationFromPercent(callback);
        return callback.location;
    }

    @Override
    public boolean hasNextPage() {
        CBookInterfaceImp.NeedRefreshAfterSelectMoveCallbackImp callbackimp = new CBookInterfaceImp.NeedRefreshAfterSelectMoveCallbackImp();
        this.book.needRefreshAfterSelectMove(callbackimp);
        return callbackimp.isNeedRefresh;
    }

    /**
     * Null when the context has been collected or is not an MMBookReader.
     */
    public MMBookReader getReaderActivity() {
        final Context context = CBookReader.contextRef.get();
        if (context != null && context instanceof MMBookReader) {
            return (MMBookReader) context;
        }
        return null;
    }

    @Override
    public Note getPageInfo(int pageIndex) {
        if (this.book == null) {
            return new Note();
        }
        CBookInterfaceImp.RangeAtPageIndexCallbackImp callback = new CBookInterfaceImp.RangeAtPageIndexCallbackImp(pageIndex);
        this.book.getRangeFromPageIndex(callback);
        return callback.range;
    }

    public String getMarkMsgAtLocation(final BookLocation bookLocation) {
        final CBookInterfaceImp.MarkMsgAtLocationCallbackImp callback = new CBookInterfaceImp.MarkMsgAtLocationCallbackImp(bookLocation);
        this.book.markMsgFormLocation(callback);
        return callback.markMsg;
    }

    @Override
    public int getProgressOf(BookLocation location) {
        CBookInterfaceImp.PercentFromLocationCallbackImp callback = new CBookInterfaceImp.PercentFromLocationCallbackImp(location);
        if (location == null) {
            return 0;
        }
        this.book.percentFromLocation(callback);
        double percent = callback.percent;
        return (int) (percent * 10000);
    }

    /**
     * Created once, and the bookmarks are loaded only at creation; onResume calls it so the helper
     * exists after opening.
     */
    public BookmarkManager getBookmarkHelper() {
        if (this.bookmarkHelper == null) {
            this.bookmarkHelper = new BookmarkManager();
            this.bookmarkHelper.book = this;
            this.bookmarkHelper.loadBookmarks();
        }
        return this.bookmarkHelper;
    }

    /**
     * A saved "true" or "false" sets loaded directly; any other value, including "unkonw" for a
     * missing file, starts a server query on the UI thread instead; requestBuyInfo runs in every
     * case.
     */
    public final void applyBuyState() {
        String buyState = this.getBuyState();
        if (buyState.equals("true")) {
            loaded = true;
        } else if (buyState.equals("false")) {
            loaded = false;
        } else {
            DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CBookReader.this.queryBuyState();
                }
            });
        }
        requestBuyInfo();
    }

    /**
     * Replaces chapters with the engine's navigation list, which getChapterSize searches, and sets
     * paging from the engine's auto-buy flag.
     */
    public void refreshNavPoints() {
        CBookInterfaceImp.NavePointListCallbackImp callback = new CBookInterfaceImp.NavePointListCallbackImp();
        this.book.getNavPointList(callback);
        this.chapters = callback.navPointList;
        paging = callback.isAutoBuy;
        "13".equals(this.bookType);
    }

    @Override
    public String getTextOf(final BookLocation bookLocation) {
        final CBookInterfaceImp.TitleFromLocationCallbackImp callback = new CBookInterfaceImp.TitleFromLocationCallbackImp(bookLocation);
        if (bookLocation == null) {
            return null;
        }
        this.book.titleFromLocation(callback);
        return callback.title;
    }

    /**
     * Created once; unlike the bookmark helper nothing is loaded at creation.
     */
    public ProgressManager getAnnotationHelper() {
        if (this.annotationHelper == null) {
            this.annotationHelper = new ProgressManager();
            this.annotationHelper.book = this;
        }
        return this.annotationHelper;
    }

    @Override
    public byte[] getPageBytes(final int pageIndex, final float x, final float y) {
        final CBookInterfaceImp.ImageAtPageIndexWithPointCallbackImp callback = new CBookInterfaceImp.ImageAtPageIndexWithPointCallbackImp(pageIndex, x, y);
        this.book.imageAtPageIndexWithPoint(callback);
        return callback.buf;
    }

    @Override
    public void recycle() {
        final String resolveFontPath = this.resolveFontPath();
        final int themeType = ReaderSettings.getInstance().getThemeType();
        final int nightMode = ReaderSettings.getInstance().getNightMode();
        int n = 1;
        // The engine gets animation mode 0 when office animation is on and 1 otherwise.
        if (ReaderSettings.getInstance().isOfficeAnimation()) {
            n = 0;
        }
        int n2;
        // Night mode 1 selects the first of two fixed colours; any other value selects the second.
        if (nightMode == 1) {
            n2 = Color.rgb(173, 135, 99);
        } else {
            n2 = Color.rgb(82, 89, 94);
        }
        if (this.book != null) {
            // layoutInfo must be set before the book is opened, since it is read only here.
            this.book.setLayoutConfig(new CBookInterfaceImp.LayoutProviderCallbackImp(layoutInfo.getMargins().left, layoutInfo.getMargins().top, layoutInfo.getMargins().right, layoutInfo.getMargins().bottom, layoutInfo.getPageBounds().width(), layoutInfo.getPageBounds().height(), layoutInfo.getTextSize(), n2, resolveFontPath, themeType, n));
            if (this.pageTurner != null) {
                this.pageTurner.refresh();
            }
        }
    }

    /**
     * Returns null when the page has no start location.
     */
    public String getTitleAtPage(final int pageIndex) {
        final BookLocation pageAt = this.getPageAt(pageIndex);
        String s = null;
        if (pageAt != null) {
            s = this.getTextOf(pageAt);
        }
        return s;
    }

    public String getTitleFromPercent(final double percent) {
        final CBookInterfaceImp.TitleFromPercentCallbackImp callback = new CBookInterfaceImp.TitleFromPercentCallbackImp(percent);
        this.book.titleFromPercent(callback);
        return callback.title;
    }

    @Override
    public void onResume() {
        super.onResume();
        CBook.initEngin();
        this.book = new CBook();
        boolean b = false;
        if (TextUtils.equals(this.bookType, "11")) {
            b = true;
        }
        final CBookInterfaceImp.BookInfoCallbackImp callback = new CBookInterfaceImp.BookInfoCallbackImp(this.title, this.filePath, this.description, this.bookId2, b);
        this.book.openBook(callback);
        this.refreshNavPoints();
        // A position set before opening is kept; otherwise reading starts at the origin.
        if (this.location == null) {
            this.location = new BookLocation(0, 0, 0);
        }
        this.book.setZeroLocation(new CBook.LocationProviderCallback(this.location));
        this.recycle();
        super.closed = true;
        // The queue replaces any earlier one in MODE_LIFO_CLEAR mode; when the context is gone a
        // toast is shown and the previous queue, possibly null, stays in place.
        if (CBookReader.contextRef.get() != null) {
            (CBookReader.downloader = new ChapterQueue(CBookReader.contextRef.get(), this)).setMode(ChapterQueue.MODE_LIFO_CLEAR);
        } else {
            ToastUtil.show("下载器初始化失败");
        }
        // Only book type "14" checks the buy state, and it does so on the last activity's UI
        // thread.
        if ("14".equals(this.bookType)) {
            DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CBookReader.this.applyBuyState();
                }
            });
        }
        // Builds the helpers now so later calls can use pageTurner and the others without null
        // checks.
        getPageTurner();
        getBookmarkHelper();
        getAnnotationHelper();
    }

    public boolean isLocationInPageIndex(final int pageIndex, final BookLocation bookLocation) {
        final CBookInterfaceImp.IsLocationInPageIndexCallbackImp callback = new CBookInterfaceImp.IsLocationInPageIndexCallbackImp(pageIndex, bookLocation);
        this.book.isLocationInPageIndex(callback);
        return callback.isLocationInPageIndex;
    }

    @Override
    public LinkedList<Record> getTtsSentences(final BookLocation bookLocation) {
        Logger2.checkNotNull(bookLocation);
        final CBookInterfaceImp.PlayingRangeListFromLocationCallbackImp callback = new CBookInterfaceImp.PlayingRangeListFromLocationCallbackImp(bookLocation);
        this.book.playingItemFromLocation(callback);
        return callback.passages;
    }

    /**
     * Returns null when the bitmap is null or drawing throws; exceptions are printed and not
     * passed on.
     */
    public PageSlot createPageInfo(int pageIndex) {
        Log.e("pageIndex ", pageIndex + "");
        PageSlot page = null;
        try {
            Bitmap bitmap = getBitmapAtPage(pageIndex).getBitmap();
            if (bitmap != null) {
                page = new PageSlot(pageIndex, this, bitmap);
            }
            if (pageIndex == 0) {
                getPageAt(pageIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    @Override
    public void reset() {
        book.refreshChapters();
        this.refreshNavPoints();
        if (CBookReader.contextRef.get() != null && CBookReader.contextRef.get() instanceof MMBookReader) {
            ((MMBookReader) CBookReader.contextRef.get()).docinReadView2.reloadCurrentPage();
        }
    }

    /**
     * A missing file or one holding only whitespace gives "unkonw"; other text is returned
     * untrimmed, so " true" does not equal "true" in applyBuyState and leads to a server query.
     */
    public final String getBuyState() {
        String state = this.readFileText(buyStateKey);

        if (state != null && state.trim().length() >= 1) {
            return state;
        } else {
            return "unkonw";
        }
    }

    @Override
    public void onTouchMove(int pageIndex, float x, float y) {
        CBook.SelectInfoProviderCallback callback = new CBook.SelectInfoProviderCallback(pageIndex, x, y);
        this.book.selectMove(callback);
    }

    /**
     * Reads the file named key inside the description directory as UTF-8, or returns null when it
     * is not a regular file.
     */
    public final String readFileText(String key) {
        File f = new File(super.description, key);
        if (!f.isFile() || !f.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so "a\nb" reads back as "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex3) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Static accessors let ChapterDownloadTask and ChapterDownloadCallback read and change the
     * download flag and run the buy-state steps.
     */
    public static void runApplyBuyState(CBookReader cBookReader) {
        cBookReader.applyBuyState();
    }

    public static boolean isDownloading(CBookReader cBookReader) {
        return cBookReader.downloadStarted;
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setDownloading(CBookReader cBookReader, boolean z) {
        cBookReader.downloadStarted = z;
        return z;
    }

    public static void runQueryBuyState(CBookReader cBookReader) {
        cBookReader.queryBuyState();
    }

    /**
     * Overwrites the buy-state file; getBuyState and applyBuyState read it back.
     */
    public void saveBuyState(String flag) {
        this.writeFile(flag, buyStateKey);
    }

    @Override
    public void release() {
        this.book.stopSearch();
    }

    public void stopPlay() {
        this.book.stopPlay();
    }

    /**
     * Adds the current selection as a note to the page turner, which must already exist.
     */
    public void setPageTurnerHelper() {
        this.pageTurner.addNote(this.buildSelectionInfo());
    }

    @Override
    public void parseBook() {
        this.book.beginSearch();
    }

    @Override
    public void clearCache() {
        this.book.clearAfterSelect();
    }

    public CBook getBook() {
        return this.book;
    }

    @Override
    public String getContent() {
        return this.fetchSelectInfo().selectContent;
    }

    public Note getSelectedRange() {
        return this.fetchSelectInfo().range;
    }
}
