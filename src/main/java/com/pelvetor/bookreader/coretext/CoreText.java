/*
 * Ties one book's text pipeline together: the constructor builds a drawer, a data loader and a
 * typesetter that each keep a reference back to this object, and the setters push the zip file,
 * path, layout config and book library down into the data loader. Set the library before the
 * config, because only the config setter forwards the library.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;

import org.apache.tools.zip.ZipFile;

public class CoreText {
    public ZipFile zipFile;
    public String filePath;

    public DocinLayoutConfig mDocinLayoutConfig;
    public ArrayList<DocinParagraph> mDocinParagraphs;
    public CEpub cEpubLib;
    public CoreTextDraw mCoreTextDraw;
    public CoreTextGetData mCoreTextGetData;
    public CoreTextType mCoreTextType;

    // getter setter
    public CEpub getcEpubLib() {
        return cEpubLib;
    }

    public void setcEpubLib(CEpub cEpubLib) {
        this.cEpubLib = cEpubLib;
    }

    public DocinLayoutConfig getmDocinLayoutConfig() {
        return mDocinLayoutConfig;
    }

    public void setmDocinLayoutConfig(DocinLayoutConfig mDocinLayoutConfig) {
        this.mDocinLayoutConfig = mDocinLayoutConfig;
        this.mCoreTextGetData.setmDocinLayoutConfig(mDocinLayoutConfig);
        this.mCoreTextGetData.setcEpubLib(cEpubLib);
    }

    /**
     * Adds lineHeight plus MTop for each line, then a third of the draw rect's height if the last
     * line ends a paragraph. For example, two lines of 20 with MTop 4 give 48, or 348 in a
     * 900-tall rect. An empty list fails at get(size - 1).
     */
    public int getHeightFromLines(ArrayList<DocinLine> docinLines) {
        MM.debugAsset(docinLines);
        MM.debugAsset(docinLines.size() > 0);
        float height = 0;
        for (DocinLine drawLine : docinLines) {
            height += drawLine.lineHeight + drawLine.MTop;
        }
        if (docinLines.get(docinLines.size() - 1).isParagraphEnd) {
            height += mDocinLayoutConfig.getDrawRect().height() / 3;
        }
        return (int) height;
    }

    // 构造函数 新建类
    public CoreText() {
        mCoreTextDraw = new CoreTextDraw(this);
        mCoreTextGetData = new CoreTextGetData(this);
        mCoreTextType = new CoreTextType(this);
    }

    // getter setter
    public ZipFile getZipFile() {
        return zipFile;
    }

    public void setZipFile(ZipFile zipFile) {
        this.zipFile = zipFile;
        mCoreTextGetData.zipFile = zipFile;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        mCoreTextGetData.filepath = filePath;
    }


}
