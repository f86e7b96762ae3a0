/*
 * Implements the CBook callback interfaces as plain holder objects, one per kind of query or
 * result. Input-style classes take their values in the constructor and hand them back through
 * getters, while result-style classes store whatever their setters receive in public fields for
 * the creating code to read after the call. A few classes build lists from a strict sequence of
 * begin, per-item setter and end calls, and each of these depends on that order. Each instance
 * keeps its own state; the only shared object used here is the BitmapRecycler singleton in the
 * bitmap callback.
 */
package com.pelvetor.CBook;

import android.util.Log;

import app.reader.data.BookLocation;
import app.reader.data.Note;
import app.reader.data.ReadingRecord;
import app.reader.page.BitmapRecycler;
import app.tts.model.Record;
import attachments.Attachment;
import attachments.BuyAttachment;
import attachments.DigestAttachment;
import attachments.DiscountBuyAttachment;
import attachments.DownloadAttachment;
import attachments.FastReadAttachment;
import attachments.LinkAttachment;
import attachments.LiteTimeBuyAttachment;
import attachments.MiguBuyAttachment;
import attachments.MiguDownloadAttachment;
import attachments.MonthDownloadAttachment;
import attachments.SplitBuyAttachment;
import attachments.SplitDownloadAttachment;
import util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * CBook 回调接口的实现
 */
public class CBookInterfaceImp {

    /**
     * Carries the system font path, user font path and screen density given at construction, and
     * returns each value unchanged from its getter.
     */
    public static class InitEnginInfoProviderCallbckImp implements CBook.InitEnginInfoProviderCallbck {

        private String systemFontPath;
        private String userFontPath;
        private float density;

        /**
         * The parameter systemFilePath is stored as systemFontPath and userFontFilePath as
         * userFontPath. There is no null check, so null paths are handed out as null.
         */
        public InitEnginInfoProviderCallbckImp(String systemFilePath, String userFontFilePath, float density) {
            this.systemFontPath = systemFilePath;
            this.userFontPath = userFontFilePath;
            this.density = density;
        }

        @Override
        public float getScreenScale() {
            return density;
        }

        @Override
        public String getSystemFontFilePath() {
            return systemFontPath;
        }

        @Override
        public String getUserFontFilePath() {
            return userFontPath;
        }
    }

    /**
     * Collects every path passed to setValidFontPath in call order, with duplicates kept. The list
     * exists from construction, so a query that reports nothing leaves it empty rather than null.
     */
    static public class GetValidFontPathCallbackImp implements CBook.GetValidFontPathCallback {

        public LinkedList<String> fontPathList = new LinkedList<String>();

        @Override
        public void setValidFontPath(String fontPath) {
            fontPathList.add(fontPath);
        }
    }

    /**
     * All fields are public and mutable, so a change made after construction is what the getters
     * return next.
     */
    static public class BookInfoCallbackImp implements CBook.BookInfoCallback {

        public String bookName;
        public String filePath;
        public String extraPath;
        public String extenString;
        public boolean isLite;

        public BookInfoCallbackImp(String name, String filePath, String extraPath, String exten, boolean isLite) {
            this.bookName = name;
            this.filePath = filePath;
            this.extraPath = extraPath;
            this.extenString = exten;
            this.isLite = isLite;
        }


        @Override
        public String getBookName() {
            return bookName;
        }

        @Override
        public String getFilePath() {
            return filePath;
        }

        @Override
        public String getExtraPath() {
            return extraPath;
        }

        @Override
        public String getExtenString() {
            return extenString;
        }

        @Override
        public boolean getIsLite() {
            return isLite;
        }

    }

    /**
     * Path and extension are inputs. coverBuffer stays null until setCoverBuffer is called, so a
     * null buffer means no cover was reported.
     */
    static public class BookCoverCallbackImp implements CBook.BookCoverCallback {

        private String filePath;
        private String extenString;
        public byte[] coverBuffer;

        public BookCoverCallbackImp(String filePath, String exten) {
            this.filePath = filePath;
            this.extenString = exten;

        }

        @Override
        public String getFilePath() {
            return filePath;
        }

