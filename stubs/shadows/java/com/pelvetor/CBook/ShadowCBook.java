package com.pelvetor.CBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelvetor.bookreader.NativeObjectAccesser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.gesture2.ReaderSettings;

/**
 * Plain stand-in for the native text engine libCBook (JNI class com.pelvetor.CBook.CBook), which
 * can't be had: a Robolectric shadow of CBook, registered in src/test/resources/robolectric.properties,
 * so that CBook's static natives come here and its System.loadLibrary("CBook") is skipped. It
 * works on the book file and the callbacks that the reader passes, as the engine does: it opens
 * TXT, EPUB and books sold by chapter (BookText), lays the text out into pages by the layout config it is given (text
 * area, text size, font, theme), measured with android.graphics.Paint, and draws a page's lines
 * into the bitmap that the reader asks for. Page index 0 is the page that begins at the zero
 * location; pages before it have negative indices. A new layout config is used once a zero
 * location is set after it: until then the pages already laid out answer. A chapter of a split
 * book that is priced and not bought shows a page with a buy mark, and a tap on it reports the
 * chapter to buy. A location is (chapter, paragraph, character). It keeps the
 * digests (drawn underlined), the selection and the range being read aloud (drawn highlighted).
 * Covers, images and document conversion are answered "none". Only the natives that the program
 * reaches are here.
 */
@DoNotInstrument
@Implements(value = CBook.class, isInAndroidSdk = false)
public class ShadowCBook {

