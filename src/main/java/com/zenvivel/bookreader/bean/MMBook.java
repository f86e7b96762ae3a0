/*
 * Abstract base for an e-book read from a TXT, EPUB or UMD file, tying a per-part BookStruct
 * (parsed paragraphs) to a PageFactory (layout and drawing) and the current PageStruct. getBook
 * picks a subclass from the file extension. A caller then sets screen size, padding and text
 * metrics, calls loadBookInfo and loadParagraphInfo for a part, and calls openBookPage to build
 * and draw a page. nextPage and prePage build the neighbouring page from the current page's end or
 * start cursor, so openBookPage must have run first. Selection methods turn touch points into
 * cursors through the factory and the current page.
 */
package com.zenvivel.bookreader.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.pelvetor.comtools.DocinSearchListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.entity.TOCEntity;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageFactory;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.epub.EpubBookStruct;
import com.zenvivel.bookreader.bean.epub.EpubPageFactory;
import com.zenvivel.bookreader.bean.epub.MMEpubBook;
import com.zenvivel.bookreader.bean.txt.MMTXTBook;
import com.zenvivel.bookreader.bean.txt.TXTBookStruct;
import com.zenvivel.bookreader.bean.txt.TXTPageFactory;
import com.zenvivel.bookreader.bean.umd.MMUmdBook;
import com.zenvivel.bookreader.bean.umd.UMDBookStruct;
import com.zenvivel.bookreader.bean.umd.UMDPageFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 *@功能描述： 书本基类，负责书本的加载、翻页与选择
 */
public abstract class MMBook {

    public enum FileType {
        TXT, EPUB, UMD
    }

    protected Typeface mFontTypeFace;//书本字体
    protected File mFile;
    protected FileType mFileType;
    protected String mFileCharset;

    protected int mPaddingHor;
    protected int mPaddingVer;
    protected int mLineSpace;
    protected int mTextSize;

    /**
     * Parsed content of the part named by mFilePart, replaced when loadParagraphInfo switches
     * part.
     */
    protected BookStruct mBookStruct;
    /**
     * Created lazily in openBookPage and set to null by each init method, so new metrics take
     * effect on the next open.
     */
    protected PageFactory mPageFactory;

    public long id;
    /**
     * Page built last; its start and end cursors are the anchors for paging backward and forward.
     */
    protected PageStruct mCurrentPageStruct;
    /**
     * Index of the loaded part: -1 before any load, and after a load that throws or meets an
     * unknown type.
     */
    public int mFilePart = -1;

    /**
     * Word cursors set by startSelect and stopSelect; null when the touch hit no word.
     */
    protected PageCursor startSelection;
    protected PageCursor stopSelection;
    protected PageSelection currentSelection;

    protected ArrayList<TOCEntity> mTOCList;

    /**
     * Page size in pixels, handed to the factory when it is created.
     */
    public int mPageW;
    public int mPageH;

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////
    ////////////////////系统操作////////////////////
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    /**
     * 系统构造函数
     *
     * @param bookFile
     */
    public MMBook(File bookFile) {
        this.mFile = bookFile;
    }

    /**
     * 构造书本对象
     *
     * @return
     */
    public static MMBook getBook(File bookFile) {

        // A missing file gives null. For an existing file getFileType always returns one of the
        // three types, so one of these branches returns a book.
        if (bookFile.exists()) {
            FileType type = getFileType(bookFile);
            if (type == FileType.TXT) {
                return new MMTXTBook(bookFile);
            } else if (type == FileType.EPUB) {
                return new MMEpubBook(bookFile);
            } else if (type == FileType.UMD) {
                return new MMUmdBook(bookFile);
            }
        }

        return null;
    }


    /**
     * 获得PageFactory
     *
     * @return
     */
    public PageFactory getPageFactory() {
        return mPageFactory;
    }

    /**
     * Both selection calls go straight to the factory, so openBookPage must have created it.
     */
    public void setPageSelections(ArrayList<PageSelection> pageSelections) {
        mPageFactory.setPageSelections(pageSelections);
    }

    public ArrayList<PageSelection> getBookSelections() {
        return mPageFactory.getPageSelections();
    }

    /**
     * 获得File
     *
     * @return
     */
    public File getFile() {
        return mFile;
    }

