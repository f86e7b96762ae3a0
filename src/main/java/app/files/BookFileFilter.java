/*
 * Decides which files a book browser lists. It hides "lost+found" folders, hidden or unreadable
 * entries, files of 5 KB or less, and files whose extension is not in BOOK_EXTENSIONS; other
 * directories are kept. getInstance lazily creates one shared filter.
 */
package app.files;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 过滤文件
 *
 *
 */
public class BookFileFilter implements FileFilter {

    public static BookFileFilter instance = null;

    /**
     * 允许显示的文件类型
     */
    public ArrayList<String> extensions = null;

    /**
     * 构建文件类
     */
    public BookFileFilter() {
        if (extensions == null) {
            extensions = new ArrayList<String>();
            for (String extension : BOOK_EXTENSIONS) {
                extensions.add(extension);
            }
        }
    }

    public static BookFileFilter getInstance() {
        if (instance == null) {
            instance = new BookFileFilter();
        }
        return instance;
    }

    /**
     * 是否是允许显示的文件类型
     */
    @Override
    public boolean accept(File file) {

        if (file.isDirectory() && file.getName().equals("lost+found")) {
            return false;
        }
        if (file.getName().startsWith(".") || !file.canRead()) {
            return false;
        }
        // Files of 5120 bytes or less are rejected before the extension check, so even a small
        // .txt file is hidden.
        if (file.isFile() && file.length() <= 5 * 1024) {
            return false;
        }

        if (file.isFile()) {
            String fileName = file.getName();
            // The extension is the text after the last dot, in lower case, so "Book.PDF" gives
            // "pdf". A name with no dot yields the whole name, and a name ending in "." yields an
            // empty string; neither matches the list.
            String fileExt = fileName.substring(Math.min(fileName.length(), fileName.lastIndexOf('.') + 1)).toLowerCase();
            if (extensions.contains(fileExt)) {
                return true;
            } else {
                return false;
            }
        }

        // Any readable, non-hidden directory other than "lost+found" is accepted, so users can
        // browse into it.
        return true;
    }
    
    /** 可显示的图书拓展名 */
    public static final String[] BOOK_EXTENSIONS = new String[] {
        "txt", "epub", "pdf", "ppt", "pptx", "doc", "docx", "xls", "xlsx", "umd", "mobi",
        //压缩文件
        "zip", "rar", "7z"
    };
}
