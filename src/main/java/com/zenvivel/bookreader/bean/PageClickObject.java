/*
 * Marker interface for what a tap on a page hit. Its four implementations are a note
 * (PageClickContent), an image given as an input stream with its path (PageClickBitmap), a
 * selection (PageClickSelection) and nothing (PageClickNone). The interface declares no methods,
 * so a receiver tells the results apart by their class and reads the payload through each class's
 * own getter.
 */
package com.zenvivel.bookreader.bean;

import java.io.InputStream;

/**
 *@功能描述：获得的点击对象，是从PageFactory中
 */
public interface PageClickObject {

    /**
     * 获得的是注释
     */
    public class PageClickContent implements PageClickObject {
        private PageSelection.SelectionNotation mContent;

        public PageClickContent(PageSelection.SelectionNotation clickObject) {
            mContent = clickObject;
        }

        public PageSelection.SelectionNotation getContent() {
            return mContent;
        }
    }

    /**
     * 获得的是图片
     */
    public class PageClickBitmap implements PageClickObject {
        private InputStream mContent;
        private String mPath;

        public PageClickBitmap(InputStream clickObject, String path) {
            mContent = clickObject;
            mPath = path;
        }

        public InputStream getContent() {
            return mContent;
        }

        public String getPath() {
            return mPath;
        }
    }

    /**
     * 获得的是选择链
     */
    public class PageClickSelection implements PageClickObject {
        private PageSelection mContent;

        public PageClickSelection(PageSelection clickObject) {
            mContent = clickObject;
        }

        public PageSelection getContent() {
            return mContent;
        }
    }

    /**
     * Stands for a tap that hit no note, image or selection, and carries no data.
     */
    public class PageClickNone implements PageClickObject {
    }

}