    /**
     * 获得文档编码
     *
     * @return
     */
    public String getFileCharset() {
        return mFileCharset;
    }

    /**
     * 获得文档类型
     *
     * @return
     */
    public FileType getFileType() {
        return mFileType;
    }

    /**
     * 获得书本构造数据对象
     *
     * @return
     */
    public BookStruct getBookStruct() {
        return mBookStruct;
    }

    /**
     * 当前页是否还有下一页
     *
     * @return
     */
    public boolean hasNextPage() {

        // r starts true and stays true only if the book knows its last cursor and the page ends
        // before it. With last cursor (5, 10), a page ending at (5, 10) or at (6, 0) gives false,
        // and one ending at (5, 3) gives true. With no page or no end cursor the result is false
        // whatever r holds.
        boolean r = true;
        if (mCurrentPageStruct != null && mCurrentPageStruct.mEndCursor != null) {
            r = mBookStruct.getLastCursor() != null;

            if (r) {
                if ((mBookStruct.getLastCursor().paraIndex == mCurrentPageStruct.mEndCursor.paraIndex && mCurrentPageStruct.mEndCursor.paraOffset == mBookStruct.getLastCursor().paraOffset) || mBookStruct.getLastCursor().paraIndex < mCurrentPageStruct.mEndCursor.paraIndex) {
                    r = false;
                }

                MM.sysout("---------" + mBookStruct.getLastCursor().paraIndex + "," + mCurrentPageStruct.mEndCursor.paraIndex + "||" + mCurrentPageStruct.mEndCursor.paraOffset + "," + mBookStruct.getLastCursor().paraOffset);
            }
        }
        MM.sysout("" + (mCurrentPageStruct != null) + "," + (mCurrentPageStruct != null && mCurrentPageStruct.mEndCursor != null) + "," + r);
        return !(mCurrentPageStruct == null || mCurrentPageStruct.mEndCursor == null || !r);
    }

    /**
     * 当前页是否还有前一页
     *
     * @return
     */
    public boolean hasPrePage() {
        // There is no previous page when there is no page or start cursor, when the start
        // paragraph index is negative, or when the page starts at paragraph 0, offset 0.
        return !(mCurrentPageStruct == null || mCurrentPageStruct.mStartCursor == null || mCurrentPageStruct.mStartCursor.paraIndex < 0 || (mCurrentPageStruct.mStartCursor.paraIndex == 0 && mCurrentPageStruct.mStartCursor.paraOffset == 0));
    }

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////
    ////////////////////页面操作////////////////////
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////
    public void setFontTypeFace(Typeface mFontTypeFace) {
        this.mFontTypeFace = mFontTypeFace;
    }

    /**
     * 翻起下一页
     *
     * @param canvas
     */
    public void nextPage(Canvas canvas) {
        // Needs a current page, so openBookPage must have run. It lays out forward from where that
        // page ended. A null canvas skips drawing, so the page can be built without rendering.
        mCurrentPageStruct = mPageFactory.buildPage(mBookStruct, mCurrentPageStruct.mEndCursor, true);
        if (canvas != null) {
            mPageFactory.drawPage(canvas, mCurrentPageStruct);
        }
    }

    /**
     * 翻起上一页
     *
     * @param canvas
     */
    public void prePage(Canvas canvas) {
        // Mirrors nextPage: passing false asks the factory to build backward from the current
        // page's start cursor.
        mCurrentPageStruct = mPageFactory.buildPage(mBookStruct, mCurrentPageStruct.mStartCursor, false);
        if (canvas != null) {
            mPageFactory.drawPage(canvas, mCurrentPageStruct);
        }
    }

