/*
 * Holds one highlighted range on a page, either a selection or the passage being played, and turns
 * it into per-line rectangles by asking each DocinLine of a DocinPageInfo for its rect.
 * drawExtraInfo underlines those rectangles and, when needPen is set, adds a drag handle at each
 * end. setSelection orders and clones the two end locations and caches the rectangles. The two
 * handle hit tests read only that cached list, while drawing and getPlayingOffsetInLines recompute
 * rectangles on every call. setPlayingPageRange and setSelectedPageRange swap in a range and drop
 * the cache.
 */
package com.pelvetor.bookreader.book;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelvetor.bookreader.coretext.DocinLine;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;

/**
 * 反应绘制方式
 */
public class BookExtraInfo {
    /**
     * When true, drawExtraInfo adds end handles and the hit tests are active; otherwise both hit
     * tests return false.
     */
    private boolean needPen;

    public boolean isNeedPen() {
        return needPen;
    }

    public void setNeedPen(boolean needPen) {
        this.needPen = needPen;
    }

    /**
     * Rectangles cached by setSelection; set to null whenever a range is assigned directly.
     */
    private ArrayList<Rect> rects = null;
    /**
     * 同DocinPageInfo，这里是反应一个绘制范围，是selected还是playing？（标记笔位，还是线）
     */
    private DocinPageRange mDocinPageRange = null;

    /**
     * 这个函数除了设置selection，还设置好了rects
     */
    public void setSelection(DocinPageInfo pageInfo, DocinLocation start,
                             DocinLocation end, boolean needpen) {
        // Orders the ends by compareValue so the stored start is never after the stop; e.g. start
        // (para 2, char 5) = 2053 and end (para 1, char 0) = 1024 are swapped. Both are cloned, so
        // later changes to the caller's objects don't move the range.
        if (start.compareValue() > end.compareValue()) {
            mDocinPageRange = new DocinPageRange();
            mDocinPageRange.mStartLocation = end.clone();
            mDocinPageRange.mStopLocation = start.clone();
        } else {
            mDocinPageRange = new DocinPageRange();
            mDocinPageRange.mStartLocation = start.clone();
            mDocinPageRange.mStopLocation = end.clone();
        }
        this.needPen = needpen;
        ArrayList<DocinLine> lines = pageInfo.linesArray;
        ArrayList<Rect> rects = new ArrayList<Rect>();

        // Keeps, in line order, only the lines whose getRect returns a rect for this range.
        for (DocinLine line : lines) {
            Rect rect = line.getRect(mDocinPageRange);
            if (rect != null) {
                rects.add(rect);
            }
        }

        this.rects = rects;
    }

    public DocinPageRange getDocinPageRange() {
        return mDocinPageRange;
    }

    /**
     * Replaces the range without computing rectangles, so the hit tests have no cache to read
     * until setSelection runs again.
     */
    public void setPlayingPageRange(DocinPageRange pageRange) {
        this.mDocinPageRange = pageRange;
        this.rects = null;
    }

    public void setSelectedPageRange(DocinPageRange pageRange) {
        this.mDocinPageRange = pageRange;
        this.rects = null;
    }

    /**
     * 计算正在播放部分在页面中的纵向偏移
     *
     * @param pageInfo
     * @return 第一个命中行的顶部坐标，没有时为0
     */
    public int getPlayingOffsetInLines(DocinPageInfo pageInfo) {
        // Stays 0 when no line of the page meets the range.
        int ret = 0;
        ArrayList<DocinLine> lines = pageInfo.linesArray;
        ArrayList<Rect> rects = new ArrayList<Rect>();

        for (DocinLine line : lines) {
            Rect rect = line.getRect(mDocinPageRange);
            if (rect != null) {
                rects.add(rect);
            }
        }

        if (rects.size() > 0) {
            ret = rects.get(0).top;
        }
        return ret;
    }

