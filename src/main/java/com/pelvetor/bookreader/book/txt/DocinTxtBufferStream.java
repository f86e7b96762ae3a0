/*
 * Wraps the native CTXT library for text access: it detects the file's charset, reads the file
 * size, collects the start offset of each paragraph and decodes byte ranges into strings. Each
 * native call delivers its result through a callback that writes a field, and the method returns
 * that field right after the call. setCtxtLib must be called before any other method.
 * getTxtEncoding should run before getContentByCursorRange, which decodes with the encoding field
 * (GB18030 until detection runs).
 */
package com.pelvetor.bookreader.book.txt;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.CBook.CTXT;
import com.pelvetor.comtools.MM;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DocinTxtBufferStream extends DocinBufferStream {

    public CTXT ctxtLib;//TXT和UMD解析c库，DocinTxtBook同时持有同一个CTXT库
    private ArrayList<Integer> mParaOffsets;//每一段的起始位置的数组
    /**
     * Charset names indexed by the type that native detection reports, so valid types run from 0
     * to 6.
     */
    String parseChars[]={"GB18030","big5","GB18030","utf-8","utf-16be","utf-16le","GB18030"};
    private int decodeType = 0;
    String encoding = "GB18030";//编码格式
    int fileSize = 0;
    public static int BUFFER_SIZE = 1024;
    public CTXT getCtxtLib() {
        return ctxtLib;
    }

    public void setCtxtLib(CTXT ctxtLib) {
        this.ctxtLib = ctxtLib;
    }

    public ArrayList<Integer> getmParaOffsets() {
        return mParaOffsets;
    }
    /**
     * 获得文档编码格式，
     * @return utf-8，gb18030,big5
     */
    public String getTxtEncoding(){
        // Reset to 0 so the result falls back to GB18030 when the callback does not fire during
        // decodeEncoding_.
        decodeType = 0;
        ctxtLib.decodeEncoding_(mCallback);
        encoding = parseChars[decodeType];
        MM.sysout("编码为：" + encoding);
        return encoding;
    }

    CBookLib.decodeGetterCallback mCallback = new CBookLib.decodeGetterCallback() {

        @Override
        public void callback(int type) {
            decodeType = type;
        }
    };

    /**
     * 获得TXT文件大小
     * @return
     */
    public int getFileSize(){

        ctxtLib.getFileSize_(new CBookLib.fileSizeCallback() {

            @Override
            public void callback(int size) {
                fileSize = size;
            }
        });
        // Returns the earlier value, 0 at first, if the callback does not fire.
        return fileSize;
    }
    /**
     * 找所有的换行符索引
     */
    public void findLineBreaker(){
        mParaOffsets = new ArrayList<Integer>();
        long time1 =System.currentTimeMillis();
        ctxtLib.findLineBreaker_(new CBookLib.lineBreakGetterCallback() {
            public void callback(int cursorIndex) {
                // Offsets are appended in the order the native scan reports them.
                mParaOffsets.add(Integer.valueOf(cursorIndex));
            }
        });
        long time2 =System.currentTimeMillis();
        // Elapsed time is logged in whole seconds, so 1500 ms shows as 1.
        MM.sysout("time", "time: " + (time2-time1)/1000);
        MM.sysout("txt", "mParaOffsets大小: " + mParaOffsets.size());
    }
    /**
     * Holds the bytes from the last read; each getContentByCursorRange call overwrites it.
     */
    byte[] result = null;
    /**
     * 通过指针范围获得字符串方法
     * @param cursorRange 字符串范围
     * @return
     */
    public String getContentByCursorRange(CursorRange cursorRange){
        String content = "";
        //result需要针对每个不同的段
        ctxtLib.synReadBuffer_(cursorRange.startCursor, (cursorRange.endCursor-cursorRange.startCursor), new CBookLib.ByteArrayGetterCallback() {

            @Override
            public void callback(byte[] bytes) {
                result = bytes;
            }
        });
        // If the encoding name is rejected, the empty string set above is returned.
        try {
            content = new String(result,encoding);
        } catch (UnsupportedEncodingException e) {
            MM.debugAsset(false);
        }
        return content;
    }
    /**
     * Book的Close方法，清理资源
     * @see DocinTxtBook#closeBook()
     */

    public void release(){
        mParaOffsets.clear();
        mParaOffsets = null;
    }
}