    /**
     * 书本本身的跳页
     *
     * @param cursor
     */
    public void openBookPage(PageCursor cursor, Canvas canvas, boolean IsNext) {

        // The factory is created only when absent, so it takes the size, padding and text values
        // current at that moment; an init call clears it to force a rebuild here.
        if (mPageFactory == null) {
            if (mFileType == FileType.TXT) {
                mPageFactory = new TXTPageFactory(mPageW, mPageH, mPaddingHor, mPaddingVer, mLineSpace, mTextSize);
            } else if (mFileType == FileType.EPUB) {
                mPageFactory = new EpubPageFactory(mPageW, mPageH, mPaddingHor, mPaddingVer, mLineSpace, mTextSize);
            } else if (mFileType == FileType.UMD) {
                mPageFactory = new UMDPageFactory(mPageW, mPageH, mPaddingHor, mPaddingVer, mLineSpace, mTextSize);
            }
        }

        // A font failure is only logged and does not stop the page from being built.
        try {
            mPageFactory.setFont(mFontTypeFace);
        } catch (Exception e) {
            MM.sysout("加载字体失败");
        }

        // The current page is reused only when the cursor is the same object as its start
        // (forward) or its end (backward). PageCursor does not override equals, so an equal but
        // separate cursor still causes a rebuild.
        if (mCurrentPageStruct == null || (IsNext && !cursor.equals(mCurrentPageStruct.mStartCursor)) || (!IsNext && !(cursor.equals(mCurrentPageStruct.mEndCursor)))) {//没有页面数据或者不是当前页就重新构建
            mCurrentPageStruct = mPageFactory.buildPage(mBookStruct, cursor, IsNext);
        }
        mPageFactory.drawPage(canvas, mCurrentPageStruct);
    }

    public void refreashPage(Canvas canvas) {
        mPageFactory.drawPage(canvas, mCurrentPageStruct);
    }

    /**
     * Maps a touch point to the word cursor under it on the current page, as found by the factory.
     */
    public PageCursor getCursorByXY(int x, int y) {
        return mPageFactory.findWordByXY(x, y, mCurrentPageStruct);
    }

    /**
     * 仅仅只是绘画屏幕，不进行数据存储
     *
     * @param canvas
     * @param selection
     */
    public void selectBook(Canvas canvas, PageSelection selection) {
        mPageFactory.select(canvas, selection, mCurrentPageStruct);
    }

    /**
     * 开始选择数据
     *
     * @param x
     * @param y
     * @return
     */
    public boolean startSelect(int x, int y) {
        // Only the cursor is stored here; drawCurrentSelect later pairs it with the stop cursor.
        startSelection = mPageFactory.findWordByXY(x, y, mCurrentPageStruct);
        return startSelection != null;
    }

    /**
     * 结束选择数据
     *
     * @param x
     * @param y
     * @return
     */
    public boolean stopSelect(int x, int y) {
        stopSelection = mPageFactory.findWordByXY(x, y, mCurrentPageStruct);
        return stopSelection != null;
    }

    /**
     * 获得当前的PageStruct
     *
     * @return
     */
    public PageStruct getCurrentPageStruct() {
        return mCurrentPageStruct;
    }

    /**
     * 画出当前选择框
     *
     * @param canvas
     */
    public void drawCurrentSelect(Canvas canvas, Context context) {
        // Needs cursors from both startSelect and stopSelect. PageSelection orders them, so a
        // backward drag also works. The selection is only drawn, not saved.
        currentSelection = new PageSelection(context, startSelection, stopSelection, Color.RED);
        selectBook(canvas, currentSelection);
    }

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////
    ////////////////////文档操作////////////////////
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    //********************初始化工作********************

    /**
     * 初始化文字大小信息
     */
    public void initTextinfo(int lineSpace, int fontSize) {
        this.mLineSpace = lineSpace;
        this.mTextSize = fontSize;
        // Clearing the factory makes the next openBookPage build one with these metrics; until
        // then paging has no factory to use.
        mPageFactory = null;
    }

    /**
     * 初始化边距信息
     */
    public void initPadding(int paddingHor, int paddingVer) {
        this.mPaddingHor = paddingHor;
        this.mPaddingVer = paddingVer;
        // Same rule as initTextinfo: the padding reaches the layout only through a factory rebuilt
        // in openBookPage.
        mPageFactory = null;
    }

    /**
     * 初始化屏幕尺寸
     */
    public void initScreenSize(int w, int h) {
        mPageW = w;
        mPageH = h;
        // Same rule again: the new page size is used only once openBookPage recreates the factory.
        mPageFactory = null;
    }


    /**
     * 加载书本信息
     *
     * @return
     */
    public boolean loadBookInfo() {
        // The type is set first because loadParagraphInfo and openBookPage branch on mFileType.
        initFileType();
        return initFileMessage();
    }


    /**
     * 加载文件信息
     */
    protected abstract boolean initFileMessage();