    private static final Map<NativeObjectAccesser, Engine> ENGINES = new WeakHashMap<NativeObjectAccesser, Engine>();
    private static String userFontDir;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("CBook") is not run: this class answers CBook's natives.
    }

    private static synchronized Engine engine(NativeObjectAccesser book) {
        Engine engine = ENGINES.get(book);
        if (engine == null) {
            engine = new Engine();
            ENGINES.put(book, engine);
        }
        return engine;
    }

    /** One line of a page: characters [start, end) of a paragraph, drawn with its baseline at y. */
    static class Line {
        int paragraph;
        int start;
        int end;
        float y;
    }

    static class Page {
        int chapter;
        final List<Line> lines = new ArrayList<Line>();
    }

    static class Range {
        int[] start;
        int[] stop;
        int localId;
        int color;
    }

    /** One open book with its layout, zero page, digests, selection and read-aloud range. */
    static class Engine {
        BookText text;
        String bookName = "";
        final List<Page> pages = new ArrayList<Page>();
        int left, top, right, bottom, imageWidth, imageHeight;
        float textSize = 18;
        String fontPath;
        int themeType;
        int zeroPage;
        int[] zero = {0, 0, 0};
        /** The layout config last given, and whether the pages wait for a layout from the zero location. */
        CBook.LayoutProviderCallback config;
        boolean stale = true;
        int underLineColor = Color.rgb(82, 89, 94);
        final List<Range> digests = new ArrayList<Range>();
        int[] selectAnchor;
        Range selection;
        boolean selectionChanged;
        Range playing;
        boolean searchStopped;
        long total;
        long[][] offsets;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /** Until a book is opened (and after it is closed) the engine answers for an empty one. */
        Engine() {
            text = new BookText();
            text.chapters.add(new BookText.Chapter());
            count();
        }

        /** A split book is read again when a chapter's file has come (or always, if asked). */
        void refresh(boolean always) {
            if (text.splitDir != null && (always || text.splitChanged())) {
                try {
                    text = BookText.openSplit(text.splitDir);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                count();
                layout();
            }
        }

        String para(int chapter, int paragraph) {
            return text.chapters.get(chapter).paragraphs.get(paragraph);
        }

        float lineHeight() {
            return textSize * 1.5f;
        }

        /** Lays the pages out if a zero location has come since they were. */
        void laid() {
            if (stale) {
                layout();
            }
        }

        /**
         * Lays every chapter out from a new page, line by line, paragraph after paragraph, with the
         * layout config last given; a page also begins at the zero location.
         */
        void layout() {
            stale = false;
            if (config != null) {
                imageWidth = config.getImageWidth();
                imageHeight = config.getImageHeight();
                left = config.getDrawRectLeft();
                top = config.getDrawRectTop();
                right = config.getDrawRectRight();
                bottom = config.getDrawRectBottom();
                if (right <= left) {
                    right = imageWidth - right;
                }
                if (bottom <= top) {
                    bottom = imageHeight - bottom;
                }
                textSize = Math.max(1, config.getFontSize());
                fontPath = config.getFontPath();
            }
            pages.clear();
            paint.setTextSize(textSize);
            Typeface typeface = null;
            if (fontPath != null && new File(fontPath).isFile()) {
                try {
                    typeface = Typeface.createFromFile(fontPath);
                } catch (RuntimeException e) {
                    typeface = null;
                }
            }
            paint.setTypeface(typeface);
            float width = Math.max(textSize, right - left);
            float lineHeight = lineHeight();
            for (int c = 0; c < text.chapters.size(); c++) {
                Page page = newPage(c);
                float y = top + textSize;
                List<String> paragraphs = text.chapters.get(c).paragraphs;
                for (int p = 0; p < paragraphs.size(); p++) {
                    String s = paragraphs.get(p);
                    int cut = c == zero[0] && p == zero[1] && zero[2] < Math.max(1, s.length()) ? zero[2] : -1;
                    int start = 0;
                    do {
                        int n = s.length() == 0 ? 0 : Math.max(1, Math.min(s.length() - start,
                                paint.breakText(s, start, s.length(), true, width, null)));
                        if (start < cut && start + n > cut) {
                            n = cut - start;
                        }
                        if ((y > bottom || start == cut) && !page.lines.isEmpty()) {
                            page = newPage(c);
                            y = top + textSize;
                        }
                        Line line = new Line();
                        line.paragraph = p;
                        line.start = start;
                        line.end = start + n;
                        line.y = y;
                        page.lines.add(line);
                        y += lineHeight;
                        start += n;
                    } while (start < s.length());
                    y += textSize / 2;
                }
            }
            zeroPage = pageOf(zero);
        }

        Page newPage(int chapter) {
            Page page = new Page();
            page.chapter = chapter;
            pages.add(page);
            return page;
        }

        int[] pageStart(Page page) {
            if (page.lines.isEmpty()) {
                return new int[] {page.chapter, 0, 0};
            }
            Line first = page.lines.get(0);
            return new int[] {page.chapter, first.paragraph, first.start};
        }

        int[] pageEnd(int index) {
            if (index + 1 < pages.size()) {
                return pageStart(pages.get(index + 1));
            }
            Page page = pages.get(index);
            if (page.lines.isEmpty()) {
                return pageStart(page);
            }
            Line last = page.lines.get(page.lines.size() - 1);
            return new int[] {page.chapter, last.paragraph, last.end};
        }

        /** The global index of the page that holds the location. */
        int pageOf(int[] location) {
            int found = 0;
            for (int i = 0; i < pages.size(); i++) {
                if (compare(pageStart(pages.get(i)), location) <= 0) {
                    found = i;
                } else {
                    break;
                }
            }
            return found;
        }

        Page page(int pageIndex) {
            laid();
            int global = zeroPage + pageIndex;
            return global >= 0 && global < pages.size() ? pages.get(global) : null;
        }

        /** A split book's chapter that is priced (mode 2) and not bought has no text, only a buy mark. */
        boolean forSale(Page page) {
            BookText.Chapter chapter = text.chapters.get(page.chapter);
            return chapter.file != null && chapter.mode == 2 && chapter.paragraphs.isEmpty();
        }

        /** The buy mark's rect (left, top, right, bottom): a button across the text area at the page's middle. */
        float[] buyMark() {
            float middle = (top + bottom) / 2f;
            return new float[] {left, middle - lineHeight(), right, middle + lineHeight()};
        }

        /** Characters before each chapter and paragraph, for percentages. */
        void count() {
            offsets = new long[text.chapters.size()][];
            total = 0;
            for (int c = 0; c < offsets.length; c++) {
                List<String> paragraphs = text.chapters.get(c).paragraphs;
                offsets[c] = new long[paragraphs.size() + 1];
                for (int p = 0; p < paragraphs.size(); p++) {
                    offsets[c][p] = total;
                    total += paragraphs.get(p).length();
                }
                offsets[c][paragraphs.size()] = total;
            }
        }

        long offsetOf(int[] loc) {
            if (offsets.length == 0) {
                return 0;
            }
            int c = Math.max(0, Math.min(loc[0], offsets.length - 1));
            int p = Math.max(0, Math.min(loc[1], offsets[c].length - 1));
            return offsets[c][p] + (p < offsets[c].length - 1 ? Math.min(loc[2], para(c, p).length()) : 0);
        }

        int[] locationAt(long offset) {
            for (int c = 0; c < offsets.length; c++) {
                for (int p = 0; p < offsets[c].length - 1; p++) {
                    if (offset < offsets[c][p + 1]) {
                        return new int[] {c, p, (int) Math.max(0, offset - offsets[c][p])};
                    }
                }
            }
            return pages.isEmpty() ? new int[] {0, 0, 0} : pageStart(pages.get(pages.size() - 1));
        }

        double percentOf(int[] loc) {
            return total == 0 ? 0 : (double) offsetOf(loc) / total;
        }

        /** The title of the last nav point at or before the location, else its chapter's title. */
        String titleAt(int[] loc) {
            String title = null;
            for (BookText.NavPoint nav : text.navPoints) {
                if (compare(new int[] {nav.chapter, nav.paragraph, 0}, loc) <= 0) {
                    title = nav.title;
                }
            }
            if (title == null && loc[0] >= 0 && loc[0] < text.chapters.size()) {
                title = text.chapters.get(loc[0]).title;
            }
            return title != null ? title : bookName;
        }

        /** The location of the character at (x, y) on the page, or null off the text. */
        int[] hit(int pageIndex, float x, float y) {
            Page page = page(pageIndex);
            if (page == null) {
                return null;
            }
            for (Line line : page.lines) {
                if (y >= line.y - textSize && y < line.y - textSize + lineHeight()) {
                    String s = para(page.chapter, line.paragraph);
                    int n = x <= left ? 0 : paint.breakText(s, line.start, line.end, true, x - left, null);
                    return new int[] {page.chapter, line.paragraph, Math.min(line.start + n, Math.max(line.start, line.end - 1))};
                }
            }
            return null;
        }

        /** The word under the point: a run of letters or digits, or the one character. */
        Range wordAt(int[] at) {
            String s = para(at[0], at[1]);
            int start = at[2];
            int end = Math.min(s.length(), at[2] + 1);
            if (start < s.length() && isWordChar(s.charAt(start))) {
                while (start > 0 && isWordChar(s.charAt(start - 1))) {
                    start--;
                }
                while (end < s.length() && isWordChar(s.charAt(end))) {
                    end++;
                }
            }
            return range(new int[] {at[0], at[1], start}, new int[] {at[0], at[1], end});
        }

        static boolean isWordChar(char ch) {
            return ch < 0x2E80 && Character.isLetterOrDigit(ch);
        }

        String textOf(Range r) {
            StringBuilder sb = new StringBuilder();
            for (int c = r.start[0]; c <= r.stop[0] && c < text.chapters.size(); c++) {
                List<String> paragraphs = text.chapters.get(c).paragraphs;
                int p0 = c == r.start[0] ? r.start[1] : 0;
                int p1 = c == r.stop[0] ? r.stop[1] : paragraphs.size() - 1;
                for (int p = p0; p <= p1 && p < paragraphs.size(); p++) {
                    String s = paragraphs.get(p);
                    int a = c == r.start[0] && p == r.start[1] ? Math.min(r.start[2], s.length()) : 0;
                    int b = c == r.stop[0] && p == r.stop[1] ? Math.min(r.stop[2], s.length()) : s.length();
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(s, a, Math.max(a, b));
                }
            }
            return sb.toString();
        }

        /** Sentences from the location on, to the end of its chapter (the next chapter at its end). */
        List<int[][]> sentencesFrom(int[] loc, int max) {
            List<int[][]> sentences = new ArrayList<int[][]>();
            int c = loc[0], p = loc[1], i = loc[2];
            while (c < text.chapters.size() && sentences.isEmpty()) {
                List<String> paragraphs = text.chapters.get(c).paragraphs;
                for (; p < paragraphs.size() && sentences.size() < max; p++, i = 0) {
                    String s = paragraphs.get(p);
                    while (i < s.length() && sentences.size() < max) {
                        int end = i;
                        while (end < s.length() && "。！？!?；;…".indexOf(s.charAt(end)) < 0) {
                            end++;
                        }
                        while (end < s.length() && "。！？!?；;…”’\"')）".indexOf(s.charAt(end)) >= 0) {
                            end++;
                        }
                        if (s.substring(i, end).trim().length() > 0) {
                            sentences.add(new int[][] {{c, p, i}, {c, p, end}});
                        }
                        i = end;
                    }
                    if (sentences.size() >= max) {
                        break;
                    }
                }
                if (sentences.isEmpty()) {
                    c++;
                    p = 0;
                    i = 0;
                }
            }
            return sentences;
        }

        void draw(Bitmap bitmap, int pageIndex) {
            Page page = page(pageIndex);
            Canvas canvas = new Canvas(bitmap);
            ReaderSettings.ColorTheme theme = themeType >= 0 && themeType < ReaderSettings.getInstance().themes.size()
                    ? ReaderSettings.getInstance().themes.get(themeType) : ReaderSettings.getInstance().getCurrentTheme();
            canvas.drawColor(theme.backgroundColor);
            if (page == null) {
                return;
            }
            paint.setTextSize(textSize);
            Paint mark = new Paint();
            if (forSale(page)) {
                String[] words = {String.valueOf(text.chapters.get(page.chapter).title), "本章为收费章节，购买后即可阅读", "购买本章"};
                float[] r = buyMark();
                mark.setColor(theme.textColor);
                canvas.drawRect(r[0], r[1], r[2], r[3], mark);
                for (int i = 0; i < words.length; i++) {
                    paint.setColor(i < 2 ? theme.textColor : theme.backgroundColor);
                    canvas.drawText(words[i], i < 2 ? left : (r[0] + r[2] - paint.measureText(words[i])) / 2,
                            i < 2 ? top + textSize + i * lineHeight() : (r[1] + r[3] + textSize * 2 / 3) / 2, paint);
                    describe(bitmap, words[i]);
                }
            }
            for (Line line : page.lines) {
                String s = para(page.chapter, line.paragraph);
                int[] from = {page.chapter, line.paragraph, line.start};
                int[] to = {page.chapter, line.paragraph, line.end};
                float lineTop = line.y - textSize;
                for (Range r : new Range[] {playing, selection}) {
                    if (r != null && compare(r.start, to) < 0 && compare(r.stop, from) > 0) {
                        mark.setColor(r == selection ? 0x664a90e2 : 0x44f5a623);
                        canvas.drawRect(xOf(s, line, r.start, page.chapter), lineTop,
                                xOf(s, line, r.stop, page.chapter), line.y + textSize / 4, mark);
                    }
                }
                paint.setColor(theme.textColor);
                canvas.drawText(s, line.start, line.end, left, line.y, paint);
                describe(bitmap, s.substring(line.start, line.end));
                for (Range r : digests) {
                    if (compare(r.start, to) < 0 && compare(r.stop, from) > 0) {
                        mark.setColor(r.color != 0 ? r.color : underLineColor);
                        mark.setStrokeWidth(Math.max(1, textSize / 12));
                        float y = line.y + textSize / 6;
                        canvas.drawLine(xOf(s, line, r.start, page.chapter), y, xOf(s, line, r.stop, page.chapter), y, mark);
                    }
                }
            }
        }

        /**
         * Robolectric's legacy graphics mode keeps no text in a bitmap; as its canvas does for
         * colours and bitmaps, the line drawn is written into the bitmap's description.
         */
        static void describe(Bitmap bitmap, String line) {
            try {
                ((ShadowBitmap) Shadow.extract(bitmap)).appendDescription("\n" + line);
            } catch (RuntimeException e) {
                // the native graphics mode rasterises the text itself
            }
        }

        /** The x of a location on a line, clamped to the line. */
        float xOf(String s, Line line, int[] loc, int chapter) {
            int i;
            if (compare(loc, new int[] {chapter, line.paragraph, line.start}) <= 0) {
                i = line.start;
            } else if (compare(loc, new int[] {chapter, line.paragraph, line.end}) >= 0) {
                i = line.end;
            } else {
                i = loc[2];
            }
            return left + paint.measureText(s, line.start, i);
        }

        /** The y of the top of the first line of the page that holds the location, or -1. */
        int[] pointOf(int pageIndex, int[] loc, boolean bottomEdge) {
            Page page = page(pageIndex);
            if (page == null) {
                return null;
            }
            Line found = null;
            for (Line line : page.lines) {
                if (compare(new int[] {page.chapter, line.paragraph, line.start}, loc) <= 0) {
                    found = line;
                }
            }
            if (found == null) {
                found = page.lines.isEmpty() ? null : page.lines.get(0);
            }
            if (found == null) {
                return new int[] {left, top};
            }
            float x = xOf(para(page.chapter, found.paragraph), found, loc, page.chapter);
            return new int[] {(int) x, (int) (bottomEdge ? found.y + textSize / 4 : found.y - textSize)};
        }
    }

    static int compare(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    static Range range(int[] start, int[] stop) {
        Range r = new Range();
        r.start = start;
        r.stop = stop;
        return r;
    }

    private static Range range(CBook.RangeProviderCallback cb) {
        Range r = range(new int[] {cb.getStartLocationChapterIndex(), cb.getStartLocationParagraphIndex(),
                cb.getStartLocationStringIndex()}, new int[] {cb.getStopLocationChapterIndex(),
                cb.getStopLocationParagraphIndex(), cb.getStopLocationStringIndex()});
        r.localId = cb.getLocalID();
        r.color = cb.getUnderLineColor();
        return r;
    }

    private static int[] loc(CBook.LocationProviderCallback cb) {
        if (cb.location == null) {
            return new int[] {0, 0, 0};
        }
        return new int[] {cb.getChapterIndex(), cb.getParagraphIndex(), cb.getStringIndex()};
    }

    private static void setRange(CBook.RangeCreaterCallback cb, int[] start, int[] stop) {
        cb.setStartLocation(start[0], start[1], start[2]);
        cb.setStopLocation(stop[0], stop[1], stop[2]);
        cb.endSetRange();
    }

    // ---- engine and file ----

    @Implementation
    protected static int initEngin(NativeObjectAccesser book, CBook.InitEnginInfoProviderCallbck callback) {
        userFontDir = callback.getUserFontFilePath();
        return 0;
    }

    /** The font files in the user font folder given at initEngin that load as a typeface. */
    @Implementation
    protected static int getValidFontPath(NativeObjectAccesser book, CBook.GetValidFontPathCallback callback) {
        File[] files = userFontDir == null ? null : new File(userFontDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            if (files[i].isFile() && files[i].length() > 0 && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                try {
                    Typeface.createFromFile(files[i]);
                    callback.setValidFontPath(files[i].getAbsolutePath());
                } catch (RuntimeException e) {
                    // not a font
                }
            }
        }
        return 0;
    }

    /** No cover is read from a book: the shelf shows its placeholder. */
    @Implementation
    protected static int getBookCoverBuffer(NativeObjectAccesser book, CBook.BookCoverCallback callback) {
        return 0;
    }

    /** Office documents are not converted. */
    @Implementation
    protected static int checkIsSupportDoc(NativeObjectAccesser book, CBook.DocSupportCallback callback) {
        callback.setIsSupport(false);
        return 0;
    }

    @Implementation
    protected static int openBook(NativeObjectAccesser book, CBook.BookInfoCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.bookName = callback.getBookName() == null ? "" : callback.getBookName();
            try {
                e.text = "split".equalsIgnoreCase(callback.getExtenString()) || "migu".equalsIgnoreCase(callback.getExtenString())
                        ? BookText.openSplit(callback.getExtraPath())
                        : BookText.open(callback.getFilePath(), callback.getExtenString(), e.bookName);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.text = new Engine().text;
            }
            e.count();
            e.stale = true;
        }
        return 0;
    }

    @Implementation
    protected static int closeBook(NativeObjectAccesser book) {
        synchronized (ShadowCBook.class) {
            ENGINES.remove(book);
        }
        return 0;
    }

    @Implementation
    protected static int refreshChapters(NativeObjectAccesser book) {
        Engine e = engine(book);
        synchronized (e) {
            e.refresh(true);
        }
        return 0;
    }

    @Implementation
    protected static int getEncoding(NativeObjectAccesser book, CBook.EncodingCallback callback) {
        Engine e = engine(book);
        callback.setEncoding(e.text.encoding);
        return 0;
    }

    @Implementation
    protected static int navePointList(NativeObjectAccesser book, CBook.NavePointListCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.createNavPointListBegin();
            for (BookText.NavPoint nav : e.text.navPoints) {
                callback.createNavPointBegin();
                callback.setTitle(nav.title);
                callback.setLevel(nav.level);
                callback.setLocation(nav.chapter, nav.paragraph, 0);
                callback.setChapterIndex(nav.chapter);
                BookText.Chapter chapter = e.text.chapters.get(nav.chapter);
                callback.setType(chapter.file == null ? 0 : chapter.mode);
                callback.setIsValid(chapter.file == null || !chapter.paragraphs.isEmpty() ? 1 : 0);
                if (chapter.file != null) {
                    callback.setChapterID(chapter.id);
                    callback.setSplitFilePath(chapter.file);
                }
                long[] o = e.offsets[nav.chapter];
                callback.setWordCount((int) (o[o.length - 1] - o[0]));
                callback.createNavPointEnd();
            }
            callback.createNavPointListEnd();
        }
        return 0;
    }

    // ---- layout and pages ----

    @Implementation
    protected static int setZeroLocation(NativeObjectAccesser book, CBook.LocationProviderCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.refresh(false);
            e.zero = loc(callback);
            e.stale = true;
        }
        return 0;
    }

    /**
     * The draw rect comes as its edges in page coordinates. The theme is drawn at once; the text is
     * re-laid out by the new config from the next zero location on (CBookReader sets it after).
     */
    @Implementation
    protected static int setLayoutConfig(NativeObjectAccesser book, CBook.LayoutProviderCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.config = callback;
            e.themeType = callback.getThemeType();
        }
        return 0;
    }

    @Implementation
    protected static int getFirstPageIndex(NativeObjectAccesser book, CBook.PageIndexGetter callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.laid();
            callback.setPageIndex(-e.zeroPage);
        }
        return 0;
    }

    @Implementation
    protected static int getLastPageIndex(NativeObjectAccesser book, CBook.PageIndexGetter callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.laid();
            callback.setPageIndex(e.pages.size() - 1 - e.zeroPage);
        }
        return 0;
    }

    /** Draws the page into the bitmap that the reader hands out, and marks it valid. */
    @Implementation
    protected static int bitmaptAtPageIndex(NativeObjectAccesser book, CBook.BitmapProviderCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.refresh(false);
            Page page = e.page(callback.getPageIndex());
            Bitmap bitmap = (Bitmap) callback.getSourceBitmapWithHeight(e.imageHeight);
            if (bitmap == null) {
                callback.setBitmapIsValid(false);
                return 0;
            }
            e.draw(bitmap, callback.getPageIndex());
            callback.setIsDownloadFail(false);
            callback.setBitmapIsBlank(page == null || page.lines.isEmpty() && !e.forSale(page));
            callback.setBitmapIsValid(true);
        }
        return 0;
    }

    @Implementation
    protected static int getRangeFromPageIndex(NativeObjectAccesser book, CBook.RangeAtPageIndexCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.laid();
            int global = e.zeroPage + callback.getPageIndex();
            if (global >= 0 && global < e.pages.size() && callback instanceof CBook.RangeCreaterCallback) {
                setRange((CBook.RangeCreaterCallback) callback, e.pageStart(e.pages.get(global)), e.pageEnd(global));
            }
        }
        return 0;
    }

    @Implementation
    protected static int isLocationInPageIndex(NativeObjectAccesser book, CBook.IsLocationInPageIndexCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.laid();
            int global = e.zeroPage + callback.getPageIndex();
            boolean in = false;
            if (global >= 0 && global < e.pages.size() && callback instanceof CBook.LocationProviderCallback) {
                int[] l = loc((CBook.LocationProviderCallback) callback);
                in = compare(e.pageStart(e.pages.get(global)), l) <= 0
                        && (global == e.pages.size() - 1 || compare(l, e.pageEnd(global)) < 0);
            }
            callback.setIsLocationInPageIndex(in);
        }
        return 0;
    }

    @Implementation
    protected static int getChatperInfo(NativeObjectAccesser book, CBook.ChatperInfoCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            Page page = e.page(callback.getPageIndex());
            if (page != null) {
                callback.setChapterIndex(page.chapter);
                callback.setChapterTitle(e.titleAt(e.pageStart(page)));
                BookText.Chapter chapter = e.text.chapters.get(page.chapter);
                if (chapter.file != null) {
                    callback.setChapterID(chapter.id);
                    callback.setChapterFilePath(chapter.file);
                    callback.setChapterMode(chapter.mode);
                }
            }
        }
        return 0;
    }

    /** A failed chapter is not marked: the reader asks for it again when its page is drawn. */
    @Implementation
    protected static int DowloadFail(NativeObjectAccesser book, CBook.DowloadFailCallback callback) {
        return 0;
    }

    @Implementation
    protected static int topPointInPageIndexWithRange(NativeObjectAccesser book,
            CBook.PointInPageIndexWithRangeCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            CBook.RangeProviderCallback r = (CBook.RangeProviderCallback) callback;
            int[] p = e.pointOf(callback.getPageIndex(), new int[] {r.getStartLocationChapterIndex(),
                    r.getStartLocationParagraphIndex(), r.getStartLocationStringIndex()}, false);
            if (p != null) {
                callback.setPoint(p[0], p[1]);
            }
        }
        return 0;
    }

    // ---- titles and progress ----

    @Implementation
    protected static int titleFromLocation(NativeObjectAccesser book, CBook.TitleFromLocationCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.setTitle(e.titleAt(loc((CBook.LocationProviderCallback) callback)));
        }
        return 0;
    }

    @Implementation
    protected static int markMessageAtLocation(NativeObjectAccesser book, CBook.MarkMsgAtLocationCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.setMarkMsg(e.titleAt(loc((CBook.LocationProviderCallback) callback)));
        }
        return 0;
    }

    @Implementation
    protected static int percentFromLocation(NativeObjectAccesser book, CBook.PercentFromLocationCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.setPercent(e.percentOf(loc((CBook.LocationProviderCallback) callback)));
        }
        return 0;
    }

    @Implementation
    protected static int locationFromPercent(NativeObjectAccesser book, CBook.LocationFromPercentCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            int[] l = e.locationAt((long) (Math.max(0, Math.min(1, callback.getPercent())) * e.total));
            ((CBook.LocationCreaterCallback) callback).setLocation(l[0], l[1], l[2]);
        }
        return 0;
    }

    @Implementation
    protected static int titleFromPercent(NativeObjectAccesser book, CBook.TitleFromPercentCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.setTitle(e.titleAt(e.locationAt((long) (Math.max(0, Math.min(1, callback.getPercent())) * e.total))));
        }
        return 0;
    }

    // ---- digests ----

    @Implementation
    protected static int setUnderLineColor(NativeObjectAccesser book, CBook.UnderLineCallBack callback) {
        engine(book).underLineColor = callback.getUnderLineColor();
        return 0;
    }

    @Implementation
    protected static int addDigest(NativeObjectAccesser book, CBook.DigestCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.digests.add(range((CBook.RangeProviderCallback) callback));
        }
        return 0;
    }

    @Implementation
    protected static int removeDigest(NativeObjectAccesser book, CBook.DigestCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            Range gone = range((CBook.RangeProviderCallback) callback);
            for (int i = e.digests.size() - 1; i >= 0; i--) {
                Range r = e.digests.get(i);
                if (r.localId == gone.localId && compare(r.start, gone.start) == 0 && compare(r.stop, gone.stop) == 0) {
                    e.digests.remove(i);
                }
            }
        }
        return 0;
    }

    /**
     * A tap on a buy mark reports the chapter to buy (the kept info.opf gives no price: the buy
     * popup asks the server), one on an underlined digest reports it; anything else is "none".
     */
    @Implementation
    protected static int attachmentOnPage(NativeObjectAccesser book, CBook.AttachmentOnPageCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            Page page = e.page(callback.getPageIndex());
            float[] mark = e.buyMark();
            if (page != null && e.forSale(page) && callback.getPointX() >= mark[0] && callback.getPointX() < mark[2]
                    && callback.getPointY() >= mark[1] && callback.getPointY() < mark[3]) {
                BookText.Chapter chapter = e.text.chapters.get(page.chapter);
                callback.onSplitBuy(chapter.file, chapter.id, 0);
                return 0;
            }
            int[] at = e.hit(callback.getPageIndex(), callback.getPointX(), callback.getPointY());
            if (at != null) {
                for (Range r : e.digests) {
                    if (compare(r.start, at) <= 0 && compare(at, r.stop) < 0) {
                        callback.onDigest(r.localId);
                        return 0;
                    }
                }
            }
            callback.onNone();
        }
        return 0;
    }

    /** Books hold no images here. */
    @Implementation
    protected static int imageAtPageIndexWithPoint(NativeObjectAccesser book,
            CBook.ImageAtPageIndexWithPointCallback callback) {
        callback.setIsPointInImage(false);
        return 0;
    }

    // ---- selection ----

    /** A press starts the selection at the word under it. */
    @Implementation
    protected static int selectStart(NativeObjectAccesser book, CBook.SelectInfoProviderCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            int[] at = e.hit(callback.getPageIndex(), callback.getPointX(), callback.getPointY());
            e.selectAnchor = at;
            e.selection = at == null ? null : e.wordAt(at);
            e.selectionChanged = true;
        }
        return 0;
    }

    /** A move stretches the selection from where it started to the character under the finger. */
    @Implementation
    protected static int selectMove(NativeObjectAccesser book, CBook.SelectInfoProviderCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            int[] at = e.hit(callback.getPageIndex(), callback.getPointX(), callback.getPointY());
            e.selectionChanged = false;
            if (at == null || e.selectAnchor == null) {
                return 0;
            }
            Range word = e.wordAt(e.selectAnchor);
            Range next = compare(at, e.selectAnchor) < 0 ? range(at, word.stop)
                    : range(word.start, new int[] {at[0], at[1], at[2] + 1});
            e.selectionChanged = e.selection == null || compare(next.start, e.selection.start) != 0
                    || compare(next.stop, e.selection.stop) != 0;
            e.selection = next;
        }
        return 0;
    }

    @Implementation
    protected static int selectStop(NativeObjectAccesser book, CBook.SelectInfoProviderCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.selectAnchor = null;
        }
        return 0;
    }

    @Implementation
    protected static int needRefreshAfterSelectMove(NativeObjectAccesser book,
            CBook.NeedRefreshAfterSelectMoveCallback callback) {
        callback.setIsNeedRefresh(engine(book).selectionChanged);
        return 0;
    }

    @Implementation
    protected static int needShowMenu(NativeObjectAccesser book, CBook.NeedShowMenuCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.setIsNeed(e.selection != null && e.textOf(e.selection).trim().length() > 0);
        }
        return 0;
    }

    @Implementation
    protected static int getSelectRange(NativeObjectAccesser book, CBook.SelsectRangeCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            if (e.selection == null) {
                callback.setSelectContent("");
                return 0;
            }
            callback.setSelectContent(e.textOf(e.selection));
            if (callback instanceof CBook.RangeCreaterCallback) {
                setRange((CBook.RangeCreaterCallback) callback, e.selection.start, e.selection.stop);
            }
        }
        return 0;
    }

    /** Above the range when the menu fits there, else below it. */
    @Implementation
    protected static int getPointForShowMenu(NativeObjectAccesser book, CBook.getPointForShowMenuCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            int[] start = {callback.getStartLocationChapterIndex(), callback.getStartLocationParagraphIndex(),
                    callback.getStartLocationStringIndex()};
            int[] stop = {callback.getStopLocationChapterIndex(), callback.getStopLocationParagraphIndex(),
                    callback.getStopLocationStringIndex()};
            int[] top = e.pointOf(callback.getPageIndex(), start, false);
            int[] bottom = e.pointOf(callback.getPageIndex(), stop, true);
            if (top == null) {
                return 0;
            }
            boolean up = top[1] - callback.getMenuHeight() >= 0;
            callback.setIsUp(up);
            callback.setPoint(top[0], up ? top[1] : bottom[1]);
        }
        return 0;
    }

    @Implementation
    protected static int clearAfterSelect(NativeObjectAccesser book) {
        Engine e = engine(book);
        synchronized (e) {
            e.selection = null;
            e.selectAnchor = null;
        }
        return 0;
    }

    /** Called when a touch begins or a flip ends: a selection left from before is dropped. */
    @Implementation
    protected static int beginSearch(NativeObjectAccesser book) {
        return clearAfterSelect(book);
    }

    // ---- search ----

    /**
     * Finds the next hits of the keyword (bytes in the book's encoding) after the location, up to
     * 20 in one call, each with its paragraph as content; none at the end of the book.
     */
    @Implementation
    protected static int searchAboutKeyword(NativeObjectAccesser book, CBook.SearchAboutKeywordCallback callback) {
        Engine e = engine(book);
        String keyword;
        int[] from;
        synchronized (e) {
            e.searchStopped = false;
            try {
                keyword = new String(callback.getKeyword(), e.text.encoding);
            } catch (Exception ex) {
                return 0;
            }
            from = loc((CBook.LocationProviderCallback) callback);
        }
        callback.startSearch();
        int hits = 0;
        if (keyword.length() > 0) {
            for (int c = from[0]; c < e.text.chapters.size() && hits < 20 && !e.searchStopped; c++) {
                List<String> paragraphs = e.text.chapters.get(c).paragraphs;
                for (int p = c == from[0] ? from[1] : 0; p < paragraphs.size() && hits < 20; p++) {
                    String s = paragraphs.get(p);
                    int at = c == from[0] && p == from[1] ? s.indexOf(keyword, from[2]) : s.indexOf(keyword);
                    for (; at >= 0 && hits < 20; at = s.indexOf(keyword, at + keyword.length())) {
                        callback.setRangeStartLocation(c, p, at);
                        callback.setRangeStopLocation(c, p, at + keyword.length());
                        callback.setSerchResultContent(s);
                        hits++;
                    }
                }
            }
        }
        callback.stopSearch();
        callback.searchEnd();
        return 0;
    }

    @Implementation
    protected static int stopSearch(NativeObjectAccesser book) {
        engine(book).searchStopped = true;
        return 0;
    }

    // ---- read aloud ----

    /** Up to 20 sentences from the location on, each with its range. */
    @Implementation
    protected static int playingRangeListFromLocation(NativeObjectAccesser book,
            CBook.PlayingRangeListFromLocationCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            callback.beginSetRangeList();
            for (int[][] s : e.sentencesFrom(loc((CBook.LocationProviderCallback) callback), 20)) {
                callback.beginSetRange();
                callback.setRangeString(e.textOf(range(s[0], s[1])));
                callback.setRangeStartLocation(s[0][0], s[0][1], s[0][2]);
                callback.setRangeStopLocation(s[1][0], s[1][1], s[1][2]);
                callback.endSetRange();
            }
            callback.endSetRangeList();
        }
        return 0;
    }

    /** The sentence being read is drawn highlighted until stopPlay. */
    @Implementation
    protected static int setPlayingRange(NativeObjectAccesser book, CBook.PlayingRangeCallback callback) {
        Engine e = engine(book);
        synchronized (e) {
            e.playing = range((CBook.RangeProviderCallback) callback);
        }
        return 0;
    }

    @Implementation
    protected static int stopPlay(NativeObjectAccesser book) {
        Engine e = engine(book);
        synchronized (e) {
            e.playing = null;
        }
        return 0;
    }

    // ---- user and lite-book sale settings: taken, not used ----

    @Implementation
    protected static int setUserType(NativeObjectAccesser book, CBook.UserTypeProvider provider) {
        return 0;
    }

    @Implementation
    protected static int setSmoothPermit(NativeObjectAccesser book, CBook.SmoothPermitProvider provider) {
        return 0;
    }

    @Implementation
    protected static int setEntryPlus(NativeObjectAccesser book, CBook.EntryPlusProvider provider) {
        return 0;
    }

    @Implementation
    protected static int setLiteBookType(NativeObjectAccesser book, CBook.LiteBookTypeProvider provider) {
        return 0;
    }

    @Implementation
    protected static int setSpecialPrice(NativeObjectAccesser book, CBook.Special_priceProvider provider) {
        return 0;
    }
}
