/*
 * Opens a TXT or UMD book through the native CTXT library and presents it as a single chapter that
 * spans the whole file, with paragraphs served by a DocinTxtParagraphManager. openBook must run
 * first. It opens the native book, binds it to a DocinTxtBufferStream, detects the encoding, and
 * collects paragraph start offsets and the file size. From these it builds the one chapter and the
 * paragraph manager that the book and chapter share. The table of contents is either scanned by
 * the native library or loaded from the database, then handed to the paragraph manager. Positions
 * are converted to and from percentages in hundredths of a percent (0–10000) through byte cursors,
 * and keyword search walks paragraphs through the native library.
 */
package com.pelvetor.bookreader.book.txt;

import android.text.TextUtils;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.CBook.CTXT;
import com.pelvetor.bookreader.book.DocinChapter;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.Search.SearchInBook;
import com.pelvetor.bookreader.book.Search.SearchResult;
import com.pelvetor.bookreader.book.book.DocinBook;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.TOCEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DocinTxtBook extends DocinBook{

    /**
     * Native library handle, also given to txtBufferStream so both work on the same open book.
     */
    public CTXT ctxtLib;//txt和umd解析库
    public CursorRange cursorRange;//涉及到的文件范围
    public StringRange stringRange;//涉及到的string范围
    DocinTxtBufferStream txtBufferStream;//txt流对象，对CBook的封装
    private int searchedParagraphIndex;//每一次搜索到的当前段落id，当没有搜索到的时候为-1
    String chapterRegex = "§§|§§§|\\b第(\\s*\\w\\s*){1,5}回\\b|\\b第\\s*\\w{1,8}\\s*章|\\b第\\s*\\w{1,8}\\s*卷\\b|\\b第\\s*\\w{1,8}\\s*篇\\b|\\b第(\\s*\\w\\s*){1,5}节|\\b第(\\s*\\w\\s*){1,5}部|\\bchapter\\s*\\d\\b|\\bsection\\s*\\d\\b";//书的目录序号正则表达式
    /**
     * Table of contents shared with the paragraph manager; it is null or empty until
     * createNCXArray or getTxtTocArray fills it, and closeBook sets it back to null.
     */
    ArrayList<TOCEntity> txtTocArray = null;
    private DocinTxtParagraphManager paragraphManager;//段落管理对象，控制段和CBook之间的调用关系
    private DocinTxtChapter txtChapter;
    /**
     * 获得段落的处理对象
     * @return
     */
    public DocinTxtParagraphManager getParagraphManager() {
        return paragraphManager;
    }
    /**
     * 打开书籍，加载目录表
     */
    @Override
    public void openBook() {
        super.openBook();
        //TXT,UMD统一处理
        ctxtLib = new CTXT();
        // Native book type passed to openTXTBook_: 1 for TXT, 2 for UMD, 0 for any other file
        // type.
        int cbookType = 0;
        if(mFileType == FileType.TXT) {
            cbookType = 1;
        }
        if(mFileType == FileType.UMD) {
            cbookType = 2;
        }
        ctxtLib.openTXTBook_(filePath,cbookType);

        //文本处理
        txtBufferStream = (DocinTxtBufferStream)(DocinTxtBufferStreamCreator.txtBufferSteamWithFile());
        // The stream must hold this same CTXT instance before the calls below, since each of them
        // goes through it.
        txtBufferStream.setCtxtLib(ctxtLib);
        //获取文档编码格式，结果放在mFileCharset中......
        mFileCharset = txtBufferStream.getTxtEncoding();
        // Paragraph offsets and fileSize must both be ready before createChapterArray, which reads
        // the first offset and copies the file size into the chapter.
        txtBufferStream.findLineBreaker();
        fileSize = txtBufferStream.getFileSize();
        MM.sysout("txt","编码: " + mFileCharset);
        createChapterArray();
        if(chapterArray != null && chapterArray.size() > 0) {
            // createChapterArray adds the single chapter, so after a normal load this flag becomes
            // true.
            isBookLoadFinish = true;
        }

        //每次openBook初始化CursorRange
        cursorRange = new CursorRange();
        // The book range runs from the first chapter's start to the last chapter's end; with one
        // chapter it equals that chapter's range, from the first paragraph offset to fileSize.
        cursorRange.startCursor = ((DocinTxtChapter)chapterArray.get(0)).cursorRange.startCursor;
        cursorRange.endCursor = ((DocinTxtChapter)chapterArray.get(chapterArray.size()-1)).cursorRange.endCursor;
    }
    /**
     * 创建段落总数据，由chapterArray数组存放
     */
    private void createChapterArray() {
        // Builds the one chapter covering the whole file and the paragraph manager used by both
        // book and chapter; findLineBreaker must have produced at least one offset, because get(0)
        // is read from the list.
        ArrayList<Integer> mParaOffsets = txtBufferStream.getmParaOffsets();
        this.txtChapter = new DocinTxtChapter();
        txtChapter.chapterIndex = 0;
        txtChapter.fileSize = this.fileSize;
        txtChapter.setLayoutConfig(layoutConfig);
        txtChapter.setTxtBufferStream(this.txtBufferStream);

        txtChapter.cursorRange.startCursor = mParaOffsets.get(0);
        txtChapter.cursorRange.endCursor = this.fileSize;

        chapterArray.add(txtChapter);
        DocinTxtParagraphManager paragraphManager = new DocinTxtParagraphManager();
        paragraphManager.setTxtBufferStream(txtBufferStream);
        paragraphManager.setLineBreakerList(mParaOffsets);
        paragraphManager.setConfig(layoutConfig);
        // txtTocArray is null here unless a table of contents is still held; createNCXArray and
        // getTxtTocArray hand the filled list to the manager later.
        paragraphManager.setTxtTocArray(txtTocArray);
        this.paragraphManager = paragraphManager;
        txtChapter.setParagraphManager(paragraphManager);
    }
    /**
     * 没有目录的创建目录
     * @return
     */
    public synchronized ArrayList<TOCEntity> createNCXArray(){

        // Builds the table of contents once, and later calls reuse a non-empty list; synchronized
        // so two callers do not run the native scan at the same time.
        if(txtTocArray != null && txtTocArray.size() != 0){

        }else{
            txtTocArray = new ArrayList<TOCEntity>();
            final ArrayList<TOCEntity> tempTOCArray = new ArrayList<TOCEntity>();
            ctxtLib.findChapter_(new CBookLib.findChapterCallback() {
                @Override
                public void callback(int paragraphIndex, int contentParagraphIndex , int charsLength , int paraLength) {
                    TOCEntity navPoint = new TOCEntity();
                    // The native scan reports each heading as the heading paragraph index plus a
                    // content paragraph whose text becomes the entry title.
                    navPoint.setContent(paragraphManager.getParagraphAtIndex(contentParagraphIndex).getContent());
                    // Long titles are cut: a 60-character heading keeps its first 30 characters,
                    // while one of 50 or fewer stays whole.
                    if(navPoint.getContent().length() > 50){
                        navPoint.setContent(navPoint.getContent().substring(0,30));
                    }
                    // Every entry points into chapter 0, the only chapter of a text book.
                    navPoint.setChapterIndex(0);
                    navPoint.setParagraphIndexInChapter(paragraphIndex);
                    navPoint.setContentParagraphIndexInChapter(contentParagraphIndex);
                    navPoint.setStringIndexInParagraph(0);
                    tempTOCArray.add(navPoint);
                }
            });
            // When the scan finds no heading, one entry named after the book at paragraph 0 keeps
            // the list non-empty, so every paragraph index from 0 up maps to it.
            if(tempTOCArray.size() == 0){
                TOCEntity navPoint = new TOCEntity();
                navPoint.setContent(this.getBookName());
                navPoint.setChapterIndex(0);
                navPoint.setParagraphIndexInChapter(0);
                navPoint.setStringIndexInParagraph(0);
                tempTOCArray.add(navPoint);
            }
            txtTocArray = tempTOCArray;
        }
        // The manager receives the list in both branches, whether it was just built or reused.
        paragraphManager.setTxtTocArray(this.txtTocArray);

        return this.txtTocArray;
    }
    /**
     * 获得目录
     * @return
     */
    public ArrayList<TOCEntity> getTxtTocArray(){
        // Uses the in-memory list when it is non-empty, otherwise the entries stored in the
        // database for bookId; returns null when neither source has entries, leaving the manager's
        // list unchanged.
        if(txtTocArray != null && txtTocArray.size() != 0){

        }else{
            ArrayList<TOCEntity> tempTocArray = DatabaseModel.getInstance().getTOCLists(bookId);
            if(tempTocArray == null || tempTocArray.size() == 0){
                return null;
            }else{
                txtTocArray = tempTocArray;
            }
        }
        paragraphManager.setTxtTocArray(this.txtTocArray);
        return this.txtTocArray;
    }
    /**
     * 通过位置获得TOC的章节的首段
     * @param locateion
     * @return
     */
    public TOCEntity getTOCEntityWithLocation(DocinLocation locateion){
        // Entry i covers paragraphs from its own index up to, but not including, entry i+1's
        // index, and the last entry covers everything after it. With entries at paragraphs 0, 12
        // and 40, paragraph 20 maps to the entry at 12 and paragraph 55 to the entry at 40.
        // Returns null for a null location, no entries, or a paragraph before the first entry;
        // entries are taken to be in ascending paragraph order.
        TOCEntity tempTOCEntity = null;
        if(locateion != null){
            getTxtTocArray();
            if(txtTocArray != null){
                int paragraphIndexInChapter = locateion.paragraphIndexInChapter;
                for(int i = 0 ; i < txtTocArray.size() ; i++){
                    if(i == txtTocArray.size()-1){
                        if(paragraphIndexInChapter >= txtTocArray.get(i).getParagraphIndexInChapter()){

                            tempTOCEntity = txtTocArray.get(i);
                            break;
                        }
                    }else{
                        if(paragraphIndexInChapter >= txtTocArray.get(i).getParagraphIndexInChapter()
                                && paragraphIndexInChapter < txtTocArray.get(i+1).getParagraphIndexInChapter()){

                            tempTOCEntity = txtTocArray.get(i);
                            break;
                        }
                    }
                }
            }
        }
        return tempTOCEntity;
    }
    /**
     * 通过百分比获得TOC中的头段
     * @param percent
     * @return
     */
    public TOCEntity getTOCEntityWithPercent(int percent){
        // Converts the percent to a paragraph and then runs the same range search as
        // getTOCEntityWithLocation; 0 and 10000 go straight to the first and last entry.
        TOCEntity tempTOCEntity = null;
        getTxtTocArray();
        if(txtTocArray == null || txtTocArray.size() == 0){
            return tempTOCEntity;
        }
        if(percent == 0){
            tempTOCEntity = txtTocArray.get(0);
        }else if(percent == 10000){
            tempTOCEntity = txtTocArray.get(txtTocArray.size()-1);
        }else{
            // percent is in hundredths of a percent: 2500 gives 0.25, so in a 40000-byte file the
            // cursor is byte 10000, and the paragraph containing it is looked up.
            float finalPercent = (float)(1.0 * percent / 10000.0);
            int curse =  (int)(fileSize * finalPercent);
            int paragraphIndexInChapter = paragraphManager.getParagraphAtCursor(curse,true).paraIndex;
            for(int i = 0 ; i < txtTocArray.size() ; i++){
                if(i == txtTocArray.size()-1){
                    if(paragraphIndexInChapter >= txtTocArray.get(i).getParagraphIndexInChapter()){

                        tempTOCEntity = txtTocArray.get(i);
                        break;
                    }
                }else{
                    if(paragraphIndexInChapter >= txtTocArray.get(i).getParagraphIndexInChapter()
                            && paragraphIndexInChapter < txtTocArray.get(i+1).getParagraphIndexInChapter()){

                        tempTOCEntity = txtTocArray.get(i);
                        break;
                    }
                }
            }
        }
        return tempTOCEntity;
    }

    /**
     * 根据位置获得百分比
     * @param locateion
     * @return
     */
    @Override
    public int getPercentFromLocation(DocinLocation locateion){
        // The value is the paragraph's starting byte over the file size, scaled to 0–10000: a
        // paragraph starting at byte 5000 of a 20000-byte file gives 2500, and every position
        // inside that paragraph gives the same value.
        int percent;
        // A chapterIndex of Integer.MAX_VALUE marks the end of the book and yields 10000.
        if(locateion.chapterIndex == Integer.MAX_VALUE){
            percent = 10000;
        }else{
            DocinTxtParagraph paragraph = paragraphManager.getParagraphAtIndex(locateion.paragraphIndexInChapter);
            MM.debugAsset(paragraph);
            percent = (int)(10000 * ((float)paragraph.cursorRange.startCursor / (float)fileSize));
        }
        return percent;
    }

    /**
     * 根据百分比获得位置
     * @param percent
     * @return
     */
    @Override
    public DocinLocation getLocationFromPercent(int percent){
        DocinLocation docinLocation = new DocinLocation();
        // 0 maps to the very start. 10000 maps to the end, marked by Integer.MAX_VALUE paragraph
        // and string indexes in the last chapter. Any other value lands at the start of the
        // paragraph containing the matching byte offset.
        if(percent == 0){
            docinLocation.chapterIndex = 0;
            docinLocation.paragraphIndexInChapter = 0;
            docinLocation.stringIndexInParagraph = 0;
        }else if(percent == 10000){
            docinLocation.chapterIndex = chapterArray.size() - 1;
            docinLocation.paragraphIndexInChapter = Integer.MAX_VALUE;
            docinLocation.stringIndexInParagraph = Integer.MAX_VALUE;
        }else{
            float finalPercent = (float)(1.0 * percent / 10000.0);
            int curse =  (int)(fileSize * finalPercent);
            docinLocation.chapterIndex = 0;
            docinLocation.paragraphIndexInChapter = paragraphManager.getParagraphAtCursor(curse,true).paraIndex;
            docinLocation.stringIndexInParagraph = 0;
        }
        return docinLocation;
    }

    @Override//获得chpter。。。
    public DocinChapter getChapterWithPageRange(DocinPageRange pageRange) {
        DocinChapter chapter;
        // Moving forward, the chapter comes from where the range starts; moving backward, from
        // where it stops.
        if(pageRange.isForward()){
            chapter = getChapterWithLocation(pageRange.mStartLocation);
        }else{
            chapter = getChapterWithLocation(pageRange.mStopLocation);
        }
        return chapter;
    }



    /**
     * 关闭打开的资源
     */
    @Override
    public void closeBook() {
        // Closes the native book first, then drops the table of contents and the stream's offset
        // list before the base class cleanup; openBook must run again before the book is used.
        ctxtLib.closeTXTBook_();
        if(txtTocArray != null){
            txtTocArray.clear();
            txtTocArray = null;
        }
        txtBufferStream.release();
        txtBufferStream = null;
        super.closeBook();
        return;
    }

    /**
     * 查找某个关键词
     * @param keyWord 所要查询的关键词
     * @param startSearchLocation 从何处开始搜索，null为从头开始搜索
     * @param limitCount 一次查询的单词上限（防止一次加载过多）
     * @param listener 搜索结果回调
     */
    @Override
    public void startSearch(String keyWord, DocinLocation startSearchLocation, int limitCount, SearchInBook.SearchListener listener) {
        //关键词为空
        if(TextUtils.isEmpty(keyWord))
            return;
        // A null start location searches from the first paragraph; otherwise the search starts at
        // the location's paragraph.
        if(startSearchLocation == null){
            fromParagraphIndex = 0;
        }else{
            fromParagraphIndex = startSearchLocation.paragraphIndexInChapter;
        }
        final String searchWordString = keyWord;
        byte[] keyWordByte = null;
        try {
            // The keyword is encoded in the file's detected charset so the native search compares
            // matching bytes; getTxtEncoding runs detection again, and keyWordByte stays null if
            // the charset is rejected.
            keyWordByte = keyWord.getBytes(txtBufferStream.getTxtEncoding());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if(listener != null){
            // Listener status codes used here: 0 when the search begins, 1 for each hit, 2 when
            // limitCount is reached, 3 when no further hit is found.
            listener.didSearchedCallBack(null, 0);
        }
        searchResultCount = 0;
        isEndBookSearch = false;
        searchedParagraphIndex = -1;
        // The native search reports a hit's paragraph through this callback;
        // searchedParagraphIndex is read right after searchString_ returns, and a -1 left in place
        // means no further hit.
        CBookLib.searchCallback callback = new CBookLib.searchCallback() {
            @Override
            public void callback(int paragraphIndex) {
                searchedParagraphIndex = paragraphIndex;
            }
        };
        if(TextUtils.isEmpty(keyWord))
            return;
        // Loops until limitCount hits are reported or the end of the book is reached; a limitCount
        // of 0 or less reports nothing beyond the start notice.
        while(searchResultCount < limitCount && !isEndBookSearch){
            searchedParagraphIndex = -1;
            ctxtLib.searchString_(keyWordByte, fromParagraphIndex, callback);
            if(searchedParagraphIndex == -1){
                isEndBookSearch = true;
                if(listener != null){
                    listener.didSearchedCallBack(null, 3);
                }
            }else{
                DocinTxtParagraph paragraph = paragraphManager.getParagraphAtIndex(searchedParagraphIndex);
                String contentString = paragraph.getContent();
                // Only the first occurrence in a paragraph is reported, because the next search
                // starts from the following paragraph.
                int index = contentString.indexOf(searchWordString);
                if(index == -1){
                    MM.sysout("CTXT","cuole");
                }
                MM.debugAsset(index != -1);
                // The snippet starts up to 10 characters before the hit. A hit at index 25 gives
                // offset 15, a snippet from character 15 and a highlight from 10 to 10 plus the
                // keyword length. A hit at index 4 gives offset 0 and a highlight from 4.
                int offsetIndex = Math.max(index - 10, 0);
                // The result spans from the snippet start to the beginning of the next paragraph.
                SearchResult result = new SearchResult(new DocinLocation(0,searchedParagraphIndex, offsetIndex)
                        , new DocinLocation(0,searchedParagraphIndex + 1, 0)
                        , contentString.substring(offsetIndex), index - offsetIndex
                        , index - offsetIndex + searchWordString.length());
                if(listener != null){
                    listener.didSearchedCallBack(result, 1);
                }
                searchResultCount ++;
                // Status 2 follows the hit that reaches the limit, so the listener receives both
                // codes for that same result.
                if(searchResultCount >= limitCount && listener != null){
                    listener.didSearchedCallBack(result, 2);
                }
                fromParagraphIndex = searchedParagraphIndex + 1;
            }
        }
    }

}
