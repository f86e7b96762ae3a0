/*
 * A text selection between two page cursors, which it can also draw. The constructor orders the
 * cursors by compareValue and, when given a context, sets up a stroke paint and places a handle
 * icon above each end. drawSelection underlines the selected words line by line and, when note
 * text is set, draws a note icon whose position is used by the hit tests and by getContent.
 * moveStart and moveEnd move the handles, and the isIn*Rect methods test touches against the icons
 * with a margin.
 */
package com.zenvivel.bookreader.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;

/**
 *@功能描述： 文档选择类，处理数据的选择
 */
public class PageSelection {

    public long id = -1;
    public String mSelectionText;
    public boolean IsAttachToBooks = false;

    public enum SelectionType {
        UUNDER_LINE, SHADOW
    }

    public class SelectionNotation {
        public String str;
        public int Cx, Cy;
    }

    protected PageCursor startCursor;
    protected PageCursor endCursor;
    protected SelectionType selectionType;//选择className类型
    protected SelectionNotation mContent;

    protected int textColor;//选择字体颜色
    protected int backColor;//选择背景颜色

    /**
     * Set true only when the selection is built with a context.
     */
    private boolean Show;

    /**
     * Top-left corners, in page pixels, of the start handle, the end handle and the note icon.
     */
    protected int StX, StY, EnX, EnY, CiX, CiY;//开始坐标X和Y，结束坐标X和Y，注释图标坐标X和Y
    /**
     * Extra touch margin in pixels, added on every side of an icon's bounds.
     */
    private static final int RectScare = 20;
    public static Bitmap selectionIcon;
    public static Bitmap contentIcon;

    protected Paint mPaint;

    public PageSelection(Context context, PageCursor startCursor, PageCursor endCursor, int selectionColor) {
        // Cursors given in reverse are swapped, so startCursor is never after endCursor. For
        // example, (2, 5) then (1, 0) becomes start (1, 0) and end (2, 5).
        if (startCursor.compareValue() > endCursor.compareValue()) {
            this.startCursor = endCursor;
            this.endCursor = startCursor;
        } else {
            this.startCursor = startCursor;
            this.endCursor = endCursor;
        }
        mContent = new SelectionNotation();

        // A null context leaves the paint, the handle positions and Show unset.
        if (context != null) {
            backColor = selectionColor;
            Show = true;

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(selectionColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);

            mContext = context;
            initIcon();

            // Each handle is centred on its cursor's x and sits just above its y. A cursor at
            // (100, 300) with a 30 by 40 icon gives (85, 260).
            StX = this.startCursor.positionX - selectionIcon.getWidth() / 2;
            StY = this.startCursor.positionY - selectionIcon.getHeight();

            EnX = this.endCursor.positionX - selectionIcon.getWidth() / 2;
            EnY = this.endCursor.positionY - selectionIcon.getHeight();
        }

    }

    public void moveStart(int x, int y, PageCursor cursor) {
        if (cursor != null) {
            // The cursor is cloned so later changes to the passed object leave the selection
            // alone. x comes from the touch, while y follows the cursor's line. A null cursor
            // leaves the handle where it was.
            startCursor = cursor.clone();
            StX = x - selectionIcon.getWidth() / 2;
            StY = startCursor.positionY - selectionIcon.getHeight();
        }
    }

    public void moveEnd(int x, int y, PageCursor cursor) {
        if (cursor != null) {
            endCursor = cursor.clone();
            EnX = x - selectionIcon.getWidth() / 2;
            EnY = endCursor.positionY - selectionIcon.getHeight();
        }
    }

    /**
     * 判断当前PageCursor是否在选择框之间
     *
     * @param returnCursor
     * @return
     */
    public boolean isInSelection(PageCursor returnCursor) {
        // Inclusive at both ends, unlike drawSelection, which stops before endCursor.
        return returnCursor.compareValue() >= startCursor.compareValue() && returnCursor.compareValue() <= endCursor.compareValue();
    }

    /**
     * 判断当前x,y是否是注释图标的位置
     *
     * @param x
     * @param y
     * @return
     */
    public boolean isInContentRect(int x, int y) {
        // The icon bounds grown by RectScare on each side. An icon at (200, 100) sized 24 by 24 is
        // tested against (180, 80) to (244, 144).
        Rect bRect = new Rect(CiX - RectScare, CiY - RectScare, CiX + contentIcon.getWidth() + RectScare, CiY + contentIcon.getHeight() + RectScare);
        return bRect.contains(x, y);
    }