        @Override
        public String getExtenString() {
            return extenString;
        }

        @Override
        public void setCoverBuffer(byte[] buf) {
            // Keeps the array reference it is given, so later changes to that array show through
            // coverBuffer.
            this.coverBuffer = buf;
        }

    }

    /**
     * Holds the drawing rectangle, image size, font and theme values as public fields that the
     * getters return as they currently stand.
     */
    static public class LayoutProviderCallbackImp implements CBook.LayoutProviderCallback {

        public int drawRectLeft;
        public int drawRectTop;
        public int drawRectRight;
        public int drawRectBottom;
        public int imageWidth;
        /**
         * Spelled imageHight; getImageHeight returns this field.
         */
        public int imageHight;

        public int fontSize;
        public int color;
        public String fontPath;
        public int themeType;

        @Override
        public int getDrawRectLeft() {
            return drawRectLeft;
        }

        @Override
        public int getDrawRectTop() {
            return drawRectTop;
        }

        @Override
        public int getDrawRectRight() {
            return drawRectRight;
        }

        @Override
        public int getDrawRectBottom() {
            return drawRectBottom;
        }

        @Override
        public int getImageWidth() {
            return imageWidth;
        }

        @Override
        public int getImageHeight() {
            return imageHight;
        }

        @Override
        public int getFontSize() {
            return fontSize;
        }

        @Override
        public int getFontColor() {
            return color;
        }

        @Override
        public String getFontPath() {
            return fontPath;
        }


        @Override
        public int getThemeType() {
            return themeType;
        }

        /**
         * Backs isHorizontalReaderDirection as an int, returned exactly as passed to the
         * constructor.
         */
        public int flag;

        @Override
        public int isHorizontalReaderDirection() {
            return flag;
        }

        /**
         * fontSize arrives as a float, but the getter interface returns int, so the value is
         * narrowed on the way in.
         */
        public LayoutProviderCallbackImp(int drawRectLeft, int drawRectTop, int drawRectRight, int drawRectBottom, int imageWidth,
                                         int imageHight, float fontSize, int color, String fontPath, int themeType, int isHorizontalReaderDirection) {
            super();
            this.drawRectLeft = drawRectLeft;
            this.drawRectTop = drawRectTop;
            this.drawRectRight = drawRectRight;
            this.drawRectBottom = drawRectBottom;
            this.imageWidth = imageWidth;
            this.imageHight = imageHight;

            // The cast truncates toward zero, so 15.9f becomes 15 and 15.2f also becomes 15.
            // Fractional sizes are lost, not rounded.
            this.fontSize = (int) fontSize;
            this.color = color;
            this.fontPath = fontPath;
            this.themeType = themeType;
            this.flag = isHorizontalReaderDirection;
        }

    }

    /**
     * Page index and battery level go in. The bitmap reference and the valid, blank and
     * download-fail flags come out, and each flag stays false until its setter is called.
     */
    static public class BitmapProviderCallbackImp implements CBook.BitmapProviderCallback {

        public int pageIndex;
        public boolean isBlank;
        public Object bitmap;
        public boolean validFlag;
        public boolean isDownFail;
        private float batteryLevel;

        public BitmapProviderCallbackImp(int pageIndex, float batteryLevel) {
            this.pageIndex = pageIndex;
            this.batteryLevel = batteryLevel;
        }


        @Override
        public Object getSourceBitmapWithHeight(int height) {

            bitmap = BitmapRecycler.getInstance().createBitmapOfHeight(height);
            return bitmap;

        }

        @Override
        public void setBitmapIsValid(boolean isValid) {
            this.validFlag = isValid;
        }

        @Override
        public void setBitmapIsBlank(boolean isBlank) {
            this.isBlank = isBlank;
        }

        @Override
        public void setIsDownloadFail(boolean isDownloadFail) {
            this.isDownFail = isDownloadFail;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public float getBatteryLevel() {
            return batteryLevel;
        }

    }


    /**
     * isFirstPageIndex stays false until setRestult is called, so a missing answer reads the same
     * as "not the first page".
     */
    static public class IsFirstPageIndexCallbackImp implements CBook.IsFirstPageIndexCallback {