    /**
     * 根据文件扩展名获得文件类型
     */
    private void initFileType() {
        mFileType = getFileType(mFile);
    }

    /**
     * Matches on the lower-cased absolute path, looking for .txt, then .epub, then .umd anywhere
     * after the first character, and falls back to TXT. Example: /books/A.EPUB gives EPUB, and
     * /books/a.txt.umd gives TXT because .txt is tested first.
     */
    public static FileType getFileType(File mFile) {
        FileType mFileType = FileType.TXT;

        String filename = mFile.getAbsolutePath().toLowerCase();

        if (filename.lastIndexOf(".txt") > 0) {
            mFileType = FileType.TXT;
        } else if (filename.lastIndexOf(".epub") > 0) {
            mFileType = FileType.EPUB;
        } else if (filename.lastIndexOf(".umd") > 0) {
            mFileType = FileType.UMD;
        }

        return mFileType;
    }

    /**
     * 根据文档序号加载文档数据
     *
     * @param part
     */
    public abstract void loadPart(int part);

    /**
     * 获得文件名称
     */
    public abstract String getBookName();

    /**
     * 获得文件部分数量
     */
    public abstract int getPartCount();

    /**
     * 获得指定的部分名称
     *
     * @return
     */
    public abstract String getPartName(int part);

    /**
     * 获得当前部分名称
     *
     * @return
     */
    public abstract String getCurrentPartName();

    /**
     * 获得是否还有下一个部分
     */
    public abstract boolean hasNextPart();

    /**
     * 获得是否还有上一个部分
     */
    public abstract boolean hasPrePart();

    /**
     * 获得封面
     *
     * @return
     */
    public abstract Bitmap getCover();

    /**
     * 根据部分序号加载部分数据
     *
     * @param part
     * @return
     */
    public boolean loadParagraphInfo(int part) {
        // Asking for the part that is already loaded returns at once without reparsing.
        if (mFilePart == part) {
            return true;
        } else {
            // The part is recorded before loading. Only an IOException or an unknown type reaches
            // the block below that resets it to -1.
            mFilePart = part;
        }

        if (mFileType == FileType.TXT) {
            mBookStruct = new TXTBookStruct(mFileCharset);
            try {
                return mBookStruct.loadBookStruct(mFile, mFilePart);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mFileType == FileType.EPUB) {
            try {
                // The EPUB and UMD branches cast this to their own subclass to reach its archive
                // or document. The EPUB part file is the content path at index mFilePart.
                mBookStruct = new EpubBookStruct(((MMEpubBook) this).mZipFile);
                String partFileName = ((MMEpubBook) this).mContentList.get(mFilePart).contentPath;

                File partFile = new File(partFileName);
                return mBookStruct.loadBookStruct(partFile, mFilePart);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mFileType == FileType.UMD) {
            try {
                mBookStruct = new UMDBookStruct();
                return mBookStruct.loadBookStruct(((MMUmdBook) this).mUmd, mFilePart);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        {
            mFilePart = -1;
            return false;
        }
    }

    public abstract void getBookSearchResult(String keyword, DocinSearchListener docinSearponseListener);

    public abstract ArrayList<TOCEntity> getBookTOCList();

    /**
     * 获得点击对象
     *
     * @param x
     * @param y
     * @return
     */
    public abstract PageClickObject getClickObject(int x, int y);

    /**
     * 获得选段的文本内容
     *
     * @param currentSelection2
     * @return
     */
    public String getContentBySelection(PageSelection currentSelection2) {
        // The text comes from the structure of the part that is currently loaded.
        return mBookStruct.getContentBySelection(currentSelection2);
    }

    public void savePageSelection(PageSelection currentSelection2) {
    }

    /**
     * 获得是否完成当前书本的分片处理工作
     *
     * @return
     */
    public abstract boolean isBookLoadFinish();

    /**
     * 关闭当前书本
     */
    public void close() {
        // The NullPointerException catch lets close run on a book whose structure or factory was
        // never created. id and the TOC are cleared first, so they are reset even then.
        try {
            MM.sysout("book is close");
            id = -1;
            mTOCList = null;
            mBookStruct.close();
            mPageFactory.close();
        } catch (NullPointerException e) {
        }
    }
}