    /**
     * @param pageInfo
     * @param offsetX  绘制横坐标偏移量
     * @param offsetY  绘制纵坐标偏移量
     */
    public void drawExtraInfo(Canvas c, DocinPageInfo pageInfo, float offsetX, float offsetY) {
        ArrayList<DocinLine> lines = pageInfo.linesArray;
        MM.debugAsset(lines);
        MM.debugAsset(lines.size() > 0);
        // Without a range there is nothing to draw.
        if (mDocinPageRange == null) {
            return;
        }

        ArrayList<Rect> rects = new ArrayList<Rect>();
        for (DocinLine line : lines) {
            Rect rect = line.getRect(mDocinPageRange);
            if (rect != null) {
                rects.add(rect);
            }
        }
        if (rects.size() == 0) {
            return;
        }
        Paint mPaintLine;
        mPaintLine = new Paint();
        mPaintLine.setColor(Color.rgb(241, 114, 9));
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeWidth(3);


        int i = 0;
        for (i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            // Each rectangle gets a 3px underline along its bottom edge, shifted by the draw
            // offsets.
            c.drawLine(rect.left + offsetX, rect.bottom + offsetY, rect.right
                    + offsetX, rect.bottom + offsetY, mPaintLine);
        }

        if (needPen) {
            Paint mPaintPen;
            mPaintPen = new Paint();
            mPaintPen.setStyle(Paint.Style.FILL);
            mPaintPen.setStrokeWidth(3);
            mPaintPen.setColor(Color.rgb(241, 114, 9));
            mPaintPen.setAntiAlias(true);
            for (i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);
                // The first rect gets a vertical bar on its left edge with a radius-7 dot just
                // above its top. The last rect gets a bar on its right edge with a dot just below
                // its bottom. A single rect gets both.
                if (i == 0) {
                    c.drawLine(rect.left, rect.top, rect.left, rect.bottom,
                            mPaintPen);
                    c.drawCircle(rect.left, rect.top - 3, 7, mPaintPen);
                }
                if (i == rects.size() - 1) {
                    c.drawLine(rect.right, rect.top, rect.right, rect.bottom,
                            mPaintPen);
                    c.drawCircle(rect.right, rect.bottom + 3 + 1, 7,
                            mPaintPen);
                }
            }
        }
    }

    /**
     * Half the side of the square touch area around a handle, giving a 120x120 px target.
     */
    private static final int RectScare = 60;

    public boolean isInStartRect(int x, int y) {
        boolean ret = false;
        if (needPen) {
            MM.debugAsset(rects);
            MM.debugAsset(rects.size() > 0);
            // Square centred on the first rect's top-left corner; e.g. left 100, top 200 gives
            // (40,140)-(160,260). Rect.contains excludes the right and bottom edges.
            Rect bigRect = new Rect(rects.get(0).left - RectScare, rects.get(0).top
                    - RectScare, rects.get(0).left + RectScare, rects.get(0).top
                    + RectScare);
            ret = bigRect.contains(x, y);
        }
        return ret;
    }

    public boolean isInEndRect(int x, int y) {
        boolean ret = false;
        if (needPen) {
            MM.debugAsset(rects);
            MM.debugAsset(rects.size() > 0);
            // Square centred on the last rect's bottom-right corner, which is where the end
            // handle's bar and dot are drawn.
            Rect bigRect = new Rect(rects.get(rects.size() - 1).right - 60,
                    rects.get(rects.size() - 1).bottom - RectScare, rects.get(
                    rects.size() - 1).right + RectScare, rects.get(
                    rects.size() - 1).bottom + RectScare);
            ret = bigRect.contains(x, y);
        }
        return ret;
    }

    /**
     * 根据当前数据模型，获得的起点
     */
    public DocinLocation getStartLocation() {
        // Callers must have set a range first; there is no null fallback here.
        MM.debugAsset(mDocinPageRange);
        return mDocinPageRange.mStartLocation;
    }

    public DocinLocation getEndLocation() {
        MM.debugAsset(mDocinPageRange);
        return mDocinPageRange.mStopLocation;
    }

    public boolean isOverParagraph() {
        // True only when a range exists and its two ends lie in different paragraphs.
        return mDocinPageRange != null
                && mDocinPageRange.mStartLocation.paragraphIndexInChapter != mDocinPageRange
                .mStopLocation.paragraphIndexInChapter;
    }
}