        public int pageIndex;
        public boolean isFirstPageIndex;

        public IsFirstPageIndexCallbackImp(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public void setRestult(boolean isFirstPageIndex) {
            this.isFirstPageIndex = isFirstPageIndex;
        }

    }

    /**
     * Works the same way as the first-page check. isLastPageIndex defaults to false when no result
     * is set.
     */
    static public class IsLastPageIndexCallbackImp implements CBook.IsLastPageIndexCallback {

        public int pageIndex;
        public boolean isLastPageIndex;

        public IsLastPageIndexCallbackImp(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public void setRestult(boolean isLastPageIndex) {
            this.isLastPageIndex = isLastPageIndex;
        }
    }


    /**
     * pageIndex starts at 0, so if setPageIndex is never called the result cannot be told apart
     * from a real index of 0.
     */
    static public class PageIndexGetterImp implements CBook.PageIndexGetter {

        public int pageIndex;

        @Override
        public void setPageIndex(int index) {
            this.pageIndex = index;
        }
    }


    /**
     * Adds a page-index input to the range-building behaviour inherited from
     * CBook.RangeCreaterCallback.
     */
    static public class RangeAtPageIndexCallbackImp extends CBook.RangeCreaterCallback implements CBook.RangeAtPageIndexCallback {

        private int pageIndex;

        public RangeAtPageIndexCallbackImp(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }
    }


    /**
     * Hands the location to the inherited LocationProviderCallback. percent stays 0.0 until
     * setPercent runs.
     */
    static public class PercentFromLocationCallbackImp extends CBook.LocationProviderCallback implements CBook.PercentFromLocationCallback {

        public double percent;

        public PercentFromLocationCallbackImp(BookLocation location) {
            super(location);
        }

        @Override
        public void setPercent(double percent) {
            this.percent = percent;
        }
    }

    /**
     * Hands the location to the superclass. title stays null until setTitle is called.
     */
    static public class TitleFromLocationCallbackImp extends CBook.LocationProviderCallback implements CBook.TitleFromLocationCallback {

        public String title;

        public TitleFromLocationCallbackImp(BookLocation location) {
            super(location);
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

    }


    /**
     * The percent goes in and the title comes out. title is null when nothing is reported.
     */
    static public class TitleFromPercentCallbackImp implements CBook.TitleFromPercentCallback {

        public double percent;
        public String title;

        public TitleFromPercentCallbackImp(double percent) {
            this.percent = percent;
        }