    /**
     * 判断当前x,y是否是选择框开始图标的位置
     *
     * @param x
     * @param y
     * @return
     */
    public boolean isInStartRect(int x, int y) {
        Rect bRect = new Rect(StX - RectScare, StY - RectScare, StX + selectionIcon.getWidth() + RectScare, StY + selectionIcon.getHeight() + RectScare);
        return bRect.contains(x, y);
    }

    /**
     * 判断当前x,y是否是选择框结束图标的位置
     *
     * @param x
     * @param y
     * @return
     */
    public boolean isInEndRect(int x, int y) {
        Rect bRect = new Rect(EnX - RectScare, EnY - RectScare, EnX + selectionIcon.getWidth() + RectScare, EnY + selectionIcon.getHeight() + RectScare);
        return bRect.contains(x, y);
    }

    private void initIcon() {

    }

    /**
     * 绘制选择框开始和结束图标
     *
     * @param canvas
     */
    public void drawSelectionIcon(Canvas canvas) {
        initIcon();
        canvas.drawBitmap(selectionIcon, StX, StY, null);
        canvas.drawBitmap(selectionIcon, EnX, EnY, null);
    }

    public void clearDraw(Canvas canvas) {
    }

    /**
     * 画线
     *
     * @param canvas
     * @param mPageStruct
     */
    public void drawSelection(Canvas canvas, PageStruct mPageStruct) {
        boolean selectTag = false;

        int sX = 0;
        int sY = 0;
        int eX = 0;
        int iconX = 0;

        for (PageLineCursor pageLine : mPageStruct.getPageLines()) {
            int Y = pageLine.getmLinePositionY() + 4;

            // The sentinels mark a line with no selected word: sX stays MAX and eX stays MIN, so
            // the sX < eX test skips that line.
            sX = Integer.MAX_VALUE;
            eX = Integer.MIN_VALUE;

            for (PageCursor mCursor : pageLine.LineWords) {
                // sX is the x of the first word at or after startCursor. eX is the right edge of
                // the last word before endCursor, and sY and iconX follow the last line holding
                // such a word.
                if (sX == Integer.MAX_VALUE && startCursor.compareValue() <= mCursor.compareValue()) {
                    sX = mCursor.positionX;
                }
                if (endCursor.compareValue() > mCursor.compareValue()) {
                    sY = Y;
                    eX = mCursor.positionX + mCursor.width;
                    iconX = eX;
                }
            }
            if (sX < eX) {
                selectTag = true;//用以判断是否能够写记事
                canvas.drawLine(sX, Y, eX, Y, mPaint);
            }
        }

        // The note icon is drawn only when note text exists and at least one line was underlined.
        // It is centred vertically on the last underline at its right end, and its corner is
        // stored for isInContentRect and getContent.
        if (mContent.str != null && mContent.str.length() > 0 && selectTag) {
            initIcon();
            int ConHei = contentIcon.getHeight();
            sY -= ConHei / 2;
            canvas.drawBitmap(contentIcon, iconX, sY, null);

            CiX = iconX;
            CiY = sY;
        }
    }

    public boolean isShow() {
        return Show;
    }

    public void setShow(boolean show) {
        Show = show;
    }

    public PageCursor getStartCursor() {
        return startCursor;
    }

    public void setStartCursor(PageCursor startCursor) {
        this.startCursor = startCursor;
    }

    public PageCursor getEndCursor() {
        return endCursor;
    }

    public void setEndCursor(PageCursor endCursor) {
        this.endCursor = endCursor;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public SelectionNotation getContent() {
        // Cx and Cy are the icon's centre: a corner at (200, 100) and a 24 by 24 icon give (212,
        // 112). Without a loaded icon they keep their earlier values.
        if (contentIcon != null) {
            mContent.Cx = CiX + contentIcon.getWidth() / 2;
            mContent.Cy = CiY + contentIcon.getHeight() / 2;
        }

        return mContent;
    }

    public void setContent(String content) {
        this.mContent.str = content;

        if (contentIcon != null) {
            mContent.Cx = CiX + contentIcon.getWidth() / 2;
            mContent.Cy = CiY + contentIcon.getHeight() / 2;
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    private Context mContext;

    @Override
    public PageSelection clone() {
        // Copies the cursors, id, selection text and note text. Handle positions are recomputed
        // from the cursors, and the note icon corner is not copied.
        PageSelection cl = new PageSelection(mContext, startCursor.clone(), endCursor.clone(), backColor);
        cl.id = id;
        cl.mSelectionText = mSelectionText;

        cl.getContent().str = getContent().str;

        return cl;
    }
}
