/*
 * Base for page renderers. Subclasses build a PageStruct from a BookStruct and a cursor, locate
 * words by cursor or screen point, and release resources in close. drawPage paints in a fixed
 * order: the background and status bar first, then the page text, then every stored selection on
 * top. The status bar reads the current book, night mode and battery level from application
 * singletons. The selection list is shared state that select appends to and setPageSelections
 * replaces outright.
 */
package com.zenvivel.bookreader.bean.BookPage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.bookreader.android.ReaderProfile;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;
import com.zenvivel.bookreader.bean.txt.TXTPageStruct;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 页绘制类
 */
public abstract class PageFactory {
    protected Typeface mFont;
    protected int mLineSpace;
    protected int mPageW;
    protected int mPageH;
    protected int mTextSize;
    protected ArrayList<PageSelection> mPageSelections;
    protected Paint mUIPaint;
    protected int mPaddingVer;
    protected int mPaddingHor;
    private MMBook.FileType mFileType;

    public PageFactory(MMBook.FileType type) {
        mFileType = type;
        mPageSelections = new ArrayList<PageSelection>();
        mUIPaint = new Paint();
        mUIPaint.setColor(Color.rgb(173, 135, 99));
        Typeface typeFace = null;
        // If the asset font cannot be loaded, the stack trace is printed and the paint keeps its
        // default typeface.
        try {
            typeFace = Typeface.createFromAsset(DocinApplication.getInstance().getAssets(), "fonts/MNJHT.TTF");
            mUIPaint.setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUIPaint.setAntiAlias(true);
    }

    /**
     * 设置文字字体
     *
     * @param font
     */
    public void setFont(Typeface font) {
        mFont = font;
    }

    /**
     * 设置文字选择区域结构数组
     *
     * @param ps
     */
    public void setPageSelections(ArrayList<PageSelection> ps) {
        this.mPageSelections = ps;
    }

    /**
     * 获取文字选择区域结构数组
     *
     * @return
     */
    public ArrayList<PageSelection> getPageSelections() {
        return mPageSelections;
    }

    public abstract PageStruct buildPage(BookStruct read, PageCursor cursor,
                                         boolean dir);

    public abstract PageCursor findWordByCursor(PageCursor cursor, PageStruct pageSt);

    public abstract PageCursor findWordByXY(int x, int y, PageStruct pageSt);

    public abstract void close();

    /**
     * 根据页框结构数据绘制一页信息
     *
     * @param c
     * @param pageStruct
     */
    public void drawPage(Canvas c, PageStruct pageStruct) {
        drawBackGround(c);
        pageStruct.drawPage(c);
        // Selections are drawn after the page text so that their highlights sit above it.
        for (Iterator<PageSelection> itPageSelection = mPageSelections.iterator(); itPageSelection.hasNext(); ) {
            itPageSelection.next().drawSelection(c, pageStruct);
        }
    }

    /**
     * 绘制背景图及当前阅读进度、本书章节、当前时间、剩余电量
     *
     * @param c
     */
    public void drawBackGround(Canvas c) {
        // A stored colour of -1 skips the fill, leaving the canvas as it was.
        if (ReaderProfile.getInstance().getReadBackGroundColor() != -1) {
            c.drawColor(ReaderProfile.getInstance().getReadBackGroundColor());
        }
        int curNightMode = ReaderProfile.getInstance().getNightMode();
        if (curNightMode == 0) {
            // The colour is reset on every call because the same paint is reused for the chapter
            // name, progress, clock and battery.
            mUIPaint.setColor(Color.rgb(173, 135, 99));
        } else {
            mUIPaint.setColor(Color.rgb(82, 89, 94));
        }
        // 画章节
        mUIPaint.setTextSize(24);
        MMBook book = DocinApplication.getInstance().getBook();
        c.drawText(book.getCurrentPartName(), 20, 44, mUIPaint);

        // 画进度
        float paraIndex = 0;
        // When there is no current page or start cursor, the exception is swallowed and progress
        // stays at 0.
        try {
            paraIndex = book.getCurrentPageStruct().mStartCursor.paraIndex;
        } catch (NullPointerException e) {

        }
        // Progress is the start paragraph divided by the paragraph count, done in float. For
        // example, paragraph 150 of 600 gives 0.25, which the "##0.00%" pattern formats as 25.00%.
        float per = paraIndex
                / book.getBookStruct().getParagraphNum();
        mUIPaint.setTextSize(20);
        DecimalFormat df = new DecimalFormat("##0.00%");
        String valueString = df.format(per);
        // The measured width right-aligns the percentage 20 px from the right edge.
        float strW = mUIPaint.measureText(valueString);
        c.drawText(valueString, book.mPageW - strW - 20, book.mPageH - 20, mUIPaint);
        // 画时钟
        SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm");
        String date = sDateFormat.format(new Date());
        c.drawText(date, 20, book.mPageH - 20, mUIPaint);
        // The battery outline is a stroked 35 by 17 px box at x 100 to 135, with a small filled
        // terminal at x 135 to 140.
        mUIPaint.setStyle(Paint.Style.STROKE);
        mUIPaint.setStrokeWidth(3);
        c.drawRect(100, book.mPageH - 35, 135, book.mPageH - 18, mUIPaint);
        mUIPaint.setStyle(Paint.Style.FILL);
        c.drawRect(135, book.mPageH - 30, 140, book.mPageH - 23, mUIPaint);
        // The fill width scales energy as a percentage of the 35 px body. For example, energy 60
        // gives 60*35/100 = 21, so the fill ends at x = 121.
        c.drawRect(100, book.mPageH - 35, 100 + DocinApplication.getInstance().energy * 35 / 100,
                book.mPageH - 18, mUIPaint);
    }

    /**
     * 设置文字选择区域
     *
     * @param c
     * @param select
     * @param pageStruct
     */
    public void select(Canvas c, PageSelection select, PageStruct pageStruct) {
        // The selection is marked as attached and kept in the list, so later drawPage calls
        // repaint it. With a null canvas it is only stored.
        select.IsAttachToBooks = true;
        mPageSelections.add(select);
        if (c != null) {
            // The cast requires the page passed in to be a TXTPageStruct.
            TXTPageStruct xtpg = (TXTPageStruct) pageStruct;
            select.drawSelection(c, xtpg);

        }
    }

}