        @Override
        public double getPercent() {
            return percent;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Supplies a percent. The resulting location is stored in members inherited from
     * CBook.LocationCreaterCallback, not in this class.
     */
    static public class LocationFromPercentCallbackImp extends CBook.LocationCreaterCallback implements CBook.LocationFromPercentCallback {

        public double percent;

        public LocationFromPercentCallbackImp(double percent) {
            this.percent = percent;
        }

        @Override
        public double getPercent() {
            return percent;
        }

    }


    /**
     * Builds a list of ReadingRecord entries from this call order: createNavPointListBegin, then
     * for each entry createNavPointBegin, its setters and createNavPointEnd, then
     * createNavPointListEnd. A setter called before the first createNavPointBegin, or an end
     * called before the list begin, throws NullPointerException. Navigation data is stored in
     * reused ReadingRecord fields, so readers must use the same mapping.
     */
    static public class NavePointListCallbackImp implements CBook.NavePointListCallback {

        public ArrayList<ReadingRecord> navPointList;
        public ReadingRecord navPoint;
        /**
         * This flag is not per entry: it holds whichever value was set last across the whole list.
         */
        public boolean isAutoBuy;

        @Override
        public void createNavPointListBegin() {
            // A new list is created on each list begin, so a second pass starts empty instead of
            // appending to the earlier list.
            navPointList = new ArrayList<ReadingRecord>();
        }

        @Override
        public void createNavPointBegin() {
            // A fresh record is made for each entry, and every setter until the next begin writes
            // into it.
            navPoint = new ReadingRecord();
        }

        @Override
        public void setIsAutoPurchaseChapter(boolean isAutoPurchaseChapter) {
            this.isAutoBuy = isAutoPurchaseChapter;
        }

        @Override
        public void setChapterIndex(int index) {
            // The chapter index is stored in startOffset, word count in progress, level in
            // pageCount, title in bookName, type in chapterCount, chapter ID in chapterTitle, one
            // file path in note and the split file path in summary.
            navPoint.setStartOffset(index);
        }

        @Override
        public void setWordCount(int wordCount) {
            navPoint.setProgress(wordCount);
        }

        @Override
        public void setLevel(int level) {
            navPoint.setPageCount(level);
        }

        @Override
        public void setTitle(String title) {
            navPoint.setBookName(title);
        }

        @Override
        public void setType(int type) {
            navPoint.setChapterCount(type);
        }

        /**
         * Any nonzero value counts as enabled, so 2 and -1 give true and only 0 gives false.
         */
        @Override
        public void setIsValid(int isValid) {
            navPoint.setEnabled(isValid != 0);
        }

        @Override
        public void setAnchorString(String anchorString) {
            // Relies on getLocation returning a non-null location on a fresh record. If
            // setLocation is called afterwards, its new BookLocation replaces that one and the
            // anchor set here is lost.
            navPoint.getLocation().anchorString = anchorString;
        }

        @Override
        public void setChapterID(String chapterID) {
            navPoint.setChapterTitle(chapterID);
        }

        @Override
        public void setLocation(int posIndex, int powerIndex, int offset) {
            // Replaces the whole location object, which drops any anchor set earlier. The anchor
            // must therefore be set after this call.
            navPoint.setLocation(new BookLocation(posIndex, powerIndex, offset));
        }

        @Override
        public void setMiguFilePath(String fileName) {
            navPoint.setNote(fileName);
        }

        @Override
        public void setSplitFilePath(String filePath) {
            navPoint.setSummary(filePath);
        }

        @Override
        public void createNavPointEnd() {
            // Adds the current record reference. Two end calls without a new createNavPointBegin
            // between them would add the same record twice.
            navPointList.add(navPoint);
        }

        @Override
        public void createNavPointListEnd() {
            // Only logs at error level. By this point the list is already complete and can be
            // read.
            Log.e("createNavPointListEnd", "end");
        }

    }

    /**
     * markMsg stays null until setMarkMsg is called.
     */
    static public class MarkMsgAtLocationCallbackImp extends CBook.LocationProviderCallback implements CBook.MarkMsgAtLocationCallback {

        public String markMsg;

        public MarkMsgAtLocationCallbackImp(BookLocation location) {
            super(location);
        }

        public void setMarkMsg(String markMessage) {
            this.markMsg = markMessage;
        }

    }


    /**
     * The constructor parameter named posIndex is actually a BookLocation and goes to the
     * superclass. The page index is kept here.
     */
    static public class IsLocationInPageIndexCallbackImp extends CBook.LocationProviderCallback implements CBook.IsLocationInPageIndexCallback {

        public boolean isLocationInPageIndex;
        public int pageIndex;

        /**
         * The answer defaults to false until setIsLocationInPageIndex is called.
         */
        public IsLocationInPageIndexCallbackImp(int pageindex, BookLocation posIndex) {
            super(posIndex);
            this.pageIndex = pageindex;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public void setIsLocationInPageIndex(boolean isLocationInPageIndex) {

            this.isLocationInPageIndex = isLocationInPageIndex;

        }
    }


    /**
     * Builds a list of text passages through this call order: beginSetRangeList, then for each
     * range beginSetRange, the string and start and stop setters, and endSetRange. Each Record
     * carries a Note in its attributes that holds the start and end locations.
     */
    static public class PlayingRangeListFromLocationCallbackImp extends CBook.LocationProviderCallback implements CBook.PlayingRangeListFromLocationCallback {

        public LinkedList<Record> passages;
        public Record passage;
        public Note range;

        public PlayingRangeListFromLocationCallbackImp(BookLocation posIndex) {
            super(posIndex);
        }

        @Override
        public void beginSetRangeList() {
            passages = new LinkedList<Record>();
        }

        @Override
        public void beginSetRange() {
            // A new Record and Note are made for each range, so list entries never share objects.
            this.passage = new Record();
            this.range = new Note();
        }

        @Override
        public void setRangeString(String str) {
            passage.text = str;
        }

        @Override
        public void setRangeStartLocation(int posIndex, int powerIndex, int offset) {
            range.startLocation = new BookLocation(posIndex, powerIndex, offset);
        }

        @Override
        public void setRangeStopLocation(int posIndex, int powerIndex, int offset) {
            range.endLocation = new BookLocation(posIndex, powerIndex, offset);
        }

        @Override
        public void endSetRange() {
            // The Note is attached before the record is appended, and addLast keeps entries in the
            // order they were reported.
            this.passage.attributes = range;
            passages.addLast(passage);

        }

        /**
         * Nothing is left to do here, because each passage was appended at its endSetRange.
         */
        @Override
        public void endSetRangeList() {

        }

    }


    /**
     * Passes the Note to CBook.RangeProviderCallback and adds no state of its own.
     */
    static public class PlayingRangeCallbackImp extends CBook.RangeProviderCallback implements CBook.PlayingRangeCallback {

        public PlayingRangeCallbackImp(Note range) {
            super(range);
        }

    }


    /**
     * Same pattern as PlayingRangeCallbackImp: the range is passed to the superclass and nothing
     * more is kept.
     */
    static public class DigestCallbackImp extends CBook.RangeProviderCallback implements CBook.DigestCallback {

        public DigestCallbackImp(Note range) {
            super(range);
        }

    }

    /**
     * encoding stays null until setEncoding is called.
     */
    static public class EncodingCallbackImp implements CBook.EncodingCallback {

        public String encoding;

        @Override
        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

    }

    /**
     * Collects keyword matches. Each match arrives as setRangeStartLocation, then
     * setRangeStopLocation, then setSerchResultContent. rangeList exists from construction, so no
     * matches leaves it empty. stopSearch moves the inherited location to the end of the last
     * match.
     */
    static public class SearchAboutKeywordCallbackImp extends CBook.LocationProviderCallback implements CBook.SearchAboutKeywordCallback {

        public ArrayList<Note> rangeList = new ArrayList<Note>();
        public Note range;
        public String keyword;

        public String encodString;

        public SearchAboutKeywordCallbackImp(String encod, String keyword, BookLocation posIndex) {
            super(posIndex);
            this.keyword = keyword;
            this.encodString = encod;
        }

        @Override
        public void startSearch() {

        }

        @Override
        public byte[] getKeyword() {

            // Encodes the keyword with the charset named in encodString, so the byte count depends
            // on it: "ab" is 2 bytes in UTF-8, and non-ASCII characters take more. An unsupported
            // charset name prints a stack trace and returns null. A null keyword or a null charset
            // name throws NullPointerException.
            byte[] contentBuf = null;
            try {
                contentBuf = this.keyword.getBytes(encodString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return contentBuf;
        }

        @Override
        public void setRangeStartLocation(int posIndex, int powerIndex, int offset) {
            // Each match starts a new Note. The stop and content setters write into it, so calling
            // either of them before any start throws NullPointerException.
            this.range = new Note();
            this.range.startLocation = new BookLocation(posIndex, powerIndex, offset);
        }

        @Override
        public void setRangeStopLocation(int posIndex, int powerIndex, int offset) {
            this.range.endLocation = new BookLocation(posIndex, powerIndex, offset);
        }

        @Override
        public void setSerchResultContent(String content) {
            this.range.content = content;
            // A match is listed only once its content arrives. A start without content still
            // becomes this.range, and stopSearch would then use its end location.
            this.rangeList.add(this.range);
        }

        @Override
        public void stopSearch() {
            // With no match yet, range is null and the search location is left unchanged. range is
            // never reset, so it always refers to the most recent match.
            if (range != null) {
                this.location = this.range.endLocation;
            }
        }

        @Override
        public void searchEnd() {

        }

    }


    /**
     * Passes the page index and point to CBook.SelectInfoProviderCallback. buf stays null and isIn
     * stays false unless the setters are called.
     */
    static public class ImageAtPageIndexWithPointCallbackImp extends CBook.SelectInfoProviderCallback implements CBook.ImageAtPageIndexWithPointCallback {

        public byte[] buf;
        public boolean isIn;

        public ImageAtPageIndexWithPointCallbackImp(int pageIndex, float x, float y) {
            super(pageIndex, x, y);
        }

        @Override
        public void setBitMapBuf(byte[] bitMapBuf) {

            this.buf = bitMapBuf;

        }

        @Override
        public void setIsPointInImage(boolean isPointInImage) {
            isIn = isPointInImage;
        }
    }


    /**
     * Defaults to false, so an unset result means no menu.
     */
    static public class NeedShowMenuCallbackImp implements CBook.NeedShowMenuCallback {

        public boolean isNeedShouMenu;

        @Override
        public void setIsNeed(boolean isNeed) {
            isNeedShouMenu = isNeed;
        }

    }

    /**
     * The range is built through the inherited RangeCreaterCallback, and the selected text is kept
     * in selectContent, which stays null until set.
     */
    static public class SelsectRangeCallbackImp extends CBook.RangeCreaterCallback implements CBook.SelsectRangeCallback {

        public String selectContent;

        @Override
        public void setSelectContent(String selectContent) {
            this.selectContent = selectContent;
        }
    }

    /**
     * Page index, menu height and offset go in. The menu point and isUp come out, and they stay 0,
     * 0 and false until set.
     */
    static public class getPointForShowMenuCallbackImp extends CBook.RangeProviderCallback implements CBook.getPointForShowMenuCallback {

        private int pageIndex;
        private int menuHight;
        private int offset;
        public int pointX;
        public int pointY;
        public boolean isUp;

        public getPointForShowMenuCallbackImp(int pageIndex, int menuHeight, int offset, Note range) {
            super(range);
            this.pageIndex = pageIndex;
            this.menuHight = menuHeight;
            this.offset = offset;
        }

        @Override
        public void setPoint(int x, int y) {
            pointX = x;
            pointY = y;
        }

        @Override
        public int getMenuHeight() {
            return menuHight;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public boolean isTouchDigest() {
            // Returns true only when the inherited range field is non-null.
            return this.range != null;
        }

        @Override
        public void setIsUp(boolean isUp) {
            this.isUp = isUp;
        }
    }

    /**
     * isNeedRefresh stays false until setIsNeedRefresh is called.
     */
    static public class NeedRefreshAfterSelectMoveCallbackImp implements CBook.NeedRefreshAfterSelectMoveCallback {

        public boolean isNeedRefresh;

        @Override
        public void setIsNeedRefresh(boolean isNeedRefresh) {
            this.isNeedRefresh = isNeedRefresh;
        }
    }

    /**
     * The page index goes in and chapter details come out. Unset fields keep their defaults: null
     * strings, 0 for chapterIndex and chapterMode, and false for the flags. A chapterIndex of 0
     * can therefore also mean nothing was reported.
     */
    static public class ChatperInfoCallbackImp implements CBook.ChatperInfoCallback {

        public int pageIndex;
        public String filePath;
        public String chapterID;
        public String chapterTitle;
        public int chapterIndex;

        public boolean autoPurchase;
        public int chapterMode;

        public boolean isDownloadFail;

        public ChatperInfoCallbackImp(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public void setChapterFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void setChapterID(String chapterID) {
            this.chapterID = chapterID;
        }

        @Override
        public void setChapterTitle(String title) {
            this.chapterTitle = title;
        }

        @Override
        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        @Override
        public void setIsAutoPurchaseChapter(boolean isAutoPurchaseChapter) {
            this.autoPurchase = isAutoPurchaseChapter;
        }

        @Override
        public void setChapterMode(int chapterMode) {
            this.chapterMode = chapterMode;
        }

        @Override
        public void setIsDownloadFail(boolean isDownloadFail) {
            this.isDownloadFail = isDownloadFail;
        }

    }

    /**
     * Has the same state and behaviour as ChatperInfoCallbackImp and differs only in the interface
     * it implements.
     */
    static public class NextChapterInfoCallbackImp extends ChatperInfoCallbackImp implements CBook.NextChapterInfoCallback {

        public NextChapterInfoCallbackImp(int pageIndex) {
            super(pageIndex);
        }
    }

    /**
     * Also identical to ChatperInfoCallbackImp apart from the interface type.
     */
    static public class NextNextChapterInfoCallbackImp extends ChatperInfoCallbackImp implements CBook.NextNextChapterInfoCallback {

        public NextNextChapterInfoCallbackImp(int pageIndex) {
            super(pageIndex);
        }
    }

    /**
     * The page index and point go in. Each on-method stores a new attachment of the matching type,
     * and a later one replaces the earlier. setLinkAnchor is valid only after onLink.
     */
    static public class AttachmentOnPageCallbackImp implements CBook.AttachmentOnPageCallback {

        private int pageIndex;
        private float pointX;
        private float pointY;
        public Attachment attachment;

        public AttachmentOnPageCallbackImp(int pageIndex, float x, float y) {
            this.pageIndex = pageIndex;
            this.pointX = x;
            this.pointY = y;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public float getPointX() {
            return pointX;
        }

        @Override
        public float getPointY() {
            return pointY;
        }

        /**
         * Leaves attachment unchanged, so on a fresh object it stays null.
         */
        @Override
        public void onNone() {
        }

        @Override
        public void onLink(int posIndex, int powerIndex, int offset) {

            // Builds the target location, stores the link attachment and then gives it the
            // location. setLinkAnchor later writes into this same location object.
            BookLocation location = new BookLocation(posIndex, powerIndex, offset);
            LinkAttachment attachment = new LinkAttachment();
            this.attachment = attachment;
            attachment.setLocation(location);

        }


        @Override
        public void onDigest(int digestIndex) {
            DigestAttachment attachment = new DigestAttachment(digestIndex);
            this.attachment = attachment;
        }

        @Override
        public void onDigestNote(int digestIndex, int startOffset, int endOffset) {
            // The note variant passes true together with the start and end offsets, unlike
            // onDigest, which passes only the index.
            DigestAttachment attachment = new DigestAttachment(digestIndex, true, startOffset, endOffset);
            this.attachment = attachment;
        }

        @Override
        public void onBuy() {
            BuyAttachment attachment = new BuyAttachment();
            this.attachment = attachment;
        }

        @Override
        public void onDownload() {
            this.attachment = new DownloadAttachment();
        }

        @Override
        public void onSplitBuy(String token, String touristToken, int price) {

            // Checks with Logger2.checkArgument that token is non-null and non-empty. touristToken
            // and price are passed on without any check.
            Logger2.checkArgument(token != null && token.length() > 0);
            SplitBuyAttachment attachment = new SplitBuyAttachment(token, touristToken, price);
            this.attachment = attachment;
        }

        @Override
        public void onSplitDownload(String chapterID, String url) {
            Logger2.checkArgument(chapterID != null && chapterID.length() > 0);
            // Integer.valueOf parses chapterID as a decimal, so "0042" becomes 42 and "c12" throws
            // NumberFormatException. url is not used.
            SplitDownloadAttachment attachment = new SplitDownloadAttachment(Integer.valueOf(chapterID));
            this.attachment = attachment;
        }

        @Override
        public void onMiguBuy(String bookID, String chapterID, String chapterPath, int chapterIndex, int totalChapter, int price) {

            // All six values are passed to MiguBuyAttachment unchanged.
            MiguBuyAttachment attachment = new MiguBuyAttachment(bookID, chapterID, chapterPath, chapterIndex, totalChapter, price);
            this.attachment = attachment;

        }

        @Override
        public void onMiguDownload(String bookID, String chapterID) {
            // Only bookID is used, parsed as a decimal int; a null or non-numeric value throws
            // NumberFormatException. chapterID is ignored.
            MiguDownloadAttachment attachment = new MiguDownloadAttachment(Integer.valueOf(bookID));
            this.attachment = attachment;
        }

        @Override
        public void onFastRead() {
            FastReadAttachment attachment = new FastReadAttachment();
            this.attachment = attachment;
        }

        @Override
        public void onLiteTimeBuy() {
            LiteTimeBuyAttachment attachment = new LiteTimeBuyAttachment();
            this.attachment = attachment;
        }

        @Override
        public void onMonthDownload() {
            this.attachment = new MonthDownloadAttachment();
        }

        @Override
        public void onDiscountBuy() {
            DiscountBuyAttachment attachment = new DiscountBuyAttachment();
            this.attachment = attachment;
        }


        @Override
        public void setLinkAnchor(String anchor) {

            // Checks with Logger2.checkNotNull that an attachment exists. The cast that follows
            // throws ClassCastException if the stored attachment is not a link, for example after
            // onBuy.
            Logger2.checkNotNull(attachment);

            LinkAttachment linkAttachment = (LinkAttachment) attachment;
            // Writes the anchor into the location object created in onLink.
            linkAttachment.getLocation().anchorString = anchor;
        }
    }

    /**
     * The page index and range go in, and the point comes out, staying 0, 0 until setPoint is
     * called.
     */
    static public class PointInPageIndexWithRangeCallbackImp extends CBook.RangeProviderCallback implements CBook.PointInPageIndexWithRangeCallback {

        public int pointX;
        public int pointY;
        private int pageIndex;

        public PointInPageIndexWithRangeCallbackImp(int pageIndex, Note range) {
            super(range);
            this.pageIndex = pageIndex;
        }

        @Override
        public void setPoint(int x, int y) {
            pointX = x;
            pointY = y;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

    }

    /**
     * Returns the permit type exactly as given at construction.
     */
    static public class SmoothPermitProviderImp implements CBook.SmoothPermitProvider {

        private int permitType;

        public SmoothPermitProviderImp(int permitType) {
            this.permitType = permitType;
        }

        @Override
        public int getSmoothPermit() {
            return permitType;
        }
    }

    /**
     * Returns the user type exactly as given at construction.
     */
    static public class UserTypeProviderImp implements CBook.UserTypeProvider {

        private int userType;

        public UserTypeProviderImp(int userType) {
            this.userType = userType;
        }

        @Override
        public int getUserType() {
            return userType;
        }
    }

    /**
     * Returns the lite book type exactly as given.
     */
    public static class LiteBookTypeProviderImp implements CBook.LiteBookTypeProvider {

        private int bookType;

        public LiteBookTypeProviderImp(int bookType) {
            super();
            this.bookType = bookType;
        }

        @Override
        public int getLiteBookType() {
            return bookType;
        }
    }


    /**
     * Returns the entry flag exactly as given.
     */
    public static class EntryPlusProviderImp implements CBook.EntryPlusProvider {

        private boolean isPlus;

        public EntryPlusProviderImp(boolean isPlus) {
            super();
            this.isPlus = isPlus;
        }

        @Override
        public boolean getEntryPlus() {
            return isPlus;
        }
    }

    static public class Special_priceProviderImp implements CBook.Special_priceProvider {

        private int newPrice;
        private int oldPrice;

        /**
         * The new price comes first and the old price second, matching the two getters.
         */
        public Special_priceProviderImp(int new_price, int old_price) {
            this.newPrice = new_price;
            this.oldPrice = old_price;
        }

        @Override
        public int getSpecial_new_price() {
            return newPrice;
        }

        @Override
        public int getSpecial_old_price() {
            return oldPrice;
        }
    }

    /**
     * The file path goes in. isSupport stays false until setIsSupport is called.
     */
    static public class DocSupportCallbackImp implements CBook.DocSupportCallback {
        private String filePath;
        public boolean isSupport;

        public DocSupportCallbackImp(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String getFilePath() {
            return filePath;
        }

        @Override
        public void setIsSupport(boolean isSupport) {
            this.isSupport = isSupport;
        }
    }

    /**
     * Carries only a page index, which is final and fixed at construction.
     */
    static public class DowloadFailCallbackImp implements CBook.DowloadFailCallback {

        private final int pageIndex;

        public DowloadFailCallbackImp(int pageIndex) {
            super();
            this.pageIndex = pageIndex;
        }

        @Override
        public int getPageIndex() {
            return pageIndex;
        }

    }
}
